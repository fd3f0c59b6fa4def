/*
 * Holds one music track. Gson fills the fields tagged with @SerializedName from a JSON object,
 * while the untagged path, trim and duration fields are set through setters and read back later.
 * The trim state starts at startposition 0, endposition 0 and iscutted false, and duration starts
 * at 0. A freshly parsed track therefore reads as untrimmed with no known length until a caller
 * sets these.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class NewMusic {

    /**
     * The JSON key music_url lands in the field named data, so getData returns that remote
     * address, not local content.
     */
    @SerializedName("music_url")
    private String data;
    private String DownloadedPath;

    @SerializedName("id")
    private Integer id;
    @SerializedName("music_category_id")
    private Integer musicCategoryId;
    @SerializedName("name")
    private String name;
    @SerializedName("sequence_number")
    private Integer sequenceNumber;
    @SerializedName("thumb_image_url")
    private String thumbImageUrl;

    private String temppath;

    private int startposition = 0;
    private int endposition = 0;
    private boolean iscutted = false;

    /**
     * The field is public and also exposed through getDuration and setDuration, so a write by
     * either route changes the same value.
     */
    public float duration = 0;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDownloadedPath() {
        return DownloadedPath;
    }

    public void setDownloadedPath(String downloadedPath) {
        DownloadedPath = downloadedPath;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getEndposition() {
        return endposition;
    }

    public void setEndposition(int endposition) {
        this.endposition = endposition;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isIscutted() {
        return iscutted;
    }

    public void setIscutted(boolean iscutted) {
        this.iscutted = iscutted;
    }

    public Integer getMusicCategoryId() {
        return musicCategoryId;
    }

    public void setMusicCategoryId(Integer musicCategoryId) {
        this.musicCategoryId = musicCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getStartposition() {
        return startposition;
    }

    public void setStartposition(int startposition) {
        this.startposition = startposition;
    }

    public String getTemppath() {
        return temppath;
    }

    public void setTemppath(String temppath) {
        this.temppath = temppath;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }


}
