/*
 * Runs the beat-video editing screen. It previews the chosen rhythm effect over the chosen photo
 * and song on a RhythmSurfaceView through a RhythmController, and can render the result into a
 * 720×1280 video file. Once the network is up, the effect and music lists are fetched over HTTP
 * and DownloadTask downloads the first effect's images. prepareMusicPlayer then plays the song
 * through a muted MediaPlayer whose Visualizer feeds rhythmController.fftValues. Saving, leaving,
 * picking photos and picking songs all set pendingAction and reach startRendering, either directly
 * for subscribers or after an ad closes. A render steps through the FFT values at 2.5 frames per
 * value, encodes each frame with VideoRecorder, then finishRender drains the audio, stops the
 * recorder and opens the player.
 */
package com.jalsanex.video.maker.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;
import com.jalsanex.video.maker.model.BeatData;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.MusicCategoryData;
import com.jalsanex.video.maker.model.NewFrame;
import com.jalsanex.video.maker.model.NewMusic;
import com.jalsanex.video.maker.model.ParticlesJson;
import com.jalsanex.video.maker.network.ConnectivityReceiver;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;
import app.ui.AppStorage;
import app.ui.Prefs;
import app.beat.ui.AnimationAdapter;
import app.beat.ui.BeatEffectAdapter;
import app.beat.ui.MusicFeatureAdapter;
import app.beat.ui.ParticlesAdapter;
import app.beat.ui.FrameCategoryAdapter;
import app.listener.ChoiceCallback;
import app.editor.feature.FeaturePanel;
import app.editor.feature.VideoRecorder;
import app.particle.render.TransitionFilter;
import app.particles.data.ParticleData;
import app.rhythm.filter.ui.RhythmFilterPanel;
import app.effect.playback.RhythmController;
import app.effect.playback.RhythmPlayer;
import app.video.listeners.BeatListType;
import app.video.listeners.CutMusicCancelListener;
import app.video.listeners.DurationRadioListener2;
import app.video.listeners.ExportCancelClickListener;
import app.video.listeners.LabelUpdater;
import app.video.listeners.MusicBeatAdListener;
import app.video.listeners.MusicBeatCompletionListener;
import app.video.listeners.MusicBeatDismissClickListener;
import app.video.listeners.MusicBeatErrorListener;
import app.video.listeners.MusicBeatFinishListener;
import app.video.listeners.MusicBeatUpdateRunnable;
import app.video.listeners.MusicBindTask;
import app.video.listeners.MusicCategoryListType;
import app.video.listeners.MusicPlaybackPreparedListener;
import app.video.listeners.PlayPauseClickListener3;
import app.video.listeners.PlayerDismissListener;
import app.video.listeners.RangeSeekListener2;
import app.video.listeners.SeekBarUpdater;
import app.video.listeners.ShowSongDialogTask;
import app.video.listeners.TrimMusicClickListener;
import app.video.listeners.VisualizerCaptureListener;
import app.video.audio.AudioPlayer;
import app.photo.gallery.PhotoItem;
import app.audio.AudioCutter;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;
import app.ui.dialog.DialogManager;
import app.util.AppUtils;

/**
 * MusicBeatActivity – Core editing screen of the app. Handles 5 tabs:
 *
 *  PHOTO  — add / swap photos in the sequence
 *  BEAT   — pick a rhythm-pulse effect
 *  EFFECT — pick a particle / overlay layer
 *  MUSIC  — pick a track from a category
 *  STYLE  — choose overall colour/look filter
 *
 * Also handles video rendering, live playback, ad gates,
 * network monitoring, and the notification progress bar during save.
 */
