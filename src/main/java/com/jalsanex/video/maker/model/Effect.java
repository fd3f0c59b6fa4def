/*
 * Gson mapping for one downloadable effect: id, name, thumbnail URL, ordering number, effect URL
 * and two flags. It also carries two fields that the snake_case JSON keys never fill: the local
 * path after download and an ad flag that defaults to true.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class Effect {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("thumb_image_url")
    private String thumbImageUrl;
    @SerializedName("sequence_number")
    private Integer sequenceNumber;
    @SerializedName("effect_url")
    private String effectUrl;
    /**
     * Boxed Boolean, so a missing key leaves null here and in isProd. Callers that unbox these
     * values need a null check first.
     */
    @SerializedName("is_premium")
    private Boolean isPremium;
    @SerializedName("isProd")
    private Boolean isProd;
    private String downloadedeffectPath;
    /**
     * The initializer runs because the class has an implicit no-arg constructor, which Gson uses.
     * The flag is true unless a showad key or the setter changes it.
     */
    private boolean showad = true;

    public boolean isShowad() {
        return showad;
    }

    public void setShowad(boolean showad) {
        this.showad = showad;
    }
    public String getDownloadedeffectPath() {
        return downloadedeffectPath;
    }

    public void setDownloadedeffectPath(String downloadedeffectPath) {
        this.downloadedeffectPath = downloadedeffectPath;
    }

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

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public void setEffectUrl(String effectUrl) {
        this.effectUrl = effectUrl;
    }

    public Boolean getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(Boolean isPremium) {
        this.isPremium = isPremium;
    }

    public Boolean getIsProd() {
        return isProd;
    }

    public void setIsProd(Boolean isProd) {
        this.isProd = isProd;
    }

}
