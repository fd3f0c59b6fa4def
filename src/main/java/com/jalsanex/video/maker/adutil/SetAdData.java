/*
 * Loads advertising settings from two JSON arrays kept in the app's default shared preferences and
 * copies them into public static fields that the rest of the app reads directly. One array gives
 * the unit ids for the banner, interstitial, app-open, native and reward formats, plus an
 * interstitial timer string. The other gives a show value for each named screen or button
 * placement. getAdDataFromConfig runs both loads in order: first the id list through fillAdsId and
 * setAdIds, then the placement list through fillAdIdsOffline, which either parses it with
 * fillAdIds or, when nothing is stored, sets every placement to DEFAULT_SHOW_KEY. When the caller
 * asks for it, the splash screen's update check runs once after the placement values are set.
 */
package com.jalsanex.video.maker.adutil;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import app.ui.Prefs;
import com.google.gson.Gson;

import com.jalsanex.video.maker.activity.SplashActivity;
import com.technozer.customadstimer.models.AdTimerIdsModel;
import com.technozer.customadstimer.models.AdsShowModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keep stops code shrinking from removing or renaming this class, so the static fields stay
 * reachable under their declared names. All state here is static and mutable, so every load
 * overwrites what the previous load left, and readers see whatever was written last.
 */
@Keep
public class SetAdData {
    /**
     * Has the same text as DEFAULT_SHOW_KEY, but nothing in this class reads it.
     */
    public static final String GOOGLE = "Google";
    /**
     * Every placement flag gets this value when no placement JSON is stored, so that case behaves
     * as if each placement were set to Google.
     */
    public static final String DEFAULT_SHOW_KEY = "Google";
    /**
     * Serves two purposes: it is the fallback passed to Prefs.getString, and it is the marker
     * tested in fillAdsId and fillAdIdsOffline to mean nothing is stored. It is also the starting
     * value of every id and show field.
     */
    public static final String DEFAULT = "";
    /**
     * Holds the timer value exactly as it appears in the Interstitial entry of the id JSON. It is
     * kept as a string and is not parsed anywhere in this class. It stays "00" until setAdIds
     * finds an Interstitial entry.
     */
    public static String INTERSTITIAL_TIMER = "00";
    /**
     * There are three unit ids per format, all filled together from one entry in setAdIds. A field
     * keeps its old value when the stored id list is missing or has no entry for its format.
     */
    public static String BANNER_ID_1 = "";
    public static String BANNER_ID_2 = "";
    public static String BANNER_ID_3 = "";
    public static String INTERSTITIAL_ID_1 = "";
    public static String INTERSTITIAL_ID_2 = "";
    public static String INTERSTITIAL_ID_3 = "";
    public static String NATIVE_ID_1 = "";
    public static String NATIVE_ID_2 = "";
    public static String NATIVE_ID_3 = "";
    public static String REWARD_ID_1 = "";
    public static String REWARD_ID_2 = "";
    public static String REWARD_ID_3 = "";
    public static String APP_OPEN_ID_1 = "";
    public static String APP_OPEN_ID_2 = "";
    public static String APP_OPEN_ID_3 = "";
    /**
     * Each SHOW_ field is set by exactly one placement-name case in fillAdIds and is reset in the
     * fallback branch of fillAdIdsOffline. SHOW_START_AD_ID takes the App_Open placement, and
     * SHOW_APP_OPEN_SPLASH takes App_Open_Splash.
     */
    public static String SHOW_START_AD_ID = "";
    public static String SHOW_APP_OPEN_SPLASH = "";
    public static String SHOW_INTER_SPLASHACTIVITY = "";
    public static String SHOW_INTER_EDITPHOTOACTIVITY_DONE = "";
    public static String SHOW_INTER_EDITPHOTOACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_PHOTOSELECTIONACTIVITY_ADD_BTN = "";
    public static String SHOW_INTER_PHOTOSELECTIONACTIVITY_BACKPREDDED = "";
    public static String SHOW_INTER_VIDEORENDERINGACTIVITY_ONRENDERFINISH = "";
    public static String SHOW_INTER_VIDEORENDERINGACTIVITY_CANCEL_CLICK = "";
    public static String SHOW_INTER_ADDTEXTSTICKERACTIVITY_ADD_STICKERBTN = "";
    public static String SHOW_INTER_ADDTEXTSTICKERACTIVITY_DONE = "";
    public static String SHOW_INTER_ADDTEXTSTICKERACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_VIDEOPLAYACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_HOMESCREENACTIVITY_CREATE_VIDEO = "";
    public static String SHOW_INTER_HOMESCREENACTIVITY_BEAT_VIDEO = "";
    public static String SHOW_INTER_HOMESCREENACTIVITY_MORE = "";
    public static String SHOW_INTER_MYCREATIONACTIVITY_ITEM_CLICK = "";
    public static String SHOW_INTER_MYCREATIONACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_SINGLE_CROP_DONE = "";
    public static String SHOW_INTER_MUSICBEATACTIVITY_SAVE_BTN = "";
    public static String SHOW_INTER_MUSICBEATACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_MUSICBEATACTIVITY_PHOTO_CLICK = "";
    public static String SHOW_INTER_MUSICBEATACTIVITY_MYMUSIC_CLICK = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_CROP_BTN = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_ADDSTICKER_BTN = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_ADDTEXT_BTN = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_MYMUSIC = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_SAVE_BTN = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_SLIDER_PHOTOITEM_CLICK = "";
    public static String SHOW_INTER_VIDEOEDITACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_STICKERLISTACTIVITY_ITEM_CLICK = "";
    public static String SHOW_INTER_STICKERLISTACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_SELECTSONGACTIVITY_ADD_BTN = "";
    public static String SHOW_INTER_SELECTSONGACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_CROPACTIVITY_DONE = "";
    public static String SHOW_INTER_CROPACTIVITY_BACKPRESSED = "";
    public static String SHOW_INTER_IMAGEREORDERACTIVITY_CREATEVIDEO_BTN = "";
    public static String SHOW_INTER_REWARD_FAIL = "";
    public static String SHOW_NATIVE_HOMESCREENACTIVITY = "";
    public static String SHOW_NATIVE_MYCREATIONACTIVITY = "";
    public static String SHOW_NATIVE_SHAREACTIVITY = "";
    public static String SHOW_NATIVE_SONGEDITACTIVITY = "";
    public static String SHOW_NATIVE_STICKERLISTACTIVITY = "";
    public static String SHOW_NATIVE_CROPACTIVITY = "";
    public static String SHOW_NATIVE_MUSIC_DIALOG = "";
    public static String SHOW_NATIVE_SETTING_ACTIVITY = "";
    public static String SHOW_BANNER_VIDEORENDERINGACTIVITY = "";
    public static String SHOW_BANNER_EDITPHOTOACTIVITY = "";
    public static String SHOW_BANNER_PHOTOSELECTIONACTIVITY = "";
    public static String SHOW_BANNER_ADDSTICKERACTIVITY = "";
    public static String SHOW_BANNER_MUSICBEATACTIVITY = "";
    public static String SHOW_BANNER_VIDEOEDITACTIVITY = "";
    public static String SHOW_BANNER_STICKERLISTACTIVITY = "";
    public static String SHOW_BANNER_SELECTSONGACTIVITY = "";
    public static String SHOW_BANNER_IMAGEREOREDERACTIVITY = "";
    public static String SHOW_REWARD_MUSICBEATACTIVITY_SAVE_CLICK = "";
    public static String SHOW_REWARD_VIDEOEDITACTIVITY_SAVE_1080P_CLICK = "";
    public static String SHOW_REWARD_MUSIC_BEAT_UNLOCK_EFFECT_LIST = "";
    public static String SHOW_REWARD_VIDEO_MAKER_UNLOCK_EFFECT_LIST= "";


