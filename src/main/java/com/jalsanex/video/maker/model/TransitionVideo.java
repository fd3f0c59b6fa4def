/*
 * Holds one transition clip from a Gson-parsed JSON object: an animation name, id, premium flag,
 * sequence number and the clip address.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class TransitionVideo {

    @SerializedName("animation_name")
    private String animationName;
    @SerializedName("id")
    private Integer id;
    /**
     * isPremium is a Boolean wrapper and stays null when its key is missing, so unboxing it then
     * throws NullPointerException.
     */
    @SerializedName("is_premium")
    private Boolean isPremium;
    @SerializedName("sequence_number")
    private Integer sequenceNumber;
    /**
     * The JSON key webm_url is stored in videoUrl, so getVideoUrl returns whatever that key held,
     * or null when it is absent.
     */
    @SerializedName("webm_url")
    private String videoUrl;

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(Boolean isPremium) {
        this.isPremium = isPremium;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


}
