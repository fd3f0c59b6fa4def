/*
 * Runs the slideshow editor screen. It turns the photos picked in PhotoSelectionActivity into
 * center-cropped bitmaps with a blurred overlay at the current design size, and plays them in an
 * AnimationView with a ClipSettings model and a ClipTimeline. RenderTask or FilterTask rebuilds
 * those bitmaps whenever the ratio, the filter or a photo changes. Tool panels and adapters call
 * back here to change editState, while previewState holds the candidate shown in the premium
 * dialog. Actions that may sit behind an interstitial are stored in pendingActionCode and run by
 * runPendingAction when the ad closes, or at once for subscribers. Per-tool choices are saved to
 * preferences in onStop and restored in onCreate.
 */
package com.jalsanex.video.maker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.shared.text.util.StringHelper;
import app.util.AppUtils;
import app.ui.AppStorage;
import app.ui.DoubleClickListener;
import app.ui.Prefs;
import app.ui.RestartActivity;
import app.ui.SlidingNotification;
import app.ui.TopBar;
import app.beat.ui.AnimationAdapter;
import app.beat.ui.BeatEffectAdapter;
import app.beat.ui.EffectAdapter;
import app.beat.ui.FrameCategoryAdapter;
import app.listener.FloatPoint;
import app.audio.AudioCutter;
import c.d.a.a.dialogclose.DoneCallback;
import app.editor.feature.FeaturePanel;
import app.editor.feature.FeatureScroller;
import app.editor.feature.MotionFeatureView;
import app.editor.feature.SpeedControl;
import app.editor.feature.ViewProvider;
import app.filter.FilterProcessor;
import app.video.listeners.MusicCutListener;
import app.video.listeners.ApiKeyRequest;
import app.video.listeners.AppRequest;
import app.video.listeners.EffectResponseListener;
import app.video.listeners.FinishDialogClickListener;
import app.video.listeners.FontDataResponseListener;
import app.video.listeners.FrameCategoryResponseListener;
import app.video.listeners.MusicCategoryResponseListener;
import app.video.listeners.MusicRequestErrorListener;
import app.video.listeners.PlayPauseClickListener2;
import app.video.listeners.SeekBarProgressUpdater;
import app.video.listeners.SquareAspectRatioClickListener;
import app.video.listeners.TextViewTimeRunnable;
import app.video.listeners.TransitionResponseListener;
import app.video.listeners.VideoEditCancelClickListener;
import app.video.listeners.VideoEditCancelListener;
import app.video.listeners.VideoEditRangeChangeListener;
import app.video.listeners.VideoEditRequest;
import app.video.listeners.VideoEditRequest2;
import app.video.listeners.VideoEditRequestAlt;
import app.video.listeners.VideoEditSaveAdClickListener;
import app.video.listeners.VideoEditUnlockClickListener;
import app.video.listeners.VideoProjectRefreshTask;
import app.video.listeners.ViewRefreshTask;
import app.video.listeners.VolleyErrorListener;
import app.video.listeners.VolleyErrorListener2;
import app.video.listeners.VolleyErrorListener3;
import app.video.listeners.VolleyErrorLogger;
import app.model.ClipSettings;
import app.video.audio.AudioPlayer;
import app.photo.gallery.PhotoItem;
import app.timeline.ClipTimeline;
import app.timeline.Thumbnail;
import app.timeline.ImageClip;
import app.timeline.NamedTag;
import app.effect.playback.RhythmPlayer;
import app.sticker.text.TextSticker;
import app.editor.tool.EffectItem;
import app.editor.tool.TransitionCatalog;
import app.editor.tool.ToolGroup;
import app.editor.tool.ToolType;
import app.track.TimelineClip;
import app.track.TimelineItem;
import app.rhythm.transition.TransitionType;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.CustomView.ResponsiveFeatureHorizontalScrollView;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.VideoAnimation.AnimationView;
import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.FontDetail;
import com.jalsanex.video.maker.model.FrameCategory;
import com.jalsanex.video.maker.model.NewFrame;
import com.jalsanex.video.maker.model.NewMusic;
import com.jalsanex.video.maker.model.TemplateVideo;
import com.jalsanex.video.maker.model.Unlock_IDModel;
import com.jalsanex.video.maker.network.ConnectivityReceiver;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;

