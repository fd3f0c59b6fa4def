/*
 * Maps a particle-effect description from JSON through Gson, with each field tied to its
 * same-named key by @SerializedName and exposed by a plain getter and setter pair. Primitive
 * fields fall back to 0 or false when their key is missing, and bitmap and particle stay null.
 * speed also stays null, through its explicit initializer, so readers must check it for null
 * before use.
 */
package com.jalsanex.video.maker.model;

import com.google.gson.annotations.SerializedName;

public class ParticlesJson {

    @SerializedName("bitmap")
    private String bitmap;
    @SerializedName("circleR")
    private float circleR;
    @SerializedName("circleX")
    private float circleX;
    @SerializedName("circleY")
    private float circleY;
    /**
     * rows and cols are stored independently, and nothing here checks that they are positive or
     * agree with count.
     */
    @SerializedName("cols")
    private int cols;
    @SerializedName("count")
    private int count;
    @SerializedName("countPerTime")
    private int countPerTime;
    /**
     * Because this is a primitive boolean, a missing needParticlePos key reads as false rather
     * than null.
     */
    @SerializedName("needParticlePos")
    private boolean needParticlePos;
    @SerializedName("particle")
    private String particle;
    @SerializedName("pointSize")
    private float pointSize;
    @SerializedName("rotateSpeed")
    private float rotateSpeed;
    @SerializedName("rows")
    private int rows;
    @SerializedName("sizeRange")
    private float sizeRange;
    /**
     * The array is held by reference: getSpeed returns this same array and setSpeed stores the
     * caller's array, so changing elements through either one changes what every other holder
     * sees.
     */
    @SerializedName("speed")
    private float[] speed = null;
    @SerializedName("timeInterval")
    private int timeInterval;

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public float getCircleR() {
        return circleR;
    }

    public void setCircleR(float circleR) {
        this.circleR = circleR;
    }

    public float getCircleX() {
        return circleX;
    }

    public void setCircleX(float circleX) {
        this.circleX = circleX;
    }

    public float getCircleY() {
        return circleY;
    }

    public void setCircleY(float circleY) {
        this.circleY = circleY;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCountPerTime() {
        return countPerTime;
    }

    public void setCountPerTime(int countPerTime) {
        this.countPerTime = countPerTime;
    }

    public boolean isNeedParticlePos() {
        return needParticlePos;
    }

    public void setNeedParticlePos(boolean needParticlePos) {
        this.needParticlePos = needParticlePos;
    }

    public String getParticle() {
        return particle;
    }

    public void setParticle(String particle) {
        this.particle = particle;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public float getRotateSpeed() {
        return rotateSpeed;
    }

    public void setRotateSpeed(float rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public float getSizeRange() {
        return sizeRange;
    }

    public void setSizeRange(float sizeRange) {
        this.sizeRange = sizeRange;
    }

    /**
     * Returns null when the JSON had no speed array or when setSpeed was given null.
     */
    public float[] getSpeed() {
        return speed;
    }

    public void setSpeed(float[] speed) {
        this.speed = speed;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
}
