/*
 * Lets the user place text and image stickers over a looping preview of the current project and
 * position them in time. The activity edits a clone of the application's current timeline, or the
 * shared instance itself when cloning fails, and passes it back through setCurrentConfig in
 * StickerEditorBridge.applyChanges. The AnimationView's sticker layer and the MultipleTracksView
 * are kept in step through listeners, and currentTime is the playhead both of them read and write.
 * Text comes from TextInputDialog via TextDialogListener, and images come from a picker activity
 * via onActivityResult; both go through addStickerToView and tracksView.addEffect. Back, done and
 * add-sticker first store pendingAction, then run handlePendingAction, either at once for
 * subscribers or when the interstitial closes.
 */
package com.jalsanex.video.maker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;
import app.ui.Prefs;
import app.ui.TopBar;
import app.model.ClipSettings;
import app.edit.parts.PartEditContainer;
import app.sticker.text.style.TextEditContainer;
import app.sticker.view.StickerView;
import app.listener.ChoiceCallback;
import app.sticker.KeyframedSticker;
import app.sticker.Sticker;
import app.sticker.StickerBase;
import app.sticker.StickerConfig;
import app.video.listeners.ApplyStickerProjectTask;
import app.sticker.text.AnimatedTextLayout;
import app.sticker.text.PlainTextLayout;
import app.sticker.text.TextInputDialog;
import app.sticker.text.TextSticker;
import app.text.layout.TextRenderer;
import app.timeline.ClipTimeline;
import app.timeline.TimelineItem;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.VideoAnimation.AnimationView;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.mymovie.widgets.PartOperateView;
import com.jalsanex.video.maker.sticker2.libsticker.StickerActivityLibSticker;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;

import java.util.Objects;
import app.util.AppUtils;

/**
 * Three views show the same stickers: the touch sticker layer inside animationView, the tracks
 * view below it, and one editing panel hosted in secondaryMenu. Each selection path opens a panel
 * and keeps the other two views in step with it.
 */
public class AddStickerActivity extends AppCompatActivity
{
    public View layoutHolder;
    public View playView;

    public RecyclerView addedStickerList;

    public AnimationView animationView;

    public View addTextButton;

    public View addStickerButton;

    public FrameLayout secondaryMenu;

    public PartEditContainer partEditContainer;

    /**
     * True while the user has paused the preview. onProgress stops moving the tracks view while it
     * is set, and onResume skips the restart while it is set.
     */
    public boolean previewPaused = false;

    public TopBar topBar;

    /**
     * Playhead in milliseconds. It is read back from the tracks view's scroll position and set by
     * its seek callbacks. New stickers start here.
     */
    public long currentTime = 0L;
    public Handler handler = new Handler();
    /**
     * Whole seconds times 1000, filled in by onReady. It converts the 0..1 preview progress into a
     * tracks-view time.
     */
    public double durationMs = 0.0;
    public LinearLayout bannerContainer;
    public ShimmerFrameLayout bannerShimmer;
    public StickerEditorBridge partOperateListener;

    /**
     * Defaults to the project's design size. showTextInputDialog replaces both values with the
     * touch sticker view's real pixel size before any text sticker is built.
     */
    public int textAreaWidth = (int) ThisApplication.designWidth;
    public int textAreaHeight = (int) ThisApplication.designHeight;
    public MultipleTracksView tracksView;
    public ClipTimeline timeline;
    /**
     * Set up once in onCreate. Its kind field holds the target width in pixels for picked image
     * stickers, and its label is checked in onActivityResult.
     */
    public StickerConfig stickerConfig;

    public TextEditContainer textEditContainer;

    // 0 = back, 1 = done, 2 = add sticker
    public int pendingAction = 0;
    /**
     * These three are static, so every instance of this activity shares them. restartPreview only
     * loads animationModel when it is still null.
     */
    public static float previewScale = 1.0f;
    public static ClipSettings animationModel = null;
    public static Bitmap[] animationBitmaps = null;

    /**
     * Handles both buttons of a text input dialog. A null sticker means the dialog was opened to
     * create new text, and a non-null one means it edits that sticker.
     */
    public final class TextDialogListener implements View.OnClickListener {

        public final AddStickerActivity activity;

        public final TextInputDialog dialog;

        public final TextSticker sticker;

        public TextDialogListener(AddStickerActivity addStickerActivity, TextInputDialog textInputDialog, TextSticker textSticker) {
            this.activity = addStickerActivity;
            this.dialog = textInputDialog;
            this.sticker = textSticker;
        }

