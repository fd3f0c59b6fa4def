/*
 * Initialises shared services when the process starts and holds mutable state that the editor
 * screens share through the static instance: the current clip settings and timeline, selected
 * photos and bitmaps, model lists, and one TransitionCatalog per ToolType. onCreate sets up
 * preferences, RenderScript, Firebase and helpers, then builds featureGroups indexed by ToolType
 * ordinal and runs clearNewFlags, which records seen items in Prefs. Callers reach this state
 * through getInstance and the public fields.
 */
package com.jalsanex.video.maker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.renderscript.RenderScript;

import app.ui.Prefs;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolGroup;
import app.editor.tool.ToolType;
import app.editor.tool.TransitionCatalog;
import app.filter.BlurHelper;
import app.photo.gallery.PhotoItem;
import app.editor.feature.VideoRecorder;
import app.model.ClipSettings;
import c.d.a.a.model.VideoSettings;
import app.timeline.ClipTimeline;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.adutil.AppOpenManager;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.FrameCategory;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.TemplateVideo;
import com.jalsanex.video.maker.model.TransitionVideo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThisApplication extends Application {

    public static Context appContext;
    public static ThisApplication instance;
    public int lastIndex = 0;
    public int currentIndex = 0;
    public List<Typeface> typefaces;
    public RenderScript renderScript;

    public boolean loaded = false;
    public ClipSettings config;

    /**
     * Starts as an empty array, so readers see length zero rather than null before setBitmaps is
     * called.
     */
    public Bitmap[] bitmaps = {};
    public int bitmapIndex = 0;
    public ClipTimeline currentConfig;
    public ArrayList<Effect> effects = new ArrayList<>();
    public ArrayList<BeatEffect> beatEffects = new ArrayList<>();
    public ArrayList<FrameCategory> frameCategories = new ArrayList<>();
    public ArrayList<TransitionVideo> transitionVideos = new ArrayList<>();
    public ArrayList<MusicCategory> musicCategories = new ArrayList<>();
    public List<PhotoItem> selectedItems = null;
    public PhotoItem videoBuilder;
    public TemplateVideo selectedTemplate;
    public static VideoSettings sharedState = new VideoSettings();
    public static float designHeight = 640;
    public static float designWidth = 640;
    public static boolean isLargeScreen = false;

    public String pendingKey;
    public TransitionCatalog[] featureGroups;
    /**
     * The animation (transition) item the editor's animation list selects.
     */
    public int selectedIndex = 0;

    /**
     * Does not store the fallback: while config is null, each call returns a new ClipSettings, so
     * changes made to it are not kept.
     */
    public ClipSettings getConfig() {
        if (config != null) {
            return config;
        } else {
            return new ClipSettings();
        }
    }

    public String getPendingKey() {
        return pendingKey;
    }

    public void setPendingKey(String pendingKey) {
        this.pendingKey = pendingKey;
    }

    /**
     * The index is the enum ordinal, so this works only after featureGroups is built and for
     * ordinals below its length of 11.
     */
    public TransitionCatalog getFeatureGroup(ToolType categories) {
        return featureGroups[categories.ordinal()];
    }

    public List<Typeface> getTypefaces() {
        if (typefaces == null)
            typefaces = new ArrayList<>();
        return typefaces;
    }

    /**
     * Returns the object onCreate stored; if called before that, it constructs a plain
     * ThisApplication that never ran onCreate, so its featureGroups is null.
     */
    public static ThisApplication getInstance() {
        if (instance == null)
            instance = new ThisApplication();
        return instance;
    }

    public @Override
    void onCreate() {
        super.onCreate();
        renderScript = RenderScript.create(this);

        Prefs.init(this);
        // Assigned here, so from this point on getInstance returns the running application.
        instance = this;
        FirebaseApp.initializeApp(this);

        BlurHelper.warmUpScripts(this);
        VideoRecorder.startWorker();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        new AppOpenManager(this);

        appContext = getApplicationContext();
        ToolType.values();
        featureGroups = new TransitionCatalog[11];
        int screenWidth = DialogManager.getScreenWidth(appContext);
        // Effectively true only above 720 pixels: a width of 1080 sets it, while 720 and 700 do
        // not. Nothing here ever resets it to false.
        if (screenWidth > 640 && screenWidth > 720) {
            isLargeScreen = true;
        }
        Prefs.initScreenSize(appContext);
        // Reads ToolType.values()[i] for i up to 10, so ToolType needs at least 11 constants.
        for (int i = 0; i < featureGroups.length; i++) {
            featureGroups[i] = new TransitionCatalog(
                    ToolType.values()[i]
            );
        }
        // Runs only after every catalog exists, because it walks each group's items.
        clearNewFlags();
    }

    /**
     * Rebuilds all 11 catalogs from scratch and reruns clearNewFlags, which skips any tool type
     * whose flag is already stored as false.
     */
    public void initFeatureGroups() {
        ToolType.values();
        featureGroups = new TransitionCatalog[11];

        for (int i = 0; i < featureGroups.length; i++) {
            featureGroups[i] = new TransitionCatalog(
                    ToolType.values()[i]
            );
        }
        clearNewFlags();
    }

    public final void clearNewFlags() {
        try {
            for (int i = 0; i < featureGroups.length; i++) {
                // The flag defaults to true, so each tool type is handled once: after its locked
                // items are marked seen, the flag is stored as false and later calls skip that
                // type. An exception stops the walk and leaves the remaining types unhandled.
                if (Prefs.getBoolean(
                        "this_app_feature_new" +
                                ToolType.values()[i].getCode(), true)) {
                    TransitionCatalog tg = featureGroups[i];
                    for (int j = 0; j < tg.groups.size(); j++) {
                        ToolGroup g = tg.groups.get(j);
                        for (int k = 0; k < g.items.size(); k++) {
                            markItemSeen(g.items.get(k));
                        }
                    }
                    Prefs.putBoolean(
                            "this_app_feature_new" +
                                    ToolType.values()[i].getCode(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markItemSeen(EffectItem item) {
        // Only locked items are recorded; the key joins key, sortOrder and iconRes with no
        // separator.
        if (item.locked) {
            Prefs.putBoolean(
                    "this_app_feature_new_sub_item_seen" +
                            item.key + item.sortOrder + item.iconRes,
                    true
            );
        }
    }

    public ArrayList<TransitionVideo> getTransitionVideos() {
        return transitionVideos;
    }

    /**
     * The result is simply the item's premium flag.
     */
    public boolean isNewItem(EffectItem item) {
        if (!item.premium) return false;
        return true;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        // Copies the array, so later changes to the caller's array do not affect it; the Bitmap
        // objects themselves are shared.
        this.bitmaps = Arrays.copyOf(bitmaps, bitmaps.length);
    }

    public void setSelectedItems(List<PhotoItem> items) {
        // Keeps the same list object and replaces its contents; passing null leaves it empty.
        if (selectedItems == null)
            selectedItems = new ArrayList<>();
        selectedItems.clear();
        if (items != null)
            selectedItems.addAll(items);
    }

    public void setCurrentConfig(ClipTimeline clipTimeline) {
        currentConfig = null;
        currentConfig = clipTimeline;
    }

    public @Override
    void onTerminate() {
        super.onTerminate();
    }
}
