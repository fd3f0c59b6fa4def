/*
 * Gson mapping for an effect response: a status code and message, with the Effect list read from
 * the "data" key. Each field stays null when its key is missing.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EffectData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private List<Effect> effect = null;
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<Effect> getEffect() {
        return effect;
    }

    public void setEffect(List<Effect> effect) {
        this.effect = effect;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