        @Override
        public final void onClick(View view) {
            AddStickerActivity addStickerActivity = this.activity;
            TextInputDialog textInputDialog = this.dialog;
            TextSticker textSticker = this.sticker;
            Objects.requireNonNull(addStickerActivity);
            // Back dismisses the dialog and leaves the preview paused with the play icon shown.
            // When an existing sticker was being edited, its text is still replaced with whatever
            // is in the input.
            if (view.getId() == R.id.btn_back) {
                if (!addStickerActivity.isFinishing()) {
                    textInputDialog.dismiss();
                    addStickerActivity.findViewById(R.id.video_play_image).setVisibility(View.VISIBLE);
                    addStickerActivity.playView.setVisibility(View.VISIBLE);
                    addStickerActivity.previewPaused = true;
                }
                if (textSticker != null) {
                    textSticker.setText(textInputDialog.getInputText());
                    addStickerActivity.findViewById(R.id.video_play_image).setVisibility(View.VISIBLE);
                    addStickerActivity.playView.setVisibility(View.VISIBLE);
                    addStickerActivity.previewPaused = true;
                }
            } else if (view.getId() == R.id.btn_done) {
                // The isFinishing guard avoids dismissing a dialog while the activity is being
                // torn down. The sticker work below still runs either way.
                if (!addStickerActivity.isFinishing()) {
                    textInputDialog.dismiss();
                }
                if (textSticker != null) {
                    textSticker.setText(textInputDialog.getInputText());
                } else {
                    TextSticker newSticker;
                    CharSequence text = textInputDialog.getInputText();
                    // The emptiness check is made on the raw input, but the stored text is
                    // trimmed, while the renderer gets the untrimmed string. Empty input creates
                    // nothing, and the text editor is not opened.
                    if (text != null && !text.toString().equals("")) {
                        newSticker = new TextSticker(ThisApplication.getInstance());
                        newSticker.canvasWidth = addStickerActivity.textAreaWidth;
                        newSticker.canvasHeight = addStickerActivity.textAreaHeight;
                        newSticker.text = String.valueOf(text).trim();
                        newSticker.textRenderer = new TextRenderer(newSticker.context, text.toString());
                        // -1 marks a size that has not been set yet. In that case it defaults to
                        // 23dp converted to pixels.
                        if (newSticker.textSize == -1.0f) {
                            newSticker.textSize = DialogManager.dpToPx(newSticker.context, 23.0f);
                        }
                        newSticker.textRenderer.setTextSize(newSticker.textSize);
                        TextRenderer textRenderer = newSticker.textRenderer;
                        textRenderer.typeface = newSticker.typeface;
                        textRenderer.layout();
                        try {
                            // The layout is created by reflection. If instantiation throws, the
                            // exception is only printed, and the requireNonNull check below throws
                            // when layout is still null.
                            newSticker.layout = (AnimatedTextLayout) PlainTextLayout.class.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // The layout runs a second time, after the text layout is attached, so
                        // that getVisibleBounds reflects the final setup.
                        newSticker.textRenderer.layout();
                        newSticker.textBounds = newSticker.textRenderer.getVisibleBounds();
                        // The box is the text bounds plus 20 percent, with the width capped at 85
                        // percent of the canvas. For bounds of 500x60 on a 720 wide canvas: width
                        // 600 is under the 612 cap, so the size is 600x72. Bounds 600 wide would
                        // give 720, which is clamped to 612.
                        float width = newSticker.textBounds.width() * 1.2f;
                        float height = newSticker.textBounds.height() * 1.2f;
                        float maxWidth = newSticker.canvasWidth * 0.85f;
                        newSticker.setSize((int) (width > maxWidth ? maxWidth : width), (int) height);
                        newSticker.showControls = true;
                        Objects.requireNonNull(newSticker.layout);
                        // New text lasts 3000 ms from 100 ms before the playhead, clamped at 0.
                        // With a total of 10000 and currentTime 8100, start is 8000 and only 2000
                        // ms remain, so the duration becomes 2000 and the trim end is 10000. If
                        // getTotalDuration throws, the full 3000 stays.
                        int duration = (int) 3000L;
                        long startTime = addStickerActivity.currentTime - 100L;
                        if (startTime < 0L) {
                            startTime = 0L;
                        }
                        newSticker.setOffset(startTime);
                        try {
                            if (addStickerActivity.timeline.getTotalDuration() - startTime < duration) {
                                duration = (int) (addStickerActivity.timeline.getTotalDuration() - startTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        newSticker.setTrimEnd(startTime + duration);
                        // Scale 1.0 keeps the size just computed and centres the sticker in the
                        // text area. The tracks view then gets a matching clip.
                        addStickerActivity.addStickerToView(newSticker, 1.0f, addStickerActivity.textAreaWidth, addStickerActivity.textAreaHeight);
                        addStickerActivity.tracksView.addEffect(newSticker);
                    } else {
                        newSticker = null;
                    }
                    if (newSticker != null) {
                        // The editor opens only for a sticker just created, with the new-sticker
                        // flag set.
                        addStickerActivity.showTextEditor(newSticker, true);
                    }
                }
            }
            // Redraws the preview after either button, so text changes show even when the preview
            // is paused.
            addStickerActivity.animationView.invalidate();
        }

    }

    /**
     * The sticker view's listener. StickerView reads activity and the dirty, hasPath and visible
     * flags, with which it redraws the tracks view only when something changed.
     */
    public class StickerListener implements StickerView.Listener {
        /**
         * Exposes the enclosing activity to StickerView.
         */
        public final AddStickerActivity activity = AddStickerActivity.this;
        public boolean dirty = true;
        public boolean hasPath;
        public boolean visible;

        public boolean selectable = true;

        public boolean moving = false;

        public boolean editable = true;

        /**
         * Touching a text sticker closes the image panel and opens the text editor. Any other
         * sticker does the reverse. A panel already showing the same sticker is not rebuilt.
         * Either way the clip is selected in the tracks view and playback pauses.
         */
        public void onStickerTouched(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                AddStickerActivity.this.hideStickerMenu();
                if (AddStickerActivity.this.textEditContainer == null || AddStickerActivity.this.textEditContainer.getTextSticker() != sticker) {
                    AddStickerActivity.this.showTextEditor((TextSticker) sticker, false);
                }
            } else {
                AddStickerActivity.this.hideTextEditor();
                if (AddStickerActivity.this.partEditContainer == null || AddStickerActivity.this.partEditContainer.getPart() != sticker) {
                    AddStickerActivity.this.showStickerMenu(sticker);
                }
            }
            AddStickerActivity.this.tracksView.selectClip(sticker);
            AddStickerActivity.this.animationView.pause();
        }

        /**
         * tracksView is assigned later in onCreate than this listener is registered, so the null
         * check covers callbacks that arrive before it exists.
         */
        public void onStickersChanged() {
            if (AddStickerActivity.this.tracksView != null) {
                AddStickerActivity.this.tracksView.relayoutAndInvalidate();
            }
        }
    }

    /**
     * The listener every part panel shares; PartOperateView reaches the activity through it.
     */
    public class StickerEditorBridge implements PartOperateView.PartOperateListener {
        /**
         * Exposes the enclosing activity to the part panels.
         */
        public final AddStickerActivity activity = AddStickerActivity.this;

        /**
         * Closes both editors and pauses, stores this activity's timeline as the application's
         * current config, then rebuilds and starts the preview. Callers that must stop playback,
         * such as the done action, pause again afterwards.
         */
        public void applyChanges() {

            AddStickerActivity.this.hideTextEditor();
            AddStickerActivity.this.hideStickerMenu();
            AddStickerActivity.this.animationView.pause();
            ThisApplication.getInstance().setCurrentConfig(AddStickerActivity.this.timeline);
            AddStickerActivity.this.restartPreview(true);
        }
    }

    public class InterstitialCallback implements AdManager.InterstitialCloseCallback {
        /**
         * Private, so only this activity creates it, once per interstitial request.
         */
        private InterstitialCallback() {
        }

        /**
         * Loads the next interstitial only for users without a subscription. It then carries out
         * whichever action was stored in pendingAction before the ad was requested.
         */
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(AddStickerActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            AddStickerActivity addStickerActivity = AddStickerActivity.this;
            addStickerActivity.handlePendingAction();
        }
    }

    /**
     * Builds the screen in a fixed order: views and the ad banner, then the layout aspect ratio,
     * button handlers and preview listeners, then the preview start, timeline clone and tracks
     * view. It ends with optional preselection of one overlay.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_add_sticker);
        this.animationView = findViewById(R.id.animation_view_add_sticker);
        RelativeLayout relativeLayout = findViewById(R.id.relativeStickerContainer);
        RecyclerView previewList = findViewById(R.id.ry_preview);
        this.addStickerButton = findViewById(R.id.iv_add_sticker);
        this.addTextButton = findViewById(R.id.iv_add_text);
        this.addedStickerList = findViewById(R.id.added_text_sticker_recyclerview);

        // Orientation 1 is vertical, not reversed.
        this.addedStickerList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // Target sticker width is one sixth of the screen width. On a 1080 px wide screen that is
        // 180 px, stored in kind below.
        int stickerSize = Math.round(((float) getResources().getDisplayMetrics().widthPixels) / 6.0f);

        this.stickerConfig = new StickerConfig();
        StickerBase stickerBase = this.stickerConfig;
        stickerBase.label = "test";
        stickerBase.kind = stickerSize;

        // topbar
        TopBar topBar = new TopBar((ViewGroup) findViewById(R.id.top_bar));
        this.topBar = topBar;
        topBar.setBarColor(getResources().getColor(R.color.main_bg_color));
        this.topBar.titleText.setText(R.string.add_sticker_title);
        this.topBar.saveLayout.setVisibility(View.GONE);
        // is_sticker picks the mode: true shows only the add-sticker button, false shows only
        // add-text. The title is set to match.
        boolean booleanExtra = getIntent().getBooleanExtra("is_sticker", false);

        // banner
        this.bannerContainer = findViewById(R.id.banner_container_addsticker);
        this.bannerShimmer = findViewById(R.id.shimmer_container_50);
        this.bannerShimmer.startShimmer();

        // Subscribers get neither the shimmer placeholder nor a banner. Everyone else gets the
        // placeholder while the banner loads into the container.
        if (Prefs.getBoolean("is_subscribed", false)) {
            this.bannerShimmer.setVisibility(View.GONE);
            this.bannerContainer.setVisibility(View.GONE);
        } else {
            this.bannerShimmer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            AdManager.loadBanner(
                    this,
                    bannerContainer,
                    bannerShimmer,
                    SetAdData.BANNER_ID_1,
                    SetAdData.BANNER_ID_2,
                    SetAdData.BANNER_ID_3,
                    SetAdData.SHOW_BANNER_ADDSTICKERACTIVITY,
                    AdSize.BANNER,
                    null
            );
        }


        if (booleanExtra) {
            this.addStickerButton.setVisibility(View.VISIBLE);
            this.addTextButton.setVisibility(View.GONE);
            this.topBar.titleText.setText(R.string.add_sticker_title);
        } else {
            this.addStickerButton.setVisibility(View.GONE);
            this.addTextButton.setVisibility(View.VISIBLE);
            this.topBar.titleText.setText(R.string.add_text_title);
        }
        this.layoutHolder = findViewById(R.id.video_maker_layout_holder);
        this.playView = findViewById(R.id.view_play);
        ImageView imageView = findViewById(R.id.video_play_image);
        // Matches the design size exactly to one of seven ratios and sets the holder's constraint
        // ratio. Every branch except the square one also sets the preview's aspect ratio as width
        // over height, so 320 wide by 480 high gives 0.6666667. Any other size keeps the ratio
        // from the layout file.
        if (ThisApplication.designHeight == 640.0f && ThisApplication.designWidth == 640.0f) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "1:1";
        } else if (ThisApplication.designHeight == 480.0f && ThisApplication.designWidth == 320.0f) {
            this.animationView.setAspectRatio(0.6666667f);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "2:3";
        } else if (ThisApplication.designHeight == 320.0f && ThisApplication.designWidth == 480.0f) {
            this.animationView.setAspectRatio(1.5f);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "3:2";
        } else if (ThisApplication.designHeight == 640.0f && ThisApplication.designWidth == 480.0f) {
            this.animationView.setAspectRatio(0.75f);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "3:4";
        } else if (ThisApplication.designHeight == 480.0f && ThisApplication.designWidth == 640.0f) {
            this.animationView.setAspectRatio(1.3333334f);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "4:3";
        } else if (ThisApplication.designHeight == 800.0f && ThisApplication.designWidth == 640.0f) {
            this.animationView.setAspectRatio(0.8f);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "4:5";
        } else if (ThisApplication.designHeight == 640.0f && ThisApplication.designWidth == 800.0f) {
            this.animationView.setAspectRatio(1.25f);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            params.dimensionRatio = "5:4";
        }

        this.addStickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // pendingAction has to be set before the interstitial is requested, because
                // InterstitialCallback reads it only when the ad closes.
                AddStickerActivity.this.animationView.pause();
                AddStickerActivity.this.pendingAction = 2;

                if (Prefs.getBoolean("is_subscribed", false)) {
                    AddStickerActivity.this.handlePendingAction();
                } else {
                    AdManager.showInterstitial(
                            AddStickerActivity.this,
                            SetAdData.SHOW_INTER_ADDTEXTSTICKERACTIVITY_ADD_STICKERBTN,
                            Prefs.getBoolean("show_loader_in_ads", false),
                            R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0),
                            new InterstitialCallback()
                    );
                }
            }


        });
        this.playView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The play view toggles. A playing preview is paused and shows the play icon, and
                // a paused one hides the icon and resumes.
                if (!AddStickerActivity.this.previewPaused) {
                    AddStickerActivity.pausePreview(AddStickerActivity.this);
                    AddStickerActivity.this.previewPaused = true;
                    return;
                }
                AddStickerActivity.this.previewPaused = false;
                View findViewById = AddStickerActivity.this.findViewById(R.id.video_play_image);
                if (findViewById != null) {
                    findViewById.setVisibility(View.GONE);
                }
                AddStickerActivity.this.animationView.resume();
            }
        });

        // Opens the input dialog with no sticker, which TextDialogListener treats as creating new
        // text.
        this.addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AddStickerActivity.this.animationView.pause();
                AddStickerActivity.this.showTextInputDialog(null);
            }
        });
        this.secondaryMenu = findViewById(R.id.secondary_menu);
        TopBar topBar2 = this.topBar;
        // The next button shows a done icon image instead of text.
        topBar2.nextButtonImage.setVisibility(View.VISIBLE);
        topBar2.nextButtonText.setVisibility(View.GONE);
        this.topBar.nextButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));

        this.topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back maps to action 0, which applies changes and then asks whether to save.
                AddStickerActivity.this.pendingAction = 0;
                AddStickerActivity.this.animationView.pause();

                if (Prefs.getBoolean("is_subscribed", false)) {
                    AddStickerActivity.this.handlePendingAction();
                } else {
                    AdManager.showInterstitial(
                            AddStickerActivity.this,
                            SetAdData.SHOW_INTER_ADDTEXTSTICKERACTIVITY_BACKPRESSED,
                            Prefs.getBoolean("show_loader_in_ads", false),
                            R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0),
                            new InterstitialCallback()
                    );
                }
            }
        });
        // Done maps to action 1, which applies changes, sets RESULT_OK and finishes.
        this.topBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddStickerActivity.this.pendingAction = 1;
                AddStickerActivity.this.animationView.pause();

                if (Prefs.getBoolean("is_subscribed", false)) {
                    AddStickerActivity.this.handlePendingAction();
                } else {
                    AdManager.showInterstitial(
                            AddStickerActivity.this,
                            SetAdData.SHOW_INTER_ADDTEXTSTICKERACTIVITY_DONE,
                            Prefs.getBoolean("show_loader_in_ads", false),
                            R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0),
                            new InterstitialCallback()
                    );
                }
            }
        });

        // Lets the user edit text in the preview and draws a border around text stickers.
        this.animationView.setFrameTextEditable(true);
        this.animationView.setFrameShowTextBorder(true);

        this.animationView.setAnimationListener(new AnimationView.AnimationListener() {

            // Looked up once when the listener is built and reused for every progress update.
            public ProgressBar progressBar = ((ProgressBar) AddStickerActivity.this.findViewById(R.id.video_animation_progress_bar));

            @Override
            public void onFrameChanged(AnimationView animationView, int frame) {
            }

            @Override
            public void onProgress(AnimationView animationView, float progress) {
                // Without frames the bar is reset to 0 and the playhead is left alone.
                if (animationView.hasFrames()) {
                    this.progressBar.setProgress((int) (((float) this.progressBar.getMax()) * progress));
                    if (!AddStickerActivity.this.previewPaused) {
                        // Converts the 0..1 progress to a timeline position plus 800 ms. With
                        // progress 0.5 and durationMs 10000 the tracks view is set to 5800. This
                        // is skipped while the user holds the preview paused or is touching the
                        // tracks.
                        AddStickerActivity.this.tracksView.setProgress((int) ((((float) (((double) progress) * AddStickerActivity.this.durationMs)) + 800.0f)));
                    }
                    // The playhead is always re-read from the tracks view's scroll position. Only
                    // when it did not move since the last update is the sticker layer synced to it
                    // directly.
                    long previousTime = AddStickerActivity.this.currentTime;
                    AddStickerActivity addStickerActivity = AddStickerActivity.this;
                    addStickerActivity.currentTime = addStickerActivity.tracksView.positionToTime(addStickerActivity.tracksView.getScrollPosition());
                    if (previousTime == AddStickerActivity.this.currentTime) {
                        animationView.setProgresstoStickerView(AddStickerActivity.this.currentTime);
                        return;
                    }
                    return;
                }
                this.progressBar.setProgress(0);
            }

            // Runs once the preview has loaded: hides the still thumbnail and records the
            // duration.
            @Override
            public void onReady(AnimationView animationView) {
                ImageView imageView = (ImageView) AddStickerActivity.this.findViewById(R.id.animation_thumb);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                AddStickerActivity addStickerActivity = AddStickerActivity.this;
                // The duration is rounded to whole seconds before scaling, so 4.6 s gives 5000
                // here, while the label below shows the exact 4600 ms. With no frames the label
                // shows zero.
                addStickerActivity.durationMs = Math.round(animationView.getDuration()) * 1000;
                String formattedDuration = AppUtils.formatDurationMillis((int) (animationView.getDuration() * 1000.0f));
                if (!animationView.hasFrames()) {
                    formattedDuration = AppUtils.formatDurationMillis(0);
                }
                ((TextView) AddStickerActivity.this.findViewById(R.id.video_animation_duration_text)).setText(formattedDuration);
            }
        });
        // Tapping the play icon hides it and resumes. This is the same path as the play view when
        // the preview is paused.
        findViewById(R.id.video_play_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                View findViewById = AddStickerActivity.this.findViewById(R.id.video_play_image);
                if (findViewById != null) {
                    findViewById.setVisibility(View.GONE);
                }
                AddStickerActivity.this.animationView.resume();
                AddStickerActivity.this.previewPaused = false;
            }
        });

        // Sticker touches in the preview route to StickerListener, which opens the matching
        // editor.
        this.animationView.setStickerListener(new StickerListener());

        // Starts the preview before the timeline is cloned. onResume then restarts it again, as
        // its own comment notes.
        restartPreview(false);

        try {
            // Working on a clone keeps edits out of the shared config until applyChanges passes it
            // back. If cloning fails, the shared instance is edited in place.
            this.timeline = ThisApplication.getInstance().currentConfig.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (this.timeline == null) {
            this.timeline = ThisApplication.getInstance().currentConfig;
        }

        ClipTimeline clipTimeline = this.timeline;
        // An empty or missing timeline skips the decoder check, the time format update and the
        // project task. The tracks view is still set up below.
        if (clipTimeline != null && clipTimeline.getClipCount() != 0) {
            ClipTimeline clipTimeline2 = this.timeline;
            if (clipTimeline2 != null && clipTimeline2.getClipCount() != 0) {
                ClipTimeline clipTimeline3 = this.timeline;
                if (clipTimeline3 != null) {
                    clipTimeline3.checkHardwareDecoder();
                }
                ClipTimeline clipTimeline4 = this.timeline;
                if (clipTimeline4 != null) {
                    clipTimeline4.updateTimeFormat();
                }
                // Posting defers the task until onCreate has returned, so tracksView and its
                // listeners, assigned below, are in place when it runs.
                new Handler().post(new ApplyStickerProjectTask(this));
            }
        }
        this.tracksView = findViewById(R.id.multiple_tracks_view);
        this.tracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            // Scroll and seek both move the tracks view and the playhead, but only while a
            // timeline exists.
            @Override
            public void onScrollToTime(long time) {
                if (AddStickerActivity.this.timeline != null) {
                    AddStickerActivity.this.tracksView.setProgress(time);
                    AddStickerActivity.this.currentTime = time;
                }
            }

            @Override
            public void onSeek(long time) {
                if (AddStickerActivity.this.timeline != null) {
                    AddStickerActivity.this.tracksView.setProgress(time);
                    AddStickerActivity.this.currentTime = time;
                }
            }

            // Seeks the preview to the clip's new range after a time edit and leaves it paused
            // with the play icon.
            @Override
            public void onTimeChanged(int index, long start, long end) {
                AddStickerActivity.this.animationView.seekTo(index, start, end);
                AddStickerActivity.pausePreview(AddStickerActivity.this);
            }

            // Tapping empty track space closes both panels.
            @Override
            public void onBlankAreaTapped() {
                AddStickerActivity.this.hideStickerMenu();
                AddStickerActivity.this.hideTextEditor();
            }

            @Override
            public void onCanScrollChanged(boolean canScroll) {
            }

            // Same split as StickerListener: text items open the text editor and other items open
            // the part panel. Unlike touches in the preview, the panel is reloaded even for the
            // same item.
            @Override
            public void onTimelineClipTapped(TimelineItem timelineItem) {
                if (timelineItem instanceof TextSticker) {
                    AddStickerActivity.this.hideStickerMenu();
                    AddStickerActivity.this.showTextEditor((TextSticker) timelineItem, false);
                    return;
                }
                AddStickerActivity.this.hideTextEditor();
                AddStickerActivity.this.showStickerMenu(timelineItem);
            }

            // At most one panel is closed here. The text editor is checked first.
            @Override
            public void onVideoClipTapped(app.track.TimelineItem trackClip, int index) {
                if (AddStickerActivity.this.textEditContainer != null) {
                    AddStickerActivity.this.hideTextEditor();
                } else if (AddStickerActivity.this.partEditContainer != null) {
                    AddStickerActivity.this.hideStickerMenu();
                }
            }

            @Override
            public void onPreviewTapped() {
            }

            // Touching the tracks counts as a pause, which stops onProgress from moving the tracks
            // view under the user's finger.
            @Override
            public void onTouchDown() {
                AddStickerActivity.this.previewPaused = true;
            }

            @Override
            public void onAttachedClipTapped(app.track.TimelineItem trackClip, int index) {
            }
        });

        // The move-part listener overrides nothing here.
        this.tracksView.setMovePartListener(new MultipleTracksView.MovePartListener() {

        });
        // Created only after both listeners above are set. Every panel opened later gets this same
        // bridge.
        this.partOperateListener = new StickerEditorBridge();

        // element_pos opens the editor for the overlay at that index straight away and selects its
        // clip in the tracks view.
        if (getIntent().hasExtra("element_pos")) {
            int intExtra = getIntent().getIntExtra("element_pos", 0);
            ClipTimeline clipTimeline5 = this.timeline;
            if (clipTimeline5 != null) {
                Sticker sticker = clipTimeline5.overlays.get(intExtra);
                if (sticker != null) {
                    if (sticker instanceof TextSticker) {
                        hideStickerMenu();
                        showTextEditor((TextSticker) sticker, false);
                    } else {
                        hideTextEditor();
                        showStickerMenu(sticker);
                    }
                    this.tracksView.selectClip(sticker);
                    MultipleTracksView multipleTracksView = this.tracksView;
                    // selectedTrack is the clip view the selectClip call above picked. It is null
                    // when no clip was found.
                    app.timeline.view.TimelineItem trackPart = multipleTracksView.selectedTrack;
                    if (trackPart != null) {
                        RectF rectF = trackPart.bounds;
                        double left = (double) rectF.left;
                        double right = (double) rectF.right;
                        float top = (float) rectF.top;
                        // scroll the timeline so that the selected part comes into view
                        if (!trackPart.hitTest(200.0f, ((float) trackPart.height) / 2.0f + top)) {
                            MultipleTracksView.TracksListener listener = multipleTracksView.tracksListener;
                            if (listener != null) {
                                // A clip entirely right of x=200 scrolls so its left edge, past
                                // its inset, reaches the probe point. A clip entirely left of it
                                // scrolls to 50 ms before its right edge. A clip spanning the
                                // probe point is already visible, so nothing scrolls.
                                if (left > 200.0d) {
                                    double leftInset = trackPart.leftInset;
                                    listener.onScrollToTime(multipleTracksView.getTimeAtX(left + leftInset + 1.0d));
                                } else if (right < 200.0d) {
                                    listener.onScrollToTime(multipleTracksView.getTimeAtX(right) - 50L);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries out the action stored before any interstitial. 0 applies changes and asks whether to
     * leave, 1 applies changes and returns RESULT_OK, and 2 opens the sticker picker.
     */
    public final void handlePendingAction() {
        int action = this.pendingAction;
        if (action == 0) {
            this.animationView.pause();
            // applyChanges has already passed the timeline to setCurrentConfig before the question
            // is asked, whichever answer comes.
            this.partOperateListener.applyChanges();
            AppUtils.showChoiceDialog(this, "", ThisApplication.getInstance().getResources().getString(R.string.save_changes_msg),
                    getString(R.string.yes), getString(R.string.no), new ChoiceCallback() {
                @Override
                public void onChoice(int choice) {
                    // Choice 0 stays on the screen and resumes playback. Any other choice pauses
                    // and finishes without setting a result.
                    if (choice == 0) {
                        AddStickerActivity.this.animationView.start();
                        return;
                    }
                    AddStickerActivity.this.animationView.pause();
                    AddStickerActivity.this.finish();
                }
            });
        } else if (action == 1) {
            // applyChanges restarts the preview, so the pause has to come after it to stop
            // playback before finishing.
            this.partOperateListener.applyChanges();
            this.animationView.pause();
            // RESULT_OK tells the caller the edits were applied.
            setResult(RESULT_OK);
            finish();
        } else if (action == 2) {
            // Request code 109 is the one onActivityResult checks for the picked sticker path.
            Intent intent = new Intent(this, StickerActivityLibSticker.class);
            intent.putExtra("IS_SORT_TAB", true);
            startActivityForResult(intent, 109);
        }
    }


    /**
     * Reuses an open text panel by loading the new sticker into it. Otherwise it builds the panel,
     * wires its callbacks and the shared bridge, hides the play view and slides the panel into
     * secondaryMenu. Callers close the image panel first.
     */
    public void showTextEditor(final TextSticker textSticker, boolean isNew) {
        TextEditContainer textEditContainer = this.textEditContainer;
        if (textEditContainer != null) {
            textEditContainer.applySticker(textSticker, isNew);
        } else {
            this.animationView.pause();
            this.textEditContainer = new TextEditContainer(this);
            this.textEditContainer.setBaseTextEditListener(new TextEditContainer.TextEditListener() {
                @Override
                public void onVideoPause() {
                    AddStickerActivity.this.animationView.pause();
                }

                @Override
                public void onEditFinished() {
                    AddStickerActivity.this.animationView.invalidate();
                }

                @Override
                public void onStickerSelected(TextSticker textSticker) {
                    // Selecting a sticker inside the panel reopens the input dialog with that
                    // sticker, so done edits its text instead of creating new text.
                    AddStickerActivity.this.showTextInputDialog(textSticker);
                    AddStickerActivity.this.animationView.pause();
                }

                @Override
                public void onPanelVisibilityChanged(boolean visible) {
                }
            });
            this.textEditContainer.applySticker(textSticker, isNew);
            this.textEditContainer.setPartOperateListener(this.partOperateListener);
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            this.textEditContainer.clearAnimation();
            this.textEditContainer.setAnimation(loadAnimation);
            this.playView.setVisibility(View.GONE);
            this.secondaryMenu.addView(this.textEditContainer);
        }
        // The redraw is posted so it runs after the panel has been added and laid out.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                AddStickerActivity.this.animationView.invalidate();
            }
        });
    }

