/*
 * Stand-in for the ad-timer library's model of which network a placement shows, which is not
 * served here: a plain Gson model of the "show_key_of_ads" list.
 */
package com.technozer.customadstimer.models;

public class AdsShowModel {
    private String placementName;
    private String show;

    public String getPlacementName() {
        return placementName;
    }

    public String getShow() {
        return show;
    }
}
