/*
 * Renders a slideshow into a video file while showing a progress dialog and an ongoing
 * notification. Callers must set ThisApplication.sharedState and call stashRenderInputs before
 * launching it. onCreate hands the stashed static bitmaps and pixel size to an off-screen
 * AnimationView and, when the view has frames, to a VideoRecorder created with a frame rate of 60.
 * FinishThread starts the recorder on a background thread and then starts the animation on the
 * main thread. Cancelling, failing, or being destroyed without finishing set tears down
 * notification 1001, stops the recorder on another thread and deletes the output. finishAction and
 * finishing decide whether the player opens or the activity returns RESULT_OK.
 */
package com.jalsanex.video.maker.VideoMakerPage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ads.AdManager;
import app.ui.AppStorage;
import app.ui.Prefs;
import app.ui.RestartActivity;
import c.d.a.a.model.VideoSettings;
import app.model.ClipSettings;
import app.editor.feature.RenderCancelClickListener;
import app.editor.feature.RenderProgressListener;
import app.editor.feature.VideoRecorder;
import c.d.a.a.style.ProjectStyle;
import app.timeline.ClipTimeline;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.VideoAnimation.AnimationView;
import com.jalsanex.video.maker.activity.VideoPlayActivity;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import app.util.AppUtils;

public class VideoRenderingActivity extends RestartActivity implements AnimationView.VideoListener {
    public String logTag = "VideoRenderingActivity";
    public Bitmap placeholderBitmap = null;
    /**
     * Static, like the three fields below it, so stashRenderInputs can fill it before the activity
     * exists; finish resets it to false.
     */
    public static boolean watermarkEnabled;
    /**
     * Shallow copy made by stashRenderInputs and read once in onCreate; finish sets it back to
     * null, so a relaunch without a new stash goes straight to the failure dialog.
     */
    public static Bitmap[] pendingBitmaps;
    public static int pendingHeight;
    public static int pendingWidth;
    public AnimationView animationView;
    public boolean renderingCancelled = false;
    public View surfaceContainer;
    public File outputFile;
    /**
     * Set in onReady as the rounded duration times 1000, and used by onProgress to turn a 0..1
     * fraction into a tracks position.
     */
    public double durationMs;
    /**
     * Last position mapped back from the tracks view's scroll position; it is the value passed to
     * setProgresstoRender.
     */
    public long renderPosition;
    public NotificationCompat.Builder notificationBuilder;
    public VideoRecorder videoEncoder;
    public boolean frameUpdated;
    public int lastProgress;
    public NotificationManager notificationManager;
    public ThisApplication app;
    public String projectName;
    public ClipSettings animationModel;
    public ClipTimeline project;
    public boolean offline;
    public Handler mainHandler;
    public ProjectStyle settings;
    public MultipleTracksView tracksView;
    public int renderedFrames;
    public TextView progressText;
    public Dialog progressDialog;
    public ShimmerFrameLayout shimmerContainer;
    public LinearLayout nativeAdContainer;
    /**
     * Read by onAdDismissed. 0 opens the player, 1 cancels and finishes with RESULT_OK, and any
     * other value does nothing.
     */
    public int finishAction;
    /**
     * While true, onResume reopens the player and onDestroy skips the notification and file
     * teardown.
     */
    public boolean finishing;

    /**
     * Reads ThisApplication.sharedState at construction, so that static must be set before this
     * activity is launched, or construction fails with a NullPointerException.
     */
    public VideoRenderingActivity() {
        // The name and style reference are read once here; a later change to which object
        // sharedState points at does not reach this instance.
        VideoSettings videoSettings = ThisApplication.sharedState;
        projectName = videoSettings.name;
        renderedFrames = 0;
        this.settings = videoSettings.style;
        this.frameUpdated = false;
        this.lastProgress = -100000;
        // new Handler() binds to the looper of the constructing thread, and Android creates
        // activities on the main thread, so FinishThread's completion posts run there.
        this.mainHandler = new Handler();
        this.offline = true;
        this.renderPosition = 0;
        this.durationMs = 0.0d;
        this.app = ThisApplication.getInstance();
        finishAction = 0;
        finishing = false;
    }

