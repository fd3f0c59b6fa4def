/*
 * Lets the user pick one of seven fixed output aspect ratios for a slideshow being edited in the
 * VideoEditActivity held in a static field, and previews the result live. onCreate copies the
 * editor's frames, animation settings and design size, restores the matching ratio on the preview
 * container, and wires the timeline, the preview and the play/pause control to each other.
 * Choosing a ratio calls onOptionsRequested, which sets the target size and runs applyCrop.
 * applyCrop reshapes every selected photo, then a CropTask applies the model's filter in the
 * background and restarts the preview. Back, the system back key and the done button all reach
 * finishCrop, directly or after an interstitial ad; only the done button writes the ratio, size
 * and frames back to the editor and the application.
 */
package com.jalsanex.video.maker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.ui.DoubleClickListener;
import app.ui.Prefs;
import app.ui.RestartActivity;
import app.ui.TopBar;
import app.beat.ui.AnimationAdapter;
import app.beat.ui.CropRatioAdapter;
import app.beat.ui.FrameCategoryAdapter;
import app.editor.feature.FeaturePanel;
import app.filter.FilterProcessor;
import app.model.ClipSettings;
import app.video.listeners.ApplyCropProjectTask;
import app.timeline.TimelineItem;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolType;
import app.util.AppUtils;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.VideoAnimation.AnimationView;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.NewFrame;
import com.jalsanex.video.maker.model.NewMusic;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class CropActivity extends RestartActivity implements FeaturePanel.FeaturePanelListener {
    /**
     * Must be set before this activity starts; when it is null, onCreate only shows a toast, and
     * no views, listeners or bitmaps are set up.
     */
    public static VideoEditActivity videoEditActivity;
    public LinearLayout nativeAdContainer;
    public ShimmerFrameLayout shimmerContainer;
    public MultipleTracksView tracksView;
    public AnimationView animationView;
    public RelativeLayout featuresContainer;
    public View layoutHolder;
    public FeaturePanel editPanel;
    public TopBar toolbar;

    public ThisApplication app = ThisApplication.getInstance();

    /**
     * Stays true until the first CropTask finishes. While it is true, applyCrop does not recycle
     * the current frames, because they are the editor's own Bitmap objects: Arrays.copyOf copies
     * only the references.
     */
    public boolean firstLoad = true;

    public ClipSettings animationModel;
    public View loader;

    /**
     * Preview length in milliseconds, set in onReady; onProgress multiplies it by the progress
     * fraction to place the timeline.
     */
    public double durationMs;

    /**
     * Set true by a touch on the timeline and by a tap that pauses the preview. While it is true,
     * onProgress stops moving the timeline, so the user's scroll position wins.
     */
    public boolean playing = false;
    /**
     * Timeline time in milliseconds, taken from scrolls, seeks and preview progress.
     */
    public long playbackPosition = 0;
    public CropTask cropTask;

    public static final int PENDING_ACTION_NONE = 0;
    private static final int PENDING_ACTION_OK_BUTTON = 1;
    /**
     * Chosen just before an exit path starts; finishCrop reads it to decide between closing and
     * saving.
     */
    public int pendingAction = PENDING_ACTION_NONE;
    /**
     * Frames shown by the preview. applyCrop replaces the array with newly cropped copies, and
     * CropTask then replaces it with the filtered result.
     */
    public Bitmap[] bitmaps;
    public View loadingBar;
    /**
     * Index order matches ratioLabels and the case numbers in onOptionsRequested: 0 is 1:1, 1 is
     * 2:3, and so on up to 6, which is 5:4.
     */
    public int[] ratioIcons = {
            R.drawable.ic_custom_normal,
            R.drawable.ic_2_3,
            R.drawable.ic_3_2,
            R.drawable.ic_3_4,
            R.drawable.ic_4_3,
            R.drawable.ic_4_5,
            R.drawable.ic_5_4,
    };
    public int[] ratioIconsCopy = {
            R.drawable.ic_custom_normal,
            R.drawable.ic_2_3,
            R.drawable.ic_3_2,
            R.drawable.ic_3_4,
            R.drawable.ic_4_3,
            R.drawable.ic_4_5,
            R.drawable.ic_5_4,
    };
    public String[] ratioLabels = {
            "1:1",
            "2:3",
            "3:2",
            "3:4",
            "4:3",
            "4:5",
            "5:4",
    };
    /**
     * Label written back to the editor on confirm; it is "1:1" unless a known size or a user
     * choice changes it.
     */
    public String ratioName = "1:1";
    public float targetWidth = 640, targetHeight = 640;

    /**
     * Width divided by height, e.g. 3:4 gives 480 / 640 = 0.75.
     */
    public float aspectRatio = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        featuresContainer = findViewById(R.id.feature_views_container);
        loader = findViewById(R.id.loader);
        layoutHolder = findViewById(R.id.video_maker_layout_holder);
        animationView = findViewById(R.id.animation_view_crop);
        loadingBar = findViewById(R.id.loading_bar);
        tracksView = findViewById(R.id.multiple_tracks_view);
        // Without the editor there is no source data, so the activity stays empty apart from its
        // layout.
        if (videoEditActivity == null) {
            Toast.makeText(CropActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        } else {
            nativeAdContainer = findViewById(R.id.native_container_crop);
            shimmerContainer = findViewById(R.id.shimmer_container_100);
            shimmerContainer.startShimmer();
            // Subscribers see no native ad; everyone else gets the shimmer placeholder while the
            // ad loads into the container.
            if (Prefs.getBoolean("is_subscribed", false)) {
                shimmerContainer.setVisibility(View.GONE);
                nativeAdContainer.setVisibility(View.GONE);
            } else {
                shimmerContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.setVisibility(View.VISIBLE);
                AdManager.loadNativeAd(this, nativeAdContainer, shimmerContainer, SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2, SetAdData.NATIVE_ID_3, SetAdData.SHOW_NATIVE_CROPACTIVITY, R.layout.ad_google_layout_100_dp, null);
            }

            // Shallow copy, so this activity shares Bitmap objects with the editor until the first
            // crop replaces them; an editor without frames gives an empty array.
            if (videoEditActivity.animBitmaps != null) {
                bitmaps = Arrays.copyOf(videoEditActivity.animBitmaps, videoEditActivity.animBitmaps.length);
            } else {
                bitmaps = new Bitmap[0];
            }
            // The application-wide design size decides which ratio is shown as selected further
            // down.
            targetHeight = ThisApplication.designHeight;
            animationModel = videoEditActivity.editState;
            aspectRatio = videoEditActivity.savedAspectRatio;
            targetWidth = ThisApplication.designWidth;

            showAnimation(false);

            // Only a project with at least one clip is prepared. ApplyCropProjectTask is posted to
            // the main thread's queue, so it runs after onCreate has returned.
            if (videoEditActivity.videoProject != null && videoEditActivity.videoProject.getClipCount() != 0) {
                videoEditActivity.videoProject.checkHardwareDecoder();
                videoEditActivity.videoProject.updateTimeFormat();
                new Handler().post(new ApplyCropProjectTask(this));
            }


            tracksView.setTracksListener(new MultipleTracksView.TracksListener() {
                @Override
                public void onScrollToTime(long timeMs) {
                    if (videoEditActivity.videoProject != null) {
                        tracksView.setProgress(timeMs);
                        playbackPosition = timeMs;
                    }
                }

                @Override
                public void onTimeChanged(int newPosition, long from, long to) {
                    // A time change seeks the preview to the given range and pauses it; the play
                    // icon is shown only when there are frames to play.
                    animationView.seekTo(newPosition, from, to);
                    if (animationView.hasFrames()) {
                        View playImage = findViewById(R.id.video_play_image);
                        if (playImage != null) playImage.setVisibility(View.VISIBLE);
                    }
                    animationView.pause();
                }

                @Override
                public void onCanScrollChanged(boolean canScroll) {

                }

                @Override
                public void onAttachedClipTapped(app.track.TimelineItem blankClip, int layer) {

                }

                @Override
                public void onPreviewTapped() {

                }

                @Override
                public void onTimelineClipTapped(TimelineItem clip) {

                }

                @Override
                public void onVideoClipTapped(app.track.TimelineItem clip, int type) {

                }

                @Override
                public void onBlankAreaTapped() {

                }

                @Override
                public void onTouchDown() {
                    // Marks the timeline as user-driven, so onProgress no longer overrides the
                    // scroll while the finger is down.
                    playing = true;
                }

                @Override
                public void onSeek(long progress) {
                    if (videoEditActivity.videoProject != null) {
                        tracksView.setProgress(progress);
                        playbackPosition = progress;
                    }
                }
            });

            tracksView.setMovePartListener(new MultipleTracksView.MovePartListener() {
            });


            // Maps the stored design size back to a ratio: height 640 and width 480 gives "3:4"
            // and 0.75. The 640×640 case sets only the layout ratio and name. A size matching none
            // of the seven leaves the layout ratio untouched and ratioName at "1:1".
            float height = targetHeight;
            if (height == 640 && targetWidth == 640) {
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "1:1";
                ratioName = "1:1";
            } else if (height == 480 && targetWidth == 320) {
                animationView.setAspectRatio(0.6666667f);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "2:3";
                ratioName = "2:3";
            } else if (height == 320 && targetWidth == 480) {
                animationView.setAspectRatio(1.5f);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:2";
                ratioName = "3:2";
            } else if (height == 640 && targetWidth == 480) {
                animationView.setAspectRatio(0.75f);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:4";
                ratioName = "3:4";
            } else if (height == 480 && targetWidth == 640) {
                animationView.setAspectRatio(1.3333334f);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:3";
                ratioName = "4:3";
            } else if (height == 800 && targetWidth == 640) {
                animationView.setAspectRatio(0.8f);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:5";
                ratioName = "4:5";
            } else if (height == 640 && targetWidth == 800) {
                animationView.setAspectRatio(1.25f);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "5:4";
                ratioName = "5:4";
            }

            // Frame text is shown with a border and can be edited in the crop preview.
            animationView.setFrameTextEditable(true);
            animationView.setFrameShowTextBorder(true);

            animationView.setAnimationListener(new AnimationView.AnimationListener() {
                ProgressBar progressBar = findViewById(R.id.video_animation_progress_bar);

                @Override
                public void onReady(AnimationView view) {
                    // Once the preview is ready, the static thumbnail set by showAnimation is
                    // hidden.
                    ImageView thumb = findViewById(R.id.animation_thumb);
                    if (thumb != null) thumb.setVisibility(View.GONE);
                    // The duration is rounded to whole seconds before scaling: 7.6 becomes 8000
                    // ms. The label below uses the unrounded 7600 ms, or zero when there are no
                    // frames.
                    durationMs = Math.round(view.getDuration()) * 1000;
                    String durationText = AppUtils.formatDurationMillis((int) ((view.getDuration() * 1000)));
                    if (!view.hasFrames()) {
                        durationText = AppUtils.formatDurationMillis(0);
                    }
                    ((TextView) findViewById(R.id.video_animation_duration_text)).setText(durationText);
                }

                @Override
                public void onProgress(AnimationView view, float progress) {
                    if (view.hasFrames()) {
                        // Progress is treated as a fraction of the bar's maximum: with a maximum
                        // of 100, 0.25 sets it to 25.
                        progressBar.setProgress((int) (progressBar.getMax() * progress));
                        if (!playing)
                            tracksView.setProgress((int) ((float) (progress * durationMs) + 800.0f));
                        // The position is read back from the scroll, so while the user drives the
                        // timeline, stickers follow the user's scroll rather than the preview.
                        playbackPosition = tracksView.positionToTime(tracksView.getScrollPosition());
                        view.setProgresstoStickerView(playbackPosition);
                    } else {
                        progressBar.setProgress(0);
                    }
                }

                @Override
                public void onFrameChanged(AnimationView view, int frameIndex) {

                }
            });

            findViewById(R.id.view_click_play_pause).setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A single tap toggles: when playing is true the preview resumes and the flag
                    // is cleared; otherwise the preview is paused and the play icon shown.
                    if (playing) {
                        View playImage = findViewById(R.id.video_play_image);
                        if (playImage != null) {
                            playImage.setVisibility(View.GONE);
                        }
                        playing = false;
                        // When there is a project, clip times are recalculated from 0 and the
                        // project is handed to the preview again before it resumes, so the
                        // preview plays against the current timeline.
                        if (videoEditActivity.videoProject != null) {
                            videoEditActivity.videoProject.recalculateTimesFrom(0);
                            tracksView.relayoutAndInvalidate();
                            animationView.setVideoProject(videoEditActivity.videoProject);
                        }
                        // Selection is cleared so no highlighted clip stays on the timeline while
                        // the preview runs.
                        if (tracksView != null) {
                            tracksView.clearSelection();
                            tracksView.relayoutAndInvalidate();
                        }
                        animationView.resume();
                        playing = false;
                        View playImage2 = findViewById(R.id.video_play_image);
                        if (playImage2 != null) {
                            playImage2.setVisibility(View.GONE);
                        }
                    } else {
                        playing = true;
                        animationView.pause();
                        View playImage = findViewById(R.id.video_play_image);
                        if (playImage != null) {
                            playImage.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onDoubleClick(View v) {

                }
            });

            // The crop tool's panel shows the seven ratio icons and labels; the activity is passed
            // as both of the last two arguments.
            editPanel = new FeaturePanel(
                    featuresContainer,
                    ToolType.CROP,
                    ratioIcons,
                    ratioIconsCopy,
                    ratioLabels,
                    this, this);

            // The top bar shows the crop title and a done icon instead of text.
            toolbar = new TopBar((ViewGroup) findViewById(R.id.top_bar));
            toolbar.setBarColor(getResources().getColor(R.color.main_bg_color));
            toolbar.titleText.setText(ToolType.CROP.actionText);
            toolbar.nextButtonImage.setVisibility(View.VISIBLE);
            toolbar.nextButtonText.setVisibility(View.GONE);
            toolbar.nextButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            // The back arrow discards the choice. Subscribers close at once; others see an
            // interstitial whose AdCallback calls finishCrop when it closes.
            toolbar.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = PENDING_ACTION_NONE;
                    animationView.pause();

                    if (Prefs.getBoolean("is_subscribed", false)) {
                        finishCrop();
                    } else {
                        AdManager.showInterstitial(CropActivity.this, SetAdData.SHOW_INTER_CROPACTIVITY_DONE, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdCallback());
                    }
                }
            });
            // The done icon marks the choice for saving before the same ad-or-close path runs, so
            // finishCrop takes the save branch.
            toolbar.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = PENDING_ACTION_OK_BUTTON;
                    animationView.pause();

                    if (Prefs.getBoolean("is_subscribed", false)) {
                        finishCrop();
                    } else {
                        AdManager.showInterstitial(CropActivity.this, SetAdData.SHOW_INTER_CROPACTIVITY_DONE, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdCallback());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Restarts the preview from scratch with the current frames and animation model. The first
     * frame is shown as a thumbnail until onReady hides it. When the argument is true, the start
     * indicator also fades out.
     */
    public void showAnimation(boolean showShowResult) {
        playing = false;
        ImageView thumb = findViewById(R.id.animation_thumb);
        if (thumb != null) {
            thumb.setVisibility(View.VISIBLE);
            // Guards against an empty frame array, e.g. when the editor had no frames.
            if (bitmaps.length > 0) {
                thumb.setImageBitmap(bitmaps[0]);
            }
        }

        View playImage = findViewById(R.id.video_play_image);
        if (playImage != null) {
            playImage.setVisibility(View.GONE);
        }

        if (animationView != null) {
            // The old playback is released before the new frames and model are loaded, then it is
            // prepared and started.
            animationView.release();
            animationView.setAnimatingBitmaps(bitmaps);
            animationView.setAnimationModel(animationModel);
            animationView.prepare();
            animationView.start();
            if (showShowResult) AppUtils.animateFadeOut(findViewById(R.id.animation_start_indicator));
        }
    }

    @Override
    public void onOptionsRequested(ArrayList<String> options, Integer mToolEntryPoint, String mPropertyName, Activity activity) {
        // The index is the chosen position in the ratio list. Each case sets the output size,
        // aspectRatio as width / height, the preview and layout ratio and the label, then recrops.
        // For example, case 5 is 640 wide by 800 high, giving 0.8. Any other index does nothing,
        // and a null index throws NullPointerException when it is unboxed for the switch.
        switch (mToolEntryPoint) {
            case 0:
                targetHeight = 640;
                targetWidth = 640;
                animationView.setAspectRatio(1);
                aspectRatio = 1;
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "1:1";
                ratioName = "1:1";
                applyCrop();
                return;
            case 1:
                targetHeight = 480;
                targetWidth = 320;
                animationView.setAspectRatio(0.6666667f);
                aspectRatio = 0.6666667f;
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "2:3";
                ratioName = "2:3";
                applyCrop();
                return;
            case 2:
                targetHeight = 320;
                targetWidth = 480;
                aspectRatio = 1.5f;
                animationView.setAspectRatio(1.5f);
                ratioName = "3:2";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:2";
                applyCrop();
                return;
            case 3:
                targetHeight = 640;
                targetWidth = 480;
                aspectRatio = 0.75f;
                animationView.setAspectRatio(0.75f);
                ratioName = "3:4";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "3:4";
                applyCrop();
                return;
            case 4:
                targetHeight = 480;
                targetWidth = 640;
                aspectRatio = 1.3333334f;
                animationView.setAspectRatio(1.3333334f);
                ratioName = "4:3";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:3";
                applyCrop();
                return;
            case 5:
                targetHeight = 800;
                targetWidth = 640;
                aspectRatio = 0.8f;
                animationView.setAspectRatio(0.8f);
                ratioName = "4:5";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "4:5";
                applyCrop();
                return;
            case 6:
                targetHeight = 640;
                targetWidth = 800;
                aspectRatio = 1.25f;
                animationView.setAspectRatio(1.25f);
                ratioName = "5:4";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "5:4";
                applyCrop();
                return;
            default:
                return;
        }
    }

    /**
     * Builds a new frame for each selected photo on the calling thread. A mutable copy of the
     * thumbnail is passed to AppUtils.centerCropBitmap at the target size, and the copy plus the
     * crop go to AppUtils.blurAndDrawOverlay. The result is copied again and every intermediate is
     * recycled, so the photos' thumbnails are never modified. Photos without a thumbnail leave a
     * null slot.
     */
    public final void applyCrop() {
        Bitmap[] nutralArray;
        if (getSelectedBitmaps() != null) {
            nutralArray = new Bitmap[getSelectedBitmaps().length];
            try {
                for (int i = 0; i < getSelectedBitmaps().length; i++) {
                    if (getSelectedBitmaps()[i] != null) {
                        // getSelectedBitmaps builds a new array on each call, but every entry
                        // refers to the same thumbnail object.
                        Bitmap bm = getSelectedBitmaps()[i].copy(getSelectedBitmaps()[i].getConfig(), true);
                        Bitmap croppedBitmap = AppUtils.centerCropBitmap(bm, (int) targetWidth, (int) targetHeight);
                        if (croppedBitmap != null) {
                            Bitmap bmResize = AppUtils.blurAndDrawOverlay(bm, croppedBitmap, (int) targetWidth, (int) targetHeight);
                            nutralArray[i] = bmResize.copy(bmResize.getConfig(), true);
                            bmResize.recycle();
                        }
                        // If the crop returned null, bm is still recycled first, and the
                        // NullPointerException from the second call is caught here, so that slot
                        // stays null.
                        try {
                            bm.recycle();
                            croppedBitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // From the second crop on, the previous frames belong to this activity and are
                // recycled once they are replaced.
                if (!firstLoad) {
                    try {
                        for (Bitmap bitmap : bitmaps) {
                            if (bitmap != null) bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                bitmaps = null;
                bitmaps = new Bitmap[0];
                bitmaps = nutralArray;

                // A zero count is filled from the selection size, and the filter then covers
                // indexes 0 to count minus 1 inclusive: 5 photos gives 0 to 4. A count larger than
                // the array makes doInBackground fail and return null.
                if (videoEditActivity.photoCount == 0) {
                    videoEditActivity.photoCount = PhotoSelectionActivity.selectedPhotos.size();
                }
                // After filtering succeeds, the preview is restarted and the start indicator fades
                // out.
                cropTask = new CropTask(new Runnable() {
                    @Override
                    public void run() {
                        showAnimation(true);
                    }
                }, 0, videoEditActivity.photoCount - 1, null);
                cropTask.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Same path as the back arrow, but it uses the back-press ad placement.
        pendingAction = PENDING_ACTION_NONE;
        animationView.pause();
        if (Prefs.getBoolean("is_subscribed", false)) {
            finishCrop();
        } else {
            AdManager.showInterstitial(this, SetAdData.SHOW_INTER_CROPACTIVITY_BACKPRESSED, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdCallback());
        }
    }

    /**
     * Only the two pending actions are handled. The confirm branch publishes the ratio label,
     * aspect ratio, design size and current frames before returning RESULT_OK.
     */
    public final void finishCrop() {
        switch (pendingAction) {
            case PENDING_ACTION_NONE:
                finish(); // Just close the activity
                break;

            case PENDING_ACTION_OK_BUTTON:
                videoEditActivity.aspectRatio = ratioName;
                videoEditActivity.savedAspectRatio = aspectRatio;
                ThisApplication.designHeight = targetHeight;
                ThisApplication.designWidth = targetWidth;
                app.setBitmaps(bitmaps);
                if (editPanel instanceof FeaturePanel) {
                    CropRatioAdapter adapter = editPanel.optionAdapter;
                    app.bitmapIndex = adapter.s;
                }

                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Runs when an interstitial closes. For non-subscribers it first loads the next interstitial,
     * then it calls finishCrop, so the pendingAction set before the ad decides the outcome.
     */
    public class AdCallback implements AdManager.InterstitialCloseCallback {
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(
                        CropActivity.this,
                        SetAdData.INTERSTITIAL_ID_1,
                        SetAdData.INTERSTITIAL_ID_2,
                        SetAdData.INTERSTITIAL_ID_3,
                        SetAdData.INTERSTITIAL_TIMER);
            }
            finishCrop();
        }
    }

    /**
     * Returns an array parallel to the static selection list, holding references to each photo's
     * thumbnail or null where none exists. Returns null when the list is null or reading it
     * throws.
     */
    public Bitmap[] getSelectedBitmaps() {
        try {
            if (PhotoSelectionActivity.selectedPhotos == null) return null;
            Bitmap[] bitmapArray = new Bitmap[PhotoSelectionActivity.selectedPhotos.size()];
            for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                if (PhotoSelectionActivity.selectedPhotos.get(i).thumbnail != null) {
                    bitmapArray[i] = PhotoSelectionActivity.selectedPhotos.get(i).thumbnail;
                }
            }
            return bitmapArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The remaining panel callbacks are empty; in this screen only onOptionsRequested reacts to
     * the panel.
     */
    @Override
    public void onFeatureChange(ToolType tabType, int prevPageIndex, int newPageIndex, boolean isMusicType) {

    }

    @Override
    public void onAnimationItemChosen(AnimationAdapter.MusicClip item, int clipIndex, int type, ToolType parentTool, EffectItem clickedClip, boolean b) {

    }

    @Override
    public void onMusicRequested() {

    }

    @Override
    public void onMusicSelected(int musicRes, NewMusic music, int isCustom) {

    }

    @Override
    public void onEffectClick(RecyclerView categoryAdapter, int position, Effect clip) {

    }

    @Override
    public void onFrameSelected(FrameCategoryAdapter.CategoryHolder categoryHolder, int index, NewFrame frameData, int isCustom) {

    }

    @Override
    public void onReshuffled() {

    }

    @Override
    public void onConfirm() {

    }

    // Applies the current animation model's filter to the cropped bitmaps in the given index range.
    public class CropTask extends AsyncTask<Void, Void, Bitmap[]> {
        /**
         * Runs on the main thread after a successful filter pass; when it is set, the preview is
         * also paused before the work starts.
         */
        public Runnable onComplete;
        public int from, to;
        /**
         * Frame to show after the update; null keeps the frame the preview is showing now.
         */
        public Integer frameIndex;

        public CropTask(Runnable onComplete, int from, int to, Integer frameIndex) {
            this.onComplete = onComplete;
            this.from = from;
            this.to = to;
            this.frameIndex = frameIndex;
        }

        @Override
        protected Bitmap[] doInBackground(Void... voids) {
            if (isCancelled()) return null;
            try {
                // Filtering works on a copy of the array, so bitmaps is not changed while the
                // preview may still read it. Only indexes from to to inclusive are replaced, and
                // cancellation is checked before each frame.
                Bitmap[] filterableBitmaps = Arrays.copyOf(bitmaps, bitmaps.length);
                if (filterableBitmaps != null) {
                    FilterProcessor filterProcessor = new FilterProcessor(CropActivity.this);
                    for (int i = from; i <= to; ++i) {
                        if (isCancelled()) break;
                        filterableBitmaps[i] = filterProcessor.applyFilter(animationModel.filterId, animationModel.filterSubId, filterableBitmaps[i]);
                    }
                    filterProcessor.release();
                    if (isCancelled()) return null;
                    return filterableBitmaps;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap[] filtered) {
            // On cancellation or failure, the loading bar is hidden and touch re-enabled, but
            // onComplete is not run. The preview then keeps its old frames while bitmaps holds the
            // unfiltered crop from applyCrop.
            if (isCancelled() || filtered == null) {
                if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                touchEnabled = true;
                return;
            }
            // The filtered result becomes the frame array; nulling the task's own slots afterwards
            // clears only that array, and the Bitmap objects remain shared.
            bitmaps = null;
            bitmaps = new Bitmap[0];
            bitmaps = Arrays.copyOf(filtered, filtered.length);
            try {
                for (int i = 0; i < filtered.length; i++) {
                    filtered[i] = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From now on applyCrop recycles these frames when it replaces them.
            firstLoad = false;
            animationView.setAnimatingBitmaps(bitmaps);
            int frameToShow = (this.frameIndex == null)
                    ? animationView.getCurrentlyShownImageIndex() : frameIndex;
            AnimationView.PlaybackController controller = animationView.playback;
            // The preview is moved to the chosen frame only when it has a playback controller.
            if (controller != null) controller.setCurrentFrame(frameToShow);
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            touchEnabled = true;
            if (onComplete != null) onComplete.run();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touch is disabled and the loading bar shown until onPostExecute restores them on
            // either path.
            touchEnabled = false;
            if (onComplete != null) animationView.pause();
            if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
