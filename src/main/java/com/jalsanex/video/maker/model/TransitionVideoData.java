/*
 * Wraps a Gson response with a numeric code, a message and a data list of TransitionVideo entries;
 * each part stays null when its key is missing.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransitionVideoData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;
    /**
     * The JSON key data fills transitionVideo; the explicit null initializer keeps an absent list
     * null, not empty.
     */
    @SerializedName("data")
    private List<TransitionVideo> transitionVideo = null;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<TransitionVideo> getTransitionVideo() {
        return transitionVideo;
    }

    public void setTransitionVideo(List<TransitionVideo> transitionVideo) {
        this.transitionVideo = transitionVideo;
    }

}
