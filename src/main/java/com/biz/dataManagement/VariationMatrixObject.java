package com.biz.dataManagement;

/**
 * Product variation matrix of the business. Nothing in the app reads or fills it yet, so it holds
 * no data.
 */
public class VariationMatrixObject {

}
