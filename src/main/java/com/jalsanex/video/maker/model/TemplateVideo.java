/*
 * Describes one video template. Gson fills the annotated fields with ids, flags, URLs and a title
 * from JSON. The effect, frame and music objects, their downloaded paths, seekTo and showad carry
 * no @SerializedName and are set through setters or direct public access. effectId, frameId and
 * musicId are plain numbers held apart from the Effect, NewFrame and NewMusic objects, so nothing
 * here keeps an id in step with its object.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class TemplateVideo {

    @SerializedName("animation_name")
    private String animationName;
    /**
     * The three downloaded paths start null, and nothing in this class derives them from the URLs
     * or ids.
     */
    private String downloadedEffectPath;
    private String downloadedFramePath;
    private String downloadedMusicPath;
    /**
     * effect, newFrame and newMusic are public and also have getters and setters, so both routes
     * touch the same reference; each is null until assigned.
     */
    public Effect effect;
    @SerializedName("effect_id")
    private Integer effectId;
    @SerializedName("frame_id")
    private Integer frameId;
    @SerializedName("id")
    private Integer id;
    /**
     * The three flags are Boolean wrappers, so a missing key leaves them null, and auto-unboxing
     * that null into a boolean throws NullPointerException.
     */
    @SerializedName("is_motion_enabled")
    private Boolean isMotionEnabled;
    @SerializedName("is_premium")
    private Boolean isPremium;
    @SerializedName("is_prod")
    private Boolean isProd;
    @SerializedName("music_id")
    private Integer musicId;
    public NewFrame newFrame;
    /**
     * newMusic carries its own trim and duration fields, so template code can reach those through
     * this reference.
     */
    public NewMusic newMusic;
    @SerializedName("sequence_number")
    private Integer sequenceNumber;
    @SerializedName("template_category_id")
    private Integer templateCategoryId;
    @SerializedName("thumb_image_url")
    private String thumbImageUrl;
    @SerializedName("thumb_video_url")
    private String thumbVideoUrl;
    @SerializedName("title")
    private String title;
    /**
     * seekTo starts at 0 and showad at true. Because the class has an implicit no-argument
     * constructor, Gson runs these initializers, so a JSON object without matching keys keeps the
     * defaults.
     */
    private int seekTo = 0;
    private boolean showad = true;

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public String getDownloadedEffectPath() {
        return downloadedEffectPath;
    }

    public void setDownloadedEffectPath(String downloadedEffectPath) {
        this.downloadedEffectPath = downloadedEffectPath;
    }

    public String getDownloadedFramePath() {
        return downloadedFramePath;
    }

    public void setDownloadedFramePath(String downloadedFramePath) {
        this.downloadedFramePath = downloadedFramePath;
    }

    public String getDownloadedMusicPath() {
        return downloadedMusicPath;
    }

    public void setDownloadedMusicPath(String downloadedMusicPath) {
        this.downloadedMusicPath = downloadedMusicPath;
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public Integer getEffectId() {
        return effectId;
    }

    public void setEffectId(Integer effectId) {
        this.effectId = effectId;
    }

    public Integer getFrameId() {
        return frameId;
    }

    public void setFrameId(Integer frameId) {
        this.frameId = frameId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsMotionEnabled() {
        return isMotionEnabled;
    }

    public void setIsMotionEnabled(Boolean isMotionEnabled) {
        this.isMotionEnabled = isMotionEnabled;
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

    public Integer getMusicId() {
        return musicId;
    }

    public void setMusicId(Integer musicId) {
        this.musicId = musicId;
    }

    public NewFrame getNewFrame() {
        return newFrame;
    }

    public void setNewFrame(NewFrame newFrame) {
        this.newFrame = newFrame;
    }

    public NewMusic getNewMusic() {
        return newMusic;
    }

    public void setNewMusic(NewMusic newMusic) {
        this.newMusic = newMusic;
    }

    public int getSeekTo() {
        return seekTo;
    }

    /**
     * Any int is accepted, and no range check against a track length is made here.
     */
    public void setSeekTo(int seekTo) {
        this.seekTo = seekTo;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Unlike the Boolean flags above, showad is a primitive and can never be null.
     */
    public boolean isShowad() {
        return showad;
    }

    public void setShowad(boolean showad) {
        this.showad = showad;
    }

    public Integer getTemplateCategoryId() {
        return templateCategoryId;
    }

    public void setTemplateCategoryId(Integer templateCategoryId) {
        this.templateCategoryId = templateCategoryId;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getThumbVideoUrl() {
        return thumbVideoUrl;
    }

    public void setThumbVideoUrl(String thumbVideoUrl) {
        this.thumbVideoUrl = thumbVideoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