    /**
     * The item is cast to Sticker, so only sticker items may be passed. Nothing happens without a
     * timeline.
     */
    public void showStickerMenu(TimelineItem timelineItem) {
        this.animationView.pause();
        if (this.timeline != null) {
            final Sticker sticker = (Sticker) timelineItem;
            float[] points = new float[4];
            sticker.getMatrixAt(this.currentTime).mapPoints(points, new float[]{0.0f, 0.0f, (float) sticker.getBitmapWidth(), (float) sticker.getBitmapHeight()});
            // Brings the sticker to its state at the playhead before it is selected and shown in
            // the panel.
            sticker.onTimeChanged(this.currentTime);
            if (sticker instanceof KeyframedSticker) {
                KeyframedSticker keyframedSticker = (KeyframedSticker) sticker;
            }
            this.tracksView.invalidate();
            this.animationView.setSelectSticker(sticker);
            // The first selection builds and shows the panel. Later selections reuse it, and the
            // previously edited sticker loses its controls and goes back to automatic alpha before
            // the new part is loaded.
            if (this.partEditContainer == null) {
                this.partEditContainer = new PartEditContainer(this);
                this.partEditContainer.setPart(timelineItem);
                this.partEditContainer.setPartOperateListener(this.partOperateListener);
                Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
                this.partEditContainer.clearAnimation();
                this.partEditContainer.setAnimation(loadAnimation);
                this.playView.setVisibility(View.GONE);
                this.secondaryMenu.addView(this.partEditContainer);
            } else {
                TimelineItem timelineItem2 = this.partEditContainer.part;
                if (timelineItem2 instanceof Sticker) {
                    Sticker sticker2 = (Sticker) timelineItem2;
                    sticker2.showControls = false;
                    sticker2.autoAlpha = true;
                }
                this.partEditContainer.setPart(timelineItem);
            }
            this.animationView.invalidate();
        }
    }

