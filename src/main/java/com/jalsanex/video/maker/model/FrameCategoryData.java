/*
 * Gson mapping for a frame-category response: a status code and message, with the FrameCategory
 * list read from the "data" key into frameCategories. Each field stays null when its key is
 * absent.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrameCategoryData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private List<FrameCategory> frameCategories = null;
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<FrameCategory> getFrameCategories() {
        return frameCategories;
    }

    public void setFrameCategories(List<FrameCategory> frameCategories) {
        this.frameCategories = frameCategories;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
