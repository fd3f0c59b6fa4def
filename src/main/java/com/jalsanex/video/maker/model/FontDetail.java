/*
 * Gson mapping for one font entry: a numeric id, a name and a URL, read from the keys id,
 * font_name and font_url. Each field is null when its key is missing.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class FontDetail {

    @SerializedName("id")
    private Integer id;
    @SerializedName("font_name")
    private String fontName;
    @SerializedName("font_url")
    private String fontUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

}