    /**
     * This is the entry point for a full reload. The ids are filled before the placement flags,
     * and checkUpdate is passed along so the update check happens only after the flags are set.
     * With checkUpdate true, context must be a SplashActivity, because both paths cast it.
     */
    public static void getAdDataFromConfig(Context context,boolean checkUpdate) {

        // This call reads through Prefs before Prefs.sharedPrefs is assigned on the next line. The
        // ids therefore come from whatever preferences object Prefs already holds at the time of
        // the call.
        fillAdsId();
        // This call assigns Prefs.sharedPrefs from context. It also ends the splash update step
        // when checkUpdate is true.
        fillAdIdsOffline(context,checkUpdate);

    }




    /**
     * Parses a JSON array of AdsShowModel and copies each entry's show value into the field
     * matching its placement name. Names with no matching case are skipped. If a name appears
     * twice, the later entry wins. Fields missing from the array keep their earlier values, so a
     * partial array does not reset other placements.
     */
    public static void fillAdIds(Context context,String result,boolean checkUpdate) {
        // Gson builds a typed array straight from the stored text. Malformed JSON makes fromJson
        // throw, so no field is changed and the update check below does not run.
        AdsShowModel[] gradeArray = new Gson().fromJson(result, AdsShowModel[].class);
        // The array is wrapped in a list only so it can be walked by index. If the JSON text
        // decodes to null, Arrays.asList and the ArrayList copy throw a NullPointerException here.
        List<AdsShowModel> adsShowModels = new ArrayList<>(Arrays.asList(gradeArray));
        for (int i = 0; i < adsShowModels.size(); i++) {
            // A switch on a String throws a NullPointerException when the name is null, so every
            // entry needs a placement name. Matching is exact and case-sensitive. For example, an
            // array with one entry named Native_ShareActivity and show value Google sets only
            // SHOW_NATIVE_SHAREACTIVITY to Google, and every other field keeps its value.
            switch (adsShowModels.get(i).getPlacementName()){
                case "Interstitial_SplashActivity":
                    SHOW_INTER_SPLASHACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_EditPhotoActivity_done":
                    SHOW_INTER_EDITPHOTOACTIVITY_DONE = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_EditPhotoActivity_back_pressed":
                    SHOW_INTER_EDITPHOTOACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_PhotoSelectionActivity_add_btn":
                    SHOW_INTER_PHOTOSELECTIONACTIVITY_ADD_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_PhotoSelectionActivity_back_pressed":
                    SHOW_INTER_PHOTOSELECTIONACTIVITY_BACKPREDDED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoRenderingActivity_onRenderFinish":
                    SHOW_INTER_VIDEORENDERINGACTIVITY_ONRENDERFINISH = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoRenderingActivity_cancel_click":
                    SHOW_INTER_VIDEORENDERINGACTIVITY_CANCEL_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_AddTextStickerActivity_add_stickerBtn":
                    SHOW_INTER_ADDTEXTSTICKERACTIVITY_ADD_STICKERBTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_AddTextStickerActivity_done":
                    SHOW_INTER_ADDTEXTSTICKERACTIVITY_DONE = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_AddTextStickerActivity_back_pressed":
                    SHOW_INTER_ADDTEXTSTICKERACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoPlayActivity_backPressed":
                    SHOW_INTER_VIDEOPLAYACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_HomeScreenActivity_create_video":
                    SHOW_INTER_HOMESCREENACTIVITY_CREATE_VIDEO = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_HomeScreenActivity_beat_video":
                    SHOW_INTER_HOMESCREENACTIVITY_BEAT_VIDEO = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_HomeScreenActivity_more":
                    SHOW_INTER_HOMESCREENACTIVITY_MORE = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_MyCreationActivity_item_click":
                    SHOW_INTER_MYCREATIONACTIVITY_ITEM_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_MyCreationActivity_back_pressed":
                    SHOW_INTER_MYCREATIONACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_Single_Crop_done":
                    SHOW_INTER_SINGLE_CROP_DONE = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_MusicBeatActivity_save_btn":
                    SHOW_INTER_MUSICBEATACTIVITY_SAVE_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_MusicBeatActivity_back_pressed":
                    SHOW_INTER_MUSICBEATACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_MusicBeatActivity_photo_click":
                    SHOW_INTER_MUSICBEATACTIVITY_PHOTO_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_MusicBeatActivity_myMusic_click":
                    SHOW_INTER_MUSICBEATACTIVITY_MYMUSIC_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_crop_btn":
                    SHOW_INTER_VIDEOEDITACTIVITY_CROP_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_addSticker_btn":
                    SHOW_INTER_VIDEOEDITACTIVITY_ADDSTICKER_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_addText_btn":
                    SHOW_INTER_VIDEOEDITACTIVITY_ADDTEXT_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_myMusic":
                    SHOW_INTER_VIDEOEDITACTIVITY_MYMUSIC = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_save_btn":
                    SHOW_INTER_VIDEOEDITACTIVITY_SAVE_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_slider_photoItem_click":
                    SHOW_INTER_VIDEOEDITACTIVITY_SLIDER_PHOTOITEM_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_VideoEditActivity_back_pressed":
                    SHOW_INTER_VIDEOEDITACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_StickerListActivity_item_click":
                    SHOW_INTER_STICKERLISTACTIVITY_ITEM_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_StickerListActivity_back_pressed":
                    SHOW_INTER_STICKERLISTACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_SelectSongActivity_add_btn":
                    SHOW_INTER_SELECTSONGACTIVITY_ADD_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_SelectSongActivity_back_pressed":
                    SHOW_INTER_SELECTSONGACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_CropActivity_done":
                    SHOW_INTER_CROPACTIVITY_DONE = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_CropActivity_back_pressed":
                    SHOW_INTER_CROPACTIVITY_BACKPRESSED = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_ImageReorderActivity_createVideo_btn":
                    SHOW_INTER_IMAGEREORDERACTIVITY_CREATEVIDEO_BTN = adsShowModels.get(i).getShow();
                    break;
                case "Interstitial_Reward_fail":
                    SHOW_INTER_REWARD_FAIL = adsShowModels.get(i).getShow();
                    break;
                case "Native_HomeScreenActivity":
                    SHOW_NATIVE_HOMESCREENACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Native_MyCreationActivity":
                    SHOW_NATIVE_MYCREATIONACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Native_ShareActivity":
                    SHOW_NATIVE_SHAREACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Native_SongEditActivity":
                    SHOW_NATIVE_SONGEDITACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Native_StickerListActivity":
                    SHOW_NATIVE_STICKERLISTACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Native_CropActivity":
                    SHOW_NATIVE_CROPACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Native_Music_Dialog":
                    SHOW_NATIVE_MUSIC_DIALOG = adsShowModels.get(i).getShow();
                    break;
                case "Native_Setting_Activity":
                    SHOW_NATIVE_SETTING_ACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_VideoRenderingActivity":
                    SHOW_BANNER_VIDEORENDERINGACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_EditPhotoActivity":
                    SHOW_BANNER_EDITPHOTOACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_PhotoSelectionActivity":
                    SHOW_BANNER_PHOTOSELECTIONACTIVITY = adsShowModels.get(i).getShow();
                    break;
                // The stored key names AddTextSticker, but the value goes into
                // SHOW_BANNER_ADDSTICKERACTIVITY. Code that reads that field gets this placement's
                // value.
                case "Banner_AddTextStickerActivity":
                    SHOW_BANNER_ADDSTICKERACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_MusicBeatActivity":
                    SHOW_BANNER_MUSICBEATACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_VideoEditActivity":
                    SHOW_BANNER_VIDEOEDITACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_StickerListActivity":
                    SHOW_BANNER_STICKERLISTACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_SelectSongActivity":
                    SHOW_BANNER_SELECTSONGACTIVITY = adsShowModels.get(i).getShow();
                    break;
                case "Banner_ImageReorderActivity":
                    SHOW_BANNER_IMAGEREOREDERACTIVITY = adsShowModels.get(i).getShow();
                    break;
                // The reward cases assign their fields in a different order from the declarations.
                // Each key still maps to a single field.
                case "Reward_MusicBeatActivity_Save_Click":
                    SHOW_REWARD_MUSICBEATACTIVITY_SAVE_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Reward_MusicBeat_EffectList_Unlock_Click":
                    SHOW_REWARD_MUSIC_BEAT_UNLOCK_EFFECT_LIST = adsShowModels.get(i).getShow();
                    break;
                case "Reward_VideoEditActivity_Save_1080p_Click":
                    SHOW_REWARD_VIDEOEDITACTIVITY_SAVE_1080P_CLICK = adsShowModels.get(i).getShow();
                    break;
                case "Reward_VideoMaker_EffectList_Unlock_Click":
                    SHOW_REWARD_VIDEO_MAKER_UNLOCK_EFFECT_LIST = adsShowModels.get(i).getShow();
                    break;
                // The two app-open keys are distinct. App_Open_Splash fills SHOW_APP_OPEN_SPLASH,
                // while plain App_Open fills SHOW_START_AD_ID.
                case "App_Open_Splash":
                    SHOW_APP_OPEN_SPLASH = adsShowModels.get(i).getShow();
                    break;
                case "App_Open":
                    SHOW_START_AD_ID = adsShowModels.get(i).getShow();
                    break;
            }
        }
        // The update check runs only after the whole array is copied, so it sees the final flags.
        // The cast throws a ClassCastException if context is not a SplashActivity.
        if(checkUpdate) {
            ((SplashActivity)context).checkAppUpdate();
        }
    }

