/*
 * Runs the app's home screen. It sets the photo limit from free memory, shows ads or a banner
 * depending on the subscription flag, checks permissions before creating a video and lists the
 * newest exported videos. Each button first stores `nextAction` (and, for creation,
 * `pendingFeature`). Subscribers then call `performNextAction` directly; everyone else sees an
 * interstitial whose `InterstitialCallback.onClose` calls it. Creations load through
 * `loadCreations`, which starts a `LoadCreationsTask` that scans the video folder in the
 * background and hands its results to `onCreationsLoaded` and then `updateEmptyState`. The
 * `creations` list is the same object the adapter shows, so every change to it is followed by an
 * adapter notify call.
 */
package com.jalsanex.video.maker.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import ads.AdManager;
import app.ui.AppStorage;
import app.ui.Prefs;
import app.beat.ui.MyCreationAdapter;
import app.video.listeners.DashBoardBannerListener;
import app.video.listeners.DashBoardDismissClickListener;
import app.video.listeners.DashBoardRefreshRunnable;
import app.video.listeners.DashboardClickListener;
import app.video.listeners.FileDateComparator;
import com.video.maker.core.listeners.ExitClickListener;
import c.d.a.a.model.VideoSettings;
import c.d.a.a.model.export.ExportResult;
import c.d.a.a.style.ProjectStyle;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.TemplateVideo;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DashBoardActivity extends AppCompatActivity {
    /**
     * Holds the `ThisApplication.sharedState` reference read when the class is loaded;
     * `performNextAction` writes the new project's style and name through it.
     */
    public static VideoSettings creationSettings = ThisApplication.sharedState;

    public NestedScrollView nestedScroll;
    public View createMusic;

    public LinearLayout adContainer;

    public LinearLayout premiumLayout;
    public boolean firstLaunch;

    public View myCreationContainer;

    public View permissionLayout;
    public ImageView imgSetting;

    public RecyclerView creationRecycler;

    public View allowAccessButton;

    public ShimmerFrameLayout shimmerContainer;

    public View creationLoader;

    public MyCreationAdapter creationAdapter;
    public LoadCreationsTask loadTask;
    /**
     * This list is passed to the adapter in `onCreate`, so clearing, adding or removing entries
     * must be followed by a matching notify call on `creationAdapter`.
     */
    public List<ExportResult> creations;
    public TextView noContentText;
    /**
     * Starts at -1 and is read only by `performNextAction` for action 3; an out-of-range value
     * makes `get` throw, and that exception is caught there, so nothing opens.
     */
    public int selectedIndex;
    public ThisApplication app = ThisApplication.getInstance();
    // 0 starts a new video, 2 opens the creations list, 3 plays the selected creation
    public int nextAction = 0;
    public String className = getClass().getName();
    /**
     * Remembers which create button last ran ("VideoCreate" or "musicBeat"), so a later
     * audio-permission grant can resume that flow.
     */
    public String pendingFeature = "";

    /**
     * Starts with an empty list, no selection and `firstLaunch` set; `onCreate` sets `firstLaunch`
     * again and `onResume` clears it.
     */
    public DashBoardActivity() {
        ArrayList<ExportResult> arrayList = new ArrayList<>();
        this.creations = arrayList;
        this.selectedIndex = -1;
        this.firstLaunch = true;
    }

    /**
     * Each call starts a new, unmanaged thread, so repeated taps run several tickers side by side.
     */
    public final void startTicker() {
        new Thread(new TickerRunnable()).start();
    }

    /**
     * Runs 120 ticks on a background thread, sleeping about 50 ms before each, so a full run takes
     * about six seconds plus 10 ms extra after ticks 42 and 80. Each tick posts a `TickAction` to
     * the UI thread; if posting throws, the loop stops.
     */
    public class TickerRunnable implements Runnable {
        TickerRunnable() {
        }

        @Override // java.lang.Runnable
        public void run() {
            for (int tick = 1; tick <= 120; tick++) {
                try {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }
                    if (tick == 42) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (tick == 80) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // `runOnUiThread` queues the action, so the tick's work runs on the main
                    // thread, not on this sleeping thread.
                    DashBoardActivity.this.runOnUiThread(new TickAction(tick));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        }

        /**
         * Of all the ticks, only tick 65 does any work. Ticks 2, 15, 25, 40, 50, 75, 85 and 90
         * fall through the nested checks without acting, and every other tick returns early.
         */
        public class TickAction implements Runnable {
            public final int tick;

            public TickAction(int tick) {
                this.tick = tick;
            }

            @Override // java.lang.Runnable
            public void run() {
                int currentTick = this.tick;
                if (currentTick == 1) {
                    return;
                }
                if (currentTick != 2) {
                    if (currentTick != 15) {
                        if (currentTick != 25) {
                            if (currentTick != 40) {
                                if (currentTick != 50) {
                                    if (currentTick != 65) {
                                        if (currentTick != 75) {
                                            if (currentTick != 85) {
                                                if (currentTick != 90) {
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        // Frees memory by stopping the background processes of installed apps
                                        try {
                                            // Lists every installed application and asks the
                                            // `ActivityManager` to stop each one's background
                                            // processes. Each package has its own try/catch, so
                                            // one failure does not end the loop.
                                            List<ApplicationInfo> installedApplications = DashBoardActivity.this.getPackageManager().getInstalledApplications(0);
                                            ActivityManager activityManager = (ActivityManager) DashBoardActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                                            DashBoardActivity.this.getApplicationContext().getPackageName();
                                            for (ApplicationInfo applicationInfo : installedApplications) {
                                                String packageName = applicationInfo.packageName;
                                                if (packageName != null) {
                                                    try {
                                                        activityManager.killBackgroundProcesses(packageName);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Results, including request 501 from beat-mode photo selection, are only passed to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Builds an exit-confirmation dialog that cannot be cancelled, so the back key or an
        // outside tap does not close it; only its two buttons do.
        Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.exit_app_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button btnexit = dialog.findViewById(R.id.btnexit);
        Button btncancel = dialog.findViewById(R.id.btncancel);
        ImageView iv_internet = dialog.findViewById(R.id.iv_internet);
        AppUtils.attachTouchListener(this, btnexit);
        AppUtils.attachTouchListener(this, btncancel);
        btnexit.setOnClickListener(new ExitClickListener(this, dialog));
        btncancel.setOnClickListener(new DashBoardDismissClickListener(this, dialog));
        // Showing a dialog on an activity that is finishing can fail with a bad window token, so
        // it is shown only while the activity is alive.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The window flags are set before `super.onCreate` and `setContentView` so the
        // full-screen, light-status-bar layout is in place when the content is first laid out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dash_board);
        this.firstLaunch = true;
        this.myCreationContainer = findViewById(R.id.ly_mycreation_container);
        this.shimmerContainer = findViewById(R.id.shimmer_container_300);
        this.adContainer = findViewById(R.id.linear_ad);
        this.imgSetting = findViewById(R.id.imgSetting);
        this.permissionLayout = findViewById(R.id.ly_permission);
        this.allowAccessButton = findViewById(R.id.btn_allow_access);
        this.creationRecycler = findViewById(R.id.ry_mycreation);
        this.nestedScroll = findViewById(R.id.nested_scroll);
        this.premiumLayout = findViewById(R.id.premium);
        this.creationRecycler.setFocusable(false);
        this.nestedScroll.requestFocus();
        this.premiumLayout.setOnClickListener(DashboardClickListener.INSTANCE);
        this.imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashBoardActivity.this, SettingsActivity.class);
                DashBoardActivity.this.startActivity(intent);
            }
        });
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        new DecimalFormat("#.##");
        // `availMem` is in bytes. Dividing by 1024³ gives GiB; for example, 2,500,000,000 bytes is
        // about 2.33, which falls in the 2-to-3 band and sets `maxPhotos` to 20.
        double availableMemory = memoryInfo.availMem;
        // available memory in GB
        double availableRamGb = availableMemory / 1.073741824E9d;
        // At 0.5 or less, only a toast is shown and maxPhotos keeps its prior value. Each
        // band's lower bound is inclusive, except the first band, which starts just above 0.5.
        if (availableRamGb <= 0.5d) {
            Toast.makeText(this.app, "Please clear your ram", Toast.LENGTH_SHORT).show();
        } else if (availableRamGb > 0.5d && availableRamGb < 1.0d) {
            ThisApplication.sharedState.maxPhotos = 10;
        } else if (availableRamGb >= 1.0d && availableRamGb < 2.0d) {
            ThisApplication.sharedState.maxPhotos = 15;
        } else if (availableRamGb >= 2.0d && availableRamGb < 3.0d) {
            ThisApplication.sharedState.maxPhotos = 20;
        } else if (availableRamGb >= 3.0d && availableRamGb < 4.0d) {
            ThisApplication.sharedState.maxPhotos = 30;
        } else if (availableRamGb >= 4.0d) {
            ThisApplication.sharedState.maxPhotos = 50;
        }
        this.creationLoader = findViewById(R.id.mycreation_loader);
        this.createMusic = findViewById(R.id.tv_view_more);
        // The list was just created by the constructor and is always empty here, so "view more"
        // starts hidden until `onCreationsLoaded` shows it.
        if (this.creations.isEmpty()) {
            this.createMusic.setVisibility(View.GONE);
        } else {
            this.createMusic.setVisibility(View.VISIBLE);
        }
        this.creationAdapter = new MyCreationAdapter(this.creations, this);
        this.noContentText = findViewById(R.id.no_content_found_text);
        // Subscribers get a static banner with the shimmer and ad container hidden. Others see any
        // app-open ad that `SplashActivity` holds, then a native ad is loaded into the container
        // while the shimmer placeholder shows.
        if (Prefs.getBoolean("is_subscribed", false)) {
            this.shimmerContainer.setVisibility(View.GONE);
            this.adContainer.setVisibility(View.GONE);
            findViewById(R.id.banner_image).setVisibility(View.VISIBLE);
        } else {
            if (SplashActivity.appOpenAd != null) {
                SplashActivity.appOpenAd.show(this);
            }
            this.shimmerContainer.setVisibility(View.VISIBLE);
            this.adContainer.setVisibility(View.VISIBLE);
            AdManager.loadNativeAd(this, this.adContainer, this.shimmerContainer, SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2, SetAdData.NATIVE_ID_3, SetAdData.SHOW_NATIVE_HOMESCREENACTIVITY, R.layout.admob_layout_300dp_new, new DashBoardBannerListener(this));
        }
        // Without storage access, the permission panel is shown and its button requests code 101,
        // which `onRequestPermissionsResult` handles. With access, creations load right away; -123
        // means no style filter for the empty message.
        if (!AppUtils.hasStoragePermissions(this)) {
            this.permissionLayout.setVisibility(View.VISIBLE);
            this.allowAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.requestStoragePermissions(DashBoardActivity.this, 101);
                }
            });
        } else {
            this.permissionLayout.setVisibility(View.GONE);
            loadCreations(-123);
        }
        // Sets action 2 (the creations list) before the branch, because either path ends in
        // `performNextAction`, which reads `nextAction`.
        this.createMusic.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                DashBoardActivity.this.nextAction = 2;
                if (Prefs.getBoolean("is_subscribed", false)) {
                    DashBoardActivity.this.performNextAction();
                } else {
                    AdManager.showInterstitial(DashBoardActivity.this, SetAdData.SHOW_INTER_HOMESCREENACTIVITY_MORE, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialCallback());
                }
            }
        });
        findViewById(R.id.btn_appstore).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(DashBoardActivity.this, WebViewActivity.class);
                // If no URL is stored, the literal string "app_store_url" is passed as the URL.
                intent.putExtra("URL", Prefs.getString("app_store_url", "app_store_url"));
                DashBoardActivity.this.startActivity(intent);
            }
        });
        // `availableRamGb` is the value measured in `onCreate`, so the low-memory check here does
        // not re-measure at tap time.
        findViewById(R.id.btn_videoCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (availableRamGb <= 0.5d) {
                    Toast.makeText(DashBoardActivity.this.app, "Please clear your ram", Toast.LENGTH_SHORT).show();
                    return;
                }
                DashBoardActivity.this.pendingFeature = "VideoCreate";
                // The tap is remembered in `pendingFeature` before this check. Without storage
                // access, the permission panel is shown again and the tap ends; the user must tap
                // the button again after granting.
                if (!AppUtils.hasStoragePermissions(DashBoardActivity.this)) {
                    DashBoardActivity.this.permissionLayout.setVisibility(View.VISIBLE);
                    DashBoardActivity.this.allowAccessButton.setOnClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v2) {
                            AppUtils.requestStoragePermissions(DashBoardActivity.this, 101);
                        }
                    });
                    return;
                }
                // Clearing this flag makes `performNextAction` take the square, no-template
                // branch.
                Prefs.putBoolean("is_video_option_music_beat", false);
                DashBoardActivity.this.startTicker();
                DashBoardActivity.this.nextAction = 0;
                if (Prefs.getBoolean("is_subscribed", false)) {
                    DashBoardActivity.this.performNextAction();
                } else {
                    AdManager.showInterstitial(DashBoardActivity.this, SetAdData.SHOW_INTER_HOMESCREENACTIVITY_CREATE_VIDEO, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialCallback());
                }
            }
        });
        // Beat mode needs storage and record-audio access. A missing audio grant requests code
        // 102, and `onRequestPermissionsResult` resumes the flow using `pendingFeature`.
        findViewById(R.id.btn_music_beat).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (availableRamGb <= 0.5d) {
                    Toast.makeText(DashBoardActivity.this.app, "Please clear your ram", Toast.LENGTH_SHORT).show();
                    return;
                }
                DashBoardActivity.this.pendingFeature = "musicBeat";
                if (!AppUtils.hasStoragePermissions(DashBoardActivity.this)) {
                    DashBoardActivity.this.permissionLayout.setVisibility(View.VISIBLE);
                    DashBoardActivity.this.allowAccessButton.setOnClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v2) {
                            AppUtils.requestStoragePermissions(DashBoardActivity.this, 101);
                        }
                    });
                } else if (!(ContextCompat.checkSelfPermission(DashBoardActivity.this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(DashBoardActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, 102);
                } else {
                    // Setting this flag makes `performNextAction` take the portrait, for-result
                    // branch.
                    Prefs.putBoolean("is_video_option_music_beat", true);
                    DashBoardActivity.this.startTicker();
                    DashBoardActivity.this.nextAction = 0;
                    if (Prefs.getBoolean("is_subscribed", false)) {
                        DashBoardActivity.this.performNextAction();
                    } else {
                        AdManager.showInterstitial(DashBoardActivity.this, SetAdData.SHOW_INTER_HOMESCREENACTIVITY_BEAT_VIDEO, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialCallback());
                    }
                }
            }
        });
        MyCreationAdapter myCreationAdapter = this.creationAdapter;
        // The adapter gets the dashboard's listener before it is attached to the RecyclerView.
        myCreationAdapter.listener = new CreationActionListener();
        this.creationRecycler.setAdapter(myCreationAdapter);
    }

    /**
     * Runs whatever the last button stored in `nextAction`. For action 0, the music-beat flag
     * picks the branch. Without it, a 640×640 design size, a placeholder template with id -100000
     * and the no-limit style are set, and the project is named after the current time in
     * milliseconds. With it, a 720×1280 design size is set and photo selection starts for result
     * 501. Action 2 opens the creations list and action 3 plays the selected creation.
     */
    public final void performNextAction() {
        int action = this.nextAction;
        if (action == 0) {
            if (!Prefs.getBoolean("is_video_option_music_beat", false)) {
                ThisApplication.designHeight = 640.0f;
                ThisApplication.designWidth = 640.0f;
                TemplateVideo video = new TemplateVideo();
                video.setId(-100000);
                this.app.selectedTemplate = video;
                creationSettings.style = ProjectStyle.NO_LIMIT_STYLE;
                creationSettings.name = "" + System.currentTimeMillis();
                startActivity(new Intent(this, PhotoSelectionActivity.class));
            } else {
                ThisApplication.designHeight = 1280.0f;
                ThisApplication.designWidth = 720.0f;
                startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 501);
            }
        } else if (action == 2) {
            startActivity(new Intent(this, MyCreationActivity.class));
        } else if (action == 3) {
            try {
                openVideo(this.creations.get(this.selectedIndex).file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog 85% of the screen width wide (for example, 918 px on a 1080 px screen) with
     * its height set to -2, which is `WRAP_CONTENT`. "No" only closes the dialog; "Yes" opens the
     * system details page for this package so the user can grant the permission there.
     */
    public final void showSettingsDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_permission);
        Window window = dialog.getWindow();
        double screenWidth = getResources().getDisplayMetrics().widthPixels;
        window.setLayout((int) (screenWidth * 0.85d), -2);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.tv_details)).setText(message);
        TextView noButton = dialog.findViewById(R.id.tv_no);
        TextView yesButton = dialog.findViewById(R.id.tv_yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                dialog.dismiss();
                // open this app's system settings page
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", DashBoardActivity.this.getPackageName(), null));
                DashBoardActivity.this.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * For each request code, the first check is whether access is now granted. If the result is
     * empty or the first result is not a denial, a toast asks again. If the system wants a
     * rationale shown, nothing happens, so the user can simply retry. A denial with no rationale,
     * the case where the system will not prompt again, opens the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (AppUtils.hasStoragePermissions(this)) {
                this.permissionLayout.setVisibility(View.GONE);
                // After a grant, the permission panel hides and the creations list loads, because
                // `onCreate` skipped loading without access.
                loadCreations(-123);
            } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Please allow read and write storage！", Toast.LENGTH_SHORT).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE") : false) {
            } else {
                showSettingsDialog("Storage permission is required to make videos.\n\nSelect Permission -> Enable Permission");
            }
        } else if (requestCode == 102) {
            // After an audio grant, `pendingFeature` resumes whichever button started the request.
            // Each branch repeats that button's steps: set the mode flag, start the ticker, set
            // action 0, then open directly or through an interstitial.
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                if (this.pendingFeature.equals("VideoCreate")) {
                    Prefs.putBoolean("is_video_option_music_beat", false);
                    startTicker();
                    this.nextAction = 0;
                    if (Prefs.getBoolean("is_subscribed", false)) {
                        performNextAction();
                    } else {
                        AdManager.showInterstitial(this, SetAdData.SHOW_INTER_HOMESCREENACTIVITY_CREATE_VIDEO, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialCallback());
                    }
                } else if (this.pendingFeature.equals("musicBeat")) {
                    Prefs.putBoolean("is_video_option_music_beat", true);
                    startTicker();
                    this.nextAction = 0;
                    if (Prefs.getBoolean("is_subscribed", false)) {
                        performNextAction();
                    } else {
                        AdManager.showInterstitial(this, SetAdData.SHOW_INTER_HOMESCREENACTIVITY_BEAT_VIDEO, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialCallback());
                    }
                }
            } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Please allow record audio permission！", Toast.LENGTH_SHORT).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO") : false) {
            } else {
                showSettingsDialog("Record audio permission is required to make videos.\n\nSelect Permission -> Enable Permission");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so a subscription bought elsewhere hides the ad container
        // when the user returns.
        if (Prefs.getBoolean("is_subscribed", false)) {
            this.adContainer.setVisibility(View.GONE);
            findViewById(R.id.banner_image).setVisibility(View.VISIBLE);
        }
        // The application's `loaded` flag is used once: it is cleared before reloading, so the
        // list refreshes only once per time it is set.
        if (ThisApplication.getInstance().loaded) {
            ThisApplication.getInstance().loaded = false;
            loadCreations(-123);
        }
        if (this.firstLaunch) {
            this.firstLaunch = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels any running scan before starting a new one. `cancel(false)` does not interrupt the
     * thread, but the scan checks `isCancelled` for each file and `onPostExecute` drops cancelled
     * results, so stale results never reach the list. The old size is read before clearing; for
     * example, five items are reported as a removal of range 0 to 5.
     */
    public final void loadCreations(int styleId) {
        LoadCreationsTask loadCreationsTask = this.loadTask;
        if (loadCreationsTask != null) {
            loadCreationsTask.cancel(false);
            this.loadTask = null;
        }
        int size = this.creations.size();
        if (size > 0) {
            this.creations.clear();
            this.creationAdapter.notifyItemRangeRemoved(0, size);
        }
        this.creationLoader.setVisibility(View.VISIBLE);
        this.noContentText.setVisibility(View.GONE);
        LoadCreationsTask loadCreationsTask2 = new LoadCreationsTask(styleId);
        this.loadTask = loadCreationsTask2;
        loadCreationsTask2.execute(new Void[0]);
    }

    /**
     * Finds up to five playable videos in the app's video folder in the background and carries the
     * style id through to `onCreationsLoaded`, so the empty message matches the request.
     */
    public class LoadCreationsTask extends AsyncTask<Void, Void, Void> {
        public List<ExportResult> foundVideos = new ArrayList<>();
        public int styleId;

        public LoadCreationsTask(int styleId) {
            this.styleId = styleId;
        }

        @Override
        public Void doInBackground(Void... params) {
            // `listFiles` returns null if the folder is missing or unreadable; that case skips
            // sorting and returns an empty result. The sort order comes from `FileDateComparator`,
            // and the reverse flips it.
            File[] listFiles = AppStorage.getVideoDirectory().listFiles();
            if (listFiles != null) {
                Arrays.sort(listFiles, new FileDateComparator(this));
                Collections.reverse(Arrays.asList(listFiles));
            }
            try {
                if (listFiles == null || listFiles.length <= 0) {
                    return null;
                }
                for (File file : listFiles) {
                    if (isCancelled()) {
                        return null;
                    }
                    String tag = DashBoardActivity.this.className;
                    String message = "doInBackground: file++++" + file;
                    ExportResult exportResult = new ExportResult();
                    exportResult.file = file;
                    // Files that `AppUtils.isVideoFile` rejects are skipped before any metadata is
                    // read.
                    exportResult.success = AppUtils.isVideoFile(file);
                    if (!exportResult.success) {
                        continue;
                    }
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    int duration;
                    try {
                        mediaMetadataRetriever.setDataSource(DashBoardActivity.this, Uri.fromFile(file));
                        // Key 9 is the retriever's duration key, in milliseconds. A file that
                        // cannot be opened, or whose duration is missing or not a number, releases
                        // the retriever and is skipped.
                        duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
                    } catch (Exception e) {
                        mediaMetadataRetriever.release();
                        continue;
                    }
                    try {
                        String hasVideo = mediaMetadataRetriever.extractMetadata(16);
                        if (hasVideo != null) {
                            hasVideo.toLowerCase().equals("yes");
                        }
                        try {
                            String videoHeight = mediaMetadataRetriever.extractMetadata(18);
                            if (videoHeight != null) {
                                Integer.parseInt(videoHeight);
                            }
                            mediaMetadataRetriever.release();
                        } catch (Exception ignored) {
                        }
                    } catch (Exception e) {
                        mediaMetadataRetriever.release();
                    }
                    // A zero-length video is not listed.
                    if (duration == 0) {
                        continue;
                    }
                    // The duration in milliseconds is stored in the result's `index` field.
                    exportResult.index = duration;
                    this.foundVideos.add(exportResult);
                    // only the five newest creations are shown
                    if (this.foundVideos.size() == 5) {
                        return null;
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread after the scan. A cancelled task's results are dropped so they
         * cannot mix with the scan that replaced it.
         */
        @Override
        public void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    DashBoardActivity.this.onCreationsLoaded(this.foundVideos, this.styleId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends the new batch to the list that `loadCreations` emptied, shows "view more" only when
     * something was found, and hides the loader. The empty check gets the size of this batch, not
     * the running total.
     */
    public void onCreationsLoaded(List<ExportResult> list, int styleId) {
        try {
            for (int i = 0; i < list.size(); i++) {
                this.creations.add(list.get(i));
            }
            if (this.creations.size() > 0) {
                this.createMusic.setVisibility(View.VISIBLE);
                this.creationAdapter.notifyDataSetChanged();
            } else {
                this.createMusic.setVisibility(View.GONE);
            }
            updateEmptyState(list.size(), styleId);
            this.creationLoader.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With -123, the message is "No creation found!". Any other id inserts that style's
     * description, giving "No <description> creation found!".
     */
    public void updateEmptyState(int count, int styleId) {
        if (count > 0) {
            this.noContentText.setVisibility(View.GONE);
            return;
        }
        String str = "No";
        if (styleId != -123) {
            StringBuilder builder = new StringBuilder(str);
            builder.append(" ");
            builder.append(ProjectStyle.fromCode(styleId).description);
            str = builder.toString();
        }
        String text = str + " creation found!";
        this.noContentText.setVisibility(View.VISIBLE);
        this.noContentText.setText(text);
    }

    /**
     * The creations list's listener: the adapter's row tap and item menu reach the dashboard
     * through it.
     */
    public class CreationActionListener implements MyCreationAdapter.MyCreationListener {
        public final DashBoardActivity activity = DashBoardActivity.this;
    }

    /**
     * Passes the absolute path and an `opening_style` of 1 to the player screen.
     */
    public final void openVideo(File file) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("video_file_path", file.getAbsolutePath());
        intent.putExtra("opening_style", 1);
        startActivity(intent);
    }

    /**
     * Deletes the creation at a list position fixed when the task is built, so the list must not
     * be reordered before the task finishes. `onPreExecute` shows a progress dialog that cannot be
     * cancelled, the background step deletes the file, and `onPostExecute` updates the list only
     * if the file is really gone.
     */
    public class DeleteCreationTask extends AsyncTask<Void, Void, Boolean> {
        public final DashBoardActivity outerActivity = DashBoardActivity.this;
        public ProgressDialog progressDialog;
        public int position;

        public DeleteCreationTask(int position) {
            this.position = position;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                File file = DashBoardActivity.this.creations.get(this.position).file;
                AppStorage.deleteRecursively(file);
                // Success means the path no longer exists after the recursive delete, not just
                // that the delete call returned.
                return !file.exists();
            } catch (Exception ignored) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean deleted) {
            try {
                if (!DashBoardActivity.this.isFinishing()) {
                    // The dialog is dismissed only while the activity is alive, matching the check
                    // before it was shown.
                    this.progressDialog.dismiss();
                }
                if (!Boolean.TRUE.equals(deleted)) {
                    return;
                }
                try {
                    // The item leaves the list before the adapter is told, so the count the
                    // RecyclerView sees matches the data.
                    DashBoardActivity.this.creations.remove(this.position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DashBoardActivity.this.creationAdapter.notifyItemRangeRemoved(this.position, 1);
                // The refresh waits for the remove animation plus 350 ms; for example, a 120 ms
                // animation gives a 470 ms delay.
                long removeDuration = DashBoardActivity.this.creationRecycler.getItemAnimator().getRemoveDuration();
                new Handler().postDelayed(new DashBoardRefreshRunnable(this), removeDuration + 350);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(DashBoardActivity.this, R.style.loadingDialogTheme);
            this.progressDialog.setMessage("Deleting...");
            this.progressDialog.setCancelable(false);
            if (!DashBoardActivity.this.isFinishing()) {
                this.progressDialog.show();
            }
        }
    }

    /**
     * Runs when the interstitial closes. For non-subscribers it first starts loading the next
     * interstitial, then carries out the action the tapped button stored in `nextAction`.
     */
    public class InterstitialCallback implements AdManager.InterstitialCloseCallback {
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(DashBoardActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            DashBoardActivity dashboard = DashBoardActivity.this;
            VideoSettings settings = DashBoardActivity.creationSettings;
            dashboard.performNextAction();
        }
    }
}
