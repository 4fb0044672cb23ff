package com.DalriNor;

/**
 * One sub category row of the create-app wizard. Its id and name go to the shared app object.
 */
public class SubCategoryData {

    private String subCatId;
    private String subCatName;

    public SubCategoryData(String subCatId, String subCatName) {
        this.subCatId = subCatId;
        this.subCatName = subCatName;
    }

    public String getSubCatId() {
        return subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }
}