    /**
     * Posts the finished-video notification under id 1001, the same id as the rendering progress
     * notification, so it replaces that entry rather than adding a second one. Tapping it opens
     * VideoPlayActivity with the path under both EXTRA_TEXT and video_file_path, plus is_from_noti
     * set to true.
     */
    public static void notifyVideoReady(VideoRenderingActivity context, String videoPath) {
        String id = "default";
        String channelName = "YOUR_CHANNEL_NAME";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8.0 and later, sound and vibration come from the channel. If channel default
        // still exists with the silent settings from onCreate, Android keeps those settings and
        // only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.setSound(defaultUri, null);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(
                    notificationChannel);
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, videoPath);
        intent.putExtra("video_file_path", videoPath);
        intent.putExtra("is_from_noti", true);
        // From Android 12, a PendingIntent must state its mutability, hence FLAG_MUTABLE there.
        // With request code 0, FLAG_UPDATE_CURRENT replaces the extras of any matching pending
        // intent already issued.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.square_logo));

        builder.setWhen(System.currentTimeMillis());
        builder.setColor(context.getResources().getColor(R.color.notification_color));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.video_created_msg));
        // The first value is the delay before vibrating, and the rest alternate on and off
        // durations in milliseconds.
        long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
        builder.setVibrate(vibrationPattern);
        Notification notification = builder.build();
        // Defaults are ORed onto the built notification so older platforms fill in sound,
        // vibration and lights; channel settings govern on Android 8.0 and later.
        notification.defaults = notification.defaults | Notification.DEFAULT_ALL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        if (notificationManager != null) {
            notificationManager.notify(1001, notification);
        }
    }

    /**
     * Called from InterstitialAdListener.onClose once an interstitial ad closes, and dispatches on
     * finishAction as described on that field.
     */
    public static void onAdDismissed(VideoRenderingActivity videoRenderingActivity) {
        int action = videoRenderingActivity.finishAction;
        if (action != 0) {
            if (action == 1) {
                // The dialog is dismissed before finish, so its window is gone before the
                // activity's window is.
                if (videoRenderingActivity.progressDialog != null && videoRenderingActivity.progressDialog.isShowing()) {
                    videoRenderingActivity.progressDialog.dismiss();
                }
                videoRenderingActivity.cancelRendering();
                videoRenderingActivity.setResult(Activity.RESULT_OK, new Intent());
                videoRenderingActivity.finish();
                return;
            }
            return;
        }
        // A finishAction of 0, the constructor default, leads here.
        videoRenderingActivity.openPlayer();
    }


    /**
     * onCreate reads these statics, so this must run before the activity is launched. Only the
     * array is copied; the Bitmap objects are shared with the caller. Sizes are truncated, not
     * rounded, so 719.9f becomes 719. A null array throws at bitmaps.length.
     */
    public static void stashRenderInputs(Bitmap[] bitmaps, boolean watermark, float width, float height) {
        pendingBitmaps = Arrays.copyOf(bitmaps, bitmaps.length);
        watermarkEnabled = watermark;
        pendingWidth = (int) width;
        pendingHeight = (int) height;
    }


    /**
     * Runs on its own thread started in onCreate and posts a TickRunnable to the UI thread every
     * ~50 ms for 120 ticks, about 6 s in all, followed by one MemoryRefreshTask.
     */
    public class ProgressTicker implements Runnable {

        public class MemoryRefreshTask implements Runnable {
            public void run() {
                getAvailableMemoryMb();
                getTotalMemoryMb();
            }
        }

        public class TickRunnable implements Runnable {
            public final int index;

            public TickRunnable(int index) {
                this.index = index;
            }

            /**
             * Runs on the UI thread. Tick 65 walks every installed application and tick 75 queries
             * memory; every other tick does nothing.
             */
            public void run() {
                int tick = this.index;

                if (tick == 65) {
                    killBackgroundProcesses();
                } else if (tick == 75) {
                    getAvailableMemoryMb();
                    getTotalMemoryMb();
                }
            }
        }

        public void run() {
            try {
                for (int i = 1; i <= 120; i++) {
                    try {
                        // An interrupt during the sleep is swallowed, and the loop goes on with
                        // the next tick.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    // Ticks 42 and 80 wait an extra 10 ms, so the loop takes about 120 × 50 + 2 ×
                    // 10 = 6020 ms.
                    if (i == 42) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e24) {
                            e24.printStackTrace();
                        }
                    } else if (i == 80) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e25) {
                            e25.printStackTrace();
                        }
                    }
                    runOnUiThread(new TickRunnable(i));
                }
                runOnUiThread(new MemoryRefreshTask());
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Tears down a render in progress. The video listener is cleared and the view released first,
     * so no further frame callbacks arrive. renderingCancelled stops onStop from pausing and
     * toasting. The recorder stop runs on a new thread, and the output file is then deleted on the
     * calling thread.
     */
    public void cancelRendering() {
        this.animationView.setVideoListener(null);
        this.animationView.release();
        this.renderingCancelled = true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is still null when onCreate bailed out on missing bitmaps, because that path
        // reaches here before the notification is built.
        if (this.notificationBuilder != null) {
            this.notificationBuilder.setOngoing(false);
            // The notification is re-posted as non-ongoing before it is cancelled. cancelAll also
            // removes every other notification this app has posted.
            notificationManager.notify(1001, this.notificationBuilder.build());
        }
        notificationManager.cancel(1001);
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Deleting channel default means the next onCreate or notifyVideoReady creates it
            // again with its own settings.
            notificationManager.deleteNotificationChannel("default");
        }
        Context applicationContext = getApplicationContext();
        NotificationManagerCompat.from(applicationContext).cancelAll();
        new Thread(new Runnable() {
            
            public void run() {
                try {
                    // videoEncoder is only created when the view has frames, so that check also
                    // guards against a null recorder. stop(true) is passed the same flag here as
                    // in onDestroy.
                    if (VideoRenderingActivity.this.animationView.hasFrames()) {
                        VideoRenderingActivity.this.videoEncoder.stop(true);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    String tag = VideoRenderingActivity.this.logTag;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("run: cancel");
                    stringBuilder.append(e);
                    return;
                } catch (OutOfMemoryError e2) {
                    String tag2 = VideoRenderingActivity.this.logTag;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("run: cancel1 ");
                    stringBuilder2.append(e2);
                    return;
                }
            }
        }).start();
        try {
            // outputFile is still null if onCreate returned before assigning it.
            if (this.outputFile != null && this.outputFile.exists()) {
                AppStorage.deleteRecursively(this.outputFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels first so the recorder, notification and output are torn down before the user sees
     * the message. When the activity is already finishing, no dialog is shown.
     */
    public void showFailureDialog() {
        cancelRendering();
        if (!isFinishing()) {
            // The wording depends on hasFrames: video when the view has frames, otherwise photo.
            String mediaKind = this.animationView.hasFrames() ? "video" : "photo";
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.VideoProcessingFailureAlertTheme));
            // Not cancelable, so OK is the only way out, and it deletes the output and finishes.
            builder.setCancelable(false);
            builder.setTitle("Processing failed");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Unable to process the ");
            stringBuilder.append(mediaKind);
            builder.setMessage(stringBuilder.toString());
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.gc();
                    Runtime.getRuntime().gc();
                    AppStorage.deleteRecursively(VideoRenderingActivity.this.outputFile);
                    VideoRenderingActivity.this.finish();
                }
            };
            builder.setPositiveButton("OK", okListener);
            builder.create().show();
        }
    }

    /**
     * availMem is in bytes, and dividing by 1048576 (2^20) gives whole MiB with truncation, so
     * 1,572,864,000 bytes gives 1500.
     */
    public final long getAvailableMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1048576;
    }

    /**
     * Same conversion as getAvailableMemoryMb, applied to totalMem.
     */
    public final long getTotalMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / 1048576;
    }

    /**
     * Needs outputFile set. The media-scanner broadcast asks the system to index the new file so
     * gallery apps see it. The player is started with request code 108, which onActivityResult
     * matches to pass RESULT_OK on and finish.
     */
    public void openPlayer() {
        ThisApplication.getInstance().loaded = true;
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(this.outputFile));
        sendBroadcast(intent);
        AppStorage.getCreationDirectory(this, this.projectName).getAbsolutePath();
        Intent playerIntent = new Intent(this, VideoPlayActivity.class);
        playerIntent.putExtra("video_file_path", this.outputFile.getAbsolutePath());
        // Clears the stored unlock id each time the player opens.
        Prefs.putString("key_unlock_id", "");
        startActivityForResult(playerIntent, 108);
    }

    /**
     * Clears the static inputs so a later launch cannot reuse these bitmaps. The exit animation is
     * set right after super.finish, which is where the platform applies it.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.transition_down1, R.anim.transition_down);
        pendingBitmaps = null;
        this.animationModel = null;
        watermarkEnabled = false;
    }

    /**
     * Reloads an interstitial for non-subscribers before dispatching, so the next ad is ready.
     */
    public class InterstitialAdListener implements AdManager.InterstitialCloseCallback {
        public InterstitialAdListener() {
        }

        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(VideoRenderingActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            VideoRenderingActivity.onAdDismissed(VideoRenderingActivity.this);
        }
    }

    /**
     * Runs work on this thread and, if it returns normally, posts onComplete to the main thread
     * through mainHandler. If work throws an Exception, onComplete never runs and the failure
     * dialog is shown on the UI thread instead.
     */
    public class FinishThread extends Thread {
        public Runnable work;
        public Runnable onComplete;

        public FinishThread(Runnable runnable, Runnable runnable2) {
            this.work = runnable;
            this.onComplete = runnable2;
        }

        public void run() {
            try {
                this.work.run();
                if (this.onComplete != null) {
                    VideoRenderingActivity.this.mainHandler.post(new Runnable() {
                        public void run() {
                            if (FinishThread.this.onComplete != null) {
                                FinishThread.this.onComplete.run();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Only Exception is caught here; the recording work in onCreate wraps
                // OutOfMemoryError in a RuntimeException so that case also ends in the failure
                // dialog.
                e.printStackTrace();
                String tag = VideoRenderingActivity.this.logTag;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("run:BackGroundTask1 ");
                stringBuilder.append(e);
                VideoRenderingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        VideoRenderingActivity.this.showFailureDialog();
                    }
                });
            }
        }
    }

    /**
     * Request 108 is the player opened by openPlayer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // When the player returns OK for request 108, this activity passes RESULT_OK on and
        // finishes.
        if (requestCode == 108 && resultCode == RESULT_OK) {
            setResult(resultCode, new Intent());
            finish();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(R.anim.transition_up, R.anim.transition_up1);
        setContentView(R.layout.activity_video_processing_dialog);
        // Below Android 8.0 the activity is locked to portrait; from 8.0 on, the orientation is
        // left as declared elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.animationView = findViewById(R.id.animation_view_rendering);
        RhythmSurfaceView rhythmRenderView = findViewById(R.id.rhythm_render_view);
        this.surfaceContainer = findViewById(R.id.surfaceview_container);
        tracksView = findViewById(R.id.multiple_tracks_view_progress);
        tracksView.setTracksListener(new RenderProgressListener(this));
        Point screenSize = AppUtils.getScreenSize(this);
        // The view takes the stashed pixel size, the same size later handed to VideoRecorder.
        this.animationView.getLayoutParams().width = (int) pendingWidth;
        this.animationView.getLayoutParams().height = (int) pendingHeight;
        this.animationView.requestLayout();
        // Move the rendering view off screen
        View view = this.animationView;
        // Twice the screen size puts the view's origin past the right and bottom edges, so a 1080
        // × 2340 screen gives x = 2160 and y = 4680. The view still lays out and draws for capture
        // while the user sees only the dialog.
        view.setX((float) (screenSize.x * 2));
        view.setY((float) (screenSize.y * 2));
        view.requestLayout();
        this.animationView.setWatermarkEnabled(watermarkEnabled);
        this.animationView.setVideoListener(this);
        this.animationView.setAnimationListener(new AnimationView.AnimationListener() {
            public void onReady(AnimationView animationView) {
                // Rounds before scaling, so a duration of 7.6 gives 8 × 1000 = 8000.
                VideoRenderingActivity.this.durationMs = Math.round(animationView.getDuration()) * 1000;
            }

            public void onProgress(AnimationView animationView, float progress) {
                if (animationView.hasFrames()) {
                    MultipleTracksView tracks = VideoRenderingActivity.this.tracksView;
                    // progress is a 0..1 fraction of durationMs. With progress = 0.25 and durationMs =
                    // 12000 the tracks view is set to 3000. The position mapped back from the
                    // tracks view is what the view is told to render next.
                    tracks.setProgress((int) (((double) progress) * VideoRenderingActivity.this.durationMs));
                    VideoRenderingActivity.this.renderPosition = tracks.positionToTime(tracks.getScrollPosition());
                    animationView.setProgresstoRender(VideoRenderingActivity.this.renderPosition);
                }
            }

            public void onFrameChanged(AnimationView animationView, int i) {
            }
        });
        this.animationView.setForVideo(true);
        // 60 matches the frame rate passed to VideoRecorder below.
        this.animationView.setFrameRate(60);
        // With no stashed height, both statics fall back to 640, giving an aspect ratio of 1.0;
        // the recorder created below also uses these values.
        if (pendingHeight != 0) {
            this.animationView.setAspectRatio(((float) pendingWidth) / ((float) pendingHeight));
        } else {
            pendingWidth = 640;
            pendingHeight = 640;
            this.animationView.setAspectRatio(((float) pendingWidth) / ((float) pendingHeight));
        }
        // A failure in the network check, the memory queries or the ticker start is printed and
        // does not stop the render.
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if (!(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())) {
                this.offline = true;
            }
            getTotalMemoryMb();
            getAvailableMemoryMb();
            new Thread(new ProgressTicker()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without bitmaps, the failure dialog runs and onCreate returns before the output file,
        // recorder, progress dialog and notification exist, so cancelRendering sees those fields
        // still null.
        if (pendingBitmaps != null) {
            this.animationView.setAnimatingBitmaps(pendingBitmaps);
        } else {
            showFailureDialog();
            return;
        }
        // A new instance has no model, so the app's current config is used.
        if (this.animationModel == null) {
            this.animationModel = this.app.getConfig();
        }
        this.animationView.setAnimationModel(this.animationModel);
        if (this.project == null) {
            this.project = this.app.currentConfig;
        }
        // With no project, neither the view nor the tracks view gets a timeline.
        if (this.project != null) {
            this.animationView.setVideoProject(this.project);
            tracksView.setTimeline(this.project);
        }
        try {
            // A prepare failure is only printed; setup goes on and start may fail later.
            this.animationView.prepare();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // A new path is created and anything already at it is removed, so the recorder writes from
        // scratch.
        this.outputFile = AppStorage.newVideoFile();
        AppStorage.deleteRecursively(this.outputFile);
        Prefs.putBoolean("is_video_option_music_beat", false);

        // The recorder only exists when the view has frames; every later use of videoEncoder is
        // behind the same hasFrames check.
        if (this.animationView.hasFrames()) {
            this.videoEncoder = new VideoRecorder(this, this.outputFile.getAbsolutePath(), pendingWidth, pendingHeight, 60.0f);
            this.videoEncoder.totalDuration = this.animationView.getDuration();
            this.videoEncoder.recording = this.animationView.musicController.selected;
            this.videoEncoder.dataUri = this.animationView.getMusicUri();
            this.videoEncoder.filePath = this.animationView.getMusicPath();
            this.videoEncoder.segmentDuration = this.animationView.getMusicEndPosition();
            this.videoEncoder.segmentStep = this.animationView.getMusicLoopCount();
            // A loop count of 0 is treated as 1.
            if (this.videoEncoder.segmentStep == 0.0f) {
                this.videoEncoder.segmentStep = 1.0f;
            }
            // The start position is read, but the recorder is not given a value from this call.
            this.animationView.getMusicStartPosition();
            this.videoEncoder.fadeDuration = this.animationView.getMusicFadeDuration();
        }

        progressDialog = new Dialog(VideoRenderingActivity.this, R.style.progressDialogTheme);
        progressDialog.setContentView(R.layout.dialog_progress);
        // Not cancelable, so the cancel button, handled by RenderCancelClickListener, is the way
        // to stop from this dialog; onBackPressed also does nothing.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;

        progressText = progressDialog.findViewById(R.id.tv_progress);
        TextView btn_cancel_rendering = progressDialog.findViewById(R.id.btn_cancel_rendering);
        btn_cancel_rendering.setOnClickListener(new RenderCancelClickListener(VideoRenderingActivity.this));
        shimmerContainer = progressDialog.findViewById(R.id.shimmer_container_square);
        nativeAdContainer = progressDialog.findViewById(R.id.native_container_process);

        // Showing a dialog while the activity is finishing can fail because its window is going
        // away.
        if (!VideoRenderingActivity.this.isFinishing()) {
            progressDialog.show();
        }

        // Subscribers see no ad containers; everyone else gets a medium-rectangle banner with a
        // shimmer placeholder.
        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            AdSize adSize = AdSize.MEDIUM_RECTANGLE;
            AdManager.loadBanner(VideoRenderingActivity.this, nativeAdContainer, shimmerContainer, SetAdData.BANNER_ID_1, SetAdData.BANNER_ID_2, SetAdData.BANNER_ID_3, SetAdData.SHOW_BANNER_VIDEORENDERINGACTIVITY, adSize, null);
        }

        // startRecording runs off the main thread, and only after it returns does the animation
        // start on the main thread. Wrapping failures in RuntimeException sends them to
        // FinishThread's catch, which shows the failure dialog, and the animation never starts.
        new FinishThread(new Runnable() {
            public void run() {
                if (VideoRenderingActivity.this.animationView.hasFrames()) {
                    try {
                        VideoRenderingActivity.this.videoEncoder.startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String tag = VideoRenderingActivity.this.logTag;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("run: ");
                        stringBuilder.append(e);
                        throw new RuntimeException(e);

                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                        String tag2 = VideoRenderingActivity.this.logTag;
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("run: ");
                        stringBuilder2.append(e2);
                        throw new RuntimeException(e2);

                    }
                }
            }
        }, new Runnable() {
            public void run() {
                try {
                    // A start failure goes to the failure dialog, which also cancels the render.
                    VideoRenderingActivity.this.animationView.start();
                } catch (Exception e) {
                    String tag = VideoRenderingActivity.this.logTag;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("run: ");
                    stringBuilder.append(e);
                    e.printStackTrace();
                    VideoRenderingActivity.this.showFailureDialog();
                }
            }
        }).start();


        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The progress channel is silent and does not vibrate, so updates under it make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }

        // CLEAR_TOP with SINGLE_TOP means tapping the notification brings back the running
        // instance rather than creating a new one.
        Intent intent = new Intent(this, VideoRenderingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE)
                : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.square_logo);

        notificationBuilder = new NotificationCompat.Builder(this, "default");
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Determinate progress with a maximum of 100, starting at 0.
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setContentTitle("Creating Video ....");
        notificationBuilder.setContentText("Creating Video ....");
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setLargeIcon(bm);
        notificationBuilder.setColor(getResources().getColor(R.color.notification_color));
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setCategory("progress");


        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_ALL;
        // Posts under id 1001, the id that cancelRendering, onDestroy and notifyVideoReady also
        // use.
        this.notificationManager.notify(1001, notificationBuilder.build());

        if (this.animationView != null && this.animationView.hasFrames()) {
            // The stored index cycles through 0 to 23: a stored 23 becomes 24 and wraps to 0,
            // while a stored 0 becomes 1.
            int messageIndex = Prefs.getInt("video_rendering_message_index", 0) + 1;
            if (messageIndex == 24) {
                messageIndex = 0;
            }
            Prefs.putInt("video_rendering_message_index", messageIndex);
        }
    }

    /**
     * Calls ActivityManager.killBackgroundProcesses for each installed package the package manager
     * returns. Each call has its own catch, so one failing package does not stop the loop. It runs
     * on the UI thread from ProgressTicker's tick 65.
     */
    private void killBackgroundProcesses() {
        try {
            List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(0);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            try {
                getApplicationContext().getPackageName();
                if (installedApplications.size() > 0) {
                    for (ApplicationInfo applicationInfo : installedApplications) {
                        String packageName = applicationInfo.packageName;
                        if (packageName != null) {
                            try {
                                activityManager.killBackgroundProcesses(packageName);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // When finishing is set (the last frame was rendered), the notification and output file
        // are kept. Otherwise the same teardown as cancelRendering runs.
        if (!this.finishing) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (this.notificationBuilder != null) {
                this.notificationBuilder.setOngoing(false);
                notificationManager.notify(1001, this.notificationBuilder.build());
            }
            notificationManager.cancel(1001);
            notificationManager.cancelAll();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel("default");
            }
            NotificationManagerCompat.from(getApplicationContext()).cancelAll();
            // The recorder stop runs on a new thread, as in cancelRendering, and is guarded by
            // hasFrames because videoEncoder is only created when the view has frames.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (VideoRenderingActivity.this.animationView.hasFrames()) {
                            VideoRenderingActivity.this.videoEncoder.stop(true);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        String tag = VideoRenderingActivity.this.logTag;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("run: cancel");
                        stringBuilder.append(e);
                        return;
                    } catch (OutOfMemoryError e2) {
                        String tag2 = VideoRenderingActivity.this.logTag;
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("run: cancel1 ");
                        stringBuilder2.append(e2);
                        return;
                    }
                }
            }).start();
            try {
                if (this.outputFile != null && this.outputFile.exists()) {
                    AppStorage.deleteRecursively(this.outputFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Once the render is finishing, every resume reopens the player.
        if (this.finishing) {
            openPlayer();
        }
        // Undoes the pause that onStop sets, so rendering continues once the activity is visible
        // again.
        this.animationView.setVideoUpdatePaused(false);
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Unless the render was cancelled, frame updates pause while the activity is not visible, and
     * a toast says so.
     */
    public void onStop() {
        super.onStop();
        if (!this.renderingCancelled) {
            this.animationView.setVideoUpdatePaused(true);
            try {
                Toast.makeText(this, "Rendering paused", Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onStop: ");
                stringBuilder.append(e2);
            }
        }
    }

    // Back navigation is disabled while rendering.
    public void onBackPressed() {

    }
}
