/*
 * Feeds SetAdData.getAdDataFromConfig two JSON lists through default shared preferences, one of ad
 * units and one of show keys. The tests then read the static fields it sets. Entries are matched
 * by placementName: the Banner and Interstitial entries fill their ID fields and the timer, and
 * each show entry fills the field for its placement. The second test stores nothing and expects
 * every placement to take the default show key.
 */
package com.jalsanex.video.maker.adutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad units and show keys the remote config stores, read into SetAdData's fields. */
@RunWith(RobolectricTestRunner.class)
public class SetAdDataTest {

    @Test
    public void theStoredUnitsAndShowKeysFillTheirPlacements() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both lists are in place before getAdDataFromConfig reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ad_data_id", "[{\"placementName\":\"Banner\",\"googleId1\":\"b1\",\"googleId2\":\"b2\",\"googleId3\":\"b3\"},"
                        + "{\"placementName\":\"Interstitial\",\"googleId1\":\"i1\",\"googleId2\":\"i2\",\"googleId3\":\"i3\",\"timer\":\"25\"},"
                        + "{\"placementName\":\"Unknown\",\"googleId1\":\"x\"}]")
                .putString("show_key_of_ads", "[{\"placementName\":\"Interstitial_SplashActivity\",\"show\":\"Google\"},"
                        + "{\"placementName\":\"Interstitial_MusicBeatActivity_back_pressed\",\"show\":\"none\"}]")
                .commit();

        SetAdData.getAdDataFromConfig(app, false);

        assertEquals("b1", SetAdData.BANNER_ID_1);
        assertEquals("b3", SetAdData.BANNER_ID_3);
        assertEquals("i2", SetAdData.INTERSTITIAL_ID_2);
        assertEquals("25", SetAdData.INTERSTITIAL_TIMER);
        // No Native placement is stored, and its first ID reads as an empty string.
        assertEquals("", SetAdData.NATIVE_ID_1);
        assertEquals("Google", SetAdData.SHOW_INTER_SPLASHACTIVITY);
        // Show values are copied as given, including "none".
        assertEquals("none", SetAdData.SHOW_INTER_MUSICBEATACTIVITY_BACKPRESSED);
        // A placement the saved list doesn't name keeps its value.
        assertEquals("", SetAdData.SHOW_BANNER_MUSICBEATACTIVITY);
    }

    @Test
    public void withNothingStoredEveryPlacementShowsTheDefaultNetwork() {
        // Nothing is written to preferences first, so both lists are absent when the config is
        // read.
        SetAdData.getAdDataFromConfig(RuntimeEnvironment.getApplication(), false);

        // Without a stored list, placements take DEFAULT_SHOW_KEY rather than an empty string.
        assertEquals(SetAdData.DEFAULT_SHOW_KEY, SetAdData.SHOW_BANNER_MUSICBEATACTIVITY);
        assertEquals(SetAdData.DEFAULT_SHOW_KEY, SetAdData.SHOW_REWARD_VIDEO_MAKER_UNLOCK_EFFECT_LIST);
    }
}
