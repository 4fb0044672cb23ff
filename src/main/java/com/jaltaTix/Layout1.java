package com.jaltaTix;

/**
 * The business app for layout 1 (biz_layout "1"), the layout the business data uses.
 */
public class Layout1 extends extendLayouts {
}