    /**
     * Chooses between the stored placement JSON and a fixed fallback. Either way, with checkUpdate
     * true, the update check runs exactly once. In the stored case it runs inside fillAdIds; in
     * the fallback case it runs in the else branch.
     */
    public static void fillAdIdsOffline(Context context, boolean checkUpdate) {
        // Points the shared Prefs helper at the default preferences for this context.
        // Prefs.getString below, and any later Prefs reads elsewhere, use this object.
        Prefs.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // DEFAULT comes back when the key has never been written, so a missing value and a stored
        // value equal to DEFAULT lead to the same branch.
        String show_ad_data = Prefs.getString("show_key_of_ads", DEFAULT);
        // Any other stored text is treated as placement JSON and parsed in full. Text that is not
        // valid JSON makes fillAdIds throw rather than falling back to the defaults.
        if (!show_ad_data.equals(DEFAULT)) {
            SetAdData.fillAdIds(context,show_ad_data,checkUpdate);
        } else {
            // The fallback assigns DEFAULT_SHOW_KEY to every SHOW_ field, in declaration order.
            // Unlike fillAdIds, it overwrites all of them, so values from an earlier load do not
            // survive this branch.
            SHOW_START_AD_ID = DEFAULT_SHOW_KEY;
            SHOW_APP_OPEN_SPLASH = DEFAULT_SHOW_KEY;
            SHOW_INTER_SPLASHACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_INTER_EDITPHOTOACTIVITY_DONE = DEFAULT_SHOW_KEY;
            SHOW_INTER_EDITPHOTOACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_PHOTOSELECTIONACTIVITY_ADD_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_PHOTOSELECTIONACTIVITY_BACKPREDDED = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEORENDERINGACTIVITY_ONRENDERFINISH = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEORENDERINGACTIVITY_CANCEL_CLICK = DEFAULT_SHOW_KEY;
            SHOW_INTER_ADDTEXTSTICKERACTIVITY_ADD_STICKERBTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_ADDTEXTSTICKERACTIVITY_DONE = DEFAULT_SHOW_KEY;
            SHOW_INTER_ADDTEXTSTICKERACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOPLAYACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_HOMESCREENACTIVITY_CREATE_VIDEO = DEFAULT_SHOW_KEY;
            SHOW_INTER_HOMESCREENACTIVITY_BEAT_VIDEO = DEFAULT_SHOW_KEY;
            SHOW_INTER_HOMESCREENACTIVITY_MORE = DEFAULT_SHOW_KEY;
            SHOW_INTER_MYCREATIONACTIVITY_ITEM_CLICK = DEFAULT_SHOW_KEY;
            SHOW_INTER_MYCREATIONACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_SINGLE_CROP_DONE = DEFAULT_SHOW_KEY;
            SHOW_INTER_MUSICBEATACTIVITY_SAVE_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_MUSICBEATACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_MUSICBEATACTIVITY_PHOTO_CLICK = DEFAULT_SHOW_KEY;
            SHOW_INTER_MUSICBEATACTIVITY_MYMUSIC_CLICK = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_CROP_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_ADDSTICKER_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_ADDTEXT_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_MYMUSIC = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_SAVE_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_SLIDER_PHOTOITEM_CLICK = DEFAULT_SHOW_KEY;
            SHOW_INTER_VIDEOEDITACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_STICKERLISTACTIVITY_ITEM_CLICK = DEFAULT_SHOW_KEY;
            SHOW_INTER_STICKERLISTACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_SELECTSONGACTIVITY_ADD_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_SELECTSONGACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_CROPACTIVITY_DONE = DEFAULT_SHOW_KEY;
            SHOW_INTER_CROPACTIVITY_BACKPRESSED = DEFAULT_SHOW_KEY;
            SHOW_INTER_IMAGEREORDERACTIVITY_CREATEVIDEO_BTN = DEFAULT_SHOW_KEY;
            SHOW_INTER_REWARD_FAIL = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_HOMESCREENACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_MYCREATIONACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_SHAREACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_SONGEDITACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_STICKERLISTACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_CROPACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_MUSIC_DIALOG = DEFAULT_SHOW_KEY;
            SHOW_NATIVE_SETTING_ACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_VIDEORENDERINGACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_EDITPHOTOACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_PHOTOSELECTIONACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_ADDSTICKERACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_MUSICBEATACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_VIDEOEDITACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_STICKERLISTACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_SELECTSONGACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_BANNER_IMAGEREOREDERACTIVITY = DEFAULT_SHOW_KEY;
            SHOW_REWARD_MUSICBEATACTIVITY_SAVE_CLICK = DEFAULT_SHOW_KEY;
            SHOW_REWARD_VIDEOEDITACTIVITY_SAVE_1080P_CLICK = DEFAULT_SHOW_KEY;
            SHOW_REWARD_MUSIC_BEAT_UNLOCK_EFFECT_LIST = DEFAULT_SHOW_KEY;
            SHOW_REWARD_VIDEO_MAKER_UNLOCK_EFFECT_LIST = DEFAULT_SHOW_KEY;
            // The fallback branch needs its own update check, because fillAdIds, which holds the
            // other one, is skipped here. The same cast rule applies: context must be a
            // SplashActivity.
            if(checkUpdate) {
                ((SplashActivity)context).checkAppUpdate();
            }
        }
    }