    /**
     * The play icon shows only when the preview has frames to play. The pause itself happens
     * either way.
     */
    public static void pausePreview(AddStickerActivity addStickerActivity) {
        if (addStickerActivity.animationView.hasFrames()) {
            View findViewById = addStickerActivity.findViewById(R.id.video_play_image);
            if (findViewById != null) {
                findViewById.setVisibility(View.VISIBLE);
            }
        }
        addStickerActivity.animationView.pause();
    }


    /**
     * Records the touch layer's size so new text is sized and centred for it. The dialog cannot be
     * cancelled, so it closes only through TextDialogListener's back or done buttons.
     */
    public void showTextInputDialog(final TextSticker textSticker) {
        this.animationView.pause();
        this.textAreaWidth = this.animationView.getTouchStickerView().getWidth();
        this.textAreaHeight = this.animationView.getTouchStickerView().getHeight();
        TextInputDialog textInputDialog = new TextInputDialog(this, R.style.dialog);
        textInputDialog.setCancelable(false);
        textInputDialog.show();
        // For an existing sticker the input is prefilled and the cursor is placed at the end of
        // the text.
        if (textSticker != null) {
            CharSequence charSequence = textSticker.text;
            textInputDialog.inputText.setText(charSequence);
            if (textInputDialog.inputText.getText() != null) {
                textInputDialog.inputText.setSelection(textInputDialog.inputText.getText().length());
            }
        }
        TextDialogListener dialogClickHandler = new TextDialogListener(this, textInputDialog, textSticker);
        textInputDialog.backButton.setOnClickListener(dialogClickHandler);
        textInputDialog.doneButton.setOnClickListener(dialogClickHandler);
    }