public class MusicBeatActivity extends AppCompatActivity implements
        View.OnClickListener,
        RhythmController.ActivityHost,
        RhythmFilterPanel.RhythmFilterListener,
        ParticlesAdapter.ItemSelectionListener,
        RhythmController.PlaybackCallback,
        FeaturePanel.FeaturePanelListener,
        BeatEffectAdapter.BeatSelectListener,
        ConnectivityReceiver.ConnectivityListener {

    // ── GLOBALS ──────────────────────────────────────────────────────────────

    public MediaPlayer mediaPlayer;
    /**
     * Part of the song-analysis chain together with mediaPlayer and visualizer. prepareMusicPlayer
     * releases and rebuilds all three for each new song, and onDestroy releases them along with
     * playbackTimer.
     */
    public Equalizer equalizer;

    /**
     * Progress dialog of a running render. onStop dismisses it while the screen is in the
     * background, and onWindowFocusChanged shows it again if the render is still running.
     */
    public Dialog renderDialog;
    /**
     * Shown by startRendering when save is pressed before readyToRender is set; the user cannot
     * cancel it.
     */
    public ProgressDialog loadingDialog;
    /**
     * Percentage label inside renderDialog, which renderNextFrame writes on the UI thread.
     */
    public TextView progressText;

    /**
     * True while the cutter dialog's AudioPlayer is previewing a track. onPause uses it to pause
     * that player and remove the pending seek-bar update.
     */
    public boolean musicPlaying = false;

    public RhythmSurfaceView rhythmSurface;
    public View surfaceContainer;
    public ConstraintLayout rootLayout;
    public FrameLayout subToolContainer, fullToolContainer;

    public RecyclerView musicRecycler, beatEffectRecycler, particleRecycler;
    public View loaderView;
    public View loadingBar;
    public ImageView animationThumb;
    public ImageView playIcon;

    public View photoLabel, photoIcon, beatLabel, beatIcon;
    public View effectLabel, effectIcon, musicLabel, musicIcon;
    public View styleLabel, styleIcon;

    public BeatEffect selectedEffect;
    public ArrayList<BeatEffect> beatEffects;
    public ArrayList<MusicCategory> musicCategories;
    public List<ParticleData> categoryItems;

    public BeatEffectAdapter beatEffectAdapter;
    public MusicFeatureAdapter musicAdapter;
    public ParticlesAdapter particleAdapter;

    public RhythmFilterPanel filterView;
    /**
     * Set while the style panel is open, so that the first back press closes the panel instead of
     * asking whether to leave.
     */
    public boolean filterOpen = false;

    public RequestQueue requestQueue;
    public ConnectivityReceiver connectivityReceiver;

    public LinearLayout bannerContainer;
    public ShimmerFrameLayout shimmerContainer;
    public ImageView premiumSaveIcon;

    public AudioPlayer musicCutterPlayer;
    public ImageButton playButton;
    public Handler playbackHandler;
    public Runnable playbackRunnable;

    /**
     * Read by onDestroy and finishRender. Only while it is set does finishRender drain audio, stop
     * the recorder and open the player, and does onDestroy cancel the notification and delete the
     * partial file.
     */
    public boolean renderActive = false;
    /**
     * prepareMusicPlayer clears it for every new song. While it is false, the save button only
     * resets playback and shows loadingDialog instead of rendering or showing an ad.
     */
    public boolean readyToRender = false;
    public boolean saveClicked = false;

    /**
     * Holds the progress notification posted under id 1001. startRendering builds it,
     * renderNextFrame updates its percentage, finishRender turns it into a completion message, and
     * onDestroy cancels it for an unfinished render.
     */
    public NotificationManager notificationManager;
    public NotificationCompat.Builder progressNotification;

    public Visualizer visualizer;
    public Timer playbackTimer;

    /**
     * Folder where onMusicSelected expects downloaded tracks; a track whose file is missing there
     * is ignored.
     */
    public File musicDir;
    public RhythmController rhythmController;
    public String songPath;
    /**
     * Start of the song window in milliseconds. Every preview restart passes it with songDuration
     * to rhythmController.start, and the render length is songDuration − startOffset.
     */
    public int startOffset = 0;
    /**
     * Song length in milliseconds. It keeps the 25000 default until a song picked through request
     * 105 has its real duration read.
     */
    public int songDuration = 25000;

    /**
     * Created during field initialisation on the main thread, so the completion step that
     * BackgroundTask posts through it runs on the main looper.
     */
    public Handler mainHandler = new Handler();

    /**
     * Counts rendered frames. Dividing it by 2.5 gives the fftValues index, so each FFT value
     * covers 2.5 frames, or 10 values per second at 25 fps. For example, 10 frames map to index 4.
     */
    public int renderProgress = 0;

    public ThisApplication app = ThisApplication.getInstance();

    /**
     * Encoder for the current render. startRendering creates a new one for each save and points it
     * at outputFile.
     */
    public VideoRecorder videoRenderer;
    public File outputFile;
    /**
     * Set by finishRender. It stops onStop from toasting a pause and onWindowFocusChanged from
     * resuming once the video is done.
     */
    public boolean renderFinished = false;

    /**
     * Set when startRendering begins a real render. From then on, onPause leaves the preview
     * surface running and onStop pauses the renderer instead.
     */
    public boolean rendering = false;
    /**
     * Set by onDestroy for an unfinished render; onStop skips its pause handling once it is set.
     */
    public boolean renderCancelled = false;

    /**
     * Set only after an effect list has been parsed and its download started. Until then, every
     * reconnect and every retry from the no-internet dialog fetches both lists again.
     */
    public boolean effectsLoaded = false;

    /**
     * Starts true. checkNetworkAndMemory only ever sets it to true, when no network is active.
     */
    public boolean offlineMode = true;

    /**
     * The no-internet dialog. showPermissionDialog replaces it each time, and
     * onNetworkConnectionChanged checks it to avoid stacking a second copy.
     */
    public Dialog permissionDialog;

    public long lastClickTime = 0L; // click debounce for save and music items
    /**
     * Chooses what startRendering does: 0 renders the video, 1 leaves the screen, 2 opens the
     * photo picker, 3 opens the song picker. Each user action sets it before the optional ad, so
     * the ad's close callback finishes the right action.
     */
    public int pendingAction = 0;

    /**
     * The action a failed cut leaves pending: none.
     */
    public static final int NO_ACTION = 0;

    /**
     * Which editing tab is in use. It decides whether a tapped track opens the cutter dialog,
     * which requires MUSIC.
     */
    public enum EditMode {
        PHOTO, BEAT, EFFECT, MUSIC, STYLE
    }

    /**
     * currentMode follows the tab in use right now. selectedMode remembers the last list tab, so
     * returning from the photo picker or applying a style restores it.
     */
    public EditMode currentMode = EditMode.BEAT;
    public EditMode selectedMode = currentMode;

    /**
     * Set when the user opens the song picker from the My Music entry. It blocks the cutter dialog
     * until the picker returns with request 105.
     */
    public boolean songPicked = false;

    // ── LIFECYCLE ─────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, and the screen stays on while editing; onPause clears the keep-on flag
        // unless a render is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_beat);

        getIntent().getStringExtra("rhythm_user");

        // The design size matches the 720×1280 output that startRendering passes to VideoRecorder.
        ThisApplication.designWidth = 720.0f;
        ThisApplication.designHeight = 1280.0f;

        // network listener
        connectivityReceiver = new ConnectivityReceiver(this);
        // This receiver drives onNetworkConnectionChanged, which loads both lists once the device is
        // online.
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        musicDir = AppUtils.getMusicDirectory(this);
        bannerContainer = findViewById(R.id.banner_container_musicbeat);
        shimmerContainer = findViewById(R.id.shimmer_container_50);
        premiumSaveIcon = findViewById(R.id.premium_save);

        rhythmSurface = findViewById(R.id.rhythm_main_view);
        surfaceContainer = findViewById(R.id.surfaceview_container);
        rootLayout = findViewById(R.id.rhythm_parent);
        rhythmSurface.post(new InitRunnable(this));
        rhythmSurface.setOnClickListener(this);

        subToolContainer = findViewById(R.id.rhythm_sub_tool);
        fullToolContainer = findViewById(R.id.rhythm_full_tool);
        // Posted so the runnables read the tool containers' heights after layout. Run earlier,
        // getHeight would return 0 and the slide animations would have no distance.
        subToolContainer.post(new SubToolTransitionRunnable(this));
        fullToolContainer.post(new FullToolTransitionRunnable(this));

        musicRecycler = findViewById(R.id.musicRecyclerView);
        loaderView = findViewById(R.id.loader);
        // Loader and loading bar stay visible until a list arrives or hideProgressViews runs after
        // a preview starts.
        loaderView.setVisibility(View.VISIBLE);
        loadingBar = findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        animationThumb = findViewById(R.id.animation_thumb);

        photoLabel = findViewById(R.id.tv_photo);
        photoIcon = findViewById(R.id.iv_photo);
        beatLabel = findViewById(R.id.tv_beat);
        beatIcon = findViewById(R.id.iv_beat);
        effectLabel = findViewById(R.id.tv_effect);
        effectIcon = findViewById(R.id.iv_effect);
        musicLabel = findViewById(R.id.tv_music);
        musicIcon = findViewById(R.id.iv_music);
        styleLabel = findViewById(R.id.tv_style);
        styleIcon = findViewById(R.id.iv_style);

        findViewById(R.id.rhythm_btn_music).setOnClickListener(this);
        findViewById(R.id.rhythm_back_view).setOnClickListener(this);
        findViewById(R.id.save_view).setOnClickListener(this);
        findViewById(R.id.rhythm_btn_add).setOnClickListener(this);
        findViewById(R.id.rhythm_btn_filter).setOnClickListener(this);
        findViewById(R.id.rhythm_btn_bit).setOnClickListener(this);
        findViewById(R.id.rhythm_btn_particle).setOnClickListener(this);
        playIcon = findViewById(R.id.playIcon);

        // music list
        musicCategories = new ArrayList<>();
        musicAdapter = new MusicFeatureAdapter(musicCategories, this, musicRecycler);
        musicAdapter.selectionListener = this;
        // Orientation 0 is horizontal, so all three lists scroll sideways.
        musicRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        musicRecycler.setAdapter(musicAdapter);

        // beat effect list
        beatEffectRecycler = findViewById(R.id.recycle_beateffect);
        beatEffectRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));

        // particle list
        particleRecycler = findViewById(R.id.recycle_particle);
        particleRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));

        // Shares the app's list object. fetchEffects later clears and refills this same list, so
        // beatEffectAdapter keeps seeing the current effects.
        beatEffects = app.beatEffects;
        beatEffectAdapter = new BeatEffectAdapter(this, beatEffects, premiumSaveIcon);
        beatEffectAdapter.listener = this;
        beatEffectRecycler.setAdapter(beatEffectAdapter);

        // Must run before the particle adapter is built, because the first call creates
        // categoryItems.
        buildParticleList();
        particleAdapter = new ParticlesAdapter(this, categoryItems);
        particleAdapter.listener = this;
        particleRecycler.setAdapter(particleAdapter);

        // rhythm controller
        rhythmController = new RhythmController(rhythmSurface, this);
        // The controller draws on rhythmSurface, and host lets it reach back into this activity,
        // as onFrameRendered does through refreshFilterView.
        rhythmController.host = this;

        // copy raw test audio into the app directory
        File musicFile = new File(AppUtils.getMusicDirectory(this), "temp_original.mp3");
        // Any old copy is deleted first, then the raw resource is copied in 1 KB chunks. songPath
        // is set only if the whole copy succeeds; on an I/O error it keeps its previous value,
        // which is null on a fresh screen.
        if (musicFile.exists()) {
            AppStorage.deleteRecursively(musicFile);
        }
        InputStream in = getResources().openRawResource(R.raw.test_audio);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(musicFile);
            byte[] buff = new byte[1024];
            int read = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buff)) > 0) {
                fos.write(buff, 0, read);
            }
            fos.close();
            songPath = musicFile.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If the picker handed over no photo, the app's current video builder is used instead. Its
        // thumbnail covers the preview until hideProgressViews runs.
        if (PhotoSelectionActivity.pendingPhoto == null) {
            PhotoSelectionActivity.pendingPhoto = app.videoBuilder;
        }

        PhotoItem photo = PhotoSelectionActivity.pendingPhoto;
        if (photo != null) {
            animationThumb.setImageBitmap(photo.thumbnail);
        }

        // Subscribers get no banner. Everyone else gets a shimmer placeholder while the banner
        // loads from the three banner ids.
        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            AdManager.loadBanner(this, bannerContainer, shimmerContainer,
                    SetAdData.BANNER_ID_1, SetAdData.BANNER_ID_2, SetAdData.BANNER_ID_3,
                    SetAdData.SHOW_BANNER_MUSICBEATACTIVITY, AdSize.BANNER,
                    new MusicBeatAdListener(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // This only hides ads once the subscription is active; nothing here shows them again.
        if (Prefs.getBoolean("is_subscribed", false)) {
            bannerContainer.setVisibility(View.GONE);
            if (premiumSaveIcon.isShown()) {
                premiumSaveIcon.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the cutter dialog's preview and removes the pending SeekBarUpdater, so the
        // handler stops posting updates against a paused player.
        if (musicPlaying) {
            musicPlaying = false;
            musicCutterPlayer.pause();
            playButton.setImageResource(R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
            if (playbackHandler != null && playbackRunnable != null) {
                playbackHandler.removeCallbacks(playbackRunnable);
            }
        }

        // A running render is left untouched. Otherwise the preview is stopped, GL rendering is
        // disabled and the 9:16 layout is restored.
        if (!rendering) {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rhythmController != null) {
                rhythmController.stop();
                rhythmController.disableRender();
            }

            applyRenderLayout(true);
        }
    }

    @Override
    public void onStop() {
        // During an unfinished, uncancelled render, the dialog is hidden and the renderer is
        // flagged paused with its surface hidden. onWindowFocusChanged undoes all three when focus
        // returns.
        if (rendering && !renderCancelled) {
            if (renderDialog != null) {
                renderDialog.dismiss();
            }

            rhythmController.started = true;
            rhythmController.renderer.paused = true;
            rhythmSurface.setVisibility(View.GONE);

            if (!renderFinished) {
                try {
                    Toast.makeText(this, "Rendering paused", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rhythmController != null) {
            rhythmController.stop();
            rhythmController.disableRender();
        }
        // The song's analysis player goes with the screen, with its visualizer, equalizer and
        // end timer.
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        if (visualizer != null) {
            visualizer.release();
        }
        if (equalizer != null) {
            equalizer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // For a render still in progress: the notification is reposted as not ongoing and then
        // cancelled, and the recorder is stopped in a later main-thread pass. The partial output
        // file is deleted right away.
        if (renderActive && !renderFinished) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            progressNotification.setOngoing(false);
            nm.notify(1001, progressNotification.build());
            nm.cancel(1001);
            nm.cancelAll();
            renderCancelled = true;
            // Stopping runs as a posted task. Any exception or OutOfMemoryError while stopping
            // finishes the activity.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (renderActive) {
                            rhythmSurface.setVisibility(View.GONE);
                            VideoRecorder recorder = videoRenderer;
                            if (recorder != null) {
                                recorder.stop(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    } catch (OutOfMemoryError e3) {
                        String e4 = "run: cancel1 " + e3;
                        finish();
                    }
                }
            });
            File outFile = outputFile;
            if (outFile != null && outFile.exists()) {
                AppStorage.deleteRecursively(outputFile);
            }
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        if (filterOpen) {
            filterOpen = false;
            filterView.dismiss();
            return;
        }

        // Choice 0 keeps the user here. Any other choice sets pendingAction 1, stops the preview
        // and restores the layout, so startRendering clears the unlock key and finishes, directly
        // or after the interstitial closes.
        AppUtils.showChoiceDialog(this, "",
                getString(R.string.save_changes_msg),
                getString(R.string.yes),
                getString(R.string.no),
                new ChoiceCallback() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == 0) {
                            return;
                        }
                        pendingAction = 1;
                        if (rhythmController != null) {
                            rhythmController.resetPlayback();
                            rhythmController.stop();
                            rhythmController.disableRender();
                        }
                        applyRenderLayout(true);

                        if (Prefs.getBoolean("is_subscribed", false)) {
                            startRendering();
                        } else {
                            AdManager.showInterstitial(MusicBeatActivity.this,
                                    SetAdData.SHOW_INTER_MUSICBEATACTIVITY_BACKPRESSED,
                                    Prefs.getBoolean("show_loader_in_ads", false),
                                    R.layout.ads_loader_dialog,
                                    Prefs.getInt("ads_loader_time", 0),
                                    new InterstitialCallback());
                        }
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resumes what onStop paused, but only when the surface is hidden and no video is
        // finished. The dialog returns only if a render was running, and one frame is requested if
        // the controller was marked started. The pause flags are then cleared.
        if (hasFocus && rhythmSurface.getVisibility() == View.GONE && !renderFinished) {
            if (rendering && renderDialog != null) {
                renderDialog.show();
            }
            rhythmSurface.setVisibility(View.VISIBLE);
            if (rhythmController.started) {
                try {
                    GLSurfaceView sv = rhythmController.surfaceView;
                    if (sv != null) {
                        sv.requestRender();
                    }
                    if (rhythmController.host != null) {
                        refreshFilterView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rhythmController.started = false;
            rhythmController.renderer.paused = false;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Request 105 is the song picker and 291 the photo picker, both started from
        // startRendering. Request 258 with result 305 closes this screen.
        if (reqCode == 105) {
            songPicked = false;
        }

        if (reqCode == 291) {
            // Returning from the photo picker restores the last list tab whatever the result was.
            currentMode = selectedMode;
        }

        if (reqCode == 291 && resCode == RESULT_OK) {
            // A new photo set restarts the preview. A cancelled pick puts the app's video builder
            // back as the pending photo.
            rhythmController.finished = false;
            applyRhythmToController();
        } else if (reqCode == 291 && resCode == RESULT_CANCELED) {
            PhotoSelectionActivity.pendingPhoto = app.videoBuilder;
        } else if (reqCode == 105 && resCode == RESULT_OK) {
            // A picked song replaces songPath and moves the window start back to 0. Its duration
            // comes from METADATA_KEY_DURATION (key 9) in milliseconds; if reading fails,
            // songDuration keeps its old value.
            songPath = data.getStringExtra("select_song");
            startOffset = 0;
            Uri uri = Uri.parse(songPath);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(this, uri);
                String durationStr = mmr.extractMetadata(9);
                songDuration = Integer.parseInt(durationStr);
                mmr.release();
            } catch (Exception e2) {
                try {
                    mmr.release();
                } catch (IOException releaseFailed) {
                    releaseFailed.printStackTrace();
                }
            }
            // Re-analyses the new song, which clears readyToRender, then restarts the preview with
            // it.
            prepareMusicPlayer();
            applyRhythmToController();
        }

        if (reqCode == 258 && resCode == 305) {
            finish();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
        try {
            // Offline, the no-internet dialog is shown unless one is already showing. Online, it
            // is dismissed and both lists are fetched while effectsLoaded is still false.
            if (!connected) {
                if (permissionDialog != null) {
                    if (!permissionDialog.isShowing()) {
                        showPermissionDialog();
                    }
                } else if (permissionDialog == null) {
                    showPermissionDialog();
                }
            } else {
                if (permissionDialog != null && permissionDialog.isShowing() && !isFinishing()) {
                    permissionDialog.dismiss();
                }
                if (!effectsLoaded) {
                    fetchMusicCategories();
                    fetchEffects();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── CLICK HANDLING ────────────────────────────────────────────────────────

    @Override
    public void onClick(View view) {
        // Three paths: a tap on the preview toggles playback, the save button is debounced and
        // then either renders or goes through an ad, and every other button is handled in the
        // switch.
        int id = view.getId();
        if (id != R.id.rhythm_main_view) {
            if (id != R.id.save_view) {
                switch (id) {
                    case R.id.rhythm_back_view:
                        onBackPressed();
                        break;
                    case R.id.rhythm_btn_add: {
                        // Stops the preview and queues action 2, so startRendering opens the photo
                        // picker directly for subscribers or after the interstitial closes.
                        currentMode = EditMode.PHOTO;
                        if (rhythmController != null) {
                            rhythmController.stop();
                        }
                        pendingAction = 2;
                        if (Prefs.getBoolean("is_subscribed", false)) {
                            startRendering();
                            break;
                        }
                        AdManager.showInterstitial(this,
                                SetAdData.SHOW_INTER_MUSICBEATACTIVITY_PHOTO_CLICK,
                                Prefs.getBoolean("show_loader_in_ads", false),
                                R.layout.ads_loader_dialog,
                                Prefs.getInt("ads_loader_time", 0),
                                new InterstitialCallback());
                        break;
                    }
                    case R.id.rhythm_btn_bit:
                        selectedMode = currentMode = EditMode.BEAT;
                        updateTabState("beat");
                        beatEffectRecycler.setVisibility(View.VISIBLE);
                        particleRecycler.setVisibility(View.GONE);
                        musicRecycler.setVisibility(View.GONE);
                        loaderView.setVisibility(View.GONE);
                        break;
                    case R.id.rhythm_btn_filter: {
                        // Builds a new style panel on each press and adds it to subToolContainer,
                        // where the layout transition slides it in. The panel starts on the
                        // current pulse filter's transitionMode, or on 0 when there is no filter.
                        filterOpen = true;
                        currentMode = EditMode.STYLE;
                        filterView = new RhythmFilterPanel(this);
                        filterView.setIRhythmFiler(this);
                        if (rhythmController != null) {
                            TransitionFilter filter = rhythmController.pulseFilter;
                            filterView.setSelectType(filter != null ? filter.transitionMode : 0);
                        }
                        if (subToolContainer != null && filterView != null) {
                            subToolContainer.addView(filterView,
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        break;
                    }
                    case R.id.rhythm_btn_music:
                        selectedMode = currentMode = EditMode.MUSIC;
                        // The loader shows only while the app-wide category list is still empty.
                        if (app.musicCategories.size() != 0) {
                            loaderView.setVisibility(View.GONE);
                        } else {
                            loaderView.setVisibility(View.VISIBLE);
                        }
                        musicRecycler.setVisibility(View.VISIBLE);
                        beatEffectRecycler.setVisibility(View.GONE);
                        particleRecycler.setVisibility(View.GONE);
                        updateTabState("music");
                        break;
                    case R.id.rhythm_btn_particle:
                        selectedMode = currentMode = EditMode.EFFECT;
                        updateTabState("particle");
                        beatEffectRecycler.setVisibility(View.GONE);
                        particleRecycler.setVisibility(View.VISIBLE);
                        musicRecycler.setVisibility(View.GONE);
                        loaderView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                // Presses less than 1000 ms apart are ignored. lastClickTime is shared with
                // onMusicSelected, so a track tap also delays a save.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                try {
                    saveClicked = true;
                    pendingAction = 0;
                    // pendingAction 0 makes startRendering render. When readyToRender is false, no
                    // ad is shown and startRendering only resets playback and shows the wait
                    // dialog.
                    if (readyToRender) {
                        if (Prefs.getBoolean("is_subscribed", false)) {
                            startRendering();
                        } else {
                            Dialog loaderDialog = new Dialog(this);
                            loaderDialog.setContentView(R.layout.ads_loader_dialog);
                            loaderDialog.setCancelable(false);
                            loaderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            loaderDialog.show();
                            // Rendering follows only a completed reward; an ad closed without a
                            // reward just removes the loader. If no rewarded ad is available, an
                            // interstitial is shown, and its close starts rendering.
                            AdManager.loadRewardedAdFromStart(this,
                                    SetAdData.REWARD_ID_1, SetAdData.REWARD_ID_2, SetAdData.REWARD_ID_3,
                                    SetAdData.SHOW_REWARD_MUSICBEATACTIVITY_SAVE_CLICK,
                                    new AdManager.AdRewardCallback() {
                                        @Override
                                        public void onRewardCompleted(boolean rewarded) {
                                            if (rewarded) {
                                                loaderDialog.dismiss();
                                                startRendering();
                                            } else {
                                                loaderDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onRewardUnavailable() {
                                            loaderDialog.dismiss();
                                            AdManager.showInterstitial(MusicBeatActivity.this,
                                                    SetAdData.SHOW_INTER_MUSICBEATACTIVITY_SAVE_BTN,
                                                    Prefs.getBoolean("show_loader_in_ads", false),
                                                    R.layout.ads_loader_dialog,
                                                    Prefs.getInt("ads_loader_time", 0),
                                                    new InterstitialCallback());
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            loaderDialog.dismiss();
                                        }
                                    });
                        }
                    } else {
                        startRendering();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return;
        }

        // tap on the preview toggles playback
        if (rhythmController != null) {
            // Playback counts as running only when the controller has a player whose MediaPlayer
            // exists and is playing. If it is not running, the preview restarts from startOffset
            // and the thumbnail is hidden; otherwise it stops.
            boolean playing = true;
            RhythmPlayer player = rhythmController.player;
            if (player != null) {
                MediaPlayer mp = player.mediaPlayer;
                if (mp == null || !mp.isPlaying()) {
                    playing = false;
                }
            } else {
                playing = false;
            }
            if (!playing) {
                rhythmController.start(selectedEffect, songPath, startOffset, songDuration, "", false);
                hideProgressViews();
                return;
            }
        }
        if (rhythmController != null) {
            rhythmController.stop();
        }
    }

    // ── BeatSelectListener ────────────────────────────────────────────────────

    @Override
    public void onSelected(BeatEffect effect, int position) {
        // The preview restarts only for the first selection or for an effect with a different
        // name; picking the current effect again does nothing. Each accepted change clears the
        // particle list's highlight by setting position -1.
        if (selectedEffect == null) {
            selectedEffect = effect;
            applyRhythmToController();
            if (rhythmController != null) {
                rhythmController.start(selectedEffect, songPath, startOffset, songDuration, "", false);
            }
            hideProgressViews();
            particleAdapter.selectedPosition = -1;
            particleAdapter.notifyDataSetChanged();
        } else if (effect != null && !TextUtils.equals(selectedEffect.getName(), effect.getName())) {
            selectedEffect = effect;
            applyRhythmToController();
            if (rhythmController != null) {
                rhythmController.start(selectedEffect, songPath, startOffset, songDuration, "", false);
            }
            hideProgressViews();
            particleAdapter.selectedPosition = -1;
            particleAdapter.notifyDataSetChanged();
        }
    }

    // ── EFFECTS & MUSIC FETCH ─────────────────────────────────────────────────

    public final void fetchEffects() {
        // Sends a POST (method 1) to base_url plus the path, with an Api-key header and
        // package_name as a form parameter. The first effect in the reply becomes selected and
        // DownloadTask fetches its images. Any parse failure, including an empty list at get(0),
        // is swallowed and leaves effectsLoaded false.
        String url = Prefs.getString("base_url", "") + "api/v1/effect_list";

        Request request = new StringRequest(1, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        try {
                            BeatData beatData = (BeatData) new Gson().fromJson(response, new BeatListType(this).getType());
                            List<BeatEffect> fetched = beatData.getEffect();
                            ArrayList<BeatEffect> effectList = new ArrayList<>(fetched);
                            ArrayList<BeatEffect> combined = new ArrayList<>();
                            combined.addAll(effectList);

                            // Both the app-wide list and this screen's list get the new effects.
                            // Refilling beatEffects in place keeps the adapter's reference valid,
                            // and buildParticleList then rebuilds the particle items from it.
                            app.beatEffects = combined;
                            beatEffects.clear();
                            beatEffects.addAll(combined);

                            buildParticleList();
                            selectedEffect = beatEffects.get(0);

                            new DownloadTask(selectedEffect).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                            beatEffectAdapter.notifyDataSetChanged();
                            particleAdapter.notifyDataSetChanged();
                            effectsLoaded = true;
                        } catch (Exception ignored) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String s = error.toString();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Api-key", Prefs.getString("app_key", ""));
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("package_name", MusicBeatActivity.this.getPackageName());
                return headers;
            }
        };

        // 5000 ms initial timeout with 2 retries. Volley's backoff multiplier of 1.0 doubles the
        // timeout on each retry: 5000, then 10000, then 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
        // The queue is created on first use and shared by both fetches.
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public final void fetchMusicCategories() {
        // Same POST shape as fetchEffects, but for music categories. The reply replaces the
        // category list and its adapter; a failure is swallowed and leaves the old list in place.
        String url = Prefs.getString("base_url", "") + "api/v1/music_category";

        Request request = new StringRequest(1, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        try {
                            MusicCategoryData categoryData = (MusicCategoryData) new Gson().fromJson(response, new MusicCategoryListType(this).getType());
                            List<MusicCategory> fetched = categoryData.getMusicCategories();
                            ArrayList<MusicCategory> categories = new ArrayList<>(fetched);
                            ArrayList<MusicCategory> combined = new ArrayList<>();

                            // add "My Music" pseudo-category first
                            MusicCategory myMusic = new MusicCategory();
                            // Id -1 marks the My Music entry, which always sits at position 0
                            // ahead of the server's categories.
                            myMusic.setId(-1);
                            myMusic.setName(MusicBeatActivity.this.getString(R.string.my_music));
                            combined.add(myMusic);
                            combined.addAll(categories);

                            // musicCategories is swapped for a new list, so the old adapter would
                            // keep a stale one. A fresh MusicFeatureAdapter is set below for that
                            // reason.
                            musicCategories.clear();
                            musicCategories = new ArrayList<>();
                            musicCategories.addAll(combined);

                            app.musicCategories = new ArrayList<>();
                            app.musicCategories = combined;

                            if (combined.size() != 0) {
                                loaderView.setVisibility(View.GONE);
                            } else if (musicRecycler.getVisibility() == View.VISIBLE) {
                                loaderView.setVisibility(View.VISIBLE);
                            }

                            musicAdapter = new MusicFeatureAdapter(musicCategories, MusicBeatActivity.this, musicRecycler);
                            musicAdapter.selectionListener = MusicBeatActivity.this;
                            musicRecycler.setAdapter(musicAdapter);
                        } catch (Exception ignored) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String s = error.toString();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Api-key", Prefs.getString("app_key", ""));
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("package_name", MusicBeatActivity.this.getPackageName());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    // ── RENDERING ─────────────────────────────────────────────────────────────

    public final void startRendering() {
        // Runs right after the user action for subscribers, or from InterstitialCallback.onClose
        // for everyone else. Each case either returns or ends the switch.
        switch (pendingAction) {
            case 0:
                // Save pressed before the song analysis is ready: playback is reset and a wait
                // dialog is shown, and nothing is rendered.
                if (!readyToRender) {
                    rhythmController.resetPlayback();
                    loadingDialog = new ProgressDialog(this, R.style.loadingDialogTheme);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(getString(R.string.please_wait));
                    if (!isFinishing()) {
                        loadingDialog.show();
                    }
                    return;
                }

                // full render flow
                applyRenderLayout(false);
                rendering = true;

                try {
                    checkNetworkAndMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // show progress dialog
                renderDialog = new Dialog(this, R.style.progressDialogTheme);
                renderDialog.setContentView(R.layout.dialog_progress);
                renderDialog.setCancelable(false);
                renderDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
                progressText = renderDialog.findViewById(R.id.tv_progress);
                renderDialog.findViewById(R.id.btn_cancel_rendering)
                        .setOnClickListener(new ExportCancelClickListener(this));

                ShimmerFrameLayout shimmer = renderDialog.findViewById(R.id.shimmer_container_square);
                LinearLayout nativeContainer = renderDialog.findViewById(R.id.native_container_process);

                // The render dialog carries a native ad for non-subscribers only.
                if (Prefs.getBoolean("is_subscribed", false)) {
                    shimmer.setVisibility(View.GONE);
                    nativeContainer.setVisibility(View.GONE);
                } else {
                    shimmer.setVisibility(View.VISIBLE);
                    nativeContainer.setVisibility(View.VISIBLE);
                    AdManager.loadNativeAd(this, nativeContainer, shimmer,
                            SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2, SetAdData.NATIVE_ID_3,
                            SetAdData.SHOW_NATIVE_MUSIC_DIALOG, R.layout.admob_layout_300dp_new, null);
                }

                if (!isFinishing()) {
                    runOnUiThread(new ShowSongDialogTask(this));
                }

                // notification channel
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Android 8 and later need a notification channel. This one plays no sound and
                // does not vibrate, so progress updates stay quiet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel ch = new NotificationChannel(
                            "default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                    ch.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                    ch.setSound(null, null);
                    ch.enableVibration(false);
                    notificationManager.createNotificationChannel(ch);
                }

                // Tapping the progress notification brings this screen back to the front instead
                // of stacking a new copy, through SINGLE_TOP with CLEAR_TOP.
                Intent relaunchIntent = new Intent(this, MusicBeatActivity.class);
                relaunchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                relaunchIntent.setAction(Intent.ACTION_MAIN);
                relaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // From Android 12 on, a PendingIntent must state its mutability, so that branch
                // passes FLAG_MUTABLE.
                PendingIntent pi = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                        ? PendingIntent.getActivity(this, 0, relaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        : PendingIntent.getActivity(this, 0, relaunchIntent, PendingIntent.FLAG_MUTABLE);

                Bitmap bigIcon = BitmapFactory.decodeResource(getResources(), R.drawable.square_logo);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
                builder.setContentIntent(pi);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                builder.setProgress(100, 0, false);
                builder.setContentTitle("Creating Video ....");
                builder.setContentText("Creating Video ....");
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setLargeIcon(bigIcon);
                builder.setColor(getResources().getColor(R.color.notification_color));
                builder.setOnlyAlertOnce(true);
                // Ongoing and alert-once, so each progress update replaces the notification under
                // id 1001 without alerting again.
                builder.setOngoing(true);
                builder.setAutoCancel(true);
                builder.setCategory("progress");
                progressNotification = builder;

                Notification n = builder.build();
                n.flags |= Notification.FLAG_ONGOING_EVENT;
                n.flags |= Notification.FLAG_SHOW_LIGHTS;
                n.flags |= Notification.FLAG_NO_CLEAR;
                n.defaults = Notification.DEFAULT_ALL;
                notificationManager.notify(1001, progressNotification.build());

                try {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // create output file
                outputFile = AppStorage.newVideoFile();
                AppStorage.deleteRecursively(outputFile);
                Prefs.putBoolean("is_video_option_music_beat", true);

                // 720×1280 at 25 fps. totalDuration is in seconds: for example, songDuration 25000
                // with startOffset 5000 gives 20.0 s.
                videoRenderer = new VideoRecorder(this, outputFile.getAbsolutePath(), 720, 1280, 25.0f);
                videoRenderer.totalDuration = (songDuration - startOffset) / 1000.0f;
                videoRenderer.recording = true;
                videoRenderer.dataUri = Uri.fromFile(new File(songPath));

                VideoRecorder enc = videoRenderer;
                enc.filePath = songPath;
                // Segment duration and step are the whole song length in seconds, so 25000 ms
                // gives 25.0. A length of zero gets a step of 1.0 instead.
                float segDur = (float) songDuration / 1000.0f;
                enc.segmentDuration = segDur;
                enc.segmentStep = segDur;
                if (segDur == 0.0f) {
                    enc.segmentStep = 1.0f;
                }
                enc.fadeDuration = 0.0f;

                renderFinished = false;

                // MusicBeatUpdateRunnable runs on a new thread, and MusicBindTask follows on the
                // main thread through mainHandler once it returns without an exception.
                new BackgroundTask(new MusicBeatUpdateRunnable(this),
                        new MusicBindTask(this)).start();
                return;

            // Leaving: the unlock key is cleared so it does not carry over, then the screen
            // closes.
            case 1:
                Prefs.putString("key_unlock_id", "");
                finish();
                return;

            // The result comes back to onActivityResult as request 291.
            case 2:
                Intent photoIntent = new Intent(this, PhotoSelectionActivity.class);
                photoIntent.putExtra("isFromBeatScreen", true);
                startActivityForResult(photoIntent, 291);
                return;

            // The result comes back to onActivityResult as request 105.
            case 3:
                startActivityForResult(new Intent(this, SelectSongActivity.class), 105);
        }
    }

    /**
     * true gives the editing layout, with the preview boxed at 9:16 between the top bar and the
     * sub-tool area. false stretches the surface container over the whole display for rendering.
     */
    public void applyRenderLayout(boolean keepAspect) {
        if (rhythmSurface == null) {
            return;
        }
        ConstraintSet cs = new ConstraintSet();
        if (keepAspect) {
            // ConstraintSet side constants: 3 is TOP, 4 is BOTTOM, 6 is START, 7 is END, and 0 is
            // PARENT_ID.
            cs.connect(rhythmSurface.getId(), 3, R.id.rhy_top, 4);
            cs.connect(rhythmSurface.getId(), 4, R.id.rhythm_sub_tool, 3);
            cs.connect(rhythmSurface.getId(), 6, 0, 6);
            cs.connect(rhythmSurface.getId(), 7, 0, 7);
            cs.setDimensionRatio(rhythmSurface.getId(), "9:16");
            cs.setMargin(rhythmSurface.getId(), 3, DialogManager.dpToPx(this, 5.0f));
            cs.setMargin(rhythmSurface.getId(), 4, DialogManager.dpToPx(this, 5.0f));
            cs.applyTo(rootLayout);
        } else {
            cs.connect(surfaceContainer.getId(), 3, 0, 3);
            cs.connect(surfaceContainer.getId(), 4, 0, 4);
            cs.connect(surfaceContainer.getId(), 6, 0, 6);
            cs.connect(surfaceContainer.getId(), 7, 0, 7);
            cs.applyTo(rootLayout);

            // Sized in raw display pixels after the constraints are applied, so the container
            // fills the screen even where the constraints alone would not.
            ViewGroup.LayoutParams lp = surfaceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = getResources().getDisplayMetrics().widthPixels;
                lp.height = getResources().getDisplayMetrics().heightPixels;
                surfaceContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * An effectSize of -2 leaves the grid and transition mode alone. Any other value becomes the
     * controller's gridSize and is handed to the pulse filter through runOnDraw. currentMode
     * always returns to the last list tab.
     */
    public void applyEffectSelection(int effectSize) {
        if (rhythmController != null && effectSize != -2) {
            rhythmController.gridSize = effectSize;
            TransitionFilter tf = rhythmController.pulseFilter;
            if (tf != null) {
                tf.runOnDraw(tf.new TransitionModeSetter(tf, effectSize));
            }
        }
        currentMode = selectedMode;
    }

    /**
     * start and duration are read before the teardown, so the prepared listener gets the window as
     * it was when this was called.
     */
    public final void prepareMusicPlayer() {
        int start = startOffset;
        int duration = songDuration;
        try {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                // The old prepared listener is removed before stop and reset, so a preparation
                // still in flight cannot call into the old song.
                player.setOnPreparedListener(null);
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            mediaPlayer = null;
            throw t;
        }
        try {
            Visualizer vis = visualizer;
            if (vis != null) {
                vis.release();
                visualizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            visualizer = null;
        }
        try {
            Equalizer eq = equalizer;
            if (eq != null) {
                eq.release();
                equalizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Timer timer = playbackTimer;
            if (timer != null) {
                timer.cancel();
                playbackTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the previous song's FFT values and readyToRender, so a save started now waits for
        // the new song's analysis instead of rendering stale levels.
        rhythmController.fftValues.clear();
        readyToRender = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(songPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // muted player used only to feed the visualizer
            mediaPlayer.setVolume(0.0f, 0.0f);
            // Captures at the largest supported size and half the maximum rate, with FFT data only
            // (waveform false, fft true), which VisualizerCaptureListener receives.
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new VisualizerCaptureListener(this),
                    Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Equalizer with priority 0 on the same audio session. prepareAsync returns at once, and
        // MusicPlaybackPreparedListener gets the captured start and duration when preparation
        // ends.
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
        mediaPlayer.setOnPreparedListener(new MusicPlaybackPreparedListener(this, start, duration));
        mediaPlayer.setOnErrorListener(new MusicBeatErrorListener(this));
        mediaPlayer.setOnCompletionListener(new MusicBeatCompletionListener(this));
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes one finished frame, then decides whether to go on. An encode failure or
     * OutOfMemoryError is swallowed and the loop continues with the next frame.
     */
    public void onFrameRendered(Bitmap frame) {
        ArrayList<Float> fftList = rhythmController.fftValues;
        int index = (int) ((float) renderProgress / 2.5f);

        try {
            videoRenderer.recordFrame(frame);
        } catch (Exception e) {
        } catch (OutOfMemoryError e3) {
            String e4 = "run:onProgress1 " + e3;
        }

        // The bitmap is recycled right after encoding, so the caller must not reuse it.
        frame.recycle();

        // The frame whose index runs past the FFT data is still encoded before the render
        // finishes. For example, with 100 values, renderProgress 250 gives index 100, and that
        // frame is the last one recorded.
        if (fftList == null || index >= fftList.size()) {
            finishRender();
            return;
        }

        // Advancing the counter and requesting a render starts the next frame; the style panel's
        // icons are refreshed as well.
        ++renderProgress;
        GLSurfaceView sv = rhythmController.surfaceView;
        if (sv != null) {
            sv.requestRender();
        }
        RhythmController.ActivityHost activityHost = rhythmController.host;
        if (activityHost != null) {
            ((MusicBeatActivity) activityHost).refreshFilterView();
        }
    }

    /**
     * Feeds the FFT level for the current frame to the controller and requests a redraw. Once the
     * index passes the end of the data, it finishes instead.
     */
    public void renderNextFrame() {
        ArrayList<Float> fftList = rhythmController.fftValues;
        int index = (int) ((float) renderProgress / 2.5f);

        if (fftList != null && index < fftList.size()) {
            float fftValue = rhythmController.fftValues.get(index).floatValue();

            // Percent done, from the FFT index. With 200 values and renderProgress 250, the index
            // is 100 and progress is 50 %. The dialog label and the notification are both updated
            // on the UI thread.
            int progress = (int) (((float) index / (float) fftList.size()) * 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progress + "%");
                    MusicBeatActivity.this.progressNotification.setContentText(
                            new StringBuilder("").append(progress).append("%").toString());
                    progressNotification.setProgress(100, progress, false);
                    notificationManager.notify(1001, progressNotification.build());
                }
            });

            rhythmController.onFftLevel(fftValue);
            GLSurfaceView sv = rhythmController.surfaceView;
            if (sv != null) {
                sv.requestRender();
            }
            if (rhythmController.host != null) {
                refreshFilterView();
            }
            return;
        }

        finishRender();
    }

    /**
     * renderFinished is set whether or not a render is active. The rest runs only for an active
     * render.
     */
    public void finishRender() {
        rhythmController.fftValues.size();
        renderFinished = true;

        if (renderActive) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        VideoRecorder enc = videoRenderer;
                        // Records audio frames until the recorder reports it is no longer running
                        // or recording. Errors just end the draining.
                        while (enc.running && enc.recording) {
                            enc.recordAudioFrame();
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (renderActive) {
                            videoRenderer.stop(true);
                            rhythmController.stop();
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after the worker: dismisses the dialog, turns the
                    // progress notification into a done message, posts the ready notification,
                    // then opens the player.
                    try {
                        File outFile = outputFile;
                        if (outFile != null) {
                            outFile.getAbsolutePath();
                        }

                        if (renderDialog != null && !isFinishing()) {
                            renderDialog.dismiss();
                        }

                        try {
                            progressNotification.setContentText("Video created ");
                            progressNotification.setProgress(0, 0, false);
                            notificationManager.notify(1001, progressNotification.build());
                            showVideoReadyNotification(MusicBeatActivity.this, outputFile.getAbsolutePath());
                            openVideoPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The media-scanner broadcast lets gallery apps see the new file. The unlock key is cleared,
     * the player gets the file path, and this screen closes.
     */
    public void openVideoPlayer() {
        ThisApplication.getInstance().loaded = true;

        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(outputFile));
        sendBroadcast(scan);

        Prefs.putString("key_unlock_id", "");

        Intent playerIntent = new Intent(this, VideoPlayActivity.class);
        playerIntent.putExtra("video_file_path", outputFile.getAbsolutePath());
        startActivity(playerIntent);
        finish();
    }

    /**
     * Reuses id 1001, so this replaces the progress notification. Tapping it opens
     * VideoPlayActivity with the path in both EXTRA_TEXT and video_file_path.
     */
    public static void showVideoReadyNotification(MusicBeatActivity activity, String videoUrl) {
        int notifId = 1001;
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(
                    "default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            ch.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            ch.setSound(soundUri, null);
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
        }

        Intent playerIntent = new Intent(activity, VideoPlayActivity.class);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        playerIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
        playerIntent.putExtra("video_file_path", videoUrl);

        PendingIntent pi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? PendingIntent.getActivity(activity, 0, playerIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getActivity(activity, 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = activity.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "default");
        builder.setContentIntent(pi);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.square_logo));

        long now = System.currentTimeMillis();
        builder.setWhen(now);
        builder.setColor(activity.getResources().getColor(R.color.notification_color));
        builder.setAutoCancel(true);
        builder.setContentTitle(activity.getResources().getString(R.string.app_name));
        builder.setContentText(activity.getString(R.string.video_created_msg));

        // The first entry is the delay before vibrating; after it, entries alternate between
        // vibrate and pause lengths in milliseconds.
        builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        Notification n = builder.build();
        n.defaults |= Notification.DEFAULT_ALL;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;

        // NotificationManager can come back null from getSystemService, and then nothing is
        // posted.
        if (nm != null) {
            nm.notify(notifId, n);
        }
    }

    /**
     * Each call makes a new dialog. PermissionCallback retries the fetches when the network is
     * back, or calls this again otherwise.
     */
    public void showPermissionDialog() {
        permissionDialog = AppUtils.createNoInternetDialog(this, new PermissionCallback(this));
        if (!isFinishing()) {
            permissionDialog.show();
        }
    }

    /**
     * Marks offline mode when no network is connected or connecting, reads the memory figures, and
     * starts CleanupTask on its own thread.
     */
    public final void checkNetworkAndMemory() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        boolean isConnected = activeNet != null && activeNet.isConnectedOrConnecting();

        if (!isConnected) {
            offlineMode = true;
        }

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        long totalMb = memInfo.totalMem / 1048576L;

        ActivityManager.MemoryInfo memInfo2 = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo2);
        long freeMb = memInfo2.availMem / 1048576L;

        // run cleanup thread in background
        Thread cleanup = new Thread(new CleanupTask());
        cleanup.start();
    }

    // ── CLEANUP ───────────────────────────────────────────────────────────────

    public class CleanupTask implements Runnable {

        /**
         * Receives one step number from CleanupTask on the UI thread. Every step except 65 returns
         * without effect.
         */
        public class CleanupStepRunnable implements Runnable {
            public final int frame;

            public CleanupStepRunnable(int frame) {
                this.frame = frame;
            }

            @Override
            public void run() {
                int step = frame;
                if (step == 1 || step == 2 || step == 15) {
                    return;
                }
                if (step == 25) {
                    return;
                }
                if (step == 40 || step == 50) {
                    return;
                }
                // Step 65 asks ActivityManager to kill the background processes of each installed
                // package that PackageManager lists. A failure for one package is printed and the
                // loop moves on.
                if (step == 65) {
                    Activity activity = MusicBeatActivity.this;
                    try {
                        List<ApplicationInfo> apps = activity.getPackageManager()
                                .getInstalledApplications(0);
                        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        activity.getApplicationContext().getPackageName();
                        for (ApplicationInfo info : apps) {
                            String pkg = info.packageName;
                            if (pkg != null) {
                                try {
                                    am.killBackgroundProcesses(pkg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    return;
                }
                if (step == 75) {
                    return;
                }
                if (step == 85 || step == 90) {
                    return;
                }
                if (step == 110) {
                    boolean offline = MusicBeatActivity.this.offlineMode;
                }
            }
        }

        public class CleanupDoneRunnable implements Runnable {
            @Override
            public void run() {
            }
        }

        @Override
        public void run() {
            try {
                // 120 steps about 50 ms apart, with 10 ms more at steps 42 and 80, so roughly 6 s
                // in all. Each step is handed to the UI thread, then one empty done runnable
                // follows.
                for (int i = 1; i <= 120; ++i) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    if (i == 42) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (i == 80) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    MusicBeatActivity.this.runOnUiThread(new CleanupStepRunnable(i));
                }
                MusicBeatActivity.this.runOnUiThread(new CleanupDoneRunnable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only when the style panel is attached to a parent; the icon refresh is posted to the panel's
     * own queue.
     */
    public void refreshFilterView() {
        if (filterView != null && filterView.getParent() != null) {
            filterView.post(filterView.new IconRefreshTask(filterView, this));
        }
    }

    public final void resetSelection() {
    }

    /**
     * The active tab shows its icon and hides its label. INVISIBLE keeps the label's space, so the
     * bar does not shift. The other tabs show labels, and an unknown name changes nothing.
     */
    public final void updateTabState(String tab) {
        switch (tab) {
            case "filter":
                effectLabel.setVisibility(View.VISIBLE);
                effectIcon.setVisibility(View.GONE);
                musicLabel.setVisibility(View.VISIBLE);
                musicIcon.setVisibility(View.GONE);
                photoLabel.setVisibility(View.VISIBLE);
                photoIcon.setVisibility(View.GONE);
                beatLabel.setVisibility(View.VISIBLE);
                beatIcon.setVisibility(View.GONE);
                styleLabel.setVisibility(View.INVISIBLE);
                styleIcon.setVisibility(View.VISIBLE);
                break;
            case "beat":
                effectLabel.setVisibility(View.VISIBLE);
                effectIcon.setVisibility(View.GONE);
                musicLabel.setVisibility(View.VISIBLE);
                musicIcon.setVisibility(View.GONE);
                photoLabel.setVisibility(View.VISIBLE);
                photoIcon.setVisibility(View.GONE);
                beatLabel.setVisibility(View.INVISIBLE);
                beatIcon.setVisibility(View.VISIBLE);
                styleLabel.setVisibility(View.VISIBLE);
                styleIcon.setVisibility(View.GONE);
                break;
            case "music":
                effectLabel.setVisibility(View.VISIBLE);
                effectIcon.setVisibility(View.GONE);
                musicLabel.setVisibility(View.INVISIBLE);
                musicIcon.setVisibility(View.VISIBLE);
                photoLabel.setVisibility(View.VISIBLE);
                photoIcon.setVisibility(View.GONE);
                beatLabel.setVisibility(View.VISIBLE);
                beatIcon.setVisibility(View.GONE);
                styleLabel.setVisibility(View.VISIBLE);
                styleIcon.setVisibility(View.GONE);
                break;
            case "particle":
                effectLabel.setVisibility(View.INVISIBLE);
                effectIcon.setVisibility(View.VISIBLE);
                musicLabel.setVisibility(View.VISIBLE);
                musicIcon.setVisibility(View.GONE);
                photoLabel.setVisibility(View.VISIBLE);
                photoIcon.setVisibility(View.GONE);
                beatLabel.setVisibility(View.VISIBLE);
                beatIcon.setVisibility(View.GONE);
                styleLabel.setVisibility(View.VISIBLE);
                styleIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMusicRequested() {
        // Queues action 3, so startRendering opens the song picker directly for subscribers or
        // after the interstitial closes.
        pendingAction = 3;
        if (Prefs.getBoolean("is_subscribed", false)) {
            startRendering();
        } else {
            AdManager.showInterstitial(this,
                    SetAdData.SHOW_INTER_MUSICBEATACTIVITY_MYMUSIC_CLICK,
                    Prefs.getBoolean("show_loader_in_ads", false),
                    R.layout.ads_loader_dialog,
                    Prefs.getInt("ads_loader_time", 0),
                    new InterstitialCallback());
        }
    }

    @Override
    public void onMusicSelected(int category, NewMusic music, int index) {
        // Category 0 is the My Music entry. songPicked blocks the cutter dialog until the picker
        // result clears it.
        if (category == 0) {
            songPicked = true;
            onMusicRequested();
            return;
        }

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Index 0 does not open the dialog; the track file names below use index − 1.
        if (index == 0) {
            return;
        }

        // Spaces and apostrophes are stripped and index − 1 is appended. For example, "Happy
        // Day's" at index 3 becomes HappyDays2.mp3 in musicDir.
        String cleanName = music.getName().replace(" ", "").replace("'", "");
        String filename = cleanName + (index - 1) + ".mp3";
        File file = new File(musicDir, filename);

        if (!file.exists() || isFinishing()) {
            return;
        }
        // The dialog opens only for an existing file, on a live screen, in MUSIC mode, with no
        // song-picker result pending.
        if (currentMode != EditMode.MUSIC || songPicked) {
            return;
        }

        // The beat preview is stopped on the UI thread so it does not play over the cutter's
        // preview.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rhythmController != null) {
                    rhythmController.stop();
                }
            }
        });

        Uri uri = Uri.parse(music.getDownloadedPath());
        musicPlaying = false;
        musicCutterPlayer = new AudioPlayer(this);

        Dialog dialog = new Dialog(this, R.style.settingDialogTheme);
        dialog.setContentView(R.layout.dialog_add_music);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;

        TextView songName = dialog.findViewById(R.id.text_tital);
        songName.setText(music.getName());

        Button addBtn = dialog.findViewById(R.id.item_add);
        addBtn.setBackgroundResource(R.drawable.beat_button_bg_rounded);

        dialog.findViewById(R.id.btn_back)
                .setOnClickListener(new MusicBeatDismissClickListener(this, dialog));
        dialog.setOnDismissListener(new PlayerDismissListener(this));

        TextView currentTime = dialog.findViewById(R.id.tv_current_duration);
        TextView totalDuration = dialog.findViewById(R.id.tv_duration);
        playButton = dialog.findViewById(R.id.play);

        CustomRangeSeekBar rangeBar = dialog.findViewById(R.id.range_bar);
        rangeBar.setOnRangeSeekBarChangeListener(
                new RangeSeekListener2(this, totalDuration, currentTime));
        rangeBar.setNotifyWhileDragging(true);

        // SeekBarUpdater is posted once playback starts. onPause and the dialog's listeners stop
        // it through playbackHandler.
        playbackHandler = new Handler();
        playbackRunnable = new SeekBarUpdater(this, rangeBar);

        playButton.setOnClickListener(new PlayPauseClickListener3(this));

        // Duration comes from METADATA_KEY_DURATION (key 9) in milliseconds. durationSec also
        // holds milliseconds here: 60000 for long clips, or the clip length otherwise.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        float durationSec = 0.0f;
        float durationMs = 0.0f;
        boolean metadataRead = false;
        try {
            mmr.setDataSource(this, uri);
            durationMs = Integer.parseInt(mmr.extractMetadata(9));
            try {
                // clips longer than a minute are limited to a 60 s selection
                if (durationMs >= 60000.0) {
                    rangeBar.setRangeValues(0.0f, durationMs);
                    rangeBar.setmaxDifferenceInrange(60000);
                    totalDuration.setText(AppUtils.formatDurationMillis(60000L));
                    durationSec = 60000.0f;
                } else {
                    rangeBar.setRangeValues(0.0f, durationMs);
                    runOnUiThread(new LabelUpdater(this, totalDuration, durationMs));
                    durationSec = durationMs;
                }
                metadataRead = true;
            } catch (Exception ignored) {
                durationSec = durationMs;
            }
        } catch (Exception ignored) {
            durationMs = 0.0f;
        }

        // metadataRead is true only when the duration parsed and the range bar was set up. Only
        // then is the track loaded and played from 0 to its full length.
        if (metadataRead) {
            try {
                mmr.release();
                try {
                    musicCutterPlayer.load(uri);
                    AudioPlayer player = musicCutterPlayer;
                    // start is 0, so the preview plays from the beginning with a fade length of 0.
                    int start = player.startPosition = 0;
                    player.endPosition = (int) durationMs;
                    player.fadeLength = start;
                    musicPlaying = true;
                    player.play();
                    playbackHandler.post(playbackRunnable);
                    playButton.setImageResource(R.drawable.ic_pause);
                    playButton.setContentDescription(getResources().getText(R.string.stop));
                } catch (Exception ignored) {
                    try {
                        Toast.makeText(this, R.string.music_not_laoded_msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e) {
                try {
                    mmr.release();
                } catch (IOException releaseFailed) {
                    releaseFailed.printStackTrace();
                }
            }
        } else {
            try {
                mmr.release();
            } catch (IOException releaseFailed) {
                releaseFailed.printStackTrace();
            }
        }

        // The Add button and the duration radio group start from the selection 0 to durationSec.
        // If the duration could not be read, both start from 0 to 0.
        addBtn.setOnClickListener(new TrimMusicClickListener(
                this, music, category, index, 0.0f, durationSec, dialog));
        ((RadioGroup) dialog.findViewById(R.id.rd_group_song_duration))
                .setOnCheckedChangeListener(new DurationRadioListener2(
                        this, rangeBar, durationMs, currentTime, 0.0f, durationSec, totalDuration));
        dialog.setOnCancelListener(new CutMusicCancelListener(this, music));

        // Native ad inside the cutter dialog for non-subscribers only; the shimmer runs until the
        // ad arrives.
        LinearLayout adContainer = dialog.findViewById(R.id.native_container_music_cutter_dialog);
        ShimmerFrameLayout adShimmer = dialog.findViewById(R.id.shimmer_container_300);
        adShimmer.startShimmer();

        if (Prefs.getBoolean("is_subscribed", false)) {
            adShimmer.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        } else {
            adShimmer.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            AdManager.loadNativeAd(this, adContainer, adShimmer,
                    SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2, SetAdData.NATIVE_ID_3,
                    SetAdData.SHOW_NATIVE_MUSIC_DIALOG, R.layout.admob_layout_300dp_new, null);
        }

        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onEffectClick(RecyclerView parent, int position, Effect effect) {
    }

    /**
     * Works on a snapshot of beatEffects and clears categoryItems in place, so particleAdapter
     * keeps its reference. Each effect's id becomes the index, its icon the label, and its
     * particle JSON the particles.
     */
    public final void buildParticleList() {
        ArrayList<BeatEffect> src = new ArrayList<>(beatEffects);
        if (categoryItems == null) {
            categoryItems = new ArrayList<>();
        }
        categoryItems.clear();
        for (BeatEffect be : src) {
            ParticleData pd = new ParticleData();
            pd.index = be.getId();
            be.getName();
            pd.label = be.getIcon();
            pd.particles = be.getParticlesJson();
            categoryItems.add(pd);
        }
    }

    /**
     * Removes the photo thumbnail and loading bar that cover the preview until playback starts.
     */
    public final void hideProgressViews() {
        animationThumb.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Restarts the preview with the current effect, song and window, then uncovers it.
     */
    public final void applyRhythmToController() {
        rhythmController.start(selectedEffect, songPath, startOffset, songDuration, "", false);
        hideProgressViews();
    }

    /**
     * Converts seconds to a frame count of the cutter's MP3: value × sample rate / samples per
     * frame, rounded half up for non-negative results. For example, 2.5 s at 44100 Hz and 1152
     * samples per frame gives 95.7 + 0.5, which is 96. Negative results truncate toward zero.
     */
    public int scaleByRatio(double value, AudioCutter ratio) {
        double numerator = ratio.getSampleRate();
        double denominator = ratio.getSamplesPerFrame();
        return (int) (value * 1.0 * numerator / denominator + 0.5);
    }

    /**
     * Marks the result as cancelled before the dialog shows. The dialog cannot be dismissed except
     * through OK, which MusicBeatFinishListener handles.
     */
    public final void showErrorAlert(Exception exception, int messageResId) {
        CharSequence errorMessage = getResources().getText(messageResId);
        CharSequence titleText = getResources().getText(R.string.alert_title_failure);
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(titleText)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.alert_ok_button,
                        new MusicBeatFinishListener(this))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onAnimationItemChosen(AnimationAdapter.MusicClip clip, int category,
                                      int index, ToolType type, EffectItem effectItem,
                                      boolean flag) {
    }

    @Override
    public void onFeatureChange(ToolType type, int categoryIndex, int index, boolean flag) {
    }

    @Override
    public void onFrameSelected(FrameCategoryAdapter.CategoryHolder holder, int position,
                                NewFrame frame, int category) {
    }

    @Override
    public void onReshuffled() {
    }

    @Override
    public void onOptionsRequested(ArrayList<String> options, Integer targetId,
                                   String enumType, Activity activity) {
    }

    // ── INNER RUNNABLES ───────────────────────────────────────────────────────

    public class InitRunnable implements Runnable {
        public final MusicBeatActivity activity;

        public InitRunnable(MusicBeatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
        }
    }

    public class SubToolTransitionRunnable implements Runnable {
        public final MusicBeatActivity activity;

        public SubToolTransitionRunnable(MusicBeatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // 150 ms slide: views added to the container rise from its full height to 0, and
            // removed views slide back down. This is how the style panel appears.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(150L);
            transition.setAnimator(LayoutTransition.APPEARING,
                    ObjectAnimator.ofFloat(null, "translationY", activity.subToolContainer.getHeight(), 0.0f));
            transition.setAnimator(LayoutTransition.DISAPPEARING,
                    ObjectAnimator.ofFloat(null, "translationY", 0.0f, activity.subToolContainer.getHeight()));
            activity.subToolContainer.setLayoutTransition(transition);
        }
    }

    public class FullToolTransitionRunnable implements Runnable {
        public final MusicBeatActivity activity;

        public FullToolTransitionRunnable(MusicBeatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Same slide transition as the sub-tool container, sized by the full tool container's
            // height.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(150L);
            transition.setAnimator(LayoutTransition.APPEARING,
                    ObjectAnimator.ofFloat(null, "translationY", activity.fullToolContainer.getHeight(), 0.0f));
            transition.setAnimator(LayoutTransition.DISAPPEARING,
                    ObjectAnimator.ofFloat(null, "translationY", 0.0f, activity.fullToolContainer.getHeight()));
            activity.fullToolContainer.setLayoutTransition(transition);
        }
    }

    /**
     * Close callback shared by every interstitial on this screen. It is where pendingAction gets
     * carried out for non-subscribers.
     */
    public class InterstitialCallback implements AdManager.InterstitialCloseCallback {
        public InterstitialCallback() {
        }

        /**
         * For non-subscribers the next interstitial is preloaded first; then startRendering
         * carries out whatever pendingAction the ad was gating.
         */
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(MusicBeatActivity.this,
                        SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2,
                        SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            startRendering();
        }
    }

    // ── EFFECT ASSET DOWNLOAD ─────────────────────────────────────────────────

    public class DownloadTask extends AsyncTask<Void, Void, String> {
        public BeatEffect effect;
        public BeatEffectAdapter.BeatViewHolder holder;

        /**
         * Fills the app-wide pendingKey from base_url when it is null or empty; the download URLs
         * below start with it.
         */
        public DownloadTask(BeatEffect effect) {
            this.effect = effect;
            holder = holder;
            String baseUrl = app.pendingKey;
            if (baseUrl == null || baseUrl.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            // Particle images missing on disk are downloaded from storage/<effect id>/<bitmap>.
            // Entries with no bitmap name, or whose file already exists, are skipped.
            Iterator<ParticlesJson> iterator = effect.getParticlesJson().iterator();
            while (iterator.hasNext()) {
                ParticlesJson json = iterator.next();
                File file = new File(AppStorage.beatsDir + json.getBitmap());
                String url = app.pendingKey + "storage/" + effect.getId() + "/" + json.getBitmap();
                if (json.getBitmap() == null || file.exists()) {
                    continue;
                }
                try {
                    if (!isInEffectsDir(file)) {
                        continue;
                    }
                    // Images are re-encoded as PNG.
                    if (!AppUtils.downloadImageAsPng(url, file)) {
                        return null;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Overlay images are stored as <effect name>_<overlay> and fetched from
            // storage/<overlay>. Any failed download or I/O error returns null, which ends the
            // task with the error toast.
            for (String overlay : effect.getOverlayBitmap()) {
                File file = new File(AppStorage.beatsDir + effect.getName() + "_" + overlay);
                String url = app.pendingKey + "storage/" + overlay;
                if (!file.exists()) {
                    try {
                        if (!isInEffectsDir(file)) {
                            continue;
                        }
                        if (!AppUtils.downloadImageAsPng(url, file)) {
                            return null;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return "successful";
        }

        /**
         * Compares canonical paths, with a trailing separator added to the base. For example, a
         * file under beats2/ does not match a base of beats. Files outside the folder are skipped,
         * not downloaded.
         */
        private boolean isInEffectsDir(File file) throws IOException {
            String base = new File(AppStorage.beatsDir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the first effect is highlighted, the preview restarts, and
            // prepareMusicPlayer begins the analysis that a save waits for.
            if (result != null) {
                beatEffectAdapter.selectedPosition = 0;
                applyRhythmToController();
                prepareMusicPlayer();
            } else {
                try {
                    Toast.makeText(MusicBeatActivity.this, "Data not found!!!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Creates the effects folder before the background work writes into it.
            File dir = new File(AppStorage.beatsDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            super.onPreExecute();
        }
    }

    // ── BACKGROUND TASK ───────────────────────────────────────────────────────

    public class BackgroundTask extends Thread {
        public Runnable work;
        public Runnable onDone;

        public BackgroundTask(Runnable work, Runnable onDone) {
            this.work = work;
            this.onDone = onDone;
        }

        /**
         * work runs on this thread; onDone is posted to the main thread only when work returns
         * normally. An exception skips onDone and posts an empty UI task.
         */
        @Override
        public void run() {
            try {
                work.run();
                if (onDone != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

}