    /**
     * Loads the per-format unit ids and the interstitial timer. It does this only when the
     * preferences hold something other than DEFAULT under the id key. Otherwise it leaves the
     * current id fields and timer untouched, with no fallback values.
     */
    public static void fillAdsId() {
        String adIds = Prefs.getString("ad_data_id", DEFAULT);
        // Unlike fillAdIdsOffline, this method has no else branch. With nothing stored, the ids
        // stay as they were, which is DEFAULT on a fresh start and "00" for the timer.
        if (!adIds.equals(DEFAULT)) {
            SetAdData.setAdIds(adIds);
        }
    }

    /**
     * Parses a JSON array of AdTimerIdsModel and matches each entry by placement name against five
     * format names. A matched entry sets all three Google ids for that format, and the
     * interstitial timer too for the Interstitial entry. Unknown names are skipped. A null name
     * throws in the switch, and a null decode throws when the list is built.
     */
    public static void setAdIds(String adIds) {
        // If the same format appears twice, the later entry overwrites all three ids. For example,
        // Banner with ids a, b, c followed by Banner with x, y, z leaves BANNER_ID_1 to
        // BANNER_ID_3 as x, y, z.
        AdTimerIdsModel[] gradeArray = new Gson().fromJson(adIds, AdTimerIdsModel[].class);
        List<AdTimerIdsModel> gradeList = new ArrayList<>(Arrays.asList(gradeArray));
        for (int i = 0; i < gradeList.size(); i++) {
            // Format names are matched exactly. An entry spelled differently, such as App_Open
            // instead of AppOpen, changes nothing.
            switch (gradeList.get(i).getPlacementName()){
                case "Banner":
                    BANNER_ID_1 = gradeList.get(i).getGoogleId1();
                    BANNER_ID_2 = gradeList.get(i).getGoogleId2();
                    BANNER_ID_3 = gradeList.get(i).getGoogleId3();
                    break;
                // Only the Interstitial case reads getTimer, so a timer value on any other entry
                // is ignored.
                case "Interstitial":
                    INTERSTITIAL_ID_1 = gradeList.get(i).getGoogleId1();
                    INTERSTITIAL_ID_2 = gradeList.get(i).getGoogleId2();
                    INTERSTITIAL_ID_3 = gradeList.get(i).getGoogleId3();
                    // The timer is copied as returned. If the entry has no timer, this field takes
                    // whatever getTimer gives back instead of keeping "00".
                    INTERSTITIAL_TIMER = gradeList.get(i).getTimer();
                    break;
                case "AppOpen":
                    APP_OPEN_ID_1 = gradeList.get(i).getGoogleId1();
                    APP_OPEN_ID_2 = gradeList.get(i).getGoogleId2();
                    APP_OPEN_ID_3 = gradeList.get(i).getGoogleId3();
                    break;
                case "Native":
                    NATIVE_ID_1 = gradeList.get(i).getGoogleId1();
                    NATIVE_ID_2 = gradeList.get(i).getGoogleId2();
                    NATIVE_ID_3 = gradeList.get(i).getGoogleId3();
                    break;
                case "Reward":
                    REWARD_ID_1 = gradeList.get(i).getGoogleId1();
                    REWARD_ID_2 = gradeList.get(i).getGoogleId2();
                    REWARD_ID_3 = gradeList.get(i).getGoogleId3();
                    break;
            }
        }
    }
}
