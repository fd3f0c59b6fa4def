/*
 * Gson mapping for one frame entry: id, thumbnail URL, frame URL, category id, ordering number and
 * two flags. It also has two client-side fields, a downloaded path and an ad flag, which have no
 * annotations and are declared among the accessors.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class NewFrame {
    @SerializedName("id")
    private Integer id;
    @SerializedName("thumb_image_url")
    private String thumbImageUrl;
    /**
     * The JSON key frame_url is stored in a field named data and exposed through getData and
     * setData, whose parameter is called frameUrl.
     */
    @SerializedName("frame_url")
    private String data;
    @SerializedName("frame_category_id")
    private Integer frameCategoryId;
    @SerializedName("sequence_number")
    private Integer sequenceNumber;
    /**
     * Boxed Boolean, so a missing key leaves null here and in isProd. Unboxing these values needs
     * a null check first.
     */
    @SerializedName("is_premium")
    private Boolean isPremium;
    @SerializedName("isProd")
    private Boolean isProd;

    public String getDownloadedPath() {
        return DownloadedPath;
    }

    public void setDownloadedPath(String downloadedPath) {
        DownloadedPath = downloadedPath;
    }

    /**
     * Has no annotation, so Gson maps it only from a JSON key spelled exactly DownloadedPath.
     * Declaring it after its accessors has no effect on Java or Gson.
     */
    private String DownloadedPath;

    public boolean isShowad() {
        return showad;
    }

    public void setShowad(boolean showad) {
        this.showad = showad;
    }

    /**
     * Defaults to true when built through the implicit no-arg constructor, which Gson uses. Only a
     * showad key or the setter changes it.
     */
    private boolean showad = true;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getData() {
        return data;
    }

    public void setData(String frameUrl) {
        data = frameUrl;
    }

    public Integer getFrameCategoryId() {
        return frameCategoryId;
    }

    public void setFrameCategoryId(Integer frameCategoryId) {
        this.frameCategoryId = frameCategoryId;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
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
