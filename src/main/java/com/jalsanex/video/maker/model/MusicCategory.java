package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one music category. opened is not annotated: it is the list's own expanded state.
 */
public class MusicCategory {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("thumb_image_url")
    private String thumbImageUrl;
    private boolean opened;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

}
