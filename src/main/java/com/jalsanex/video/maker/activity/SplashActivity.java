/*
 * Shows a full-screen splash, loads remote configuration into Prefs, then either opens
 * DashBoardActivity or shows a start button that leads to it through an interstitial. With
 * network, onCreate starts fetchRemoteConfig and a 6000 ms timer. The config callback stores app
 * and ad settings, then passes control to SetAdData.getAdDataFromConfig, or, for subscribed users,
 * to checkAppUpdate, which preloads ads and chooses between the update dialog and ending the
 * splash loading state. splashHandler owns the timers and is cleared in onDestroy. loadAppOpenAd
 * steps through three app-open ad unit IDs using adStage.
 */
package com.jalsanex.video.maker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;
import app.ui.Prefs;
import app.ui.dialog.SplashController;
import app.ui.dialog.UpdateDialogTask;
import c.d.a.a.dialogclose.DoneCallback;
import app.video.listeners.HideSplashOverlayTask;

import com.airbnb.lottie.LottieAnimationView;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.AppUtils;

public class SplashActivity extends AppCompatActivity {
    public View startView;
    public LottieAnimationView loaderView;
    /**
     * Read by the timer and by the start button, which both do nothing once it is true.
     */
    public boolean splashSkipped = false;
    /**
     * Loaded in onCreate to repeat without end, and attached to the start button when that button
     * appears.
     */
    public Animation pressAnimation;
    /**
     * Posts the 6000 ms splash timer and the 1000 ms network retry delay. onDestroy removes every
     * pending callback on it.
     */
    private final Handler splashHandler = new Handler();
    /**
     * Static, so a loaded app-open ad outlives this activity instance. Each failed load sets it
     * back to null.
     */
    public static AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback appOpenLoadCallback;
    /**
     * Selects which of the three app-open ad IDs loadAppOpenAd tries next. It returns to FIRST
     * after a successful load, or after the THIRD stage fails or has no ID.
     */
    public AdManager.AdFallbackStage adStage = AdManager.AdFallbackStage.FIRST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The immersive flags and FLAG_FULLSCREEN are applied before super.onCreate and
        // setContentView, so the splash is laid out without status or navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // On API 28 and above, content also extends into the display cutout area on the short
        // edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.activity_splash);
        startView = findViewById(R.id.ry_start);
        loaderView = findViewById(R.id.loader_lottie);
        // Firebase is initialized here, before fetchRemoteConfig uses FirebaseRemoteConfig.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        pressAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_press);
        pressAnimation.setRepeatCount(Animation.INFINITE);
        // When isNetworkAvailable fails, only the overlay task runs. No config fetch and no dashboard timer are
        // started on this path.
        if (AppUtils.isNetworkAvailable(this)) {
            fetchRemoteConfig();
            // Once 6000 ms have passed, and unless splashSkipped is true, the SetAdData values
            // decide what happens. They are read when the timer fires, so config loaded meanwhile
            // counts. SHOW_APP_OPEN_SPLASH equal to "Google" opens the dashboard at once.
            // Otherwise, SHOW_INTER_SPLASHACTIVITY equal to "Google" replaces the loader with the
            // pulsing start button. With neither value, the dashboard opens.
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!splashSkipped) {
                        if (SetAdData.SHOW_APP_OPEN_SPLASH.equals("Google")) {
                            startDashBoard(SplashActivity.this);
                        } else {
                            if (SetAdData.SHOW_INTER_SPLASHACTIVITY.equals("Google")) {
                                loaderView.setVisibility(View.GONE);
                                startView.setVisibility(View.VISIBLE);
                                startView.setAnimation(pressAnimation);
                            } else {
                                startDashBoard(SplashActivity.this);
                            }
                        }
                    }
                }
            }, 6000);
        } else {
            runOnUiThread(new HideSplashOverlayTask(SplashActivity.this));
        }
        // The listener is attached on both network paths, but the start button only becomes
        // visible through the timer branch.
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isNetworkAvailable check runs again at tap time. If it fails, the tap does nothing.
                if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    if (!splashSkipped && AppUtils.isNetworkAvailable(SplashActivity.this)) {
                        // The dashboard opens only from onClose, after the interstitial is
                        // finished. The next interstitial is requested just before the activity
                        // leaves.
                        AdManager.showInterstitial(SplashActivity.this, SetAdData.SHOW_INTER_SPLASHACTIVITY,
                                Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                                Prefs.getInt("ads_loader_time", 0), new AdManager.InterstitialCloseCallback() {
                                    @Override
                                    public void onClose() {
                                        AdManager.loadInterstitial(SplashActivity.this,
                                                SetAdData.INTERSTITIAL_ID_1,
                                                SetAdData.INTERSTITIAL_ID_2,
                                                SetAdData.INTERSTITIAL_ID_3,
                                                SetAdData.INTERSTITIAL_TIMER);
                                        startDashBoard(SplashActivity.this);
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Puts is_from_splash as true on the intent and finishes the splash, so Back from the
     * dashboard does not return here.
     */
    public static void startDashBoard(SplashActivity activity) {
        Intent intent = new Intent(activity, DashBoardActivity.class);
        intent.putExtra("is_from_splash", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * For users who are not subscribed, it starts the app-open ad chain (only when
     * SHOW_APP_OPEN_SPLASH is "Google") and an interstitial preload. It then parses the update_app
     * JSON from Prefs. The update dialog runs only when its version is above the fixed current
     * code of 1: version 2 shows the dialog, version 1 does not.
     */
    public void checkAppUpdate() {
        if (!Prefs.getBoolean("is_subscribed", false)) {
            if (SetAdData.SHOW_APP_OPEN_SPLASH.equals("Google")) {
                loadAppOpenAd();
            }
            // This preload passes an empty string as its last argument, where the other
            // loadInterstitial calls pass SetAdData.INTERSTITIAL_TIMER.
            AdManager.loadInterstitial(this, SetAdData.INTERSTITIAL_ID_1,
                    SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3,
                    "");
        }
        final SplashController splashController = new SplashController();
        try {
            String updateInfo = Prefs.getString("update_app", "");
            // If update_app is missing, is not JSON, or lacks version, update_message or
            // redirect_link, a JSONException is thrown. The catch below then ends the splash
            // loading state just as the no-update path does.
            JSONObject jsonObject = new JSONObject(updateInfo);
            int verCode = jsonObject.getInt("version");
            String msg = jsonObject.getString("update_message");
            String redirectLink = jsonObject.getString("redirect_link");
            int currentVersionCode = 1;
            if (currentVersionCode < verCode) {
                runOnUiThread(new UpdateDialogTask(splashController, SplashActivity.this,
                        msg, redirectLink));
            } else {
                splashController.setSplashLoading(this, Boolean.FALSE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            splashController.setSplashLoading(this, Boolean.FALSE);
        }
    }

    public final void fetchRemoteConfig() {
        final FirebaseRemoteConfig fbConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 0 makes every fetch contact the server instead of reusing an
        // earlier fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0L)
                .build();
        fbConfig.setConfigSettingsAsync(configSettings);
        fbConfig.fetchAndActivate().addOnCompleteListener(this,
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
                        // activate runs again after fetchAndActivate succeeds. Whether the task
                        // succeeded or failed, the code below reads whatever values are active at
                        // that moment.
                        if (task.isSuccessful()) {
                            fbConfig.activate();
                        }
                        // The active value of the app data, or an empty string when there is none.
                        String data = fbConfig.getString("new_christmas_video_maker_data");
                        JSONObject json;
                        try {
                            // Each key is copied into Prefs only when present, so a missing key
                            // keeps the value saved on an earlier run. Note that show_loader_in_ad
                            // is stored under the key show_loader_in_ads.
                            json = new JSONObject(data);
                            if (json.has("privacy_policy_url"))
                                Prefs.putString("privacy_policy_url", json.getString("privacy_policy_url"));
                            if (json.has("terms_and_condition_url"))
                                Prefs.putString("terms_and_condition_url", json.getString("terms_and_condition_url"));
                            if (json.has("base_url"))
                                Prefs.putString("base_url", json.getString("base_url"));
                            if (json.has("app_store_url"))
                                Prefs.putString("app_store_url", json.getString("app_store_url"));
                            if (json.has("app_key"))
                                Prefs.putString("app_key", json.getString("app_key"));
                            if (json.has("show_loader_in_ad"))
                                Prefs.putBoolean("show_loader_in_ads", json.getBoolean("show_loader_in_ad"));
                            if (json.has("ads_loader_time"))
                                Prefs.putInt("ads_loader_time", json.getInt("ads_loader_time"));
                            if (json.has("update_app"))
                                Prefs.putString("update_app", json.getString("update_app"));
                            if (json.has("ad_data_id"))
                                Prefs.putString("ad_data_id", json.getString("ad_data_id"));
                            if (json.has("show_key_of_ads"))
                                Prefs.putString("show_key_of_ads", json.getString("show_key_of_ads"));

                            // Users who are not subscribed continue through
                            // SetAdData.getAdDataFromConfig, and subscribed users go straight to
                            // checkAppUpdate. The catch below sends every user to
                            // getAdDataFromConfig when the config string cannot be parsed.
                            if (!Prefs.getBoolean("is_subscribed", false)) {
                                SetAdData.getAdDataFromConfig(SplashActivity.this, true);
                            } else {
                                checkAppUpdate();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SetAdData.getAdDataFromConfig(SplashActivity.this, true);
                        }
                    }
                }).addOnFailureListener(SplashActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed fetch still proceeds through the complete listener above.
                Log.e("SplashActivity", "Remote config fetch failed", e);
            }
        });
    }

    /**
     * Picks the ad unit for the current adStage and loads a portrait app-open ad. A failed load or
     * an empty ID moves to the next stage and calls this method again, so one chain tries at most
     * three IDs. Example: ID_1 is empty, ID_2 fails, and ID_3 loads; appOpenAd is set and the
     * stage returns to FIRST.
     */
    public final void loadAppOpenAd() {
        String adUnitId = "";
        switch (adStage) {
            case FIRST:
                adUnitId = SetAdData.APP_OPEN_ID_1;
                break;
            case SECOND:
                adUnitId = SetAdData.APP_OPEN_ID_2;
                break;
            case THIRD:
                adUnitId = SetAdData.APP_OPEN_ID_3;
                break;
        }
        appOpenLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Called when the ad is successfully loaded
                appOpenAd = ad;
                // Resetting the stage means the next call to loadAppOpenAd starts again from the
                // first ID.
                adStage = AdManager.AdFallbackStage.FIRST;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Called when the ad fails to load (try fallback)
                appOpenAd = null;
                switch (adStage) {
                    case FIRST:
                        adStage = AdManager.AdFallbackStage.SECOND;
                        loadAppOpenAd();
                        break;
                    case SECOND:
                        adStage = AdManager.AdFallbackStage.THIRD;
                        loadAppOpenAd();
                        break;
                    case THIRD:
                        // After the third failure the chain stops without another call, and
                        // appOpenAd stays null.
                        adStage = AdManager.AdFallbackStage.FIRST;
                        break;
                }
            }
        };
        // An empty ID skips straight to the next stage without any request. With all three empty,
        // it recurses twice and stops at FIRST.
        if (adUnitId == null || adUnitId.equals("")) {
            // Skip this stage if ad ID is missing
            switch (adStage) {
                case FIRST:
                    adStage = AdManager.AdFallbackStage.SECOND;
                    loadAppOpenAd();
                    break;
                case SECOND:
                    adStage = AdManager.AdFallbackStage.THIRD;
                    loadAppOpenAd();
                    break;
                case THIRD:
                    adStage = AdManager.AdFallbackStage.FIRST;
                    break;
            }
            return;
        }
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(this, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenLoadCallback);

    }

    /**
     * When the dialog completes, waits 1000 ms. If isNetworkAvailable passes, it repeats onCreate's path: config
     * fetch plus the 6000 ms timer. Otherwise it shows this dialog again and hides the start
     * button, repeating until isNetworkAvailable passes.
     */
    public void showNetworkDialog() {
        Dialog dialog = AppUtils.createNoInternetDialog(this, new DoneCallback() {
            @Override
            public void onDone() {
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                            if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                                fetchRemoteConfig();
                                splashHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!splashSkipped) {
                                            if (SetAdData.SHOW_APP_OPEN_SPLASH.equals("Google")) {
                                                startDashBoard(SplashActivity.this);
                                            } else {
                                                if (SetAdData.SHOW_INTER_SPLASHACTIVITY.equals("Google")) {
                                                    loaderView.setVisibility(View.GONE);
                                                    startView.setVisibility(View.VISIBLE);
                                                    startView.setAnimation(pressAnimation);
                                                } else {
                                                    startDashBoard(SplashActivity.this);
                                                }
                                            }
                                        }
                                    }
                                }, 6000);
                            } else {
                                runOnUiThread(new HideSplashOverlayTask(SplashActivity.this));
                            }
                        } else {
                            showNetworkDialog();
                            startView.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        });
        // These flags are set on the dialog's own window, so showing it does not bring back system
        // bars over the full-screen splash.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // The dialog is shown only while the activity is not finishing. The focusable flag is
        // cleared on its window in either case.
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onDestroy() {
        // Removing all callbacks stops any pending timer or retry from calling startDashBoard or
        // showing a dialog after the activity is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
