/*
 * Gson mapping for a music response: a status code and message, with the NewMusic list read from
 * the "data" key. Each field is null when its key is missing.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private List<NewMusic> music = null;
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<NewMusic> getMusic() {
        return music;
    }

    public void setMusic(List<NewMusic> music) {
        this.music = music;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
