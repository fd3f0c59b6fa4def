/*
 * Wraps a Gson response whose TemplateCategory key holds a list of CategoryTemplate entries; if
 * that key is absent, the list stays null rather than empty.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateCategoryData {

    @SerializedName("TemplateCategory")
    private List<CategoryTemplate> templateCategory = null;

    public List<CategoryTemplate> getTemplateCategory() {
        return templateCategory;
    }

    public void setTemplateCategory(List<CategoryTemplate> templateCategory) {
        this.templateCategory = templateCategory;
    }

}
