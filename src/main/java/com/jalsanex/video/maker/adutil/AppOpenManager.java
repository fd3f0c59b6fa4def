/*
 * Loads and shows an app-open ad each time the app process comes to the foreground, unless the
 * user is subscribed. The constructor registers the object for per-activity callbacks and for
 * process lifecycle events. The activity callbacks keep currentActivity pointing at the last
 * started or resumed activity. The process ON_START event runs onStart, which either shows the
 * cached ad over currentActivity or calls loadAd. loadAd requests an ad for the current tier's
 * unit ID; when the load fails or the ID is empty, it steps the tier forward and tries again. A
 * successful load caches the ad and resets the tier to FIRST.
 */
package com.jalsanex.video.maker.adutil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.appopen.AppOpenCallback;
import app.ui.Prefs;
import ads.AdManager;

import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.activity.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public final Application application;
    /**
     * Cached loaded ad. While it is non-null, loadAd returns at once, so this field holds at most
     * one ad at a time.
     */
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public Activity currentActivity;
    /**
     * Static, so every instance shares it. This class only reads it, to avoid starting a show
     * while an ad is already marked as showing.
     */
    public static boolean isShowingAd = false;
    /**
     * Which of the three configured ad unit IDs to try next. It starts at FIRST and goes back to
     * FIRST after a successful load or after the THIRD tier fails.
     */
    public AdManager.AdFallbackStage adTier = AdManager.AdFallbackStage.FIRST;

    public AppOpenManager(Application myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Trace with all three IDs empty: FIRST moves to SECOND and recurses, SECOND moves to THIRD
     * and recurses, and THIRD resets to FIRST and returns. One chain therefore makes at most three
     * attempts and never loops, and the same steps apply to asynchronous load failures.
     */
    public void loadAd() {
        if (appOpenAd != null) {
            return;
        }
        String APP_OPEN_ID = "";
        switch (adTier) {
            case FIRST:
                APP_OPEN_ID = SetAdData.APP_OPEN_ID_1;
                break;
            case SECOND:
                APP_OPEN_ID = SetAdData.APP_OPEN_ID_2;
                break;
            case THIRD:
                APP_OPEN_ID = SetAdData.APP_OPEN_ID_3;
                break;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                appOpenAd = null;
                switch (adTier) {
                    case FIRST:
                        adTier = AdManager.AdFallbackStage.SECOND;
                        loadAd();
                        break;
                    case SECOND:
                        adTier = AdManager.AdFallbackStage.THIRD;
                        loadAd();
                        break;
                    case THIRD:
                        adTier = AdManager.AdFallbackStage.FIRST;
                        break;
                }
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                AppOpenManager.this.appOpenAd = ad;
                adTier = AdManager.AdFallbackStage.FIRST;
            }
        };
        // The subscription check comes after the callback is built but before any request or tier
        // change. A subscriber therefore never loads an ad, and the tier stays where it was.
        boolean isSubscribed = Prefs.getBoolean("is_subscribed", false);
        if (isSubscribed) {
            return;
        }
        if (APP_OPEN_ID != null && !APP_OPEN_ID.equals("")) {
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    application, APP_OPEN_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } else {
            appOpenAd = null;
            switch (adTier) {
                case FIRST:
                    adTier = AdManager.AdFallbackStage.SECOND;
                    loadAd();
                    break;
                case SECOND:
                    adTier = AdManager.AdFallbackStage.THIRD;
                    loadAd();
                    break;
                case THIRD:
                    adTier = AdManager.AdFallbackStage.FIRST;
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the current one, so it can stay null
        // until another activity starts or resumes.
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (Prefs.getBoolean("is_subscribed", false)) {
            return;
        }
        // Ad settings are re-read on every foreground so that the provider check below uses
        // current values.
        SetAdData.getAdDataFromConfig(currentActivity, false);
        if ("Google".equals(SetAdData.SHOW_START_AD_ID)) {
            // Nothing is shown or loaded while one of these three screens is in front.
            if (currentActivity instanceof SplashActivity
                    || currentActivity instanceof MusicBeatActivity
                    || currentActivity instanceof VideoRenderingActivity) {
                return;
            }

            // If an ad is already showing or none is cached, this only loads one for a later
            // foreground. A fresh content callback is attached right before each show.
            if (isShowingAd || appOpenAd == null) {
                loadAd();
            } else {
                AppOpenCallback appOpenCallback = new AppOpenCallback(this);
                appOpenAd.setFullScreenContentCallback(appOpenCallback);
                appOpenAd.show(currentActivity);
            }
        }
    }
}
