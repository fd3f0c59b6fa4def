/*
 * Stand-in for the ad-timer library's model of one placement's ad unit ids, which is not served
 * here: a plain Gson model of the "ad_data_id" list.
 */
package com.technozer.customadstimer.models;

public class AdTimerIdsModel {
    private String placementName;
    private String googleId1;
    private String googleId2;
    private String googleId3;
    private String timer;

    public String getPlacementName() {
        return placementName;
    }

    public String getGoogleId1() {
        return googleId1;
    }

    public String getGoogleId2() {
        return googleId2;
    }

    public String getGoogleId3() {
        return googleId3;
    }

    public String getTimer() {
        return timer;
    }
}