public class VideoEditActivity extends RestartActivity implements FeatureScroller.ScrollerCallback,
        FeaturePanel.FeaturePanelListener, MotionFeatureView.MotionListener, SpeedControl.SpeedHost,
        ConnectivityReceiver.ConnectivityListener, RhythmPlayer.PlayerCallback, BeatEffectAdapter.BeatSelectListener {
    public static final int initialIndex;
    /**
     * Set to 11 near the end of onCreate and used only to size featureViews.
     */
    public int featureCount;
    /**
     * Created by showProgressDialog when the save button is pressed while a beat effect is
     * selected.
     */
    public ProgressDialog progressDialog;
    public View layoutHolder;
    /**
     * Player for the music-trimming dialog opened by onMusicSelected. onPause pauses it only while
     * musicPlaying is true.
     */
    public AudioPlayer musicPlayer;
    /**
     * Posts musicProgressRunnable to keep the trimming dialog's range bar moving. onPause removes
     * that callback.
     */
    public Handler musicHandler;
    public SlidingNotification slidingNotification;
    public Runnable musicProgressRunnable;
    public FeatureScroller featureAdapter;
    public ImageButton playButton;
    public RelativeLayout featureContainer;
    public RelativeLayout transitionContainer;
    public LinearLayout bannerContainer;
    /**
     * Most recent RenderTask started by startRenderTask. finish() cancels it so that its
     * onPostExecute does no work once the screen is closing.
     */
    public RenderTask renderTask;
    public ShimmerFrameLayout shimmerBanner;
    /**
     * Most recent FilterTask, started by startFilterTask with an explicit output size.
     */
    public FilterTask filterTask;
    public ImageView crownImage;
    /**
     * Allowed speedFactor interval as (min, max). selectFeature recomputes it from the preview
     * duration each time SPEED is opened.
     */
    public PointF speedRange;
    /**
     * Number of selected photos. Zero means "not yet known", and several methods then re-read it
     * from PhotoSelectionActivity.selectedPhotos before using it as a last index.
     */
    public int photoCount;
    /**
     * The preview's durationScale is the reciprocal of this value. onCreate starts it at 0.9, so
     * clips play with a scale of about 1.11.
     */
    public float speedFactor;
    public List<Unlock_IDModel> unlockModels;
    /**
     * Id of app.selectedTemplate, or -100000 when no template is selected. getFeatureList hides
     * several tools whenever the value is anything else.
     */
    public int templateId;
    public TopBar topBar;
    /**
     * Path of the current song. onCreate points it at a copied bundled audio file, and the song
     * list result (105) replaces it.
     */
    public String songPath;
    public Dialog loadingDialog;
    /**
     * Folder under getFilesDir() where onEffectClick looks for an effect archive named after the
     * effect.
     */
    public File effectDir;
    /**
     * Folder where onMusicSelected looks for downloaded tracks before opening the trimming dialog.
     */
    public File musicDir;
    public ConnectivityReceiver connectivityReceiver;
    public Dialog noInternetDialog;
    public View[] featureViews;
    public View loaderView;
    public RequestQueue requestQueue;
    public View loadingBar;
    /**
     * Timeline of photo clips and overlays shown in tracksView and played by animationView. It is
     * shared with app.currentConfig before the text, sticker and render screens open.
     */
    public ClipTimeline videoProject;
    public MultipleTracksView tracksView;
    /**
     * Settings that are applied, previewed and rendered. Most handlers point app.config at this
     * same object after changing it.
     */
    public ClipSettings editState;
    /**
     * Candidate settings shown in the premium dialog. That dialog's close button copies the
     * pending category back from editState.
     */
    public ClipSettings previewState;
    public AnimationView animationView;
    public RhythmSurfaceView rhythmView;
    /**
     * While true, onResume does not restart the preview. It is set before rendering and after a
     * timeline seek, and resumePlayback clears it.
     */
    public boolean renderPending;
    public BeatEffect beatEffect;
    public Context context;
    public Effect selectedEffect;
    public ToolType currentFeature;
    /**
     * Panel currently open in the feature containers. selectFeature removes the previous panel's
     * view after building the new one.
     */
    public ViewProvider currentPanel;
    /**
     * Preview bitmaps at the design size, one per selected photo. Code replaces the whole array
     * rather than editing it, and onDestroy recycles its entries.
     */
    public Bitmap[] animBitmaps = new Bitmap[0];
    /**
     * Output of FilterTask at a caller-chosen size. runPendingAction sends it to rendering only
     * when useAltSize is set.
     */
    public Bitmap[] previewBitmaps = new Bitmap[0];
    public String aspectRatio = "1:1";
    public boolean freshStart = true;
    public boolean reshufflePopupEnabled = true;
    /**
     * Read by FilterTask.onPostExecute for non-subscribers: 0 starts rendering at once, 1 shows
     * the save interstitial first, and any other value starts nothing.
     */
    public int saveAdMode = 0;
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * The three pending flags mark which premium choice (frame, effect or animation) is waiting to
     * be unlocked. Every setter raises one flag and clears the other two.
     */
    public boolean pendingFrameFlag = false;
    public boolean pendingEffectFlag = false;
    public boolean pendingAnimFlag = false;
    /**
     * Choice that showPremiumDialog previews and that its close button discards. The matching flag
     * tells which of these three fields is live.
     */
    public Effect pendingEffect = null;
    public NewFrame pendingFrame = null;
    public EffectItem pendingAnimItem = null;
    /**
     * Set once loadRemoteData has queued its requests, not when they succeed, so a reconnect does
     * not queue them a second time.
     */
    public boolean remoteDataLoaded = false;
    public boolean musicPlaying = false;
    /**
     * Tells RenderTask to rescale every photo from its thumbnail instead of reusing animBitmaps.
     * rescaleBitmaps and RenderTask clear it after a rebuild.
     */
    public boolean needsBitmapRebuild = true;
    public boolean needsPreviewRefresh = true;
    /**
     * Set when the filter choice changes. RenderTask then rescales from the thumbnails and
     * replaces animBitmaps even if no rebuild was requested.
     */
    public boolean filterDirty = true;
    /**
     * Filter id and sub id that were active before the latest filter change. RenderTask applies
     * the filter only when the current pair differs from this pair.
     */
    public int prevFilterFirst = 0;
    public int prevFilterSecond = 0;
    /**
     * One-shot switch for runPendingAction: when set, rendering uses previewBitmaps at altWidth ×
     * altHeight, and the flag is cleared at that point.
     */
    public boolean useAltSize = false;
    public float altWidth = ThisApplication.designWidth;
    public float altHeight = ThisApplication.designHeight;
    /**
     * True while playback is paused by a tap or a touch on the tracks. onProgress then stops
     * moving the track position so the user's place is kept.
     */
    public boolean scrubbing = false;
    /**
     * Timeline position in milliseconds. onProgress reads it back from tracksView, passes it to
     * the sticker layer, and refreshAnimation resets it to zero.
     */
    public long currentTimeMs = 0L;
    /**
     * Preview duration in whole seconds times 1000, set in onReady and used to map animation
     * progress onto the tracks.
     */
    public double animationDurationMs = 0.0;
    public double totalDurationMs = 0.0;
    /**
     * -1 means transition edits apply to every clip. Otherwise it is the transition slot chosen by
     * tapping an attached clip, which is that clip's index minus one.
     */
    public int selectedClipIndex = -1;
    public boolean musicChanged = false;
    /**
     * Time of the last accepted download-style music tap, used to ignore taps that come within one
     * second.
     */
    public long lastMusicPickTime = 0L;
    /**
     * Aspect ratio applied to animationView after a successful crop result (305).
     */
    public float savedAspectRatio = 1.0F;
    /**
     * Action that runPendingAction will run. Codes 0 to 7 are described there.
     */
    public int pendingActionCode = 0;
    public int selectedPhotoPosition = 0;
    /**
     * Scratch flag inside onEffectClick. It marks that the effect was found in the unlock list,
     * and is reset right after the check.
     */
    public boolean justUnlocked = false;
    /**
     * False while a RenderTask or FilterTask is rebuilding the preview bitmaps.
     */
    public boolean previewReady = false;

    static {
        initialIndex = 0;
    }

    /**
     * Builds a new array with one slot per selected photo. Each thumbnail is copied,
     * center-cropped to the current design size, and both are passed to
     * AppUtils.blurAndDrawOverlay. A photo whose processing throws is kept as a plain full-size
     * copy instead. Null thumbnails and a null crop leave their slot null. Returns null when
     * nothing is selected or the outer loop fails. The source thumbnails themselves are not
     * changed.
     */
    public static Bitmap[] scaleAllPhotoBitmaps(VideoEditActivity activity) {
        if (activity.getPhotoBitmaps() != null) {
            Bitmap[] bitmaps = new Bitmap[activity.getPhotoBitmaps().length];
            try {
                for (int i = 0; i < activity.getPhotoBitmaps().length; i++) {
                    if (activity.getPhotoBitmaps()[i] != null) {
                        try {
                            Bitmap copy = activity.getPhotoBitmaps()[i].copy(activity.getPhotoBitmaps()[i].getConfig(), true);
                            Bitmap centerCropBitmap = AppUtils.centerCropBitmap(copy, (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                            if (centerCropBitmap != null) {
                                bitmaps[i] = AppUtils.blurAndDrawOverlay(copy, centerCropBitmap, (int) ThisApplication.designWidth,
                                        (int) ThisApplication.designHeight);
                            }
                            // The working copy and the crop are recycled once the slot holds its
                            // result. A null crop makes this throw, and that is only logged.
                            try {
                                copy.recycle();
                                centerCropBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Fallback: an unscaled mutable copy of the original, so the slot
                            // still shows the photo.
                            bitmaps[i] = activity.getPhotoBitmaps()[i].copy(activity.getPhotoBitmaps()[i].getConfig(), true);
                        }
                    }
                }
                return bitmaps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Offers two output resolutions, each with its own listener, and a row that only closes the
     * dialog. The crown on the high option is hidden for subscribers.
     */
    public static void showResolutionDialog(VideoEditActivity activity) {
        Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.video_resolution_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        View lowView = dialog.findViewById(R.id.ly_low);
        View highCrownView = dialog.findViewById(R.id.ly_high_crown);
        if (Prefs.getBoolean("is_subscribed", false)) {
            highCrownView.setVisibility(View.GONE);
        }
        lowView.setOnClickListener(new VideoEditSaveAdClickListener(activity, dialog));
        dialog.findViewById(R.id.ly_medium).setOnClickListener(new VideoEditCancelClickListener(activity, dialog));
        dialog.findViewById(R.id.ly_high).setOnClickListener(new VideoEditUnlockClickListener(activity, dialog));
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Non-cancelable wait dialog, stored in progressDialog. The save button uses it in place of
     * the resolution dialog whenever a beat effect is selected.
     */
    public static void showProgressDialog(VideoEditActivity activity) {
        (activity.progressDialog = new ProgressDialog(activity, R.style.loadingDialogTheme))
                .setTitle(activity.getString(R.string.please_wait));
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    /**
     * Starts a FilterTask over every selected photo at the given output size. photoCount is
     * re-read if it is still zero, so the task covers indices 0 to count minus 1. It is skipped
     * when no photos are selected.
     */
    public static void startFilterTask(VideoEditActivity activity, float width, float height) {
        if (activity.getPhotoBitmaps() != null) {
            try {
                if (activity.photoCount == 0) {
                    List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
                    if (photos != null) {
                        activity.photoCount = photos.size();
                    }
                }
                int lastIndex = activity.photoCount - 1;
                // Marked so that a later RenderTask rescales from the thumbnails instead of
                // reusing the current preview bitmaps.
                activity.needsBitmapRebuild = true;
                (activity.filterTask = activity.new FilterTask(null, 0, lastIndex, null, width, height)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same processing as scaleAllPhotoBitmaps, but the crop and overlay use the given width and
     * height. For example, 720 × 1280 yields 720 × 1280 slots instead of the design size.
     * FilterTask calls it on its background thread.
     */
    public static Bitmap[] scaleBitmapsTo(VideoEditActivity activity, float width, float height) {
        if (activity.getPhotoBitmaps() != null) {
            Bitmap[] bitmaps = new Bitmap[activity.getPhotoBitmaps().length];
            try {
                for (int i = 0; i < activity.getPhotoBitmaps().length; i++) {
                    if (activity.getPhotoBitmaps()[i] != null) {
                        try {
                            Bitmap copy = activity.getPhotoBitmaps()[i].copy(activity.getPhotoBitmaps()[i].getConfig(), true);
                            int targetWidth = (int) width;
                            int targetHeight = (int) height;
                            Bitmap centerCropBitmap = AppUtils.centerCropBitmap(copy, targetWidth, targetHeight);
                            if (centerCropBitmap != null) {
                                bitmaps[i] = AppUtils.blurAndDrawOverlay(copy, centerCropBitmap, targetWidth, targetHeight);
                            }
                            try {
                                copy.recycle();
                                centerCropBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmaps[i] = activity.getPhotoBitmaps()[i].copy(activity.getPhotoBitmaps()[i].getConfig(), true);
                        }
                    }
                }
                return bitmaps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Records action 1 and restarts the preview at once, so a later runPendingAction call restarts
     * it again.
     */
    public static void enterPreviewMode(VideoEditActivity activity) {
        activity.pendingActionCode = 1;
        activity.refreshAnimation(true);
    }

    /**
     * Closes the stream if it is present. A null argument is ignored, and an IOException is logged
     * rather than passed on, so finally blocks can close several streams in a row.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Width in pixels of the default display, read from WindowManager metrics. showPremiumDialog
     * uses it to size its window.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Rebuilds animBitmaps on the calling thread at the current design size, then refreshes the
     * feature bar and starts a RenderTask over every photo. onOptionsRequested calls it after a
     * ratio change, and the 505 result calls it after reselection. Since it clears
     * needsBitmapRebuild first, that RenderTask reuses these bitmaps and reprocesses them only if
     * the filter pair changed.
     */
    public final void rescaleBitmaps() {
        if (getPhotoBitmaps() != null) {
            Bitmap[] bitmaps = new Bitmap[getPhotoBitmaps().length];
            try {
                for (int i = 0; i < getPhotoBitmaps().length; i++) {
                    if (getPhotoBitmaps()[i] != null) {
                        Bitmap copy = getPhotoBitmaps()[i].copy(getPhotoBitmaps()[i].getConfig(), true);
                        Bitmap centerCropBitmap = AppUtils.centerCropBitmap(copy, (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                        if (centerCropBitmap != null) {
                            Bitmap blurAndDrawOverlay = AppUtils.blurAndDrawOverlay(copy, centerCropBitmap, (int) ThisApplication.designWidth,
                                    (int) ThisApplication.designHeight);
                            // The overlay result is copied into the slot and then recycled, so the
                            // array owns a separate bitmap.
                            bitmaps[i] = blurAndDrawOverlay.copy(blurAndDrawOverlay.getConfig(), true);
                            blurAndDrawOverlay.recycle();
                        }
                        if (copy != null && centerCropBitmap != null) {
                            try {
                                copy.recycle();
                                centerCropBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Cleared before the RenderTask starts, so the task copies these fresh bitmaps
                // instead of building them again.
                needsBitmapRebuild = false;
                needsPreviewRefresh = false;
                animBitmaps = null;
                animBitmaps = new Bitmap[0];
                // Only this last assignment has an effect: the freshly built array becomes the
                // preview set.
                animBitmaps = bitmaps;
                try {
                    featureAdapter.updateFeatures(getFeatureList(), currentFeature);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the count is still zero it comes from the selection if there is one.
                // Otherwise it is always re-read, because photos may have been added or removed.
                if (photoCount == 0) {
                    List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
                    if (photos != null) {
                        photoCount = photos.size();
                    }
                } else {
                    photoCount = PhotoSelectionActivity.selectedPhotos.size();
                }
                // Covers indices 0 to photoCount minus 1. When the task finishes, this runnable
                // restarts the preview on top of the restart in RenderTask.onPostExecute.
                startRenderTask(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditActivity.this.refreshAnimation(true);
                    }
                }, 0, photoCount - 1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the preview, then queues five POST requests (Volley method 1) for fonts, effects,
     * frame categories, music categories and transitions. Each request URL comes from
     * StringHelper.appendPrefString with the "base_url" preference key and an API path. Each
     * request gets a 5000 ms timeout, two retries and a backoff multiplier of 1.0. The response
     * listeners fill the application's catalogs. The shared queue is created lazily before each
     * add.
     */
    public final void loadRemoteData() {
        refreshAnimation(false);
        Request fontRequest = new VideoEditRequest(this, 1, StringHelper.appendPrefString("base_url", "", new StringBuilder(), "api/font_list"),
                new FontDataResponseListener(this), new VolleyErrorListener2(this));
        fontRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(fontRequest);
        Request effectRequest = new AppRequest(this, 1, StringHelper.appendPrefString("base_url", "", new StringBuilder(), "api/v1/old_effect"),
                new EffectResponseListener(this), new VolleyErrorListener(this));
        effectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(effectRequest);
        Request frameCategoryRequest = new ApiKeyRequest(this, 1, StringHelper.appendPrefString("base_url", "", new StringBuilder(), "api/v1/frame_category"),
                new FrameCategoryResponseListener(this), new VolleyErrorListener3(this));
        frameCategoryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(frameCategoryRequest);
        Request musicCategoryRequest = new VideoEditRequest2(this, 1, StringHelper.appendPrefString("base_url", "", new StringBuilder(), "api/v1/music_category"),
                new MusicCategoryResponseListener(this), new MusicRequestErrorListener(this));
        musicCategoryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(musicCategoryRequest);
        Request transactionRequest = new VideoEditRequestAlt(this, 1, StringHelper.appendPrefString("base_url", "", new StringBuilder(), "api/transaction"),
                new TransitionResponseListener(this), new VolleyErrorLogger(this));
        transactionRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
        if (requestQueue == null) {
            requestQueue = AppUtils.newRequestQueue(this);
        }
        requestQueue.add(transactionRequest);
        // Set as soon as everything is queued. onNetworkConnectionChanged and the no-internet
        // retry check it to avoid loading twice.
        remoteDataLoaded = true;
    }

    /**
     * Runs the action stored in pendingActionCode. Callers either call it directly for subscribers
     * or pass an AdDismissCallback to an interstitial, which calls it on close. Codes: 0 starts
     * rendering, 1 restarts the preview, 2 opens crop, 3 adds text, 4 adds a sticker, 5 picks a
     * device song, 6 edits a photo and 7 leaves the screen. Any other value does nothing.
     */
    public final void runPendingAction() {
        switch (pendingActionCode) {
            case 0:
                {
                    try {
                        // The connectivity receiver is unregistered before leaving for the render
                        // screen. It throws if it was never registered or already removed, and
                        // that is only logged.
                        unregisterReceiver(connectivityReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Requests garbage collection before the render screen allocates its own
                    // frames.
                    System.gc();
                    Runtime.getRuntime().gc();
                    // The render screen reads its timeline, settings and bitmaps from the
                    // application object and from VideoRenderingActivity's static stash, not from
                    // the intent.
                    app.setCurrentConfig(videoProject);
                    app.config = editState;
                    // Alternate-size output is used only once: the flag is cleared here, so the
                    // next render falls back to animBitmaps at the design size.
                    if (useAltSize) {
                        useAltSize = false;
                        ThisApplication.getInstance().setBitmaps(previewBitmaps);
                        VideoRenderingActivity.stashRenderInputs(previewBitmaps, false, altWidth, altHeight);
                    } else {
                        ThisApplication.getInstance().setBitmaps(animBitmaps);
                        VideoRenderingActivity.stashRenderInputs(animBitmaps, false, ThisApplication.designWidth, ThisApplication.designHeight);
                    }
                    // Marks a render as started so that onResume does not restart the preview when
                    // this screen comes back.
                    renderPending = true;
                    // The render screen starts 100 ms later, with request code 108, after the
                    // inputs above are stored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoEditActivity.this.startActivityForResult(new Intent(VideoEditActivity.this.context,
                                    VideoRenderingActivity.class), 108);
                        }
                    }, 100L);
                    break;
                }
            case 1:
                refreshAnimation(true);
                break;
            case 2:
                // CropActivity gets a direct static reference to this activity rather than data
                // through the intent. The result comes back as 305.
                CropActivity.videoEditActivity = this;
                startActivityForResult(new Intent(this, CropActivity.class), 305);
                break;
            case 3:
                {
                    Intent intent = new Intent(this, AddStickerActivity.class);
                    // The same editor serves text (false) and stickers (true), and both return
                    // request code 205.
                    intent.putExtra("is_sticker", false);
                    startActivityForResult(intent, 205);
                    break;
                }
            case 4:
                {
                    Intent intent = new Intent(this, AddStickerActivity.class);
                    intent.putExtra("is_sticker", true);
                    startActivityForResult(intent, 205);
                    break;
                }
            case 5:
                startActivityForResult(new Intent(this, SelectSongActivity.class), 105);
                break;
            case 6:
                {
                    // The photo editor gets the tapped index as "photo_position" and returns it
                    // with result 102, so only that photo is reprocessed.
                    Intent intent = new Intent(context, EditPhotoActivity.class);
                    intent.putExtra("photo_position", selectedPhotoPosition);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 102);
                    break;
                }
            case 7:
                try {
                    unregisterReceiver(connectivityReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Leaving the screen resets the application's lastIndex and the stored unlock list
                // before finishing.
                app.lastIndex = 0;
                Prefs.putString("key_unlock_id", "");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the premium dialog for whichever pending choice is flagged. The effect, frame or
     * animation is previewed in the dialog's own AnimationView, built from previewState over the
     * current animBitmaps. The title always shows selectedEffect's name, so selectedEffect must be
     * non-null even for frame or animation choices. The go button hands off to
     * RewardAdClickListener with the adapter position.
     */
    public final void showPremiumDialog(RecyclerView.ViewHolder holder, int position, int rewardType) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.premium_dialog);
        Window window = dialog.getWindow();
        double screenWidth = getScreenWidth(context);
        // The window is 90% of the screen width, e.g. 972 px on a 1080 px screen; -2 is
        // WRAP_CONTENT for the height.
        window.setLayout((int) (screenWidth * 0.9), -2);
        dialog.setCancelable(false);
        ImageView closeView = dialog.findViewById(R.id.iv_close);
        View thumbView = dialog.findViewById(R.id.iv_thumb);
        ((TextView) dialog.findViewById(R.id.txt_effect_title)).setText(selectedEffect.getName());
        if (thumbView != null) {
            thumbView.setVisibility(View.GONE);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditActivity activity = VideoEditActivity.this;
                if (activity.pendingEffectFlag) {
                    activity.previewState.effect = activity.editState.effect;
                }
                if (activity.pendingAnimFlag) {
                    ClipSettings preview = activity.previewState;
                    ClipSettings edit = activity.editState;
                    preview.animationId = edit.animationId;
                    preview.animationSubId = edit.animationSubId;
                }
                if (activity.pendingFrameFlag) {
                    activity.previewState.frame = activity.editState.frame;
                }
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                    VideoEditActivity.this.refreshAnimation(true);
                }
            }
        });
        AnimationView dialogAnimationView = dialog.findViewById(R.id.animation_view_dialog);
        // The dialog's preview is paused on every dismissal, whether it comes from close, go or
        // elsewhere.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogAnimationView.pause();
            }
        });
        ClipSettings preview = previewState;
        // The dialog plays at the editor's speed. For example, a speedFactor of 0.9 gives a
        // durationScale of about 1.11.
        preview.durationScale = 1.0F / speedFactor;
        List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
        if (photos != null) {
            preview.photoCount = photos.size();
        }
        // The flags are checked in this order, effect then frame then animation. Since setters
        // raise only one flag, exactly one branch runs after any setter.
        if (pendingEffectFlag) {
            preview.effect = pendingEffect;
        } else if (pendingFrameFlag) {
            preview.frame = pendingFrame;
        } else if (pendingAnimFlag) {
            EffectItem item = pendingAnimItem;
            preview.animationId = item.sortOrder;
            preview.animationSubId = item.iconRes;
        }
        dialogAnimationView.setAnimatingBitmaps(animBitmaps);
        dialogAnimationView.setAnimationModel(preview);
        // The dialog view copies the main preview's aspect ratio, so the premium sample matches
        // the editor's frame.
        dialogAnimationView.setAspectRatio(animationView.getAspecratio());
        dialogAnimationView.prepare();
        dialogAnimationView.start();
        View goButton = dialog.findViewById(R.id.btn_go);
        View unlockProgress = dialog.findViewById(R.id.progress_bar_unlock);
        goButton.setOnClickListener(new RewardAdClickListener(this, unlockProgress, goButton, dialog, position));
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The task is kept in renderTask so that finish() can cancel it. A null shownIndex makes the
     * task keep the preview's current image.
     */
    public final void startRenderTask(Runnable runnable, int firstIndex, int lastIndex, Integer shownIndex) {
        (renderTask = new RenderTask(runnable, firstIndex, lastIndex, shownIndex)).execute();
    }

    /**
     * Builds the tool bar list from the first 11 ToolType constants in declaration order. Several
     * tools are removed when templateId is not -100000, and animation and speed are removed for a
     * single photo. For example, one photo with no template keeps at most nine entries. Removing a
     * type that is absent has no effect.
     */
    public final List<ToolType> getFeatureList() {
        ArrayList<ToolType> list = new ArrayList<>();
        try {
            ToolType[] values = ToolType.values();
            for (int i = 0; i < 11; i++) {
                list.add(values[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // -100000 marks a project that was not started from a template
            if (templateId != -100000) {
                list.remove(ToolType.ANIMATION);
                list.remove(ToolType.PARTICLE);
                list.remove(ToolType.FRAME);
                list.remove(ToolType.FILTER);
                list.remove(ToolType.CROP);
            }
            if (photoCount == 1) {
                list.remove(ToolType.ANIMATION);
                list.remove(ToolType.SPEED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps a template's effect, music, frame and animation name onto a new ClipSettings. The
     * animation name becomes an (animationId, animationSubId) pair taken from the table below. The
     * same template feeds both editState and previewState in onCreate.
     */
    public final ClipSettings buildSettingsFromTemplate(TemplateVideo video) {
        ClipSettings settings = new ClipSettings();
        settings.effect = video.getEffect();
        settings.music = video.getNewMusic();
        settings.frame = video.getNewFrame();
        // Names are lowercased and all spaces removed. For example, "Move Bottom" becomes
        // "movebottom", which selects id 1 with sub id 3.
        String animationName = video.getAnimationName().toLowerCase().toLowerCase().replace(" ", "");
        switch (animationName) {
            case "bubble":
                settings.animationId = 30;
                settings.animationSubId = 0;
                break;
            case "chroma":
                settings.animationId = 28;
                settings.animationSubId = 0;
                break;
            case "colors":
                settings.animationId = 6;
                settings.animationSubId = -150;
                break;
            case "devour":
                settings.animationId = 17;
                settings.animationSubId = 0;
                break;
            case "rotatemix":
                settings.animationId = 5;
                settings.animationSubId = -150;
                break;
            case "jigsaw":
                settings.animationId = 19;
                settings.animationSubId = 0;
                break;
            case "movebottom":
                settings.animationId = 1;
                settings.animationSubId = 3;
                break;
            case "kernel":
                settings.animationId = 29;
                settings.animationSubId = 0;
                break;
            // "random" uses id -50, the same id that onFeatureChange and onAnimationItemChosen
            // treat as random per-clip transitions.
            case "random":
                settings.animationId = -50;
                settings.animationSubId = 0;
                break;
            case "slideways":
                settings.animationId = 27;
                settings.animationSubId = 0;
                break;
            case "window":
                settings.animationId = 20;
                settings.animationSubId = 0;
                break;
            case "flipmix":
                settings.animationId = 4;
                settings.animationSubId = -150;
                break;
            case "fliptop":
                settings.animationId = 4;
                settings.animationSubId = 3;
                break;
            case "moveleft":
                settings.animationId = 1;
                settings.animationSubId = 2;
                break;
            case "rotatebt":
                settings.animationId = 5;
                settings.animationSubId = 4;
                break;
            case "rotatelr":
                settings.animationId = 5;
                settings.animationSubId = 1;
                break;
            case "rotaterl":
                settings.animationId = 5;
                settings.animationSubId = 2;
                break;
            case "rotatetb":
                settings.animationId = 5;
                settings.animationSubId = 3;
                break;
            case "fade":
                settings.animationId = 0;
                settings.animationSubId = 0;
                break;
            case "grid":
                settings.animationId = 12;
                settings.animationSubId = -150;
                break;
            // "none" uses the same -5000000 id that addPhotoClip and applyTransitions treat as no
            // transition.
            case "none":
                settings.animationId = -5000000;
                settings.animationSubId = 0;
                break;
            case "skew":
                settings.animationId = 2;
                settings.animationSubId = -150;
                break;
            case "wave":
                settings.animationId = 10;
                settings.animationSubId = 0;
                break;
            case "wink":
                settings.animationId = 21;
                settings.animationSubId = 0;
                break;
            case "holography":
                settings.animationId = 24;
                settings.animationSubId = 0;
                break;
            case "arrow":
                settings.animationId = 11;
                settings.animationSubId = 0;
                break;
            case "bloom":
                settings.animationId = 31;
                settings.animationSubId = 0;
                break;
            case "flash":
                settings.animationId = 14;
                settings.animationSubId = 0;
                break;
            case "heart":
                settings.animationId = 7;
                settings.animationSubId = 0;
                break;
            case "midst":
                settings.animationId = 9;
                settings.animationSubId = 0;
                break;
            case "pixel":
                settings.animationId = 13;
                settings.animationSubId = 0;
                break;
            case "rhyme":
                settings.animationId = 32;
                settings.animationSubId = 0;
                break;
            case "slice":
                settings.animationId = 15;
                settings.animationSubId = 0;
                break;
            case "split":
                settings.animationId = 18;
                settings.animationSubId = 0;
                break;
            case "surge":
                settings.animationId = 25;
                settings.animationSubId = 0;
                break;
            case "twins":
                settings.animationId = 8;
                settings.animationSubId = 0;
                break;
            case "twist":
                settings.animationId = 3;
                settings.animationSubId = 0;
                break;
            case "harmony":
                settings.animationId = 22;
                settings.animationSubId = 0;
                break;
            case "moveright":
                settings.animationId = 1;
                settings.animationSubId = 1;
                break;
            case "curtain":
                settings.animationId = 23;
                settings.animationSubId = 0;
                break;
            case "movemix":
                settings.animationId = 1;
                settings.animationSubId = -150;
                break;
            case "movetop":
                settings.animationId = 1;
                settings.animationSubId = 4;
                break;
            case "flipbottom":
                settings.animationId = 4;
                settings.animationSubId = 4;
                break;
            case "flipright":
                settings.animationId = 4;
                settings.animationSubId = 1;
                break;
            case "flipleft":
                settings.animationId = 4;
                settings.animationSubId = 2;
                break;
            case "shutter":
                settings.animationId = 16;
                settings.animationSubId = 0;
                break;
            // An unknown name leaves the animation fields at the defaults of a new ClipSettings.
            default:
                break;
        }
        // This points app.config at the current editState, not at the settings being returned.
        app.config = editState;
        return settings;
    }

    /**
     * Resolves a picked audio URI to a file path. External-storage documents are rebuilt from
     * their document id. Downloads and media documents are rewritten into a content query.
     * Remaining content URIs are asked for their "_data" column, and file URIs return their path.
     * Returns null for a null URI, a failed query or an unknown scheme.
     */
    public String getPathFromUri(Uri uri) {
        if (uri != null) {
            Uri queryUri;
            String selection;
            String[] selectionArgs;
            if (DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // The document id has the form "volume:relative/path", e.g.
                    // "primary:Music/a.mp3", which becomes external storage root + "/Music/a.mp3".
                    // The volume part is ignored.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A download id that is not a number returns null instead of querying.
                    String documentId = DocumentsContract.getDocumentId(uri);
                    try {
                        uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    queryUri = uri;
                    selection = null;
                    selectionArgs = null;
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // An id such as "audio:42" selects the audio MediaStore table and queries it
                    // with _id=? set to "42". An unrecognized type keeps the original document URI
                    // as the query target.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    if ("image".equals(type)) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    selectionArgs = new String[]{split[1]};
                    queryUri = uri;
                    selection = "_id=?";
                } else {
                    queryUri = uri;
                    selection = null;
                    selectionArgs = null;
                }
            } else {
                queryUri = uri;
                selection = null;
                selectionArgs = null;
            }
            // Only the first row's "_data" value is returned. Any query failure, including a
            // missing column, ends with null.
            if ("content".equalsIgnoreCase(queryUri.getScheme())) {
                String[] projection = {"_data"};
                try {
                    Cursor cursor = getContentResolver().query(queryUri, projection, selection, selectionArgs, null);
                    try {
                        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
                        if (cursor.moveToFirst()) {
                            return cursor.getString(columnIndexOrThrow);
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {}
            } else if ("file".equalsIgnoreCase(queryUri.getScheme())) {
                return queryUri.getPath();
            }
        }
        return null;
    }

    /**
     * Returns editState's (id, subId) pair for animation, particle, frame, filter or music as a
     * Point. Any other type gives (0, 0). onStop saves these pairs and the panels use them for
     * their initial selection.
     */
    public final Point getSelectedIdSubId(ToolType type) {
        ToolType animation = ToolType.ANIMATION;
        int id = 0;
        int subId;
        if (type == animation) {
            ClipSettings settings = this.editState;
            id = settings.animationId;
            subId = settings.animationSubId;
        } else if (type == ToolType.PARTICLE) {
            ClipSettings settings = this.editState;
            id = settings.particleId;
            subId = settings.particleSubId;
        } else if (type == ToolType.FRAME) {
            ClipSettings settings = this.editState;
            id = settings.frameId;
            subId = settings.frameSubId;
        } else if (type == ToolType.FILTER) {
            ClipSettings settings = this.editState;
            id = settings.filterId;
            subId = settings.filterSubId;
        } else if (type == ToolType.MUSIC) {
            ClipSettings settings = this.editState;
            id = settings.musicId;
            subId = settings.musicSubId;
        } else {
            subId = 0;
        }
        return new Point(id, subId);
    }

    /**
     * Returns the selected photos' thumbnails themselves, not copies, in selection order. Photos
     * without a thumbnail leave a null slot, and the method returns null when nothing is selected.
     * Callers copy each bitmap before cropping or recycling, so the thumbnails survive.
     */
    public Bitmap[] getPhotoBitmaps() {
        try {
            List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
            if (photos != null) {
                Bitmap[] bitmaps = new Bitmap[photos.size()];
                for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                    if (PhotoSelectionActivity.selectedPhotos.get(i).thumbnail != null) {
                        bitmaps[i] = PhotoSelectionActivity.selectedPhotos.get(i).thumbnail;
                    }
                }
                return bitmaps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies a tapped particle effect. Id 0 is applied directly. Any other effect must already
     * have its archive in effectDir, or nothing changes. When rewards are in use, a premium effect
     * is applied only if its name is in the stored unlock list; otherwise it becomes pendingEffect
     * and the premium dialog opens. Non-premium effects, and every effect while "noreward" is set,
     * are applied at once.
     */
    @Override
    public void onEffectClick(RecyclerView recyclerView, int position, Effect effect) {
        this.selectedEffect = effect;
        if (effect.getId().intValue() != 0) {
            // The crown on the save button is hidden for free effects, and for premium effects
            // when the user is subscribed.
            if (effect.getIsPremium()) {
                if (Prefs.getBoolean("is_subscribed", false)) {
                    crownImage.setVisibility(View.GONE);
                }
            } else {
                crownImage.setVisibility(View.GONE);
            }
            // The archive name is the effect name without spaces plus ".zip", e.g. "Neon Glow"
            // becomes "NeonGlow.zip".
            File file = new File(effectDir, effect.getName().replace(" ", "") + ".zip");
            if (file.exists()) {
                // With "noreward" set, the whole unlock check is skipped and the effect is applied
                // from its archive.
                if (!Prefs.getBoolean("noreward", false)) {
                    if (effect.getIsPremium() && effect.isShowad()) {
                        if (!Prefs.getString("key_unlock_id", "").equals("")) {
                            String unlockJson = Prefs.getString("key_unlock_id", "");
                            // The unlock list is a JSON array of Unlock_IDModel stored under
                            // "key_unlock_id". onCreate, onDestroy and the render paths clear it,
                            // so unlocks last only for this screen session.
                            Unlock_IDModel[] models = new Gson().fromJson(unlockJson, Unlock_IDModel[].class);
                            unlockModels = new ArrayList<>(Arrays.asList(models));
                            for (int i = 0; i < unlockModels.size(); i++) {
                                if (effect.getName().equals(unlockModels.get(i).getName())) {
                                    effect.setDownloadedeffectPath(file.getAbsolutePath());
                                    editState.effect = effect;
                                    previewState.effect = effect;
                                    refreshAnimation(true);
                                    justUnlocked = true;
                                    break;
                                }
                            }
                            // Not in the list: the effect becomes the pending choice, the main
                            // preview pauses, and the premium dialog previews it.
                            if (!justUnlocked) {
                                effect.setDownloadedeffectPath(file.getAbsolutePath());
                                pendingEffect = effect;
                                pendingEffectFlag = true;
                                pendingFrameFlag = false;
                                pendingAnimFlag = false;
                                EffectAdapter.EffectViewHolder holder = (EffectAdapter.EffectViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                animationView.pause();
                                showPremiumDialog(holder, position, 0);
                            } else {
                                justUnlocked = false;
                            }
                        } else {
                            unlockModels = new ArrayList<>();
                            effect.setDownloadedeffectPath(file.getAbsolutePath());
                            pendingEffect = effect;
                            pendingEffectFlag = true;
                            pendingFrameFlag = false;
                            pendingAnimFlag = false;
                            EffectAdapter.EffectViewHolder holder = (EffectAdapter.EffectViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            animationView.pause();
                            showPremiumDialog(holder, position, 0);
                        }
                    } else if (effect.getIsPremium()) {
                        if (!Prefs.getString("key_unlock_id", "").equals("")) {
                            String unlockJson = Prefs.getString("key_unlock_id", "");
                            Unlock_IDModel[] models = new Gson().fromJson(unlockJson, Unlock_IDModel[].class);
                            unlockModels = new ArrayList<>(Arrays.asList(models));
                            for (int i = 0; i < unlockModels.size(); i++) {
                                if (effect.getName().equals(unlockModels.get(i).getName())) {
                                    effect.setDownloadedeffectPath(file.getAbsolutePath());
                                    editState.effect = effect;
                                    previewState.effect = effect;
                                    refreshAnimation(true);
                                    justUnlocked = true;
                                    break;
                                }
                            }
                            if (!justUnlocked) {
                                unlockModels = new ArrayList<>();
                                effect.setDownloadedeffectPath(file.getAbsolutePath());
                                pendingEffect = effect;
                                pendingEffectFlag = true;
                                pendingFrameFlag = false;
                                pendingAnimFlag = false;
                                EffectAdapter.EffectViewHolder holder = (EffectAdapter.EffectViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                animationView.pause();
                                showPremiumDialog(holder, position, 0);
                            } else {
                                justUnlocked = false;
                            }
                        } else {
                            unlockModels = new ArrayList<>();
                            effect.setDownloadedeffectPath(file.getAbsolutePath());
                            pendingEffect = effect;
                            pendingEffectFlag = true;
                            pendingFrameFlag = false;
                            pendingAnimFlag = false;
                            EffectAdapter.EffectViewHolder holder = (EffectAdapter.EffectViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            animationView.pause();
                            showPremiumDialog(holder, position, 0);
                        }
                    } else {
                        effect.setDownloadedeffectPath(file.getAbsolutePath());
                        editState.effect = effect;
                        previewState.effect = effect;
                        refreshAnimation(true);
                    }
                } else {
                    effect.setDownloadedeffectPath(file.getAbsolutePath());
                    editState.effect = effect;
                    previewState.effect = effect;
                    refreshAnimation(true);
                }
            }
        } else {
            // Id 0 is applied without any archive lookup or premium check.
            editState.effect = effect;
            previewState.effect = effect;
            refreshAnimation(true);
        }
        // Runs on every path, including when the archive is missing and nothing else changed.
        app.config = editState;
    }

    /**
     * Appends one photo clip to videoProject and returns it, or returns null when there is no
     * project. The clip lasts durationMs divided by animationView.imageCount. For example, 12000
     * ms over 6 images gives 2000 ms. A failure in prepareFrame is only logged, and the clip is
     * still added.
     */
    public TimelineClip addPhotoClip(int index, NamedTag source, double durationMs) {
        if (this.videoProject == null) {
            return null;
        }
        String path = source.value;
        ImageClip imageClip = new ImageClip();
        try {
            imageClip.prepareFrame("file://" + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        double slideDuration = (float) animationView.imageCount;
        TimelineClip clip = new TimelineClip(imageClip, durationMs / slideDuration);
        // Adds a "None" entry so that effectItems has a slot for this index. The slot is added
        // only when the list is exactly this long, so a list that is already longer is left alone.
        if (this.editState.getEffectItems().size() == index) {
            // -5000000 is the "None" transition
            this.editState.getEffectItems()
                    .add(new EffectItem(ToolType.ANIMATION.code, -5000000, 0, "None",
                    R.drawable.ic_trans_fade, false, false));
        }
        if (selectedClipIndex == -1) {
            Iterator<EffectItem> iterator = ThisApplication.getInstance().getFeatureGroup(ToolType.ANIMATION).items.iterator();
            EffectItem item;
            int animationId;
            ClipSettings settings;
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                item = iterator.next();
                animationId = item.sortOrder;
                settings = this.editState;
            } while (animationId != settings.animationId || item.iconRes != settings.animationSubId);
        }
        // Clip i takes its head transition from transition slot i - 1. The first clip, a missing
        // slot or a "None" slot gets no transition. Every transition uses WIPE_DOWN with the slot
        // item's level as its index.
        int previousIndex = index - 1;
        if (previousIndex >= 0) {
            EffectItem item = this.editState.getEffectItems().get(previousIndex);
            if (item != null && item.sortOrder != -5000000) {
                Thumbnail transition = new Thumbnail(TransitionType.WIPE_DOWN);
                transition.index = item.level;
                clip.setHeadTransition(transition);
            } else {
                clip.setHeadTransition(null);
            }
        } else {
            clip.setHeadTransition(null);
        }
        ClipTimeline project = this.videoProject;
        if (project != null) {
            // The clips list is changed while holding its own monitor. The timeline times are then
            // recalculated from the new clip.
            synchronized (project.clips) {
                project.clips.add(clip);
            }
            project.recalculateTimesFromClip(clip);
        }
        return clip;
    }

    /**
     * Opens a tool from the feature bar. Each branch sets currentFeature, shows one of the two
     * containers and builds the matching panel, or hands off to another screen through
     * pendingActionCode. The old panel view is then removed on the UI thread, and the preview
     * restarts except for text and stickers, which pause it.
     */
    public void selectFeature(int index, int position, ToolType type) {
        if (findViewById(R.id.reshuffle_pop_image) != null) {
            findViewById(R.id.reshuffle_pop_image).setVisibility(View.INVISIBLE);
        }
        topBar.titleText.setText(type.name);
        ViewProvider previousPanel = currentPanel;
        featureContainer.removeAllViews();
        // Motion is a simple on/off panel seeded from editState.motionEnabled.
        if (type == ToolType.MOTION) {
            currentFeature = type;
            featureAdapter.highlightItem(position);
            featureContainer.setVisibility(View.VISIBLE);
            currentPanel = new MotionFeatureView(featureContainer, this.editState.motionEnabled, this);
        } else if (type == ToolType.SPEED) {
            currentFeature = type;
            featureAdapter.highlightItem(position);
            if (photoCount == 0) {
                List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
                if (photos != null) {
                    photoCount = photos.size();
                }
            }
            // Bounds the speed so the slideshow stays between 3.2 s and 3600 s long, and within
            // the speed range 0.5 to 2. For a 10 s preview the speed limits are (0.5, 2), so
            // speedRange is (0.5, 2) and a speedFactor of 0.9 is unchanged. For a 1 s preview both
            // limits become 2, so speedRange is (0.5, 0.5) and speedFactor is forced to 0.5.
            float duration = animationView.getDuration();
            PointF limits = new PointF(3.2F, 3600.0F);
            float max = Math.min(2.0F, limits.y / duration);
            PointF speedLimits = new PointF(Math.min(Math.max(0.5F, limits.x / duration), max), max);
            PointF range = speedRange = new PointF(1.0F / speedLimits.y, 1.0F / speedLimits.x);
            speedFactor = Math.min(Math.max(speedFactor, range.x), speedRange.y);
            // A single photo always plays at a factor of 1, whatever the range allows.
            if (photoCount == 1) {
                speedFactor = 1.0F;
            }
            featureContainer.setVisibility(View.VISIBLE);
            PointF currentRange;
            SpeedControl speedControl = new SpeedControl(featureContainer, speedFactor, (currentRange = speedRange).x, currentRange.y);
            speedControl.m_Host = this;
            currentPanel = speedControl;
        } else if (type == ToolType.PHOTO) {
            MultipleTracksView tracks = this.tracksView;
            if (tracks != null) {
                tracks.setVisibility(View.VISIBLE);
            }
            featureContainer.setVisibility(View.GONE);
            currentFeature = type;
            featureAdapter.resetFeatures(featureAdapter.features);
        } else if (type == ToolType.FRAME) {
            // frames are only available for the square ratio
            if (ThisApplication.designHeight == 640.0F && ThisApplication.designWidth == 640.0F) {
                currentFeature = type;
                featureContainer.setVisibility(View.VISIBLE);
                featureAdapter.highlightItem(position);
                Point point = getSelectedIdSubId(type);
                FeaturePanel panel = new FeaturePanel(featureContainer, type, point.x, point.y, this, app.frameCategories, this, loaderView);
                panel.attachPreview(reshufflePopupEnabled, findViewById(R.id.reshuffle_pop_image), slidingNotification);
                currentPanel = panel;
            } else {
                // On any other ratio, frames are refused with a dialog. Its OK listener receives
                // the position and type, and its cancel button only closes the dialog.
                Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
                dialog.setContentView(R.layout.beta_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
                ((TextView) dialog.findViewById(R.id.bottom_sheet_message))
                        .setText(R.string.frame_only_for_square_ratio_msg);
                Button okButton = dialog.findViewById(R.id.auto_start_btn_ok);
                Button cancelButton = dialog.findViewById(R.id.auto_start_btn_cancel);
                AppUtils.attachTouchListener(this, okButton);
                AppUtils.attachTouchListener(this, cancelButton);
                okButton.setOnClickListener(new SquareAspectRatioClickListener(this, position, type, dialog));
                cancelButton.setOnClickListener(new VideoEditCancelClickListener(this, dialog));
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } else if (type == ToolType.PARTICLE) {
            featureContainer.setVisibility(View.VISIBLE);
            currentFeature = type;
            featureAdapter.highlightItem(position);
            Point point = getSelectedIdSubId(type);
            FeaturePanel panel = new FeaturePanel(featureContainer, type, point.x, point.y, this, this, app.effects, loaderView);
            panel.attachPreview(reshufflePopupEnabled, findViewById(R.id.reshuffle_pop_image), slidingNotification);
            currentPanel = panel;
        } else if (type == ToolType.MUSIC) {
            featureContainer.setVisibility(View.VISIBLE);
            currentFeature = type;
            featureAdapter.highlightItem(position);
            Point point = getSelectedIdSubId(type);
            FeaturePanel panel = new FeaturePanel(featureContainer, type, point.x, point.y, app.musicCategories, this, this, loaderView);
            panel.attachPreview(reshufflePopupEnabled, findViewById(R.id.reshuffle_pop_image), slidingNotification);
            currentPanel = panel;
        } else if (type == ToolType.CROP) {
            featureContainer.setVisibility(View.VISIBLE);
            currentFeature = type;
            animationView.pause();
            pendingActionCode = 2;
            if (Prefs.getBoolean("is_subscribed", false)) {
                runPendingAction();
            } else {
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_CROP_BTN, Prefs.getBoolean("show_loader_in_ads", false),
                        R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdDismissCallback());
            }
        } else if (type == ToolType.TEXT) {
            animationView.pause();
            app.setCurrentConfig(videoProject);
            pendingActionCode = 3;
            Bitmap[] bitmaps = animBitmaps;
            ClipSettings settings = this.editState;
            float speed = speedFactor;
            AddStickerActivity.animationBitmaps = bitmaps;
            AddStickerActivity.animationModel = settings;
            AddStickerActivity.previewScale = speed;
            if (Prefs.getBoolean("is_subscribed", false)) {
                runPendingAction();
            } else {
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_ADDTEXT_BTN, Prefs.getBoolean("show_loader_in_ads", false),
                        R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdDismissCallback());
            }
        } else if (type == ToolType.STICKER) {
            animationView.pause();
            app.setCurrentConfig(videoProject);
            pendingActionCode = 4;
            Bitmap[] bitmaps = animBitmaps;
            ClipSettings settings = this.editState;
            float speed = speedFactor;
            AddStickerActivity.animationBitmaps = bitmaps;
            AddStickerActivity.animationModel = settings;
            AddStickerActivity.previewScale = speed;
            if (Prefs.getBoolean("is_subscribed", false)) {
                runPendingAction();
            } else {
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_ADDSTICKER_BTN,
                        Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                        Prefs.getInt("ads_loader_time", 0), new AdDismissCallback());
            }
        } else if (type == ToolType.FILTER) {
            currentFeature = type;
            featureAdapter.highlightItem(position);
            animationView.pause();
            transitionContainer.setVisibility(View.VISIBLE);
            featureContainer.setVisibility(View.GONE);
            Point point = getSelectedIdSubId(type);
            FeaturePanel panel = new FeaturePanel(transitionContainer, type, point.x, point.y, this, loaderView);
            panel.attachPreview(reshufflePopupEnabled, findViewById(R.id.reshuffle_pop_image), slidingNotification);
            currentPanel = panel;
        } else {
            currentFeature = type;
            transitionContainer.setVisibility(View.VISIBLE);
            featureContainer.setVisibility(View.GONE);
            selectedClipIndex = -1;
            featureAdapter.highlightItem(position);
            animationView.pause();
            Point point = getSelectedIdSubId(type);
            FeaturePanel panel = new FeaturePanel(transitionContainer, type, point.x, point.y, this, loaderView);
            panel.attachPreview(reshufflePopupEnabled, findViewById(R.id.reshuffle_pop_image), slidingNotification);
            currentPanel = panel;
        }
        // A frame tool on a non-square ratio built no new panel, so nothing is swapped there.
        // Otherwise the previous panel's view is removed once a new panel exists.
        if (type != ToolType.FRAME) {
            if (previousPanel != null && currentPanel != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditActivity.this.featureContainer.removeView(previousPanel.getView());
                        VideoEditActivity.this.currentPanel.getView().setAlpha(0.0F);
                        VideoEditActivity.this.currentPanel.getView().setAlpha(1.0F);
                    }
                });
            }
        } else if (ThisApplication.designHeight == 640.0F && ThisApplication.designWidth == 640.0F && previousPanel != null && currentPanel != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoEditActivity.this.featureContainer.removeView(previousPanel.getView());
                    VideoEditActivity.this.currentPanel.getView().setAlpha(0.0F);
                    VideoEditActivity.this.currentPanel.getView().setAlpha(1.0F);
                }
            });
        }
        // Text and sticker leave the preview paused while their editor opens.
        if (type != ToolType.STICKER && type != ToolType.TEXT) {
            refreshAnimation(true);
        }
    }

    /**
     * Opens the transition panel without resetting selectedClipIndex. When it is reached from a
     * tapped attached clip, choices in the panel edit only that clip's slot.
     */
    public void selectTransitionFeature(int position, ToolType type) {
        if (findViewById(R.id.reshuffle_pop_image) != null) {
            findViewById(R.id.reshuffle_pop_image).setVisibility(View.INVISIBLE);
        }
        topBar.titleText.setText(type.name);
        ViewProvider previousPanel = currentPanel;
        currentFeature = type;
        transitionContainer.setVisibility(View.VISIBLE);
        featureAdapter.highlightItem(position);
        animationView.pause();
        Point point = getSelectedIdSubId(type);
        FeaturePanel panel = new FeaturePanel(transitionContainer, type, point.x, point.y, this, loaderView);
        panel.attachPreview(reshufflePopupEnabled, findViewById(R.id.reshuffle_pop_image), slidingNotification);
        currentPanel = panel;
        if (type != ToolType.FRAME) {
            if (previousPanel != null && panel != null) {
                runOnUiThread(new ViewRefreshTask(this, previousPanel));
            }
        } else if (ThisApplication.designHeight == 640.0F && ThisApplication.designWidth == 640.0F && previousPanel != null && panel != null) {
            runOnUiThread(new ViewRefreshTask(this, previousPanel));
        }
        refreshAnimation(true);
    }

    /**
     * Writes the motion flag into both settings objects, shows "on" or "off" in the sliding
     * notification and restarts the preview.
     */
    public void setMotionEnabled(boolean enabled) {
        editState.motionEnabled = enabled;
        previewState.motionEnabled = enabled;
        slidingNotification.show(getString(!enabled ? R.string.motion_off : R.string.motion_on));
        app.config = editState;
        refreshAnimation(true);
    }

    /**
     * Records a panel choice through setSelectedIdSubIdForFeature first, so editState already
     * holds it before any premium check. For animations, -50 regenerates random per-clip
     * transitions. Any other id looks up item subId in group id, e.g. id 2 and subId 1 is the
     * second item of the third group. A premium item only pauses the preview and flags it as
     * pending.
     */
    @Override
    public void onFeatureChange(ToolType type, int id, int subId, boolean fromUser) {
        setSelectedIdSubIdForFeature(type, id, subId);
        if (type == ToolType.ANIMATION) {
            ClipSettings settings = this.editState;
            // -50 is the random transition
            if (settings.animationId == -50) {
                randomizeTransitions();
            } else {
                List<FloatPoint> selections = settings.selections;
                if (selections != null) {
                    selections.clear();
                }
                TransitionCatalog group = app.featureGroups[type.ordinal()];
                if (group != null) {
                    List<ToolGroup> categories = group.groups;
                    if (categories != null) {
                        ToolGroup category = categories.get(id);
                        if (category != null) {
                            EffectItem item = category.items.get(subId);
                            if (item != null && item.premium) {
                                pendingAnimFlag = true;
                                pendingFrameFlag = false;
                                pendingEffectFlag = false;
                                animationView.pause();
                            } else {
                                refreshAnimation(true);
                            }
                        }
                    } else {
                        // When the catalog is missing, the groups are initialized for later use
                        // and this choice is not previewed.
                        app.initFeatureGroups();
                    }
                } else {
                    app.initFeatureGroups();
                }
            }
        }
        // A filter change re-renders every photo. RenderTask sees the new pair differ from
        // prevFilterFirst/prevFilterSecond and applies it.
        if (type == ToolType.FILTER) {
            if (photoCount == 0) {
                List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
                if (photos != null) {
                    photoCount = photos.size();
                }
            }
            int count = photoCount;
            if (count > 0) {
                startRenderTask(null, 0, count - 1, null);
            }
        }
    }

    /**
     * Restarts the preview from the beginning: it releases the view, sets durationScale to
     * 1/speedFactor (0.9 gives about 1.11), reloads the bitmaps, settings and timeline, and resets
     * scrubbing and currentTimeMs. The rhythm view is shown only while a beat effect is set.
     * Nothing happens while animationView is null. When the flag is true, the start indicator
     * fades out.
     */
    public void refreshAnimation(boolean showIndicator) {
        ImageView thumbView = findViewById(R.id.animation_thumb);
        if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
        }
        View playImage = findViewById(R.id.video_play_image);
        if (playImage != null) {
            playImage.setVisibility(View.GONE);
        }
        AnimationView view = animationView;
        if (view != null) {
            view.release();
            editState.durationScale = 1.0F / speedFactor;
            animationView.setAnimatingBitmaps(animBitmaps);
            animationView.setAnimationModel(editState);
            animationView.setVideoProject(videoProject);
            scrubbing = false;
            currentTimeMs = 0L;
            tracksView.setTimeline(videoProject);
            if (editState.beatEffect == null) {
                rhythmView.setVisibility(View.GONE);
            } else {
                rhythmView.setVisibility(View.VISIBLE);
            }
            animationView.prepare();
            animationView.start();
            if (showIndicator) {
                AppUtils.animateFadeOut(findViewById(R.id.animation_start_indicator));
            }
        }
    }

    @Override
    public void finish() {
        // Cancelling with false lets a running background step finish, but onPostExecute then
        // finds the task cancelled and skips its updates.
        RenderTask task = renderTask;
        if (task != null) {
            task.cancel(false);
        }
        // Clearing the fresh-start flag makes the next onCreate restore the tool choices saved in
        // onStop.
        Prefs.putBoolean("video_maker_page_fresh_start", false);
        super.finish();
        overridePendingTransition(R.anim.transition_enter1, R.anim.transition_leave1);
    }

    /**
     * Switches the design size for ratio index 0 to 6: 640×640 1:1, 320×480 2:3, 480×320 3:2,
     * 480×640 3:4, 640×480 4:3, 640×800 4:5 and 800×640 5:4. Each case sets the preview aspect
     * ratio to width / height, e.g. 320/480 gives 0.6666667. It also updates the layout ratio
     * string and rebuilds the bitmaps at the new size. Other indices are ignored.
     */
    @Override
    public void onOptionsRequested(ArrayList<String> list, Integer ratioIndex, String name, Activity activity) {
        switch (ratioIndex) {
            case 0:
                ThisApplication.designHeight = 640.0F;
                ThisApplication.designWidth = 640.0F;
                animationView.setAspectRatio(1.0F);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "1:1";
                aspectRatio = "1:1";
                needsBitmapRebuild = true;
                rescaleBitmaps();
                return;
            case 1:
                ThisApplication.designHeight = 480.0F;
                ThisApplication.designWidth = 320.0F;
                animationView.setAspectRatio(0.6666667F);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "2:3";
                aspectRatio = "2:3";
                needsBitmapRebuild = true;
                rescaleBitmaps();
                return;
            case 2:
                ThisApplication.designHeight = 320.0F;
                ThisApplication.designWidth = 480.0F;
                animationView.setAspectRatio(1.5F);
                aspectRatio = "3:2";
                needsBitmapRebuild = true;
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:2";
                rescaleBitmaps();
                return;
            case 3:
                ThisApplication.designHeight = 640.0F;
                ThisApplication.designWidth = 480.0F;
                animationView.setAspectRatio(0.75F);
                aspectRatio = "3:4";
                needsBitmapRebuild = true;
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:4";
                rescaleBitmaps();
                return;
            case 4:
                ThisApplication.designHeight = 480.0F;
                ThisApplication.designWidth = 640.0F;
                animationView.setAspectRatio(1.3333334F);
                aspectRatio = "4:3";
                needsBitmapRebuild = true;
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:3";
                rescaleBitmaps();
                return;
            case 5:
                ThisApplication.designHeight = 800.0F;
                ThisApplication.designWidth = 640.0F;
                animationView.setAspectRatio(0.8F);
                aspectRatio = "4:5";
                needsBitmapRebuild = true;
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:5";
                rescaleBitmaps();
                return;
            case 6:
                ThisApplication.designHeight = 640.0F;
                ThisApplication.designWidth = 800.0F;
                animationView.setAspectRatio(1.25F);
                aspectRatio = "5:4";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "5:4";
                needsBitmapRebuild = true;
                rescaleBitmaps();
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilds every clip's head transition from the current choices and restarts the preview.
     * With selectedClipIndex at -1, every clip after the first uses the catalog item that matches
     * editState's animation pair. Otherwise clip i uses effectItems[i - 1]. Times are recalculated
     * after each clip, and the track position goes back to 0.
     */
    public final void applyTransitions() {
        TransitionType wipeDown = TransitionType.WIPE_DOWN;
        List<TimelineItem> clips = videoProject.getClips();
        EffectItem selectedItem = null;
        // The global item is looked up once. If no catalog item matches the pair, every clip ends
        // up with no transition.
        if (selectedClipIndex == -1) {
            for (EffectItem item : ThisApplication.getInstance().getFeatureGroup(ToolType.ANIMATION).items) {
                if (item.sortOrder == this.editState.animationId && item.iconRes == this.editState.animationSubId) {
                    selectedItem = item;
                    break;
                }
            }
        }
        for (int i = 0; i < clips.size(); i++) {
            TimelineItem clip = clips.get(i);
            int previousIndex = i - 1;
            if (previousIndex >= 0) {
                if (selectedClipIndex == -1) {
                    if (selectedItem != null && selectedItem.sortOrder != -5000000) {
                        Thumbnail transition = new Thumbnail(wipeDown);
                        transition.index = selectedItem.level;
                        clip.setHeadTransition(transition);
                    } else {
                        clip.setHeadTransition(null);
                    }
                } else {
                    EffectItem item = this.editState.getEffectItems().get(previousIndex);
                    if (item != null && item.sortOrder != -5000000) {
                        Thumbnail transition = new Thumbnail(wipeDown);
                        transition.index = item.level;
                        clip.setHeadTransition(transition);
                    } else {
                        clip.setHeadTransition(null);
                    }
                }
            } else {
                clip.setHeadTransition(null);
            }
            videoProject.recalculateTimesFromClip(clip);
        }
        ImageView thumbView = findViewById(R.id.animation_thumb);
        if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
        }
        AnimationView view = animationView;
        if (view != null) {
            view.release();
            this.editState.durationScale = 1.0F / speedFactor;
            animationView.setAnimatingBitmaps(animBitmaps);
            animationView.setAnimationModel(this.editState);
            MultipleTracksView tracks = this.tracksView;
            if (tracks != null) {
                tracks.setProgress(0);
                this.tracksView.relayoutAndInvalidate();
            }
            animationView.setVideoProject(videoProject);
            scrubbing = false;
            this.tracksView.setTimeline(videoProject);
            if (this.editState.beatEffect == null) {
                rhythmView.setVisibility(View.GONE);
            } else {
                rhythmView.setVisibility(View.VISIBLE);
            }
            animationView.prepare();
            boolean changed = musicChanged;
            animationView.start();
            AppUtils.animateFadeOut(findViewById(R.id.animation_start_indicator));
        }
    }

    /**
     * Continues the paused preview without rebuilding it. It rewinds the track position to 0,
     * resumes animationView and clears renderPending so that onResume may restart the preview
     * again.
     */
    public void resumePlayback() {
        View playImage = findViewById(R.id.video_play_image);
        if (playImage != null) {
            playImage.setVisibility(View.GONE);
        }
        scrubbing = false;
        this.tracksView.relayoutAndInvalidate();
        animationView.setVideoProject(videoProject);
        MultipleTracksView tracks = this.tracksView;
        if (tracks != null) {
            tracks.setProgress(0);
            this.tracksView.relayoutAndInvalidate();
        }
        animationView.resume();
        renderPending = false;
    }

    /**
     * Offline: shows the no-internet dialog unless one is already showing. Online: dismisses it
     * and loads the remote catalogs if that has not happened yet.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        try {
            if (!isConnected) {
                Dialog dialog = noInternetDialog;
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        showNoInternetDialog();
                    }
                } else if (dialog == null) {
                    showNoInternetDialog();
                }
            } else {
                Dialog dialog = noInternetDialog;
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    noInternetDialog.dismiss();
                }
                if (!remoteDataLoaded) {
                    loadRemoteData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts seconds to frame numbers, rounded to the nearest frame. For example, 2 s at 44100
     * Hz with 1152 samples per frame gives 76.56 + 0.5, which truncates to 77.
     */
    public int secondsToFrames(double seconds, AudioCutter info) {
        double sampleRate = info.getSampleRate();
        double samplesPerFrame = info.getSamplesPerFrame();
        return (int) (seconds * 1.0 * sampleRate / samplesPerFrame + 0.5);
    }

    /**
     * Applies a beat effect only when it differs by name from the current one, or when either one
     * is null, so reselecting the same effect does not restart the preview.
     */
    @Override
    public void onSelected(BeatEffect effect, int position) {
        BeatEffect current = this.beatEffect;
        if (current == null || effect == null || !TextUtils.equals(current.getName(), effect.getName())) {
            this.beatEffect = effect;
            ClipSettings settings = this.editState;
            settings.beatEffect = effect;
            app.config = settings;
            refreshAnimation(true);
        }
    }

    /**
     * Replaces editState.selections with one random transition per photo, taken from the animation
     * catalog's items. Any failure, such as a missing catalog, is logged and leaves the list
     * cleared.
     */
    public final void randomizeTransitions() {
        try {
            List<FloatPoint> selections = editState.selections;
            if (selections != null) {
                selections.clear();
            }
            editState.selections.addAll(AppUtils.randomTransitions(app.getFeatureGroup(ToolType.ANIMATION).items, editState.photoCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a panel choice in editState for the five tools that have an (id, subId) pair. Other
     * tools are ignored.
     */
    public final void setSelectedIdSubIdForFeature(ToolType type, int id, int subId) {
        if (type == ToolType.ANIMATION) {
            ClipSettings settings = this.editState;
            settings.animationId = id;
            settings.animationSubId = subId;
            Log.e("sdgsdgg", "setSelectedIdSubIdForFeature: i2-->" + subId + " i--> " + id);
        } else if (type == ToolType.PARTICLE) {
            ClipSettings settings = this.editState;
            settings.particleId = id;
            settings.particleSubId = subId;
        } else if (type == ToolType.FRAME) {
            ClipSettings settings = this.editState;
            settings.frameId = id;
            settings.frameSubId = subId;
        } else if (type == ToolType.FILTER) {
            ClipSettings settings = this.editState;
            // The previous filter pair is kept so that RenderTask can tell whether the filter
            // really changed and must be applied again.
            filterDirty = true;
            prevFilterFirst = settings.filterId;
            prevFilterSecond = settings.filterSubId;
            settings.filterId = id;
            settings.filterSubId = subId;
        } else if (type == ToolType.MUSIC) {
            ClipSettings settings = this.editState;
            settings.musicId = id;
            settings.musicSubId = subId;
        }
    }

    /**
     * Marks the screen's result as cancelled and shows a non-cancelable failure alert with the
     * message resource text. Its OK button goes to FinishDialogClickListener.
     */
    public final void showErrorDialog(Exception exception, int messageRes) {
        CharSequence text = getResources().getText(messageRes);
        String message = "Error: " + text;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        exception.printStackTrace(new PrintWriter(stream, true));
        stream.toString();
        CharSequence title = getResources().getText(R.string.alert_title_failure);
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog).setTitle(title)
                .setMessage(text).setPositiveButton(R.string.alert_ok_button, new FinishDialogClickListener(this))
                .setCancelable(false).show();
    }

    /**
     * Handles a tapped transition item. -50 sets random per-clip transitions. When rewards are in
     * use, premium items with showAd become pendingAnimItem and pause the preview. Otherwise the
     * item is applied to every clip, or only to selectedClipIndex's slot, and the clip transitions
     * are rebuilt.
     */
    @Override
    public void onAnimationItemChosen(AnimationAdapter.MusicClip holder, int position, int itemIndex, ToolType type,
                                    EffectItem item, boolean fromUser) {
        try {
            int animationId = item.sortOrder;
            int subId = item.iconRes;
            if (animationId == -50) {
                setSelectedIdSubIdForFeature(type, animationId, subId);
                ViewProvider panel = currentPanel;
                if (panel instanceof FeaturePanel) {
                    ((FeaturePanel) panel).animationAdapter.setSelectedPosition(position);
                    randomizeTransitions();
                }
                refreshAnimation(true);
            } else {
                if (!Prefs.getBoolean("noreward", false)) {
                    if (item.premium && item.showAd) {
                        pendingAnimItem = item;
                        pendingAnimFlag = true;
                        pendingFrameFlag = false;
                        pendingEffectFlag = false;
                        animationView.pause();
                    } else {
                        ViewProvider panel = currentPanel;
                        if (panel instanceof FeaturePanel) {
                            ((FeaturePanel) panel).animationAdapter.setSelectedPosition(position);
                            // Global choice: the pair goes into editState and applyToAll is set. A
                            // clip choice instead replaces the entry at that index in both
                            // selections and effectItems, so the two lists stay the same length.
                            if (selectedClipIndex == -1) {
                                ClipSettings settings = this.editState;
                                settings.animationId = item.sortOrder;
                                settings.animationSubId = item.iconRes;
                                settings.setApplyToAll(true);
                            } else {
                                this.editState.getSelections().remove(selectedClipIndex);
                                this.editState.getSelections().add(selectedClipIndex, new FloatPoint(item.sortOrder, item.iconRes));
                                this.editState.getEffectItems().remove(selectedClipIndex);
                                this.editState.getEffectItems().add(selectedClipIndex, item);
                            }
                            applyTransitions();
                        } else {
                            refreshAnimation(true);
                        }
                    }
                } else {
                    ViewProvider panel = currentPanel;
                    if (panel instanceof FeaturePanel) {
                        ((FeaturePanel) panel).animationAdapter.setSelectedPosition(position);
                        if (selectedClipIndex == -1) {
                            ClipSettings settings = this.editState;
                            settings.animationId = item.sortOrder;
                            settings.animationSubId = item.iconRes;
                            settings.setApplyToAll(true);
                        } else {
                            this.editState.getSelections().remove(selectedClipIndex);
                            this.editState.getSelections().add(selectedClipIndex, new FloatPoint(item.sortOrder, item.iconRes));
                            this.editState.getEffectItems().remove(selectedClipIndex);
                            this.editState.getEffectItems().add(selectedClipIndex, item);
                            for (EffectItem effectItem : this.editState.getEffectItems()) {}
                        }
                        applyTransitions();
                    } else {
                        refreshAnimation(true);
                    }
                }
                // Reached on every non-random path, including the pending premium case, where
                // editState is not changed.
                app.config = this.editState;
                View playImage = findViewById(R.id.video_play_image);
                if (playImage != null) {
                    playImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fresh no-internet dialog. Its done callback loads the catalogs once the network is
     * back, or shows another dialog while still offline, so it keeps asking until connectivity
     * returns.
     */
    public void showNoInternetDialog() {
        noInternetDialog = AppUtils.createNoInternetDialog(this, new DoneCallback() {
            @Override
            public void onDone() {
                if (AppUtils.isNetworkAvailable(VideoEditActivity.this)) {
                    VideoEditActivity activity = VideoEditActivity.this;
                    if (!activity.remoteDataLoaded) {
                        activity.loadRemoteData();
                    }
                } else {
                    VideoEditActivity.this.showNoInternetDialog();
                }
            }
        });
        if (!isFinishing()) {
            noInternetDialog.show();
        }
    }

    @Override
    public void onReshuffled() {
        // After the first reshuffle the popup hint is turned off. onStop saves this and onCreate
        // restores it.
        reshufflePopupEnabled = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 101 device music URI, 102 photo editor, 105 song list, 108 render, 205
        // text and sticker editor, 305 crop, 505 photo selection.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String path = getPathFromUri(data.getData());
            if (path == null) {
                return;
            }
            // The resolved file path is stored as the music URI for both settings. The panel
            // returns to its default item, so no catalog track stays highlighted.
            this.editState.musicUri = Uri.parse(path);
            previewState.musicUri = Uri.parse(path);
            ViewProvider panel = currentPanel;
            if (panel instanceof FeaturePanel) {
                ((FeaturePanel) panel).selectDefaultItem();
            }
            refreshAnimation(true);
        } else if (requestCode == 108 && resultCode == RESULT_OK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = VideoEditActivity.this.loadingDialog;
                    if (dialog != null && !dialog.isShowing()) {
                        VideoEditActivity.this.loadingDialog.show();
                    }
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoEditActivity activity = VideoEditActivity.this;
                    ClipSettings settings = activity.editState;
                    // Per-slideshow length in ms: the summed particle-point values are rounded to
                    // whole seconds and multiplied by 1000, e.g. 12.4 gives 12000 ms. addPhotoClip
                    // then divides it by the image count.
                    float clipDuration = Math.round(AppUtils.sumPointCoordinates(AppUtils.buildParticlePoints(settings,
                            activity.animationView.imageCount, settings.durationScale))) * 1000;
                    // Old clips and track resources are dropped before the clips are rebuilt, so
                    // no photo is added twice.
                    VideoEditActivity.this.videoProject.getClips().clear();
                    VideoEditActivity.this.tracksView.releaseResources();
                    if (PhotoSelectionActivity.selectedPhotos != null) {
                        for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                            PhotoItem photo = PhotoSelectionActivity.selectedPhotos.get(i);
                            NamedTag source = new NamedTag(i, photo.path);
                            VideoEditActivity.this.addPhotoClip(i, source, clipDuration);
                        }
                    }
                    VideoEditActivity.this.app.lastIndex = 0;
                    Prefs.putString("key_unlock_id", "");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoEditActivity activity1 = VideoEditActivity.this;
                            if (activity1.getPhotoBitmaps() != null) {
                                int length = activity1.getPhotoBitmaps().length;
                                Bitmap[] bitmaps = new Bitmap[length];
                                try {
                                    for (int i = 0; i < activity1.getPhotoBitmaps().length; i++) {
                                        Bitmap bitmap = activity1.getPhotoBitmaps()[i];
                                        if (bitmap != null) {
                                            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                                            Bitmap centerCropBitmap = AppUtils.centerCropBitmap(copy,
                                                    (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                                            if (centerCropBitmap != null) {
                                                bitmaps[i] = AppUtils.blurAndDrawOverlay(copy, centerCropBitmap,
                                                        (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                                            }
                                            try {
                                                copy.recycle();
                                                centerCropBitmap.recycle();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Only the last assignment matters. The array copy holds the
                                    // same bitmap references, so clearing the temporary array
                                    // below leaves the preview set intact.
                                    activity1.animBitmaps = null;
                                    activity1.animBitmaps = new Bitmap[0];
                                    activity1.animBitmaps = Arrays.copyOf(bitmaps, length);
                                    int clearIndex = 0;
                                    try {
                                        for (; clearIndex < length; clearIndex++) {
                                            bitmaps[clearIndex] = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity1.refreshAnimation(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            VideoEditActivity.this.resumePlayback();
                            VideoEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoEditActivity activity = VideoEditActivity.this;
                                    if (activity.loadingDialog != null && !activity.isFinishing()) {
                                        VideoEditActivity.this.loadingDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }, 1500L);
                }
            }, 2000L);
        } else if (requestCode == 108 && resultCode != -1) {
            app.lastIndex = 0;
            Prefs.putString("key_unlock_id", "");
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("photo_position", 0);
                filterDirty = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = VideoEditActivity.this.loadingDialog;
                        if (dialog != null && !dialog.isShowing()) {
                            VideoEditActivity.this.loadingDialog.show();
                        }
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditActivity activity = VideoEditActivity.this;
                        ClipSettings settings = activity.editState;
                        float clipDuration = Math.round(AppUtils.sumPointCoordinates(AppUtils.buildParticlePoints(settings,
                                activity.animationView.imageCount, settings.durationScale))) * 1000;
                        VideoEditActivity activity1 = VideoEditActivity.this;
                        Runnable afterRender = new Runnable() {
                            @Override
                            public void run() {
                                VideoEditActivity.this.videoProject.getClips().clear();
                                VideoEditActivity.this.tracksView.releaseResources();
                                VideoEditActivity.this.tracksView.invalidate();
                                if (PhotoSelectionActivity.selectedPhotos != null) {
                                    for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                                        PhotoItem photo = PhotoSelectionActivity.selectedPhotos.get(i);
                                        NamedTag source = new NamedTag(i, photo.path);
                                        VideoEditActivity.this.addPhotoClip(i, source, clipDuration);
                                    }
                                }
                                VideoEditActivity.this.tracksView.relayoutAndInvalidate();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoEditActivity activity2 = VideoEditActivity.this;
                                        if (activity2.getPhotoBitmaps() != null) {
                                            int length = activity2.getPhotoBitmaps().length;
                                            Bitmap[] bitmaps = new Bitmap[length];
                                            try {
                                                for (int i = 0; i < activity2.getPhotoBitmaps().length; i++) {
                                                    Bitmap bitmap = activity2.getPhotoBitmaps()[i];
                                                    if (bitmap != null) {
                                                        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                                                        Bitmap centerCropBitmap = AppUtils.centerCropBitmap(copy,
                                                                (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                                                        if (centerCropBitmap != null) {
                                                            bitmaps[i] = AppUtils.blurAndDrawOverlay(copy, centerCropBitmap,
                                                                    (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                                                        }
                                                        try {
                                                            copy.recycle();
                                                            centerCropBitmap.recycle();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                activity2.animBitmaps = null;
                                                activity2.animBitmaps = new Bitmap[0];
                                                activity2.animBitmaps = Arrays.copyOf(bitmaps, length);
                                                int clearIndex = 0;
                                                try {
                                                    for (; clearIndex < length; clearIndex++) {
                                                        bitmaps[clearIndex] = null;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                MultipleTracksView tracks = activity2.tracksView;
                                                if (tracks != null) {
                                                    tracks.setProgress(0);
                                                    activity2.tracksView.relayoutAndInvalidate();
                                                }
                                                activity2.refreshAnimation(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        VideoEditActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                VideoEditActivity activity = VideoEditActivity.this;
                                                if (activity.loadingDialog != null && !activity.isFinishing()) {
                                                    VideoEditActivity.this.loadingDialog.dismiss();
                                                }
                                            }
                                        });
                                    }
                                }, 1000L);
                            }
                        };
                        // The first index, last index and shown index are all the edited position,
                        // so the filter pass touches that photo only and the preview shows it.
                        int photoPosition = position;
                        activity1.startRenderTask(afterRender, photoPosition, photoPosition, photoPosition);
                    }
                }, 2000L);
            } else {
                tracksView.invalidate();
                tracksView.relayoutAndInvalidate();
                resumePlayback();
            }
        } else if (requestCode == 105 && resultCode == RESULT_OK) {
            songPath = data.getStringExtra("select_song");
            data.getStringExtra("select_song_name");
            this.editState.musicUri = Uri.parse(songPath);
            previewState.musicUri = Uri.parse(songPath);
            ViewProvider panel = currentPanel;
            if (panel instanceof FeaturePanel) {
                ((FeaturePanel) panel).selectDefaultItem();
            }
            app.config = this.editState;
            refreshAnimation(true);
        } else if (requestCode == 205) {
            currentFeature = ToolType.PHOTO;
            ThisApplication application = app;
            application.setCurrentConfig(videoProject = application.currentConfig);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoEditActivity.this.featureAdapter.resetFeatures(featureAdapter.features);
                    MultipleTracksView tracks = VideoEditActivity.this.tracksView;
                    if (tracks != null) {
                        tracks.setVisibility(View.VISIBLE);
                    }
                    VideoEditActivity.this.featureContainer.setVisibility(View.GONE);
                    VideoEditActivity activity = VideoEditActivity.this;
                    activity.topBar.titleText.setText(activity.currentFeature.name);
                    VideoEditActivity.this.refreshAnimation(true);
                }
            });
        } else {
            EffectItem selectedItem = null;
            // Crop returns to photo mode. On success the cropped bitmaps from the application
            // replace the preview set and savedAspectRatio is applied. The layout ratio and tool
            // list are refreshed in either case.
            if (requestCode == 305) {
                currentFeature = ToolType.PHOTO;
                if (resultCode == RESULT_OK) {
                    animBitmaps = null;
                    animBitmaps = new Bitmap[0];
                    animBitmaps = app.bitmaps;
                    animationView.setAspectRatio(savedAspectRatio);
                    animationView.prepare();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoEditActivity activity = VideoEditActivity.this;
                            FeatureScroller scroller = activity.featureAdapter;
                            List<ToolType> list = activity.getFeatureList();
                            ToolType type = VideoEditActivity.this.currentFeature;
                            scroller.resetFeatures(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VideoEditActivity.this.featureContainer.setVisibility(View.GONE);
                        VideoEditActivity activity = VideoEditActivity.this;
                        activity.topBar.titleText.setText(activity.currentFeature.name);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) VideoEditActivity.this.layoutHolder.getLayoutParams();
                        VideoEditActivity activity1 = VideoEditActivity.this;
                        layoutParams.dimensionRatio = activity1.aspectRatio;
                        activity1.refreshAnimation(true);
                    }
                });
            } else if (requestCode == 505) {
                if (resultCode == RESULT_OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog dialog = VideoEditActivity.this.loadingDialog;
                            if (dialog != null && !dialog.isShowing()) {
                                VideoEditActivity.this.loadingDialog.show();
                            }
                        }
                    });
                    videoProject.getClips().clear();
                    tracksView.releaseResources();
                    this.editState.photoCount = PhotoSelectionActivity.selectedPhotos.size();
                    ClipSettings settings = this.editState;
                    // Missing selections are padded with the current global pair. For example, 3
                    // entries with 5 photos adds 2 copies. Lists that are already longer are not
                    // trimmed.
                    for (int size = settings.selections.size(); size < settings.photoCount; size++) {
                        settings.selections.add(size, new FloatPoint(settings.animationId, settings.animationSubId));
                    }
                    for (EffectItem item : ThisApplication.getInstance().getFeatureGroup(ToolType.ANIMATION).items) {
                        if (item.sortOrder == settings.animationId && item.iconRes == settings.animationSubId) {
                            selectedItem = item;
                            break;
                        }
                    }
                    // effectItems is padded with the catalog item that matches that pair, or with
                    // null when none matches. addPhotoClip treats null as no transition.
                    for (int size = settings.effectItems.size(); size < settings.photoCount; size++) {
                        settings.effectItems.add(size, selectedItem);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoEditActivity activity = VideoEditActivity.this;
                            ClipSettings editSettings = activity.editState;
                            float clipDuration = Math.round(AppUtils.sumPointCoordinates(AppUtils.buildParticlePoints(editSettings,
                                    activity.animationView.imageCount, editSettings.durationScale))) * 1000;
                            if (PhotoSelectionActivity.selectedPhotos != null) {
                                for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                                    PhotoItem photo = PhotoSelectionActivity.selectedPhotos.get(i);
                                    NamedTag source = new NamedTag(i, photo.path);
                                    VideoEditActivity.this.addPhotoClip(i, source, clipDuration);
                                }
                            }
                            VideoEditActivity activity1 = VideoEditActivity.this;
                            activity1.app.config = activity1.editState;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VideoEditActivity.this.rescaleBitmaps();
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VideoEditActivity activity = VideoEditActivity.this;
                                            if (activity.loadingDialog != null && !activity.isFinishing()) {
                                                VideoEditActivity.this.loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }, 1500L);
                        }
                    }, 2000L);
                    return;
                }
                // A cancelled reselection, or any other request code, just restarts the preview.
                refreshAnimation(true);
            }
        }
    }

    /**
     * Inside filter or transition editing, back returns to photo mode. Elsewhere it leaves the
     * screen through action 7, possibly after an interstitial. It does nothing while the loading
     * dialog is showing.
     */
    @Override
    public void onBackPressed() {
        ToolType type = currentFeature;
        if (type != ToolType.FILTER && type != ToolType.ANIMATION) {
            if (!loadingDialog.isShowing()) {
                pendingActionCode = 7;
                if (Prefs.getBoolean("is_subscribed", false)) {
                    runPendingAction();
                } else {
                    AdManager.showInterstitial(this, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_BACKPRESSED,
                            Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0), new AdDismissCallback());
                }
            }
        } else {
            currentFeature = ToolType.PHOTO;
            runOnUiThread(new ShowTitleTask(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker__new);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_leave);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Each editor session starts with an empty unlock list.
        Prefs.putString("key_unlock_id", "");
        File frameFolder = new File(getFilesDir(), "Frame");
        if (!frameFolder.exists()) {
            frameFolder.mkdirs();
        }
        File effectFolder = new File(getFilesDir(), "Effect");
        if (!effectFolder.exists()) {
            effectFolder.mkdirs();
        }
        effectDir = effectFolder;
        musicDir = AppUtils.getMusicDirectory(this);
        TemplateVideo template = app.selectedTemplate;
        if (template != null) {
            templateId = template.getId();
        } else {
            templateId = -100000;
        }
        // The receiver is registered for connectivity changes. runPendingAction and onDestroy
        // unregister it, and tolerate it already being gone.
        ConnectivityReceiver receiver = connectivityReceiver = new ConnectivityReceiver(this);
        try {
            registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        (loadingDialog = new Dialog(this)).setContentView(R.layout.ads_loader_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) loadingDialog.findViewById(R.id.txt_dec)).setText("Please Wait");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = VideoEditActivity.this.loadingDialog;
                if (dialog != null && !dialog.isShowing()) {
                    VideoEditActivity.this.loadingDialog.show();
                }
            }
        });
        context = this;
        freshStart = Prefs.getBoolean("video_maker_page_fresh_start", true);
        renderPending = false;
        currentFeature = ToolType.PHOTO;
        // animBitmaps starts as an empty array, so this block always runs here and photoCount
        // starts at 0.
        Bitmap[] initialBitmaps = animBitmaps;
        if (initialBitmaps != null) {
            photoCount = initialBitmaps.length;
            // No template: the shared app.getConfig() settings are reused when they exist, and
            // previewState copies the effect, frame, music, motion and animation fields from them.
            if (templateId == -100000) {
                if (app.getConfig() == null) {
                    this.editState = new ClipSettings();
                    previewState = new ClipSettings();
                } else {
                    this.editState = app.getConfig();
                    previewState = new ClipSettings();
                    previewState.effect = this.editState.effect;
                    previewState.frame = this.editState.frame;
                    previewState.music = this.editState.music;
                    previewState.motionEnabled = this.editState.motionEnabled;
                    previewState.animationId = this.editState.animationId;
                    previewState.animationSubId = this.editState.animationSubId;
                }
            } else {
                TemplateVideo templateVideo = app.selectedTemplate;
                this.editState = buildSettingsFromTemplate(templateVideo);
                previewState = buildSettingsFromTemplate(templateVideo);
            }
            // Every session starts at 0.9 unless the saved speed is restored below.
            speedFactor = 0.9F;
            List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
            if (photos != null) {
                this.editState.photoCount = photos.size();
            }
            File musicFolder = AppUtils.getMusicDirectory(this);
            // The bundled audio resource is copied to a fresh temp_original.mp3 in 1024-byte
            // chunks. songPath is set only when the copy reaches the end of the stream, and the
            // finally block closes both streams either way.
            File tempAudio = new File(musicFolder, "temp_original.mp3");
            if (tempAudio.exists()) {
                AppStorage.deleteRecursively(tempAudio);
            }
            InputStream stream = getResources().openRawResource(R.raw.test_audio);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(tempAudio);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = stream.read(buffer);
                    if (read <= 0) {
                        outputStream.close();
                        songPath = tempAudio.getPath();
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(outputStream);
                closeQuietly(stream);
            }
            this.editState.musicUri = Uri.parse(songPath);
            previewState.musicUri = Uri.parse(songPath);
            ViewProvider panel = currentPanel;
            if (panel instanceof FeaturePanel) {
                ((FeaturePanel) panel).selectDefaultItem();
            }
            // A placeholder NewMusic with id 1 marks the bundled track as the current music.
            NewMusic music = new NewMusic();
            music.setId(1);
            ClipSettings settings = this.editState;
            settings.music = music;
            previewState.music = music;
            app.config = settings;
            Prefs.putString("video_maker_page_device_music_path", settings.musicUri.toString());
            // On a return visit, the saved tool values are restored in enum order. The loop stops
            // at the first type whose code equals the saved default tool (or PHOTO when none is
            // saved), so only the types before it get their values back. It then restores the
            // saved music path and the reshuffle popup flag.
            if (!freshStart) {
                try {
                    ToolType[] types = ToolType.values();
                    for (int i = 0; i < 11; i++) {
                        ToolType type = types[i];
                        if (Prefs.getInt("video_maker_page_default_feature_id", currentFeature.code) == type.code) {
                            currentFeature = type;
                            break;
                        }
                        String key = "video_maker_page_feature_default_values" + type.code;
                        if (type == ToolType.MOTION) {
                            ClipSettings editSettings = this.editState;
                            editSettings.motionEnabled = Prefs.getBoolean(key, editSettings.motionEnabled);
                        } else if (type == ToolType.SPEED) {
                            float speed = speedFactor;
                            speedFactor = Prefs.sharedPrefs.getFloat(key, speed);
                        } else {
                            setSelectedIdSubIdForFeature(type, Prefs.getInt(key + "id", 0), Prefs.getInt(key + "sub_id", 0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String musicPath = Prefs.getString("video_maker_page_device_music_path", null);
                if (musicPath != null) {
                    this.editState.musicUri = Uri.parse(musicPath);
                    previewState.musicUri = Uri.parse(musicPath);
                }
                reshufflePopupEnabled = Prefs.getBoolean("video_maker_page_reshuffle_pop_up_enabled", reshufflePopupEnabled);
            }
            // A saved random transition is regenerated, because the random per-clip list itself is
            // not persisted.
            if (this.editState.animationId == -50) {
                randomizeTransitions();
            }
        }
        crownImage = findViewById(R.id.next_button_image_crown);
        bannerContainer = findViewById(R.id.banner_container_videoedit);
        (shimmerBanner = findViewById(R.id.shimmer_container_50)).startShimmer();
        // An existing timeline in app.currentConfig is reused; otherwise an empty one is created.
        ClipTimeline savedProject = app.currentConfig;
        if (savedProject == null) {
            videoProject = new ClipTimeline();
        } else {
            videoProject = savedProject;
        }
        loadingBar = findViewById(R.id.loading_bar);
        loaderView = findViewById(R.id.loader);
        rhythmView = findViewById(R.id.rhythm_main_view);
        ViewGroup root = findViewById(R.id.root);
        featureContainer = findViewById(R.id.feature_views_container);
        transitionContainer = findViewById(R.id.ry_trans_container);
        (topBar = new TopBar((ViewGroup) findViewById(R.id.top_bar)))
                .setBarColor(getResources().getColor(R.color.main_bg_color));
        topBar.titleText.setText(" ");
        topBar.nextButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_save));
        topBar.nextButtonText.setText(getResources().getString(R.string.save));
        TopBar bar = topBar;
        bar.nextButtonImage.setVisibility(View.GONE);
        bar.nextButtonText.setVisibility(View.VISIBLE);
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditActivity.this.onBackPressed();
            }
        });
        // Save: when a beat effect is selected, the preview pauses and the wait dialog appears.
        // Otherwise the resolution dialog opens. A premium effect for a non-subscriber always gets
        // the resolution dialog.
        topBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Effect effect = VideoEditActivity.this.selectedEffect;
                if (effect != null && effect.getId().intValue() != 0) {
                    if (VideoEditActivity.this.selectedEffect.getIsPremium()) {
                        if (Prefs.getBoolean("is_subscribed", false)) {
                            VideoEditActivity activity = VideoEditActivity.this;
                            if (activity.beatEffect == null) {
                                VideoEditActivity.showResolutionDialog(activity);
                            } else {
                                activity.animationView.pause();
                                VideoEditActivity.showProgressDialog(VideoEditActivity.this);
                            }
                        } else {
                            VideoEditActivity.showResolutionDialog(VideoEditActivity.this);
                        }
                    } else {
                        VideoEditActivity activity = VideoEditActivity.this;
                        if (activity.beatEffect == null) {
                            VideoEditActivity.showResolutionDialog(activity);
                        } else {
                            activity.animationView.pause();
                            VideoEditActivity.showProgressDialog(VideoEditActivity.this);
                        }
                    }
                } else {
                    VideoEditActivity activity = VideoEditActivity.this;
                    if (activity.beatEffect == null) {
                        VideoEditActivity.showResolutionDialog(activity);
                    } else {
                        activity.animationView.pause();
                        VideoEditActivity.showProgressDialog(VideoEditActivity.this);
                    }
                }
            }
        });
        slidingNotification = new SlidingNotification(root);
        (animationView = findViewById(R.id.animation_view)).setOnBeatlistener(this);
        animationView.setRhythmSurfaceView(rhythmView);
        View holder = layoutHolder = findViewById(R.id.video_maker_layout_holder);
        // Sets the preview and layout ratio from the design size already stored in
        // ThisApplication, using the same seven sizes as onOptionsRequested. Any other size leaves
        // the layout's own ratio in place.
        if (ThisApplication.designHeight == 640.0F && ThisApplication.designWidth == 640.0F) {
            ((ConstraintLayout.LayoutParams) holder.getLayoutParams()).dimensionRatio = "1:1";
            aspectRatio = "1:1";
        } else if (ThisApplication.designHeight == 480.0F && ThisApplication.designWidth == 320.0F) {
            animationView.setAspectRatio(0.6666667F);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "2:3";
            aspectRatio = "2:3";
        } else if (ThisApplication.designHeight == 320.0F && ThisApplication.designWidth == 480.0F) {
            animationView.setAspectRatio(1.5F);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:2";
            aspectRatio = "3:2";
        } else if (ThisApplication.designHeight == 640.0F && ThisApplication.designWidth == 480.0F) {
            animationView.setAspectRatio(0.75F);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:4";
            aspectRatio = "3:4";
        } else if (ThisApplication.designHeight == 480.0F && ThisApplication.designWidth == 640.0F) {
            animationView.setAspectRatio(1.3333334F);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:3";
            aspectRatio = "4:3";
        } else if (ThisApplication.designHeight == 800.0F && ThisApplication.designWidth == 640.0F) {
            animationView.setAspectRatio(0.8F);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:5";
            aspectRatio = "4:5";
        } else if (ThisApplication.designHeight == 640.0F && ThisApplication.designWidth == 800.0F) {
            animationView.setAspectRatio(1.25F);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "5:4";
            aspectRatio = "5:4";
        }
        animationView.setFrameTextEditable(true);
        animationView.setFrameShowTextBorder(true);
        animationView.setAnimationListener(new AnimationView.AnimationListener() {
            // Found once when the listener is created and reused for every progress callback.
            public ProgressBar progressBar = (ProgressBar) VideoEditActivity.this.findViewById(R.id.video_animation_progress_bar);

            @Override
            public void onProgress(AnimationView view, float progress) {
                // The progress bar and tracks move only in states 1 and 3; any other state resets
                // the bar to 0.
                if (view.state == 1 || view.state == 3) {
                    ProgressBar bar = progressBar;
                    bar.setProgress((int) (bar.getMax() * progress));
                    VideoEditActivity activity = VideoEditActivity.this;
                    if (!activity.scrubbing) {
                        double fraction = progress;
                        double duration = activity.animationDurationMs;
                        // The track position is progress × animationDurationMs + 800. For example,
                        // 0.5 of a 10000 ms preview puts it at 5800.
                        activity.tracksView.setProgress((int) ((float) (fraction * duration) + 800.0F));
                    }
                    VideoEditActivity activity1 = VideoEditActivity.this;
                    long previousTime = activity1.currentTimeMs;
                    MultipleTracksView tracks = activity1.tracksView;
                    // The time is read back from the track's scroll position, so stickers follow
                    // what the timeline shows.
                    activity1.currentTimeMs = tracks.positionToTime(tracks.getScrollPosition());
                    view.setProgresstoStickerView(VideoEditActivity.this.currentTimeMs);
                    return;
                }
                progressBar.setProgress(0);
            }

            @Override
            public void onReady(AnimationView view) {
                ImageView thumbView = (ImageView) VideoEditActivity.this.findViewById(R.id.animation_thumb);
                if (thumbView != null) {
                    thumbView.setVisibility(View.GONE);
                }
                // Duration rounded to whole seconds. For example, 7.6 s gives 8000 ms, which
                // onProgress uses to place the tracks.
                VideoEditActivity.this.animationDurationMs = Math.round(view.getDuration()) * 1000;
                String durationText = AppUtils.formatDurationMillis((int) (view.getDuration() * 1000.0F));
                String shownText = !(view.state == 1 || view.state == 3) ? AppUtils.formatDurationMillis(0) : durationText;
                ((TextView) VideoEditActivity.this.findViewById(R.id.video_animation_duration_text))
                        .setText(shownText);
            }

            @Override
            public void onFrameChanged(AnimationView view, int index) {}
        });
        totalDurationMs = Math.round(animationView.getDuration()) * 1000;
        // A double tap toggles motion, through the open motion panel when there is one. A single
        // tap toggles between pause (scrubbing, play icon shown) and resume.
        findViewById(R.id.view_click_play_pause).setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                View playImage = VideoEditActivity.this.findViewById(R.id.video_play_image);
                if (playImage != null) {
                    playImage.setVisibility(View.GONE);
                }
                VideoEditActivity activity = VideoEditActivity.this;
                ViewProvider panel = activity.currentPanel;
                if (panel instanceof MotionFeatureView) {
                    ((MotionFeatureView) panel).toggle();
                    return;
                }
                activity.setMotionEnabled(!activity.editState.motionEnabled);
            }

            @Override
            public void onSingleClick(View view) {
                VideoEditActivity activity = VideoEditActivity.this;
                if (activity.scrubbing) {
                    activity.resumePlayback();
                    VideoEditActivity activity1 = VideoEditActivity.this;
                    activity1.scrubbing = false;
                    View playImage = activity1.findViewById(R.id.video_play_image);
                    if (playImage != null) {
                        playImage.setVisibility(View.GONE);
                    }
                } else {
                    activity.scrubbing = true;
                    activity.animationView.pause();
                    View playImage = VideoEditActivity.this.findViewById(R.id.video_play_image);
                    if (playImage != null) {
                        playImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Subscribers get no banner. Other users see the shimmer placeholder while AdManager loads
        // the banner.
        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerBanner.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            shimmerBanner.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            AdManager.loadBanner(this, bannerContainer, shimmerBanner, SetAdData.BANNER_ID_1, SetAdData.BANNER_ID_2, SetAdData.BANNER_ID_3,
                    SetAdData.SHOW_BANNER_VIDEOEDITACTIVITY, AdSize.BANNER, null);
        }
        tracksView = findViewById(R.id.multiple_tracks_view);
        // First build of the preview bitmaps at the design size, followed by a RenderTask over
        // every photo.
        if (getPhotoBitmaps() != null) {
            Bitmap[] bitmaps = new Bitmap[getPhotoBitmaps().length];
            try {
                for (int i = 0; i < getPhotoBitmaps().length; i++) {
                    if (getPhotoBitmaps()[i] != null) {
                        Bitmap copy = getPhotoBitmaps()[i].copy(getPhotoBitmaps()[i].getConfig(), true);
                        Bitmap centerCropBitmap = AppUtils.centerCropBitmap(copy, (int) ThisApplication.designWidth, (int) ThisApplication.designHeight);
                        if (centerCropBitmap != null) {
                            Bitmap blurAndDrawOverlay = AppUtils.blurAndDrawOverlay(copy, centerCropBitmap, (int) ThisApplication.designWidth,
                                    (int) ThisApplication.designHeight);
                            // The overlay result is copied into the slot, then recycled.
                            bitmaps[i] = blurAndDrawOverlay.copy(blurAndDrawOverlay.getConfig(), true);
                            blurAndDrawOverlay.recycle();
                        }
                        // A null crop throws here, and that is only logged. The slot then stays
                        // null.
                        try {
                            copy.recycle();
                            centerCropBitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                needsBitmapRebuild = false;
                animBitmaps = null;
                animBitmaps = new Bitmap[0];
                animBitmaps = bitmaps;
                try {
                    // featureAdapter is not created until the end of onCreate, so on this first
                    // pass it is still null and the update is skipped.
                    FeatureScroller scroller = featureAdapter;
                    if (scroller != null) {
                        scroller.updateFeatures(getFeatureList(), currentFeature);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (photoCount == 0) {
                    List<PhotoItem> photos = PhotoSelectionActivity.selectedPhotos;
                    if (photos != null) {
                        photoCount = photos.size();
                    }
                }
                // If photoCount is still 0 because nothing is selected, the task gets a last index
                // of -1 and its filter loop does not run.
                startRenderTask(null, 0, photoCount - 1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tracksView.releaseResources();
        AnimationView animView = animationView;
        if (animView != null) {
            // The preview is prepared but not started here. refreshAnimation in onResume or in the
            // render task starts it.
            animView.release();
            this.editState.durationScale = 1.0F / speedFactor;
            animationView.setAnimatingBitmaps(animBitmaps);
            animationView.setAnimationModel(this.editState);
            app.config = this.editState;
            animationView.prepare();
        }
        new Handler().postDelayed(new VideoProjectRefreshTask(this), 2000L);
        tracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            @Override
            public void onSeek(long timeMs) {
                VideoEditActivity activity = VideoEditActivity.this;
                if (activity.videoProject != null) {
                    activity.tracksView.setProgress(timeMs);
                    VideoEditActivity.this.currentTimeMs = timeMs;
                }
            }

            @Override
            public void onAttachedClipTapped(app.track.TimelineItem clip, int index) {
                VideoEditActivity.this.animationView.pause();
                VideoEditActivity activity = VideoEditActivity.this;
                // An attached clip at index i edits transition slot i - 1, which is how
                // applyTransitions reads effectItems for clip i. applyToAll is turned off.
                activity.selectedClipIndex = index - 1;
                activity.editState.setApplyToAll(false);
                VideoEditActivity activity1 = VideoEditActivity.this;
                ToolType current = activity1.currentFeature;
                ToolType animation = ToolType.ANIMATION;
                if (current != animation) {
                    activity1.selectTransitionFeature(0, animation);
                }
            }

            @Override
            public void onTouchDown() {
                VideoEditActivity.this.scrubbing = true;
            }

            @Override
            public void onPreviewTapped() {
                VideoEditActivity.this.animationView.pause();
                Intent intent = new Intent(VideoEditActivity.this, PhotoSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("extra_from_preview", true);
                VideoEditActivity.this.startActivityForResult(intent, 505);
            }

            @Override
            public void onTimeChanged(int index, long startMs, long endMs) {
                // Seeking pauses the preview and sets renderPending, so onResume will not restart
                // it. The play icon appears only when the view was in state 1 or 3.
                VideoEditActivity.this.animationView.seekTo(index, startMs, endMs);
                VideoEditActivity activity = VideoEditActivity.this;
                if (activity.animationView.state == 1 || activity.animationView.state == 3) {
                    View playImage = activity.findViewById(R.id.video_play_image);
                    if (playImage != null) {
                        playImage.setVisibility(View.VISIBLE);
                    }
                }
                activity.animationView.pause();
                activity.renderPending = true;
            }

            @Override
            public void onTimelineClipTapped(app.timeline.TimelineItem element) {
                Intent intent = new Intent(VideoEditActivity.this, AddStickerActivity.class);
                // The overlay's position in videoProject.overlays tells the editor which element
                // to open. Text stickers open the text editor and everything else opens the
                // sticker editor.
                int indexOf = VideoEditActivity.this.videoProject.overlays.indexOf(element);
                if (element instanceof TextSticker) {
                    intent.putExtra("is_sticker", false);
                } else {
                    intent.putExtra("is_sticker", true);
                }
                VideoEditActivity.this.tracksView.setProgress(0);
                VideoEditActivity activity = VideoEditActivity.this;
                activity.app.setCurrentConfig(activity.videoProject);
                intent.putExtra("element_pos", indexOf);
                VideoEditActivity.this.startActivityForResult(intent, 205);
            }

            @Override
            public void onScrollToTime(long timeMs) {
                VideoEditActivity activity = VideoEditActivity.this;
                if (activity.videoProject != null) {
                    activity.tracksView.setProgress(timeMs);
                    VideoEditActivity.this.currentTimeMs = timeMs;
                }
            }

            @Override
            public void onVideoClipTapped(app.track.TimelineItem clip, int index) {
                VideoEditActivity.this.animationView.pause();
                // Only non-negative indices open the photo editor through action 6.
                if (index >= 0) {
                    VideoEditActivity activity = VideoEditActivity.this;
                    activity.selectedPhotoPosition = index;
                    activity.pendingActionCode = 6;
                    if (Prefs.getBoolean("is_subscribed", false)) {
                        activity.runPendingAction();
                    } else {
                        AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_SLIDER_PHOTOITEM_CLICK,
                                Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                                Prefs.getInt("ads_loader_time", 0), activity.new AdDismissCallback());
                    }
                }
            }

            @Override
            public void onBlankAreaTapped() {}

            @Override
            public void onCanScrollChanged(boolean scrolling) {}
        });
        tracksView.setMovePartListener(new MultipleTracksView.MovePartListener() {});
        findViewById(R.id.video_play_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditActivity activity = VideoEditActivity.this;
                activity.scrubbing = false;
                activity.refreshAnimation(true);
            }
        });
        // Created last, after the panels and listeners exist. Its constructor receives this
        // activity for both callback roles.
        featureAdapter = new FeatureScroller((ResponsiveFeatureHorizontalScrollView) findViewById(R.id.feature_scroller_view),
                getFeatureList(), currentFeature, this, this);
        try {
            ToolType.values();
            featureCount = 11;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sized from featureCount, which is fixed at 11 above.
        featureViews = new View[featureCount];
    }

    @Override
    public void onDestroy() {
        // Recycles both the activity's bitmap array and the view's own array. A failure in either
        // loop only stops that loop. Both references are then cleared, along with the unlock list
        // and the receiver.
        animationView.release();
        int index = 0;
        try {
            Bitmap[] bitmaps = animBitmaps;
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap[] frames = animationView.animatingBitmaps;
            int length = frames.length;
            for (; index < length; index++) {
                frames[index].recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        animBitmaps = null;
        animationView.animatingBitmaps = null;
        Prefs.putString("key_unlock_id", "");
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pauses the preview and, when the trimming dialog's music is playing, pauses it, resets the
     * play button and stops the range bar updates.
     */
    @Override
    public void onPause() {
        animationView.pause();
        if (musicPlaying) {
            musicPlaying = false;
            musicPlayer.pause();
            playButton.setImageResource(R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
            Handler handler = musicHandler;
            if (handler != null) {
                Runnable runnable = musicProgressRunnable;
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Subscribers lose the banner and crown. The loading bar shows for 2 s. The open panel's
     * adapter is refreshed so that unlocks or downloads made elsewhere appear.
     */
    @Override
    public void onResume() {
        if (Prefs.getBoolean("is_subscribed", false)) {
            bannerContainer.setVisibility(View.GONE);
            crownImage.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoEditActivity.this.loadingBar.setVisibility(View.GONE);
            }
        }, 2000L);
        ViewProvider panelView = currentPanel;
        if (panelView != null && panelView instanceof FeaturePanel) {
            FeaturePanel panel = (FeaturePanel) panelView;
            // Adapter refresh is chosen by ToolType ordinal, so it depends on the enum's
            // declaration order. Ordinals 0, 3, 9 and 10 use itemAdapter, 2 (PARTICLE) uses
            // effectAdapter, 4 uses animationAdapter, 7 uses frameAdapter and 8 (MUSIC) uses
            // musicAdapter. All others refresh nothing. Reordering ToolType requires updating this
            // mapping.
            int ordinal = panel.featureType.ordinal();
            if (ordinal != 0) {
                if (ordinal == 2) {
                    panel.effectAdapter.notifyDataSetChanged();
                } else if (ordinal != 3) {
                    if (ordinal == 4) {
                        panel.animationAdapter.notifyDataSetChanged();
                    } else {
                        switch (ordinal) {
                            case 7:
                                panel.frameAdapter.notifyDataSetChanged();
                                break;
                            case 8:
                                panel.musicAdapter.notifyDataSetChanged();
                                break;
                            case 9:
                            case 10:
                                panel.itemAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    panel.itemAdapter.notifyDataSetChanged();
                }
            } else {
                panel.itemAdapter.notifyDataSetChanged();
            }
        }
        // The preview restarts on resume unless a render or seek has set renderPending, or there
        // are no bitmaps yet.
        if (!renderPending) {
            Bitmap[] bitmaps = animBitmaps;
            if (bitmaps != null && bitmaps.length != 0) {
                refreshAnimation(true);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Saves the current tool and, for the first 11 tool types, motion as a boolean, speed as a
     * float and every other type's (id, subId) pair except filter. It also saves the music URI and
     * the reshuffle flag. onCreate reads these back when the screen is not on a fresh start.
     */
    @Override
    public void onStop() {
        animationView.release();
        Prefs.putInt("video_maker_page_default_feature_id", currentFeature.code);
        try {
            ToolType[] types = ToolType.values();
            for (int i = 0; i < 11; i++) {
                ToolType type = types[i];
                String key = "video_maker_page_feature_default_values" + type.code;
                if (type == ToolType.MOTION) {
                    Prefs.putBoolean(key, editState.motionEnabled);
                } else if (type == ToolType.SPEED) {
                    float speed = speedFactor;
                    SharedPreferences.Editor editor = Prefs.sharedPrefs.edit();
                    editor.putFloat(key, speed);
                    editor.apply();
                } else if (type != ToolType.FILTER) {
                    Point point = getSelectedIdSubId(type);
                    Prefs.putInt(key + "id", point.x);
                    Prefs.putInt(key + "sub_id", point.y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri musicUri = editState.musicUri;
        if (musicUri != null) {
            Prefs.putString("video_maker_page_device_music_path", musicUri.toString());
        }
        Prefs.putBoolean("video_maker_page_reshuffle_pop_up_enabled", reshufflePopupEnabled);
        super.onStop();
    }

    /**
     * Confirming a panel returns to photo mode and updates the title.
     */
    @Override
    public void onConfirm() {
        currentFeature = ToolType.PHOTO;
        runOnUiThread(new ShowTitleTask(this));
    }

    /**
     * Opens the device song list through action 5, possibly after an interstitial. The result
     * comes back as 105.
     */
    @Override
    public void onMusicRequested() {
        pendingActionCode = 5;
        if (Prefs.getBoolean("is_subscribed", false)) {
            runPendingAction();
        } else {
            AdManager.showInterstitial(this, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_MYMUSIC, Prefs.getBoolean("show_loader_in_ads", false),
                    R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdDismissCallback());
        }
    }

    /**
     * Action 0 applies the track at once. Action 1 applies it and opens the song list. Any other
     * action opens a trimming dialog for an already-downloaded track, but only while the music
     * tool is open. Those taps are ignored within 1 s of the last accepted one, and position 0 is
     * never handled.
     */
    @Override
    public void onMusicSelected(int action, NewMusic music, int position) {
        musicChanged = true;
        if (action == 0) {
            editState.music = music;
            previewState.music = music;
            refreshAnimation(true);
        } else if (action == 1) {
            editState.music = music;
            previewState.music = music;
            onMusicRequested();
        } else {
            // ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastMusicPickTime < 1000L) {
                return;
            }
            lastMusicPickTime = SystemClock.elapsedRealtime();
            if (position != 0) {
                // The local name drops spaces and apostrophes and appends position - 1. For
                // example, "Summer Day" at position 3 becomes "SummerDay2.mp3" in musicDir.
                String fileName = music.getName().replace(" ", "").replace("'", "") + (position - 1) + ".mp3";
                if (new File(musicDir, fileName).exists() && !isFinishing() && currentFeature == ToolType.MUSIC) {
                    animationView.pause();
                    Uri uri = Uri.parse(music.getDownloadedPath());
                    musicPlaying = false;
                    musicPlayer = new AudioPlayer(this);
                    Dialog dialog = new Dialog(this, R.style.settingDialogTheme);
                    dialog.setContentView(R.layout.dialog_add_music);
                    dialog.setCancelable(true);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
                    TextView titleView = dialog.findViewById(R.id.text_tital);
                    View songOptionsView = dialog.findViewById(R.id.ly_song_option);
                    TextView currentDurationView = dialog.findViewById(R.id.tv_current_duration);
                    TextView durationView = dialog.findViewById(R.id.tv_duration);
                    songOptionsView.setVisibility(View.GONE);
                    titleView.setText(music.getName());
                    dialog.findViewById(R.id.btn_back)
                            .setOnClickListener(new VideoEditCancelClickListener(this, dialog));
                    playButton = dialog.findViewById(R.id.play);
                    CustomRangeSeekBar rangeBar = dialog.findViewById(R.id.range_bar);
                    rangeBar.setOnRangeSeekBarChangeListener(new VideoEditRangeChangeListener(this, durationView, currentDurationView));
                    rangeBar.setNotifyWhileDragging(true);
                    musicHandler = new Handler();
                    musicProgressRunnable = new SeekBarProgressUpdater(this, rangeBar);
                    playButton.setOnClickListener(new PlayPauseClickListener2(this));
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    float duration = 0.0F;
                    try {
                        retriever.setDataSource(context, uri);
                        // The retrieved metadata value is parsed as an integer and becomes the
                        // range bar's upper bound and the player's end position. Playback starts
                        // from 0 with no fade. If loading fails, a toast appears and the dialog
                        // still opens with that range.
                        duration = Integer.parseInt(retriever.extractMetadata(9));
                        rangeBar.setRangeValues(0.0F, duration);
                        runOnUiThread(new TextViewTimeRunnable(this, durationView, duration));
                        retriever.release();
                        try {
                            musicPlayer.load(uri);
                            AudioPlayer player = musicPlayer;
                            int startPosition = player.startPosition = 0;
                            player.endPosition = (int) duration;
                            player.fadeLength = startPosition;
                            musicPlaying = true;
                            player.play();
                            musicHandler.post(musicProgressRunnable);
                            playButton.setImageResource(R.drawable.ic_pause);
                            playButton.setContentDescription(getResources().getText(R.string.stop));
                        } catch (Exception e) {
                            try {
                                Toast.makeText(context, R.string.music_not_laoded_msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception toastError) {
                                toastError.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        try {
                            retriever.release();
                        } catch (Exception releaseError) {
                            releaseError.printStackTrace();
                        }
                    }
                    ((Button) dialog.findViewById(R.id.item_add))
                            .setOnClickListener(new MusicCutListener(this, music, action, position, 0.0F, duration, dialog));
                    // The dialog's Add button receives the music, the action, the position and the
                    // current range. Cancelling the dialog goes to VideoEditCancelListener with
                    // the same music.
                    dialog.setOnCancelListener(new VideoEditCancelListener(this, music));
                    LinearLayout nativeContainer = dialog.findViewById(R.id.native_container_music_cutter_dialog);
                    FrameLayout shimmerLayout = (ShimmerFrameLayout) dialog.findViewById(R.id.shimmer_container_300);
                    if (Prefs.getBoolean("is_subscribed", false)) {
                        shimmerLayout.setVisibility(View.GONE);
                        nativeContainer.setVisibility(View.GONE);
                    } else {
                        shimmerLayout.setVisibility(View.VISIBLE);
                        nativeContainer.setVisibility(View.VISIBLE);
                        AdManager.loadNativeAd(this, nativeContainer, shimmerLayout, SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2,
                                SetAdData.NATIVE_ID_3, SetAdData.SHOW_NATIVE_MUSIC_DIALOG,
                                R.layout.admob_layout_300dp_new, null);
                    }
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Applies a tapped frame. Category 0 is applied directly. In other categories frame index 0 is
     * ignored, and premium frames with showad become pendingFrame while rewards are in use.
     * Applied frames update the adapter selection and both settings only while a FeaturePanel is
     * open, and the preview restarts either way.
     */
    @Override
    public void onFrameSelected(FrameCategoryAdapter.CategoryHolder holder, int categoryIndex, NewFrame frame, int frameIndex) {
        ArrayList<FrameCategory> categories = app.frameCategories;
        if (categories != null) {
            if (categoryIndex != 0) {
                FrameCategory category = categories.get(categoryIndex);
                if (frameIndex != 0) {
                    if (!Prefs.getBoolean("noreward", false)) {
                        if (frame.getIsPremium() && frame.isShowad()) {
                            pendingFrame = frame;
                            pendingEffectFlag = false;
                            pendingFrameFlag = true;
                            pendingAnimFlag = false;
                            animationView.pause();
                        } else {
                            ViewProvider panel = currentPanel;
                            if (panel instanceof FeaturePanel) {
                                FrameCategoryAdapter frameAdapter = ((FeaturePanel) panel).frameAdapter;
                                if (frameAdapter != null) {
                                    frameAdapter.selectSubItem(categoryIndex, frameIndex);
                                }
                                ClipSettings settings = this.editState;
                                settings.frame = frame;
                                settings.frameId = categoryIndex;
                                settings.frameSubId = frameIndex;
                                previewState.frame = frame;
                            }
                            refreshAnimation(true);
                        }
                    } else {
                        ViewProvider panel = currentPanel;
                        if (panel instanceof FeaturePanel) {
                            FrameCategoryAdapter frameAdapter = ((FeaturePanel) panel).frameAdapter;
                            if (frameAdapter != null) {
                                frameAdapter.selectSubItem(categoryIndex, frameIndex);
                            }
                            ClipSettings settings = this.editState;
                            settings.frame = frame;
                            settings.frameId = categoryIndex;
                            settings.frameSubId = frameIndex;
                            previewState.frame = frame;
                        }
                        refreshAnimation(true);
                    }
                }
            } else {
                ViewProvider panel = currentPanel;
                if (panel instanceof FeaturePanel) {
                    FrameCategoryAdapter frameAdapter = ((FeaturePanel) panel).frameAdapter;
                    if (frameAdapter != null) {
                        frameAdapter.selectSubItem(categoryIndex, frameIndex);
                    }
                    ClipSettings settings = this.editState;
                    settings.frame = frame;
                    settings.frameId = categoryIndex;
                    settings.frameSubId = frameIndex;
                    previewState.frame = frame;
                }
                refreshAnimation(true);
            }
        }
        app.config = this.editState;
    }

    /**
     * Empty helper; calling it has no effect.
     */
    public final void noOp() {}

    /**
     * Empty overrides: song end and the FFT updates cause no change on this screen.
     */
    @Override
    public void onSongEnded() {}

    @Override
    public void onFftData(byte[] data) {}

    @Override
    public void onFftLevel(float progress) {}

    /**
     * Downloads each font into AppStorage.fontsDir, then loads every file there as a Typeface
     * into the application's list.
     */
    public class FontDownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Fonts to download, replaced by the list given to the constructor.
         */
        public ArrayList<FontDetail> fonts = new ArrayList<>();

        public FontDownloadTask(ArrayList<FontDetail> fonts) {
            this.fonts = fonts;
        }

        @Override
        public String doInBackground(String... params) {
            File folder = new File(AppStorage.fontsDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            for (FontDetail detail : fonts) {
                String fontUrl = detail.getFontUrl();
                String path = folder.getPath();
                File partialFile = null;
                OutputStream outputStream = null;
                try {
                    // Skips any font whose target path resolves outside the fonts folder, such as
                    // a URL with "../" segments.
                    if (!isInsideFolder(folder, new File(path + "/" + fontUrl))) {
                        continue;
                    }
                    // Each font is fetched from the base_url preference + "storage/" + its URL,
                    // and the server file name is reused locally.
                    HttpURLConnection connection = (HttpURLConnection) new URL(Prefs.getString("base_url", "") + "storage/"
                            + fontUrl).openConnection();
                    connection.connect();
                    if (connection.getResponseCode() != 200) {
                        connection.getResponseCode();
                        connection.getResponseMessage();
                    }
                    // Only responses with a positive content length are written, and existing
                    // files are never overwritten. An error for one font removes its partial file
                    // and the loop moves on to the next.
                    if (connection.getContentLength() > 0) {
                        InputStream inputStream = connection.getInputStream();
                        String filePath = path + "/" + fontUrl;
                        if (new File(filePath).exists()) {
                            closeQuietly(inputStream);
                            connection.disconnect();
                            continue;
                        }
                        outputStream = new FileOutputStream(filePath);
                        partialFile = new File(filePath);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        inputStream.close();
                        outputStream.flush();
                        outputStream.close();
                        partialFile = null;
                    }
                } catch (Exception e) {
                    e.getMessage();
                    closeQuietly(outputStream);
                    if (partialFile != null) {
                        partialFile.delete();
                    }
                }
            }
            return "Executed";
        }

        /**
         * Compares canonical paths with a trailing separator. With a base of /data/fonts,
         * /data/fonts/a.ttf passes but /data/fonts2/a.ttf and /data/x.ttf do not.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        /**
         * Rebuilds the typeface list from every file in the folder, not only the ones just
         * downloaded. Index 0 is always null. Each loaded font is inserted at index 1, so files
         * come out in reverse listing order, e.g. files a and b give [null, b, a]. Files that fail
         * to load are skipped.
         */
        @Override
        public void onPostExecute(String result) {
            ArrayList<Typeface> typefaces = new ArrayList<>();
            int i = 0;
            typefaces.add(0, null);
            File folder = new File(AppStorage.fontsDir);
            if (folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles();
                int length = files.length;
                for (; i < length; i++) {
                    File file = files[i];
                    if (file != null && file.exists() && !file.isDirectory()) {
                        try {
                            typefaces.add(1, Typeface.createFromFile(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                ThisApplication.getInstance().typefaces = typefaces;
            }
        }

        @Override
        public void onPreExecute() {
            File folder = new File(AppStorage.fontsDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {}
    }

    /**
     * Runs after an interstitial closes. Non-subscribers get the next interstitial preloaded, and
     * then the stored pending action runs.
     */
    public class AdDismissCallback implements AdManager.InterstitialCloseCallback {
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(VideoEditActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2,
                        SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            VideoEditActivity.this.runPendingAction();
        }
    }

    /**
     * Background task that scales every selected photo to a given size, applies editState's filter
     * to indices firstIndex to lastIndex, and shows the result from previewBitmaps. It then
     * triggers rendering, so startFilterTask leads straight into the save flow.
     */
    public class FilterTask extends AsyncTask<Void, Void, Bitmap[]> {
        public float height = 0.0F;
        public float width = 0.0F;
        public Runnable onDone;
        public int firstIndex;
        public int lastIndex;
        public Integer shownIndex;

        public FilterTask(Runnable onDone, int firstIndex, int lastIndex, Integer shownIndex, float width, float height) {
            this.onDone = onDone;
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            this.shownIndex = shownIndex;
            this.width = width;
            this.height = height;
        }

        @Override
        public Bitmap[] doInBackground(Void... voids) {
            boolean cancelled = isCancelled();
            Bitmap[] result = null;
            if (!cancelled) {
                try {
                    Bitmap[] scaled = VideoEditActivity.scaleBitmapsTo(VideoEditActivity.this, width, height);
                    if (scaled != null) {
                        FilterProcessor processor = new FilterProcessor(VideoEditActivity.this.context);
                        // The range is inclusive. A range of 0 to photoCount - 1 touches every
                        // slot, and cancellation stops it between photos.
                        for (int i = this.firstIndex; i <= lastIndex && !isCancelled(); i++) {
                            ClipSettings settings = VideoEditActivity.this.editState;
                            scaled[i] = processor.applyFilter(settings.filterId, settings.filterSubId, scaled[i]);
                        }
                        processor.release();
                        // A cancelled run returns null, so onPostExecute changes nothing.
                        if (!isCancelled()) {
                            result = scaled;
                        }
                    }
                } catch (Exception e) {}
            }
            return result;
        }

        @Override
        public void onPostExecute(Bitmap[] bitmaps) {
            // The old previewBitmaps are recycled before being replaced. A failure while
            // recycling, such as a null slot, stops that loop but not the update.
            if (!isCancelled() && bitmaps != null) {
                try {
                    Bitmap[] oldBitmaps = VideoEditActivity.this.previewBitmaps;
                    for (Bitmap bitmap : oldBitmaps) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VideoEditActivity activity = VideoEditActivity.this;
                activity.previewBitmaps = null;
                activity.previewBitmaps = new Bitmap[0];
                activity.previewBitmaps = Arrays.copyOf(bitmaps, bitmaps.length);
                int i = 0;
                try {
                    for (; i < bitmaps.length; i++) {
                        bitmaps[i] = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VideoEditActivity activity1 = VideoEditActivity.this;
                activity1.animationView.setAnimatingBitmaps(activity1.previewBitmaps);
                AnimationView view = VideoEditActivity.this.animationView;
                Integer index = shownIndex;
                // An explicit shownIndex wins. Otherwise the preview stays on the image it was
                // showing.
                int imageIndex = index == null ? view.getCurrentlyShownImageIndex() : index.intValue();
                AnimationView.PlaybackController controller = view.playback;
                if (controller != null) {
                    controller.showFrame(imageIndex);
                }
                View bar = VideoEditActivity.this.loadingBar;
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                VideoEditActivity.this.previewReady = true;
                Runnable runnable = onDone;
                if (runnable != null) {
                    runnable.run();
                }
                // Sets action 0 so that finishing the filter pass starts the render: at once for
                // subscribers, otherwise according to saveAdMode.
                VideoEditActivity.this.pendingActionCode = 0;
                if (Prefs.getBoolean("is_subscribed", false)) {
                    VideoEditActivity.this.runPendingAction();
                } else {
                    VideoEditActivity activity2 = VideoEditActivity.this;
                    int mode = activity2.saveAdMode;
                    if (mode != 0) {
                        if (mode == 1) {
                            AdManager.showInterstitial(activity2, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_SAVE_BTN,
                                    Prefs.getBoolean("show_loader_in_ads", false),
                                    R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0),
                                    new AdDismissCallback());
                        }
                    } else {
                        activity2.runPendingAction();
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            VideoEditActivity activity = VideoEditActivity.this;
            // Marks the preview as rebuilding and shows the loading bar before the background work
            // starts.
            activity.previewReady = false;
            View bar = activity.loadingBar;
            if (bar != null) {
                bar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Background task that prepares animBitmaps. It reuses copies of them when nothing forces a
     * rebuild, otherwise rescales from the thumbnails, and applies the filter to firstIndex to
     * lastIndex only when the filter pair changed. It then restarts the preview and runs onDone.
     * Callers use its indices to limit filtering, e.g. one photo after an edit.
     */
    public class RenderTask extends AsyncTask<Void, Void, Bitmap[]> {
        public Runnable onDone;
        public int firstIndex;
        public int lastIndex;
        public Integer shownIndex;

        public RenderTask(Runnable onDone, int firstIndex, int lastIndex, Integer shownIndex) {
            this.onDone = onDone;
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            this.shownIndex = shownIndex;
        }

        @Override
        public Bitmap[] doInBackground(Void... voids) {
            boolean cancelled = isCancelled();
            Bitmap[] result = null;
            if (!cancelled) {
                try {
                    VideoEditActivity activity = VideoEditActivity.this;
                    Bitmap[] source;
                    // Reuse is allowed only when neither flag is set. The reused array is a copy
                    // of the references, so filtering replaces slots in the copy without touching
                    // animBitmaps until onPostExecute.
                    if (!activity.needsBitmapRebuild && !activity.filterDirty) {
                        Bitmap[] current = activity.animBitmaps;
                        source = Arrays.copyOf(current, current.length);
                    } else {
                        source = VideoEditActivity.scaleAllPhotoBitmaps(activity);
                    }
                    if (source != null) {
                        VideoEditActivity activity1 = VideoEditActivity.this;
                        ClipSettings settings = activity1.editState;
                        // The filter runs only when the current pair differs from the pair saved
                        // before the last change, and it raises filterDirty so that onPostExecute
                        // installs the result.
                        if (settings.filterId != activity1.prevFilterFirst || settings.filterSubId != activity1.prevFilterSecond) {
                            activity1.filterDirty = true;
                            FilterProcessor processor = new FilterProcessor(activity1.context);
                            for (int i = firstIndex; i <= lastIndex && !isCancelled(); i++) {
                                ClipSettings editSettings = VideoEditActivity.this.editState;
                                source[i] = processor.applyFilter(editSettings.filterId, editSettings.filterSubId, source[i]);
                            }
                            processor.release();
                            // A cancelled filter pass returns null, so the preview keeps its old
                            // bitmaps.
                            if (isCancelled()) {
                                return result;
                            }
                        }
                        result = source;
                    }
                } catch (Exception e) {}
            }
            return result;
        }

        @Override
        public void onPostExecute(Bitmap[] bitmaps) {
            if (!isCancelled() && bitmaps != null) {
                VideoEditActivity activity = VideoEditActivity.this;
                // The result is installed only when it was rebuilt or filtered. Otherwise
                // animBitmaps already holds the same bitmaps. All three flags are cleared in both
                // cases.
                if (activity.needsBitmapRebuild || activity.filterDirty) {
                    activity.animBitmaps = null;
                    activity.animBitmaps = new Bitmap[0];
                    activity.animBitmaps = Arrays.copyOf(bitmaps, bitmaps.length);
                    int i = 0;
                    try {
                        for (; i < bitmaps.length; i++) {
                            bitmaps[i] = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                VideoEditActivity activity1 = VideoEditActivity.this;
                activity1.needsPreviewRefresh = false;
                activity1.needsBitmapRebuild = false;
                activity1.filterDirty = false;
                activity1.animationView.setAnimatingBitmaps(activity1.animBitmaps);
                VideoEditActivity activity2 = VideoEditActivity.this;
                AnimationView view = activity2.animationView;
                View bar = activity2.loadingBar;
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                VideoEditActivity.this.refreshAnimation(true);
                VideoEditActivity.this.previewReady = true;
                Runnable runnable = onDone;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            VideoEditActivity activity = VideoEditActivity.this;
            activity.previewReady = false;
            // The preview is paused only when a completion runnable is given, as in the photo-edit
            // and ratio paths. The loading bar is shown either way.
            if (onDone != null) {
                activity.animationView.pause();
            }
            View bar = VideoEditActivity.this.loadingBar;
            if (bar != null) {
                bar.setVisibility(View.VISIBLE);
            }
        }
    }
}
