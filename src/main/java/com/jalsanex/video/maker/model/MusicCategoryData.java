/*
 * Gson mapping for a music-category response: a status code and message, with the MusicCategory
 * list read from the "data" key into musicCategories. Each field stays null when its key is
 * absent.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicCategoryData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private List<MusicCategory> musicCategories = null;
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<MusicCategory> getMusicCategories() {
        return musicCategories;
    }

    public void setMusicCategories(List<MusicCategory> musicCategories) {
        this.musicCategories = musicCategories;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
