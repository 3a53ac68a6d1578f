package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * One tab of the square page; travels to its page in the fragment arguments.
 */
public class SquareTab implements Serializable {
    /**
     * Text shown on the tab. category is the value the tab stands for.
     */
    private String categoryName;
    private String category;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