    // Places a new sticker centered in the view, scaled by the given factor, and selects it.
    public final void addStickerToView(Sticker sticker, float scale, float width, float height) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scales about the origin, finds where the bitmap centre ends up, then translates that
        // point to the view centre. A 200x100 bitmap at scale 0.5 has its centre at (50, 25), so
        // in a 720x720 view it is moved by (310, 335).
        float[] center = {sticker.getBitmapWidth() / 2.0f, sticker.getBitmapHeight() / 2.0f};
        matrix.mapPoints(center);
        matrix.postTranslate(width / 2.0f - center[0], height / 2.0f - center[1]);
        Matrix stickerMatrix = new Matrix(matrix);
        sticker.baseState.matrix = stickerMatrix;
        StickerView stickerView = this.animationView.touchStickerView;
        // The sticker joins the touch layer's list and becomes the selected sticker. Adding it to
        // the tracks view is left to the caller.
        stickerView.stickers.add(sticker);
        stickerView.setSelectVideoSticker(sticker);
        stickerView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Anything but RESULT_OK, such as leaving the picker, restores the paused state with the
        // play icon.
        if (resultCode == RESULT_OK) {
            // Decoding the returned file path gives null for a missing or unreadable file, in
            // which case nothing is added.
            if (requestCode == 109 && dataIntent != null) {
                Bitmap decodeFile = BitmapFactory.decodeFile(dataIntent.getStringExtra("BUNDLE_KEY_STICKER_PATH"));
                if (decodeFile != null) {
                    StickerBase stickerBase = this.stickerConfig;
                    KeyframedSticker sticker = null;
                    if (this.timeline != null) {
                        long startTime = this.currentTime;
                        long totalDuration = this.timeline.getTotalDuration();
                        // The sticker starts at the playhead and lasts at most 5000 ms. With a
                        // total of 12000 and currentTime 9000, 3000 remain, so it runs from 9000
                        // to 12000.
                        if ((stickerBase instanceof StickerConfig) && !decodeFile.isRecycled()) {
                            sticker = new KeyframedSticker(this);
                            sticker.showControls = true;
                            long remaining = totalDuration - startTime;
                            long length = remaining >= 5000L ? 5000L : remaining;
                            sticker.startTime = startTime;
                            sticker.setOffset(startTime);
                            sticker.setTrimEnd(sticker.endTime = startTime + length);
                            sticker.bitmap = decodeFile;
                            int width = this.animationView.getTouchStickerView().getWidth();
                            int height = this.animationView.getTouchStickerView().getHeight();
                            sticker.canvasWidth = width;
                            sticker.canvasHeight = height;
                            // Scales the bitmap to the kind width from onCreate. A 180 px target
                            // and a 360 px bitmap give 0.5. The label set in onCreate does not
                            // contain xmas_2, so this width scale is used rather than fitting the
                            // height to an eighth of the screen.
                            float scale = ((float) stickerBase.kind) / decodeFile.getWidth();
                            int round = Math.round(getResources().getDisplayMetrics().heightPixels / 8.0f);
                            addStickerToView(sticker, stickerBase.label.contains("xmas_2") ? (float) round / decodeFile.getHeight() : scale, width, height);
                        }
                        // Moves the touch layer 300 ms past the playhead, inside the new sticker's
                        // range, which begins exactly at the playhead.
                        this.animationView.touchStickerView.seekTo(this.currentTime + 300L, true);
                    }
                    this.tracksView.addEffect(sticker);
                    showStickerMenu(sticker);
                }
            }
        } else {
            this.previewPaused = true;
            findViewById(R.id.video_play_image).setVisibility(View.VISIBLE);
            this.playView.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, dataIntent);
    }

    /**
     * Same flow as the top bar's back button: action 0, run at once for subscribers or after the
     * interstitial.
     */
    @Override
    public void onBackPressed() {
        this.animationView.pause();
        this.pendingAction = 0;
        if (Prefs.getBoolean("is_subscribed", false)) {
            handlePendingAction();
        } else {
            AdManager.showInterstitial(
                    this,
                    SetAdData.SHOW_INTER_ADDTEXTSTICKERACTIVITY_BACKPRESSED,
                    Prefs.getBoolean("show_loader_in_ads", false),
                    R.layout.ads_loader_dialog,
                    Prefs.getInt("ads_loader_time", 0),
                    new InterstitialCallback()
            );
        }
    }

    /**
     * Does nothing when no part panel is open. Otherwise it drops the panel, returns the sticker
     * to its unselected look, clears the track and touch-layer selection, and shows the play view
     * again.
     */
    public void hideStickerMenu() {
        if (this.partEditContainer != null) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            this.partEditContainer.clearAnimation();
            this.partEditContainer.setAnimation(loadAnimation);
            this.playView.setVisibility(View.VISIBLE);
            // Only the part panel is removed, so an open text panel stays in secondaryMenu.
            this.secondaryMenu.removeView(this.partEditContainer);
            TimelineItem timelineItem = this.partEditContainer.part;
            if (timelineItem instanceof Sticker) {
                Sticker sticker = (Sticker) timelineItem;
                sticker.showControls = false;
                sticker.autoAlpha = true;
            }
            this.tracksView.clearSelection();
            this.partEditContainer = null;
            AnimationView animationView = this.animationView;
            if (animationView.touchStickerView != null) {
                animationView.touchStickerView.mode = StickerView.Mode.NONE;
            }
            StickerView stickerView = animationView.touchStickerView;
            if (stickerView != null) {
                stickerView.selectedSticker = null;
            }
            animationView.invalidate();
        }
    }

    /**
     * Resets the edited text sticker's controls and flip, clears the animated-text preview, and
     * empties secondaryMenu completely before clearing the track and touch-layer selection.
     */
    public void hideTextEditor() {
        TextEditContainer textEditContainer = this.textEditContainer;
        if (textEditContainer != null) {
            TextSticker textSticker = textEditContainer.textSticker;
            if (textSticker != null) {
                textSticker.showControls = false;
                textSticker.setFlipped(false);
            }
            this.animationView.setPreviewAnimText(null);
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            this.textEditContainer.clearAnimation();
            this.textEditContainer.setAnimation(loadAnimation);
            this.playView.setVisibility(View.VISIBLE);
            this.secondaryMenu.removeAllViews();
            AnimationView animationView = this.animationView;
            if (animationView.touchStickerView != null) {
                animationView.touchStickerView.mode = StickerView.Mode.NONE;
            }
            StickerView stickerView = animationView.touchStickerView;
            if (stickerView != null) {
                stickerView.selectedSticker = null;
            }
            animationView.invalidate();
            this.tracksView.clearSelection();
            boolean needsRefresh = this.textEditContainer.needsRefresh;
        }
        // Cleared even when no panel was open, so showTextEditor always builds a fresh one next
        // time.
        this.textEditContainer = null;
    }

    /**
     * Rebuilds the preview from the shared model and bitmaps and starts it, hiding the play icon.
     * The first bitmap, when present, is shown as a thumbnail until onReady hides it.
     */
    public void restartPreview(boolean showIndicator) {
        this.previewPaused = false;
        View findViewById = findViewById(R.id.video_play_image);
        if (findViewById != null) {
            findViewById.setVisibility(View.GONE);
        }
        if (animationModel == null) {
            animationModel = ThisApplication.getInstance().getConfig();
        }
        ImageView imageView = findViewById(R.id.animation_thumb);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            Bitmap[] bitmapArr = animationBitmaps;
            if (bitmapArr != null && bitmapArr.length > 0) {
                imageView.setImageBitmap(bitmapArr[0]);
            }
        }
        AnimationView animationView = this.animationView;
        if (animationView != null) {
            // The previous preview is released before the model and bitmaps are set again and
            // prepare and start run.
            animationView.release();
            if (animationModel == null) {
                animationModel = ThisApplication.getInstance().getConfig();
            }
            ClipSettings clipSettings = animationModel;
            if (clipSettings != null) {
                // Playback speed comes from the static previewScale. The default 1.0 gives a scale
                // of 1, and previewScale 2 gives 0.5.
                clipSettings.durationScale = 1.0f / previewScale;
            }
            this.animationView.setAnimatingBitmaps(animationBitmaps);
            this.animationView.setAnimationModel(animationModel);
            this.animationView.prepare();
            this.animationView.start();
            if (showIndicator) {
                AppUtils.animateFadeOut(findViewById(R.id.animation_start_indicator));
            }
        }
    }

    /**
     * Pausing here leaves previewPaused unchanged, so onResume restarts the preview unless the
     * user had paused it.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.animationView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on first launch, after onCreate's restartPreview(false), so the preview
        // is prepared twice on start. A paused preview keeps its paused state and play icon.
        if (!this.previewPaused) {
            restartPreview(true);
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
