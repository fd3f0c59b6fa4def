package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

/**
 * One unlocked item, stored by name in the JSON list under the "key_unlock_id" preference.
 */
public class Unlock_IDModel {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
