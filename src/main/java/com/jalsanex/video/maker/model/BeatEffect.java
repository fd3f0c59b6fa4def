/*
 * Gson mapping for one beat effect: id, name, icon, particle configuration, overlay bitmap
 * strings, premium flag and drawer strings. replace can overwrite the particle list in place from
 * a ParticleData.
 */
package com.jalsanex.video.maker.model;

import app.particles.data.ParticleData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeatEffect {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("particles_json")
    private List<ParticlesJson> particlesJson = new ArrayList<>();
    @SerializedName("overlay_bitmap")
    private List<String> overlayBitmap = null;
    /**
     * Primitive boolean, so a missing key reads as false, not null.
     */
    @SerializedName("is_premium")
    private boolean isPremium;
    @SerializedName("drawer")
    private String[] drawer = null;

    public String[] getDrawer() {
        return drawer;
    }

    public void setDrawer(String[] drawer) {
        this.drawer = drawer;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ParticlesJson> getParticlesJson() {
        return particlesJson;
    }

    public void setParticlesJson(List<ParticlesJson> particlesJson) {
        this.particlesJson = particlesJson;
    }


    /**
     * Takes intentEffect's particle list when it has one. A null intentEffect, or null particles,
     * leaves the current list unchanged. The object is changed in place and returned for chaining.
     */
    public BeatEffect replace(ParticleData intentEffect) {
        if (intentEffect != null) {
            particlesJson = intentEffect.particles == null ? particlesJson : intentEffect.particles;
            drawer = drawer;
        }
        return this;
    }


    public List<String> getOverlayBitmap() {
        return overlayBitmap;
    }

    public void setOverlayBitmap(List<String> overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public boolean getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

}
