/*
 * Gson mapping for a frame response: a status code and message, with the NewFrame list read from
 * the "data" key. Each field is null when its key is missing.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrameData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private List<NewFrame> frame = null;
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<NewFrame> getFrame() {
        return frame;
    }

    public void setFrame(List<NewFrame> frame) {
        this.frame = frame;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
