/*
 * Plays one saved video, given by path in the launching intent, in an inline view and a fullscreen
 * view, and offers share buttons plus native and interstitial ads for users who are not
 * subscribed. The two VideoView instances share the fields lastPosition and completed, which let
 * playback hand over from one view to the other at the same millisecond. A single ProgressUpdater
 * runnable, posted every 100 ms on the field handler, reads whichever view fits the fullscreen
 * layout's visibility and updates the time labels and both seek bars. Completion, back, pause and
 * resume each stop or restart that loop so that only one instance stays queued.
 */
package com.jalsanex.video.maker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.Prefs;
import app.video.listeners.RateAppDialogTask;
import ads.AdManager;

import com.jalsanex.video.maker.CustomView.VideoView;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Acts as click listener for the share buttons and fullscreen play/pause, and as seek-bar listener
 * for the fullscreen seek bar; the inline controls get their own anonymous listeners in onCreate.
 */
public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int DEFAULT_CODE = 0;
    public String videoPath;
    public VideoView inlineVideoView;
    public VideoView fullscreenVideoView;
    public View thumbContainer;
    public View videoViewContainer,smallClickerView;
    public View fullscreenButton,exitFullscreenButton,fullVideoPlayLayout;
    public TextView currentTimeText, totalTimeText,pathText;
    public TextView durationText;
    public SeekBar progressBar, videoSeekBar;
    public ImageView playIcon, thumbImage, playPauseButton;
    /**
     * Created during construction on the main thread, so it posts progressTask and the other
     * runnables to the UI looper.
     */
    public Handler handler = new Handler();
    public Runnable progressTask = new ProgressUpdater();
    /**
     * Grows by 100 on each ProgressUpdater tick; it counts ticks, not real playback time.
     */
    public Long elapsedMillis = 0L;
    /**
     * Playback position in milliseconds, used to carry the position between the inline and
     * fullscreen views and across seeks.
     */
    public int lastPosition;
    /**
     * Set by CompletionListener and cleared whenever playback restarts; while true,
     * ProgressUpdater returns without reposting itself.
     */
    public boolean completed;
    /**
     * True when the launching intent merely has the "is_from_noti" extra, whatever its value.
     */
    public boolean fromNotification = false;
    public ShimmerFrameLayout shimmerContainer;
    public LinearLayout nativeAdContainer;
    /**
     * Time of the last accepted share tap, from SystemClock.elapsedRealtime(); all share buttons
     * use it, so a tap on any one blocks the others for 1500 ms.
     */
    public long lastClickTime = 0;

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss when at least one hour is left after the
     * modulo-24 check. For example, 65000 gives "01:05" and 3725000 gives "01:02:05".
     */
    public static String formatTime(long millis) {
        String output;
        // Anything below one second, including negative values such as a duration that is not yet
        // known, shows as "00:00".
        if (millis < 1000) {
            return String.format("%02d:%02d", 0, 0);
        }
        int seconds = (int) (millis / 1000) % 60;

        int minutes = (int) (millis / (60 * 1000)) % 60;

        // This modulo value only picks the format; the printed hours come from TimeUnit without a
        // modulo, so 90000000 ms prints "25:00:00".
        int hours = (int) (millis / (60 * 60 * 1000)) % 24;

        if (hours == 0)
            output = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), seconds);
        else
            output = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        return output;
    }

    /**
     * Finishes the screen. A normal launch returns RESULT_OK with an empty intent to the caller. A
     * notification launch sets no result and starts DashBoardActivity in a new task first, so the
     * dashboard opens once this screen closes.
     */
    public final void exitActivity() {
        if (!fromNotification) {
            setResult(RESULT_OK, new Intent());
        } else {
            Intent intent = new Intent(VideoPlayActivity.this, DashBoardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VideoPlayActivity.this.startActivity(intent);
        }
        finish();
    }
    /**
     * One instance is attached to each view, so preparing either view runs this code and always
     * acts on both views.
     */
    public class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Moves the fullscreen view to 100 ms, both when it prepares and when the inline view
            // prepares.
            fullscreenVideoView.seekTo(100);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inlineVideoView.getLayoutParams();
            // Width over height, for example 1920x1080 gives about 1.78. This is float division,
            // so a zero height gives Infinity or NaN instead of throwing.
            float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
            inlineVideoView.setAspectRatio(videoProportion);
        }
    }

    /**
     * Shared by both views. It marks playback finished, stops the progress loop, shows the full
     * duration in both labels, and reloads the URI into both views so that the next start plays
     * from the beginning.
     */
    public class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer play) {
            completed = true;
            // Removing the callback and setting completed both stop the loop, even if a tick is
            // already queued.
            handler.removeCallbacks(progressTask);
            currentTimeText.setText(formatTime(fullscreenVideoView.getDuration()));
            totalTimeText.setText(formatTime(fullscreenVideoView.getDuration()));
            if (handler != null && progressTask != null){
                handler.removeCallbacks(progressTask);
            }
            if (videoPath != null) {
                inlineVideoView.setVideoURI(Uri.parse(videoPath));
                fullscreenVideoView.setVideoURI(Uri.parse(videoPath));
            }

            // Shows the thumbnail and both play controls again, so the screen looks as it did
            // before the first play.
            if (thumbContainer.getVisibility() != View.VISIBLE) {
                thumbContainer.setVisibility(View.VISIBLE);
            }
            playPauseButton.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Polls every 100 ms. If the fullscreen layout is visible it reads the fullscreen view,
     * otherwise the inline view. Both seek bars get the duration as max and the position as
     * progress, both in milliseconds, so seek-bar progress can be passed straight to seekTo.
     */
    public class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Once completed, the runnable ends without reposting, and the loop stays stopped
            // until scheduleProgressUpdate is called again.
            if(completed){
                return;
            }if (fullVideoPlayLayout.getVisibility() == View.VISIBLE){

                lastPosition = fullscreenVideoView.getCurrentPosition();
                progressBar.setMax(fullscreenVideoView.getDuration());
                videoSeekBar.setMax(fullscreenVideoView.getDuration());
                elapsedMillis += 100;
                durationText.setText(formatTime(fullscreenVideoView.getCurrentPosition()));
                currentTimeText.setText(formatTime(fullscreenVideoView.getCurrentPosition()));
                totalTimeText.setText(formatTime(fullscreenVideoView.getDuration()));
                progressBar.setProgress(lastPosition);
                videoSeekBar.setProgress(lastPosition);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                handler.postDelayed(this, 100);
            }else {
                lastPosition = inlineVideoView.getCurrentPosition();
                progressBar.setMax(inlineVideoView.getDuration());
                videoSeekBar.setMax(inlineVideoView.getDuration());
                elapsedMillis += 100;
                durationText.setText(formatTime(inlineVideoView.getCurrentPosition()));
                currentTimeText.setText(formatTime(inlineVideoView.getCurrentPosition()));
                totalTimeText.setText(formatTime(inlineVideoView.getDuration()));
                progressBar.setProgress(lastPosition);
                videoSeekBar.setProgress(lastPosition);
                // In inline mode each tick also keeps the small play icon hidden.
                playIcon.setVisibility(View.INVISIBLE);
                handler.postDelayed(this, 100);
            }

        }
    }

    /**
     * Turns a percentage of progress into a position in whole seconds, in milliseconds. The
     * duration is cut to whole seconds first, so progress 50 with a duration of 65432 gives 65 s,
     * then 32.5, then 32, then 32000.
     */
    public int calculateSeekPosition(int nProgress, int nDuration) {
        double seekPos;
        double duration = nDuration / 1000;
        seekPos = nProgress / 100.0 * duration;
        return ((int) seekPos) * 1000;
    }

    /**
     * Removes any queued tick before posting a new one, so that repeated play taps never leave two
     * loops running, which would update twice as often.
     */
    public void scheduleProgressUpdate() {
        try {
            handler.removeCallbacks(progressTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(progressTask, 100);
    }

    /**
     * In fullscreen, back returns to the inline view instead of leaving. The inline view resumes
     * at lastPosition unless playback had completed. Outside fullscreen, it stops playback and the
     * loop, then leaves. Subscribers leave at once; others leave only through AdCallback after the
     * interstitial closes.
     */
    @Override
    public void onBackPressed() {
        if (fullVideoPlayLayout.getVisibility() == View.VISIBLE) {
            fullscreenVideoView.pause();
            fullVideoPlayLayout.setVisibility(View.GONE);
            if (!completed) {
                // lastPosition was last written by the progress loop while in fullscreen, so
                // inline playback continues at the fullscreen position.
                inlineVideoView.seekTo(lastPosition);
                inlineVideoView.setVisibility(View.VISIBLE);
                inlineVideoView.start();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playIcon.setVisibility(View.INVISIBLE);
                    }
                });
                scheduleProgressUpdate();
                completed = false;
            } else {
                if (!inlineVideoView.isPlaying()) {
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            inlineVideoView.stopPlayback();
            if (handler != null && progressTask != null){
                handler.removeCallbacks(progressTask);
            }
            if(Prefs.getBoolean("is_subscribed", false)){
                exitActivity();
            }else {

                // The loader flag and loader time come from preferences, and AdCallback calls
                // exitActivity when the ad closes.
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_VIDEOPLAYACTIVITY_BACKPRESSED, Prefs.getBoolean("show_loader_in_ads",false), R.layout.ads_loader_dialog,Prefs.getInt("ads_loader_time",0),new AdCallback());

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The share cases ignore a tap made within 1500 ms of the last accepted one. For example,
        // taps at 10000 and 11200 ms: the second is dropped, since 1200 < 1500.
        switch (v.getId()) {
            case R.id.imgFacebook:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                shareToApp("com.facebook.katana", "Facebook");
                break;
            case R.id.imgWhatsApp:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                shareToApp("com.whatsapp", "WhatsApp");
                break;
            case R.id.imgInstagram:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                shareToApp("com.instagram.android", "Instagram");
                break;
            case R.id.imgmailShare:
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                File file = new File(videoPath);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"Hi \nPlease check this awesome application. '" + getResources().getString(R.string.app_name) + "'\n"
                            + "You'll love it. "
                            + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    try {
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(this, "No Email client found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case R.id.imgShare:
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                String filePath = videoPath;
                try {
                    File videoFile = new File(filePath);
                    // Takes the text after the last dot as the extension, for example "clip.mp4"
                    // gives "mp4". Without a dot, lastIndexOf gives -1, so the whole name is
                    // looked up.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(videoFile.getName().substring(videoFile.getName().lastIndexOf(".") + 1));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(type);
                    intent.putExtra(Intent.EXTRA_TEXT,"Hi \nPlease check this awesome application. '" + getResources().getString(R.string.app_name) + "'\n"
                            + "You'll love it. "
                            + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(videoFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser opens only if at least one activity can take the intent;
                    // otherwise nothing happens.
                    if (this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        this.startActivity(Intent.createChooser(intent, "Share via"));
                    }
                } catch (Exception exception) {
                    exception.toString();
                }
                break;
            }
            // The fullscreen play/pause button and the fullscreen clicker toggle the fullscreen
            // view. Starting it clears completed and restarts the progress loop; pausing leaves
            // the loop running, which keeps reposting and shows the paused position.
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
                if (fullscreenVideoView.isPlaying()) {
                    fullscreenVideoView.pause();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseButton.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    fullscreenVideoView.start();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                }
                break;
        }
    }

    // share video with respective app
    public void shareToApp(String app, String appName) {
        // Shares the video to the single package given by app. The installed check uses
        // getPackageInfo, which throws if the package is missing; that case shows a toast naming
        // appName instead of opening the chooser.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Hi \nPlease check this awesome application. '" + getResources().getString(R.string.app_name) + "'\n"
                + "You'll love it. "
                + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String providerString = getPackageName() + ".provider";
            File videoFile = new File(videoPath);
            Uri videoUri = FileProvider.getUriForFile(this, providerString, videoFile);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        } else {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        sharingIntent.setType("video/*");
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo(app, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        if (installed) {
            // setPackage limits the chooser to activities of that one package.
            sharingIntent.setPackage(app);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_play_new);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectFileUriExposure();
        StrictMode.setVmPolicy(builder.build());

        Log.e("VideoPlayActivity", "onCreate: sbdfj,asvdf,j");
        nativeAdContainer = findViewById(R.id.native_container_share);
        shimmerContainer = findViewById(R.id.shimmer_container_300);
        // Non-subscribers see the shimmer placeholder until the native ad loads; subscribers get
        // both containers hidden.
        if (!Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            AdManager.loadNativeAd(this, nativeAdContainer, shimmerContainer, SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2, SetAdData.NATIVE_ID_3, SetAdData.SHOW_NATIVE_SHAREACTIVITY, R.layout.admob_layout_300dp_new, null);
        } else {
            shimmerContainer.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
        }

        // The "video_file_path" extra is required. The replace call below and Uri.parse both
        // dereference videoPath, so a missing extra throws here.
        videoPath = getIntent().getStringExtra("video_file_path");
        fromNotification = getIntent().hasExtra("is_from_noti");
        getIntent().getIntExtra("id", 0);


        findViewById(R.id.imgFacebook).setOnClickListener(this);
        findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgInstagram).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        findViewById(R.id.imgmailShare).setOnClickListener(this);
        thumbImage = (ImageView) findViewById(R.id.iv_video_thumb);
        thumbContainer = findViewById(R.id.ry_thumb_container);
        pathText = findViewById(R.id.tv_custompath);
        // Shows a shorter path, for example "/storage/emulated/0/Movies/a.mp4" becomes
        // "PhoneStorage/Movies/a.mp4".
        String replace = videoPath.replace("/storage/emulated/0", "PhoneStorage");
        pathText.setText(replace);
        inlineVideoView = findViewById(R.id.video_view);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        videoViewContainer = findViewById(R.id.videoview_container);
        fullscreenVideoView = findViewById(R.id.videoView_fullscreen);
        currentTimeText = (TextView) findViewById(R.id.tvDuration1);
        totalTimeText = (TextView) findViewById(R.id.tvDuration);
        playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        videoSeekBar = (SeekBar) findViewById(R.id.sbVideo);
        // Both views load the same URI, so either one can take over playback.
        fullscreenVideoView.setVideoURI(Uri.parse(videoPath));
        inlineVideoView.setVideoURI(Uri.parse(videoPath));

        // Glide loads the video path into the thumbnail image.
        Glide.with(getApplicationContext()).load(videoPath).into(thumbImage);
        // Tapping the inline video toggles it: pausing shows both play controls and stops the
        // loop; starting hides them, restarts the loop and clears completed.
        inlineVideoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoViewContainer.getVisibility() != View.VISIBLE) {
                    videoViewContainer.setVisibility(View.VISIBLE);
                }
                if (inlineVideoView.isPlaying()) {
                    inlineVideoView.pause();
                    playIcon.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.VISIBLE);
                    if (handler != null && progressTask != null){
                        handler.removeCallbacks(progressTask);
                    }
                } else {
                    // Takes the starting position from the fullscreen view, not the inline one.
                    lastPosition = fullscreenVideoView.getCurrentPosition();
                    if (inlineVideoView.getVisibility() != View.VISIBLE) {
                        inlineVideoView.setVisibility(View.VISIBLE);
                    }
                    inlineVideoView.start();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playIcon.setVisibility(View.INVISIBLE);
                            playPauseButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                }
            }
        });

        // Same toggle as the inline tap, except that it leaves the fullscreen play/pause button
        // alone.
        smallClickerView = findViewById(R.id.list_item_video_clicker_small);
        smallClickerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoViewContainer.getVisibility() != View.VISIBLE) {
                    videoViewContainer.setVisibility(View.VISIBLE);
                }
                if (inlineVideoView.isPlaying()) {
                    inlineVideoView.pause();
                    playIcon.setVisibility(View.VISIBLE);
                    if (handler != null && progressTask != null){
                        handler.removeCallbacks(progressTask);
                    }
                } else {
                    if (inlineVideoView.getVisibility() != View.VISIBLE) {
                        inlineVideoView.setVisibility(View.VISIBLE);
                    }
                    inlineVideoView.start();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playIcon.setVisibility(View.INVISIBLE);
                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                }
            }
        });
        // The listeners above use playIcon only when clicked, so they can be registered before
        // this assignment.
        playIcon = (ImageView) findViewById(R.id.iv_play);
        // The play icon toggles inline playback like the other clickers, and also hides the
        // thumbnail the first time playback starts.
        playIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoViewContainer.getVisibility() != View.VISIBLE) {
                    videoViewContainer.setVisibility(View.VISIBLE);
                }
                if (thumbContainer.getVisibility() == View.VISIBLE) {
                    thumbContainer.setVisibility(View.GONE);
                }
                if (inlineVideoView.isPlaying()) {
                    inlineVideoView.pause();
                    playIcon.setVisibility(View.VISIBLE);
                    if (handler != null && progressTask != null){
                        handler.removeCallbacks(progressTask);
                    }
                } else {
                    if (inlineVideoView.getVisibility() != View.VISIBLE) {
                        inlineVideoView.setVisibility(View.VISIBLE);
                    }
                    inlineVideoView.start();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playIcon.setVisibility(View.INVISIBLE);
                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                }
            }
        });

        durationText = findViewById(R.id.tv_video_duration);
        progressBar = (SeekBar) findViewById(R.id.play_progress_bar);
        // Seek bar for the inline view. The loop is stopped while the thumb is dragged so that
        // ticks do not move it, and it is rescheduled after the seek only if the video is still
        // playing.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressTask);
                lastPosition = seekBar.getProgress();
                // Progress is already in milliseconds, since ProgressUpdater set max to the
                // duration.
                inlineVideoView.seekTo(seekBar.getProgress());
                if (inlineVideoView.isPlaying())
                    scheduleProgressUpdate();
            }
        });

        // Leaving fullscreen: after completion the inline view is only shown; otherwise it takes
        // the fullscreen position and keeps playing, with the loop restarted.
        exitFullscreenButton = findViewById(R.id.iv_exitfullscreen);
        exitFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fullscreenVideoView.pause();

                if (completed) {
                    fullVideoPlayLayout.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.VISIBLE);
                    inlineVideoView.setVisibility(View.VISIBLE);
                } else {
                    lastPosition = fullscreenVideoView.getCurrentPosition();
                    inlineVideoView.seekTo(lastPosition);
                    inlineVideoView.start();
                    fullVideoPlayLayout.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.VISIBLE);
                    inlineVideoView.setVisibility(View.VISIBLE);
                    thumbContainer.setVisibility(View.INVISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playIcon.setVisibility(View.INVISIBLE);
                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                }
            }
        });
        fullVideoPlayLayout = findViewById(R.id.ly_full_video_play);
        fullscreenButton = findViewById(R.id.iv_fullscreen);
        // Entering fullscreen pauses the inline view. An unfinished video continues at
        // lastPosition; a completed one restarts at 0. In both cases the loop is rescheduled and
        // completed is cleared.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inlineVideoView.pause();
                playIcon.setVisibility(View.VISIBLE);

                if (!completed) {
                    fullscreenVideoView.seekTo(lastPosition);
                    fullscreenVideoView.start();
                    fullVideoPlayLayout.setVisibility(View.VISIBLE);
                    fullscreenVideoView.setVisibility(View.VISIBLE);
                    // The inline view is hidden only in the unfinished case; after completion it
                    // stays visible behind the fullscreen layout.
                    inlineVideoView.setVisibility(View.GONE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                } else {
                    lastPosition = 0;
                    fullscreenVideoView.seekTo(lastPosition);
                    fullscreenVideoView.start();
                    fullVideoPlayLayout.setVisibility(View.VISIBLE);
                    fullscreenVideoView.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseButton.setVisibility(View.INVISIBLE);

                        }
                    });
                    scheduleProgressUpdate();
                    completed = false;
                }
            }
        });

        // The fullscreen clicker goes through onClick, where it shares the toggle with the
        // fullscreen play/pause button.
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        fullscreenVideoView.setOnPreparedListener(new PreparedListener());
        fullscreenVideoView.setOnCompletionListener(new CompletionListener());
        inlineVideoView.setOnPreparedListener(new PreparedListener());
        inlineVideoView.setOnCompletionListener(new CompletionListener());
        fullscreenVideoView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        if (!Prefs.getBoolean("isRated", false)) {
            // A local Handler is used, not the field, so the rating task posted for 5 seconds
            // later is not cancelled by onDestroy.
            final Handler handler = new Handler();
            handler.postDelayed(new RateAppDialogTask(this), 5000);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Fullscreen seek bar: the loop stops while dragging so that ticks do not move the thumb.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
        lastPosition = seekBar.getProgress();
        // Seeks the fullscreen view, and resumes the loop only if that view is still playing.
        fullscreenVideoView.seekTo(seekBar.getProgress());
        if (fullscreenVideoView.isPlaying())
            scheduleProgressUpdate();

    }

    /**
     * Stops the fullscreen player and removes the pending tick before the views go away, so that
     * no queued ProgressUpdater touches a destroyed screen.
     */
    @Override
    public void onDestroy() {
        fullscreenVideoView.stopPlayback();
        handler.removeCallbacks(progressTask);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the inline view visible, resume toggles it. A video that onPause paused starts
        // again, with the thumbnail and fullscreen layout hidden; one still playing is paused
        // instead. In fullscreen, only the fullscreen view is restarted.
        if (inlineVideoView.getVisibility() == View.VISIBLE) {


            if (thumbContainer.getVisibility() == View.VISIBLE) {
                thumbContainer.setVisibility(View.GONE);
            }
            if (videoViewContainer.getVisibility() != View.VISIBLE) {
                videoViewContainer.setVisibility(View.VISIBLE);
            }
            if (inlineVideoView.isPlaying()) {
                inlineVideoView.pause();
                playIcon.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                if (handler != null && progressTask != null){
                    handler.removeCallbacks(progressTask);
                }
            } else {
                // The inline view restarts where it stands; lastPosition is taken from the
                // fullscreen view.
                lastPosition = fullscreenVideoView.getCurrentPosition();
                if (inlineVideoView.getVisibility() != View.VISIBLE) {
                    inlineVideoView.setVisibility(View.VISIBLE);
                    fullVideoPlayLayout.setVisibility(View.GONE);
                }
                fullscreenVideoView.setVisibility(View.GONE);
                fullVideoPlayLayout.setVisibility(View.GONE);
                inlineVideoView.start();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playIcon.setVisibility(View.INVISIBLE);
                        playPauseButton.setVisibility(View.INVISIBLE);
                    }
                });
                scheduleProgressUpdate();
                completed = false;
            }
        } else {
            if (fullVideoPlayLayout.getVisibility() == View.VISIBLE) {
                fullscreenVideoView.start();
                playIcon.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Pauses whichever view is playing, checking fullscreen first. When the inline view was
     * playing, the fullscreen layout is hidden, so onResume takes the inline branch. The progress
     * loop is not removed here and keeps ticking while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (fullscreenVideoView != null && fullscreenVideoView.isPlaying()) {
            fullscreenVideoView.pause();
        } else {
            if (inlineVideoView != null && inlineVideoView.isPlaying()) {
                inlineVideoView.pause();
                inlineVideoView.setVisibility(View.VISIBLE);
                fullVideoPlayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after the back-press interstitial closes. Non-subscribers get another interstitial
     * preloaded, then the screen exits through exitActivity either way.
     */
    public class AdCallback implements AdManager.InterstitialCloseCallback {
        @Override
        public void onClose() {
            if(!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(VideoPlayActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            exitActivity();
        }
    }

}
