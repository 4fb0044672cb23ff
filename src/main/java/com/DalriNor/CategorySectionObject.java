package com.DalriNor;

import java.util.ArrayList;

/**
 * One category of the create-app wizard with its sub categories. isVisible tells whether its sub
 * rows are open in the accordion; it starts false.
 */
public class CategorySectionObject {

    private String title;
    public ArrayList<SubCategoryData> items = new ArrayList<>();
    public boolean isVisible;

    public CategorySectionObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
