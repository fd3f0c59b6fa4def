/*
 * Gson mapping for a font response: a status code and message, with the FontDetail list read from
 * the "data" key. Each field is null when its key is absent.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FontData {

    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private List<FontDetail> data = null;
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<FontDetail> getData() {
        return data;
    }

    public void setData(List<FontDetail> data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
