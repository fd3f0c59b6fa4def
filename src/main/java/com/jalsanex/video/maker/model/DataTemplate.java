/*
 * Gson mapping for a payload whose capitalised "Template" key holds the TemplateVideo list; null
 * when the key is absent.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataTemplate {

    @SerializedName("Template")
    private List<TemplateVideo> template = null;

    public List<TemplateVideo> getTemplate() {
        return template;
    }

    public void setTemplate(List<TemplateVideo> template) {
        this.template = template;
    }

}
