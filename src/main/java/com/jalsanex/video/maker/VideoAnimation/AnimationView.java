/*
 * Plays a slideshow of bitmaps with canvas pan and zoom, transition effects, an optional Lottie
 * effect overlay, a frame overlay, stickers and background music, either as a live preview or
 * driven frame by frame for video rendering. prepare() turns the image count, frame rate and
 * ClipSettings into per-image show and transition durations, in seconds (positions) and in frames
 * (framePoints). It also loads the effect composition and works out the music end position and
 * fade. start() registers a one-shot LayoutWatcher, and after the next layout that watcher builds
 * a PlaybackController, attaches the effect and frame views, starts music and playback, and
 * reports onReady. PlaybackController alternates an image phase and a transition phase for each
 * index, and each phase's MotionPlayer progress goes through updateFrame, which moves the canvas,
 * advances the transition and effect, and reports progress. renderBitmap draws the whole view plus
 * the stickers active at renderProgress into a new bitmap.
 */
package com.jalsanex.video.maker.VideoAnimation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import app.transition.Easing;
import app.ui.AppStorage;
import app.particles.data.EmptyParticleHolder;
import app.effect.playback.RhythmPlayer;
import app.listener.FloatPoint;
import app.listener.FloatRect;
import app.model.AnimationEndListener;
import app.model.ClipSettings;
import app.model.MotionFrameLayout;
import app.model.MotionPlayer;
import app.model.MotionViewSizer;
import app.model.ProgressUpdateListener;
import app.video.animation.AnimationView2;
import app.video.animation.CompositionDrawable;
import app.video.animation.CompositionLoader;
import app.video.audio.AudioClip;
import app.video.audio.AudioPlayer;
import app.video.frame.FrameThumbnail;
import app.transition.TransitionBuilder;
import app.transition.effect.TransitionEffect;
import app.editor.feature.RenderCleanupTask;
import app.editor.feature.RenderFinishTask;
import app.editor.feature.RenderFrameTask;
import app.sticker.Sticker;
import app.sticker.text.TextSticker;
import app.timeline.ClipTimeline;
import app.sticker.view.StickerView;
import app.util.AppUtils;

import com.jalsanex.video.maker.Camera.CameraPreview;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.NewMusic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class AnimationView
        extends FrameLayout {
    /**
     * Source images; setAnimatingBitmaps stores the given array and sets imageCount to its length,
     * and showFrame indexes into it with wrap-around.
     */
    public Bitmap[] animatingBitmaps;
    /**
     * Per-image durations in frames, x for showing the image and y for the transition after it;
     * prepare derives each from positions times frameRate, truncated.
     */
    public List<Point> framePoints;
    public MotionFrameLayout canvasView;
    /**
     * Sum of every x and y in framePoints; it is the denominator of render progress and the frame
     * total handed to the effect loader.
     */
    public int totalFrames;
    public FrameLayout frameContainer;
    public FrameLayout stickerContainer;
    /**
     * Holds the effect composition and the views that show it inside frameContainer; prepare loads
     * it, LayoutWatcher builds its views, release tears them down.
     */
    public CompositionLoader imageController;
    /**
     * When set, LayoutWatcher attaches this frame to stickerContainer instead of frameLayer.
     */
    public FrameThumbnail preLoadedFrame;
    /**
     * Set by prepare to totalFrames / (imageCount * 8) using integer division; for example 200
     * frames and 4 images give 6.
     */
    public int showNumberOfFrame;
    public StickerView touchStickerView;
    public RhythmPlayer.PlayerCallback beatListener;
    public FrameThumbnail frameLayer;
    public AudioClip musicController;
    /**
     * Video mode: MotionPlayer runs a frame-counting PlaybackThread instead of a ValueAnimator,
     * the effect is stepped per frame in an ImageView, and music is not loaded or played.
     */
    public boolean forVideo;
    /**
     * Copied into every new MotionPlayer as its cancelled flag, so the hold survives the player
     * being replaced by playFrame.
     */
    public boolean videoUpdateHeld;
    /**
     * Copied into every new MotionPlayer as its paused flag, for the same reason as
     * videoUpdateHeld.
     */
    public boolean videoUpdatePaused;
    public float aspectRatio;
    public AnimationListener animationListener;
    public VideoListener videoListener;
    public ClipSettings animationModel;
    public PlaybackController playback;
    public LayoutWatcher layoutWatcher;
    /**
     * Total playback length in seconds, the sum of every x and y in positions; progress reports
     * divide by it.
     */
    public float duration;
    /**
     * Number of entries in positions; playback wraps to index 0 here in preview and finishes here
     * in video mode.
     */
    public int frameCount;
    /**
     * Per-image durations in seconds: x is the time the image is shown, y the time of the
     * transition that follows it.
     */
    public List<PointF> positions;
    /**
     * 0 after release or before start, 1 after start, 2 after pause, 3 after resume; the
     * LayoutWatcher does its setup only when this is not 0.
     */
    public int state;
    /**
     * Sticker timeline position used by renderBitmap; each sticker is drawn only when its
     * startTime..endTime range contains it.
     */
    public long renderProgress;
    /**
     * Frames per second used by prepare to turn seconds into frame counts; defaults to 30.
     */
    public float frameRate;
    /**
     * Number of source images, kept equal to animatingBitmaps.length by setAnimatingBitmaps; zero
     * until bitmaps are set.
     */
    public int imageCount;
    public String className;
    public Size waterMarkSize;
    /**
     * Sticker seek target stored by seekTo and handed to touchStickerView on the next progress
     * report, then reset; 0 means nothing pending.
     */
    public long pendingSeek;

    {
        // Instance initializers run before the constructor body, so these defaults already hold
        // when the constructor builds the child views.
        className = getClass().getName();
        animatingBitmaps = new Bitmap[0];
        state = 0;
        frameRate = 30f;
        videoUpdateHeld = false;
        videoUpdatePaused = false;
        waterMarkSize = new Size(0, 0);
        pendingSeek = 0;
    }

    {
        showNumberOfFrame = 0;
    }

    {
        aspectRatio = 1f;
        renderProgress = 0;
    }

    /**
     * Children are added in drawing order, bottom to top: the motion canvas, the effect container,
     * the frame and sticker container, then the interactive sticker view. frameLayer is created
     * here but attached to stickerContainer only once the LayoutWatcher runs.
     */
    public AnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        addView(canvasView = new MotionFrameLayout(getContext()));
        addView(frameContainer = new FrameLayout(getContext()));
        addView(stickerContainer = new FrameLayout(getContext()));
        imageController = new CompositionLoader(frameContainer);
        addView(touchStickerView = new StickerView(getContext()));
        frameLayer = new FrameThumbnail(getContext());

        musicController = new AudioClip(getContext());
        animationModel = new ClipSettings();
    }

    /**
     * Reads imageCount, frameRate, aspectRatio, forVideo and animationModel, so the matching
     * setters must run first, and must itself run before start, because PlaybackController reads
     * positions, framePoints and frameCount.
     */
    public void prepare() {
        // The lists are created if missing and then emptied, so a repeated call starts from
        // nothing; positions may still be replaced by a new list below.
        if (this.positions == null) this.positions = new ArrayList<>();
        if (this.framePoints == null) this.framePoints = new ArrayList<>();
        if (this.positions != null) {
            this.positions.clear();
        }
        if (this.framePoints != null) {
            this.framePoints.clear();
        }

        if (this.animationModel == null) {
            this.animationModel = ThisApplication.getInstance().getConfig();
        }

        int numImages = imageCount;

        // With several images the per-image durations come from AppUtils, stretched by the model's
        // durationScale.
        if (numImages > 1) {
            this.positions = AppUtils.buildParticlePoints(animationModel, numImages, animationModel.durationScale);
        } else {
            // With one or zero images positions is filled by hand. For example, one image with
            // frames gives totalTime 6.8 and 4 points of 0.85 s each way, while a case without
            // frames gives a single point of 0.5 and 0.5.
            float totalTime;
            if (numImages == 1) {
                totalTime = 6.8F;
            } else {
                totalTime = AppUtils.sumPointCoordinates(AppUtils.buildParticlePoints(animationModel, numImages, 1.0F));
            }

            if (!hasFrames()) {
                totalTime = 1.0F;
            }

            int pointCount;
            if (hasFrames()) {
                pointCount = 4;
            } else {
                pointCount = 1;
            }

            // Each point splits its share evenly between show and transition, so all x and y
            // together add back up to totalTime.
            float pointTime = totalTime / (pointCount * 2);

            for (int i = 0; i < pointCount; i++) {
                this.positions.add(new PointF(pointTime, pointTime));
            }
        }

        // Falls back to the AppUtils points if the many-image branch produced no list.
        if (this.positions == null) {
            this.positions = AppUtils.buildParticlePoints(animationModel, numImages, animationModel.durationScale);
        }

        this.duration = AppUtils.sumPointCoordinates(this.positions);

        // Seconds become whole frames by truncation: 0.85 s at 30 fps is 25.5 and becomes 25, so
        // four such points total 200 frames rather than 204.
        float rate = frameRate;
        List<Point> points = new ArrayList<>();
        if (this.positions != null) {
            for (int i = 0; i < this.positions.size(); i++) {
                PointF position = this.positions.get(i);
                points.add(new Point((int) (position.x * rate), (int) (position.y * rate)));
            }
        }

        this.framePoints = points;

        int frames = 0;

        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            frames = frames + point.x + point.y;
        }

        this.totalFrames = frames;

        // Skipped when there are no images, which avoids a division by zero.
        if (imageCount != 0) {
            this.showNumberOfFrame = (int) (this.totalFrames / (this.imageCount * 8));
        }

        this.frameCount = this.positions.size();

        // The effect's id is copied into particleId, which also makes hasFrames return true for a
        // nonzero id. Id 0 switches the loader off; any other id reads a zipped composition from
        // the downloaded path.
        if (this.animationModel.effect != null) {
            this.animationModel.particleId = this.animationModel.effect.getId();

            CompositionLoader loader = imageController;
            int effectId = animationModel.effect.getId();
            Effect effect = animationModel.effect;
            if (effect != null) {
                String effectPath = effect.getDownloadedeffectPath();
                if (effectId == 0) {
                    loader.running = false;
                } else {
                    loader.running = true;
                    try {
                        FileInputStream stream = new FileInputStream(effectPath);
                        loader.composition = (LottieComposition) loader.loadComposition(effectPath,
                                new ZipInputStream(new BufferedInputStream(stream))).getValue();
                        // The composition duration is in milliseconds, so scale holds seconds; a
                        // 2500 ms effect gives 2.5.
                        loader.scale = loader.composition.getDuration() / 1000.0F;
                        if (loader.enabled) {
                            // Only in video mode, where updateFrame steps the effect by frame
                            // counts rather than by time.
                            loader.computeFrameTimes(totalFrames, 60.0F);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        try {
                            // The toast is wrapped in its own try, so a failure to show it does
                            // not stop prepare before the frame and audio setup.
                            Toast.makeText(loader.container.getContext(), "Data not found!!!", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        try {
                            Toast.makeText(loader.container.getContext(), "Data not found!!!", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                loader.running = false;
            }
        }

        // Frames
        if (preLoadedFrame == null) {
            // Without a preloaded frame, frameLayer's paths are reset and the model's frame is
            // applied, if it has one.
            this.frameLayer.paths = null;

            if (animationModel.frame != null) {
                frameLayer.setFrame(animationModel.frame);
            }

        }
        // Any aspect ratio other than 1 clears frameLayer's frame, even one set just above.
        if (aspectRatio != 1f) {
            frameLayer.setFrame(null);
        }

        // Audios
        AudioClip audio = this.musicController;
        // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, granted to this app's own
        // package; a null Uri or any other failure is ignored.
        audio.sourceUri = this.animationModel.musicUri;
        try {
            Context context = audio.context;
            context.grantUriPermission(context.getPackageName(), audio.sourceUri, 1);
        } catch (Exception e) {
        }

        BeatEffect beatEffect = this.animationModel.beatEffect;
        NewMusic music = this.animationModel.music;

        // Music id 0 means no music, id 1 means the user's own Uri from musicUri, and any other id
        // is a library track read from its cut temp file if it was cut, or else from its
        // downloaded file.
        if (music != null) {
            int musicId = music.getId();
            NewMusic selectedMusic = this.animationModel.music;
            float videoDuration = this.duration;
            audio.selected = true;
            audio.keepLength = true;
            audio.previewUri = null;
            if (musicId == 0) {
                audio.selected = false;
                audio.keepLength = false;
            } else if (musicId == 1) {
                Uri audioUri = audio.sourceUri;
                audio.previewUri = audioUri;
                audio.keepLength = false;
                if (audioUri != null) {
                    audio.path = audioUri.getPath();
                } else {
                    audio.selected = false;
                    audio.keepLength = false;
                }
            } else {
                if (selectedMusic.isIscutted()) {
                    audio.path = selectedMusic.getTemppath();
                    audio.previewUri = Uri.parse(selectedMusic.getTemppath());
                } else {
                    audio.path = selectedMusic.getDownloadedPath();
                    audio.previewUri = Uri.parse(selectedMusic.getDownloadedPath());
                }
                audio.keepLength = false;
            }
            String previewPath = CameraPreview.videoPath;
            // Only runs when a track was selected; a Uri source needs the context-based
            // setDataSource, while library tracks are plain file paths.
            if (audio.selected) {
                audio.duration = 0.0F;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (musicId == 1) {
                        retriever.setDataSource(audio.context, audio.previewUri);
                    } else {
                        retriever.setDataSource(audio.path);
                    }
                    if (selectedMusic != null) {
                        audio.loopCount = selectedMusic.getDuration();
                    }
                    // The duration metadata is in milliseconds and is stored in seconds; if
                    // extraction fails, the retriever is released and duration stays 0.
                    audio.duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0F;
                    retriever.release();
                } catch (Exception e) {
                    try {
                        retriever.release();
                    } catch (Throwable thrown) {
                        // rethrow passes on whatever release throws, unchanged and without
                        // wrapping.
                        throw rethrow(thrown);
                    }
                }
                float musicDuration = audio.duration;
                audio.endPosition = musicDuration;
                String cameraPath = CameraPreview.videoPath;
                audio.fadeDuration = 0.0F;
                // Music at least as long as the video is cut at the video's end with a 1 s fade; a
                // shorter track loops instead.
                if (musicDuration >= videoDuration) {
                    audio.endPosition = videoDuration;
                    audio.fadeDuration = 1.0F;
                } else if (audio.keepLength) {
                    audio.endPosition = musicDuration;
                } else {
                    // For a shorter track, when the leftover after whole loops is positive but
                    // under minGap, each loop is shortened so the last one ends minGap early.
                    // Video 20 s with a 6 s track: minGap 3, loops 3, leftover 2, so endPosition
                    // is (20 - 3) / 3 ≈ 5.67 s with a fade. A 7 s track leaves 6 s, at least its
                    // 3.5 s minGap, so it plays in full.
                    float minGap = Math.min(musicDuration / 2.0F, 5.0F);
                    float loops = (int) (videoDuration / musicDuration);
                    float fullDuration = audio.duration;
                    float remainder = videoDuration - fullDuration * loops;
                    if (!(remainder <= 0.0F) && !(remainder >= minGap)) {
                        audio.endPosition = (videoDuration - minGap) / loops;
                    } else {
                        audio.endPosition = fullDuration;
                    }
                    // The loop end never exceeds the real track length.
                    if (audio.endPosition > fullDuration) {
                        audio.endPosition = fullDuration;
                    }
                    if (audio.endPosition > 3.0F) {
                        audio.fadeDuration = 1.0F;
                    }
                }
                // loopCount ends up equal to endPosition in seconds, replacing the track duration
                // stored above.
                audio.loopCount = audio.endPosition;
                // paused mirrors forVideo through setForVideo, so the player is loaded only for
                // preview playback.
                if (!audio.paused) {
                    try {
                        audio.player.load(audio.previewUri);
                        // locked is set by setPlayFullMusic; while it is set, the player keeps its
                        // own end and fade instead of these values, which are converted from
                        // seconds to milliseconds.
                        if (!audio.locked) {
                            AudioPlayer player = audio.player;
                            player.endPosition = (int) (audio.endPosition * 1000.0F);
                            player.fadeLength = (int) (audio.fadeDuration * 1000.0F);
                        }
                    } catch (Exception e) {
                        try {
                            Toast.makeText(audio.context, "Music can't be loaded", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws every child into a new ARGB_8888 bitmap and then paints the stickers active at
     * renderProgress on top, scaled to the bitmap width. If the new bitmap is missing or recycled,
     * a fresh blank bitmap is returned instead.
     */
    public Bitmap renderBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);

            // The interactive sticker view is hidden by setProgresstoRender, so draw() leaves it
            // out and the stickers are painted only by the loop below.
            draw(canvas);

            List<Sticker> stickers = touchStickerView.videoProject.overlays;
            if (stickers != null) {
                for (Sticker sticker : stickers) {

                    // Both ends are inclusive: a sticker from 1000 to 3000 is drawn when
                    // renderProgress is 1000 or 3000.
                    if (sticker.startTime > renderProgress || renderProgress > sticker.endTime) {
                        continue;
                    }

                    if (sticker instanceof TextSticker) {
                        TextSticker textSticker = (TextSticker) sticker;

                        if (textSticker.startTime > renderProgress && renderProgress > textSticker.endTime) {
                            continue;
                        }

                        // draw text sticker
                        Matrix textStickerMatrix = new Matrix(textSticker.getMatrixAt(renderProgress));

                        // Sticker matrices are in a space canvasWidth pixels wide. For example,
                        // going from 720 to a 1080 wide canvas scales by 1.5.
                        float sizeScaleRatio = (float) canvas.getWidth() / textSticker.canvasWidth;
                        textStickerMatrix.postScale(sizeScaleRatio, sizeScaleRatio);

                        // The matrix is taken apart instead of drawn directly, so the text can be
                        // laid out in its own unrotated box at the origin.
                        float[] matrixValues = new float[9];
                        textStickerMatrix.getValues(matrixValues);

                        // Mapping the origin gives the sticker's translation on the canvas.
                        float[] relativeCenter = new float[]{0f, 0f};
                        textStickerMatrix.mapPoints(relativeCenter);

                        // Scale is the length of the first column and the angle comes from atan2
                        // of the skew and scale terms. A 30° rotation at scale 2 has scaleX ≈
                        // 1.732, skewX = -1 and skewY = 1, which gives scale 2 and angle -30, so
                        // rotate(-angle) turns the canvas by 30°.
                        float scale = (float) Math.sqrt(matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y] + matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]);
                        float angle = (float) Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));

                        // Everything up to restoreToCount stays local to this sticker, so the next
                        // sticker starts from the untransformed canvas.
                        int saveCount = canvas.save();
                        canvas.translate(relativeCenter[0], relativeCenter[1]);
                        canvas.scale(scale, scale, 0f, 0f);
                        canvas.rotate(-angle, 0f, 0f);

                        // While the text layout is animating, drawing is clipped to the text box
                        // grown by clipPadding on every side.
                        if (textSticker.layout.isAnimating) {
                            canvas.clipRect(-textSticker.clipPadding, -textSticker.clipPadding, textSticker.width + textSticker.clipPadding, textSticker.height + textSticker.clipPadding);
                        }

                        textSticker.backgroundPaint.setColor(textSticker.backgroundColor);
                        if (textSticker.backgroundColor != Color.TRANSPARENT) {
                            // setColor also replaces the paint's alpha with the color's own alpha,
                            // so alpha has to be applied after it. A transparent
                            // background keeps alpha 0.
                            textSticker.backgroundPaint.setAlpha(textSticker.alpha);
                        }

                        // The background is a rounded rectangle around the text box, grown by
                        // backgroundPadding on each side.
                        float padding = textSticker.backgroundPadding;
                        RectF backgroundRect = new RectF(-padding, -padding, padding + textSticker.width, padding + textSticker.height);
                        float radius = textSticker.cornerRadius;
                        canvas.drawRoundRect(backgroundRect, radius, radius, textSticker.backgroundPaint);

                        // The text is shifted by its own offset inside the box before the layout
                        // draws its state at renderProgress.
                        canvas.translate(textSticker.offsetX2, textSticker.offsetY2);
                        textSticker.layout.drawFrame(canvas, renderProgress);

                        canvas.restoreToCount(saveCount);
                    } else {
                        if (sticker.startTime > renderProgress && renderProgress > sticker.endTime) {
                            continue;
                        }

                        //draw sticker
                        sticker.updateAlpha(renderProgress);
                        // updateAlpha is called first, so the paint gets the alpha for the current
                        // time.
                        sticker.paint.setAlpha(sticker.alpha);

                        String showState = "drawInBitmapCanvas: defaultShowState+++++++" + sticker.baseState;

                        Matrix stickerMatrix = sticker.getMatrixAt(renderProgress);
                        // Stickers without a live bitmap are skipped; the copy is scaled the same
                        // way as text, from canvasWidth to the bitmap width.
                        if (sticker.bitmap != null && !sticker.bitmap.isRecycled()) {
                            Matrix newStickerMatrix = new Matrix(stickerMatrix);

                            float sizeScaleRatio = (float) canvas.getWidth() / sticker.canvasWidth;
                            newStickerMatrix.postScale(sizeScaleRatio, sizeScaleRatio);

                            canvas.drawBitmap(sticker.bitmap, newStickerMatrix, sticker.paint);
                        }
                    }
                }
            }

            return bitmap;
        } else {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * True when there is more than one image, no model, or a model with a frame, an effect
     * particle or motion. prepare uses it to pick 4 points for a single image, and updateFrame
     * uses it to hold updates while a render frame task is posted.
     */
    public boolean hasFrames() {
        return this.imageCount > 1 || this.animationModel == null || (this.animationModel.frameId != 0 || this.animationModel.particleId != 0 || this.animationModel.motionEnabled);
    }

    /**
     * The new sticker becomes the selected one.
     */
    public void addSticker(final Sticker sticker) {
        StickerView stickerView = touchStickerView;
        stickerView.stickers.add(sticker);
        stickerView.setSelectVideoSticker(sticker);
        stickerView.invalidate();
    }

    /**
     * The sticker's bitmap is recycled and dropped here, so it must not be drawn or reused after
     * removal; the selection is cleared as well.
     */
    public void removeSticker(final Sticker sticker) {
        StickerView stickerView = touchStickerView;
        stickerView.stickers.remove(sticker);
        Bitmap stickerBitmap = sticker.bitmap;
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            sticker.bitmap.recycle();
        }
        sticker.bitmap = null;
        stickerView.selectedSticker = null;
        stickerView.invalidate();
    }

    public void setStickerListener(final StickerView.Listener listener) {
        touchStickerView.setListener(listener);
    }

    /**
     * The sticker view is invalidated too, so it redraws together with this view.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        touchStickerView.invalidate();
    }

    /**
     * Must be called before prepare and start: prepare uses these flags to choose effect stepping
     * and whether music loads, and LayoutWatcher uses them to choose the effect view.
     */
    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
        imageController.enabled = this.forVideo;
        musicController.paused = forVideo;
    }

    /**
     * percent is the share of frameIndex's show time already past. With every position at (2, 1)
     * and a seek to 7000 ms at index 2, time before index 2 is 6 s, so percent is (7 - 6) / 2 =
     * 0.5.
     */
    public void seekTo(int frameIndex, long currentPosition, long userSeekPosition) {
        // The sticker seek is kept until the next progress report in updateFrame.
        pendingSeek = userSeekPosition;
        float percent = playback != null && frameIndex < positions.size()
                ? (currentPosition / 1000f - playback.getElapsedTime(frameIndex - 1)) / positions.get(frameIndex).x
                : 0f;

        // Jumps only to a valid image index, always into its image phase; the running MotionPlayer
        // is left as it is.
        if (playback != null && frameIndex >= 0 && frameIndex < playback.getOuterView().imageCount) {
            playback.index = frameIndex;
            playback.showingImage = true;
            playback.showFrame(frameIndex);
            playback.updateFrame(percent);
        }
    }

    public Size getWaterMarkSize() {
        return this.waterMarkSize;
    }

    /**
     * Returns to state 0, stops playback and empties all child containers and the effect views, so
     * start can later rebuild everything after a new prepare.
     */
    public void release() {
        state = 0;

        if (playback != null) {
            if (playback.playing) {
                playback.stopAnimator();
                playback.setCurrentFrame(playback.index);
                playback.playing = false;
            }
            playback = null;
        }

        // Removes whatever transition views were placed on the motion canvas.
        canvasView.removeAllViews();

        CompositionLoader loader = imageController;
        loader.container.removeAllViews();
        AnimationView2 compositionView = loader.view;
        if (compositionView != null) {
            // The composition view's render thread is stopped before the view is dropped.
            compositionView.stopThread();
            compositionView.state = 0;
            compositionView.locked = false;
            loader.view = null;
        }
        if (loader.imageView != null) {
            loader.imageView = null;
        }
        LottieDrawable drawable = loader.drawable;
        if (drawable != null) {
            // The drawable's composition and callback are cleared so it no longer refers to the
            // loader's views.
            drawable.clearComposition();
            loader.drawable.setCallback(null);
            loader.drawable = null;
        }

        // Removes the attached frame overlay.
        stickerContainer.removeAllViews();

        AudioClip music = musicController;
        // Music was only loaded in preview mode with a track selected, so only then is the player
        // released.
        if (music.selected && !music.paused) {
            music.player.release();
        }

        if (layoutWatcher != null) {
            // Marking the watcher active makes any runnable it has already posted do nothing, and
            // unregister stops further layout callbacks.
            layoutWatcher.active = true;
            layoutWatcher.unregister();
        }
    }

    public float getDuration() {
        return this.duration;
    }

    public int getTotalFrames() {
        return this.totalFrames;
    }

    public void setPlayFullMusic(boolean playFullMusic) {
        // While locked, prepare does not set the player's end position and fade.
        musicController.locked = playFullMusic;
    }

    public AudioClip getMusic() {
        return this.musicController;
    }

    public StickerView getTouchStickerView() {
        return this.touchStickerView;
    }

    public void setShowNumberofframe(int showNumberofframe) {
        this.showNumberOfFrame = showNumberofframe;
    }

    public int getShowNumberofframe() {
        return this.showNumberOfFrame;
    }

    public void setFrameShowTextBorder(boolean frameShowTextBorder) {
        // Only stores the flag as frameLayer.loaded.
        frameLayer.loaded = frameShowTextBorder;
    }

    public void setFrameTextEditable(boolean frameTextEditable) {
    }

    public void setPreLoadedFrame(FrameThumbnail preLoadedFrame) {
        this.preLoadedFrame = preLoadedFrame;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspecratio() {
        return this.aspectRatio;
    }

    public void setAnimationModel(ClipSettings animationModel) {
        this.animationModel = animationModel;
    }

    public void setVideoProject(ClipTimeline videoProject) {
        if (videoProject != null) {
            touchStickerView.setVideoProject(videoProject);
        }
    }

    public void setParticle(EmptyParticleHolder emptyParticle) {

    }

    public void setSelectSticker(Sticker sticker) {
        if (touchStickerView != null) {
            touchStickerView.setSelectVideoSticker(sticker);
        }
    }

    /**
     * A null array is ignored; otherwise the given array is stored as is and imageCount follows
     * its length. prepare must run again afterwards to rebuild the durations.
     */
    public void setAnimatingBitmaps(Bitmap[] animatingBitmaps) {
        if (animatingBitmaps != null) {
            this.animatingBitmaps = null;
            this.animatingBitmaps = new Bitmap[0];
            this.animatingBitmaps = animatingBitmaps;
            imageCount = animatingBitmaps.length;
        }
    }

    public String getMusicPath() {
        return musicController.path;
    }

    public void setMuted(boolean muted) {
        AudioPlayer player = musicController.player;
        // applyVolume is called so the mute change takes effect at once.
        player.muted = muted;
        player.applyVolume();
    }

    public float getMusicDuration() {
        // Seconds read from the track's metadata in prepare; 0 if it could not be read.
        return musicController.duration;
    }

    public Uri getMusicUri() {
        return musicController.previewUri;
    }

    public float getMusicFadeDuration() {
        return musicController.fadeDuration;
    }

    public float getMusicEndPosition() {
        // Loop end in seconds, as worked out in prepare.
        return musicController.endPosition;
    }

    public float getMusicStartPosition() {
        // Music always starts at the beginning of the track.
        return 0.0F;
    }

    public float getMusicLoopCount() {
        // Set equal to the end position in prepare.
        return musicController.loopCount;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * State 2. The running phase is stopped and reset to the start of the current image, so resume
     * replays that image from its beginning. If layout has not finished yet, the LayoutWatcher
     * sees state 2 and pauses right after setting up.
     */
    public void pause() {
        state = 2;

        if (playback != null && playback.playing) {
            playback.stopAnimator();
            playback.setCurrentFrame(playback.index);
            playback.playing = false;
        }

        AnimationView2 compositionView = imageController.view;
        if (compositionView != null) {
            // locked makes the preview effect view hold its current state.
            compositionView.locked = true;
        }

        AudioClip music = musicController;
        if (music.selected && !music.paused) {
            music.player.pause();
        }
    }

    /**
     * Works only from state 0, so a second start before release does nothing. A stale watcher is
     * cancelled and replaced, and requestLayout makes sure a global layout event follows to
     * trigger it.
     */
    public void start() {
        if (state == 0) {
            state = 1;

            if (layoutWatcher != null) {
                layoutWatcher.active = true;
                layoutWatcher.unregister();
            }

            layoutWatcher = new LayoutWatcher();
            getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
            requestLayout();
        }
    }

    /**
     * State 3. Playback restarts the phase stored in index and showingImage, the effect view is
     * unlocked, and music resumes through its MediaPlayer when one exists.
     */
    public void resume() {
        state = 3;

        if (playback != null && !playback.playing) {
            playback.playFrame();
            playback.playing = true;
        }

        AnimationView2 compositionView = imageController.view;
        if (compositionView != null) {
            compositionView.locked = false;
        }

        AudioClip music = musicController;
        if (music.selected && !music.paused) {
            MediaPlayer mediaPlayer = music.player.player;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    public void setVideoUpdateHeld(boolean held) {
        // Takes effect on the running MotionPlayer at once and on later ones through playFrame.
        this.videoUpdateHeld = held;

        if (playback != null && playback.motionPlayer != null) {
            playback.motionPlayer.cancelled = held;
        }
    }

    // region | rhythm
    public void setRhythmSurfaceView(RhythmSurfaceView rhythmSurfaceView) {

    }

    public void setOnBeatlistener(RhythmPlayer.PlayerCallback beatlistener) {
        // Only stored; nothing else in this class reads it.
        beatListener = beatlistener;
        AudioClip music = this.musicController;
    }
    // endregion

    public void setWatermarkEnabled(boolean watermarkEnabled) {

    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    // Setter
    public void setFrameRate(float frameRate) {
        // Read only by prepare, so a change applies after the next prepare.
        this.frameRate = frameRate;
    }

    public void setVideoUpdatePaused(boolean videoUpdatePaused) {
        // Applied to the running MotionPlayer now and to later ones through playFrame.
        this.videoUpdatePaused = videoUpdatePaused;

        if (playback != null && playback.motionPlayer != null) {
            playback.motionPlayer.paused = this.videoUpdatePaused;
        }
    }

    /**
     * During a transition the incoming image is reported. With 3 images and index 2 in a
     * transition, nextIndex wraps to 0. Without playback the result is 0.
     */
    public int getCurrentlyShownImageIndex() {
        if (playback != null) {
            int currentIndex = playback.wrapFrameIndex(playback.index);

            if (!playback.showingImage) {
                currentIndex = playback.nextIndex(currentIndex);
            }

            return currentIndex;
        } else {
            return 0;
        }
    }

    public void setPreviewAnimText(TextSticker textSticker) {
        if (touchStickerView != null) {
            touchStickerView.setPreviewAnimText(textSticker);
        }
    }

    public void setProgresstoRender(long progress) {
        // The interactive sticker view is hidden so renderBitmap's draw() leaves it out and
        // stickers are painted only at this progress.
        renderProgress = progress;

        if (touchStickerView.getVisibility() != GONE) {
            touchStickerView.setVisibility(GONE);
        }
    }

    public void setProgresstoStickerView(long progress) {
        // Shows the interactive sticker view again and moves it to the given time.
        if (touchStickerView.getVisibility() != VISIBLE) {
            touchStickerView.setVisibility(VISIBLE);
        }
        touchStickerView.seekTo(progress, true);
    }

    // Passes a checked exception on without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked exception at the call site and the cast is erased, so any
        // Throwable, checked or not, is thrown as is without being declared. The return type lets
        // callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * onReady fires once playback is set up after layout. onFrameChanged fires at the start of
     * each transition with the incoming image index. onProgress gets elapsed time as a fraction of
     * duration.
     */
    public interface AnimationListener {

        void onReady(final AnimationView animationView);

        void onFrameChanged(final AnimationView animationView, int imageFrameIndex);

        void onProgress(final AnimationView animationView, float percentComplete);
    }

    /**
     * PlaybackController casts the listener to VideoRenderingActivity, so the listener set must be
     * that activity.
     */
    public interface VideoListener {

        // EMPTY
    }

    /**
     * One-shot: the first global layout after start posts the setup and then unregisters. active
     * set to true cancels a setup that is already posted.
     */
    public class LayoutWatcher
            implements ViewTreeObserver.OnGlobalLayoutListener {

        public boolean active = false;

        @Override
        public void onGlobalLayout() {
            // Posting delays the setup until after the current layout pass, so canvasView already
            // has its size.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        AnimationView outerView = getOuterView();

                        // release may have reset the state to 0 before the posted work runs; in
                        // that case nothing is built.
                        if (outerView.state != 0) {
                            playback = new PlaybackController();

                            CompositionLoader loader = imageController;
                            int width = canvasView.getWidth();
                            int height = canvasView.getHeight();
                            float ratio = aspectRatio;
                            // The composition is scaled so its larger side fits 800 px: a
                            // 1600×1200 composition gets min(0.5, 0.667) = 0.5.
                            if (loader.running) {
                                try {
                                    loader.drawable = new CompositionDrawable();
                                    loader.drawable.setComposition(loader.composition);
                                    loader.drawable.setImagesAssetsFolder("");
                                    Rect bounds = loader.composition.getBounds();
                                    bounds.width();
                                    bounds.height();
                                    if (loader.composition.getBounds().width() != 0.0F && loader.composition.getBounds().height() != 0) {
                                        float scale = Math.min(800.0F / loader.composition.getBounds().width(), 800.0F / loader.composition.getBounds().height());
                                        loader.drawable.setScale(scale);
                                    }
                                    // In video mode an ImageView shows the drawable and
                                    // updateFrame steps it frame by frame. In preview an
                                    // AnimationView2 draws it on its own render thread, which
                                    // starts only when the view is available.
                                    if (loader.enabled) {
                                        loader.imageView = new ImageView(loader.container.getContext());
                                        loader.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        loader.container.addView(loader.imageView);
                                    } else {
                                        AnimationView2 compositionView = loader.view = new AnimationView2(loader.container.getContext(), loader.drawable, loader.imageView);
                                        loader.container.addView(compositionView);
                                        AnimationView2 view = loader.view;
                                        view.state = 1;
                                        if (view.isAvailable()) {
                                            view.stopThread();
                                            view.renderThread = view.new RenderThread();
                                            view.renderThread.start();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any effect failure is only logged, so playback, the frame
                                    // overlay and music still start.
                                    e.printStackTrace();
                                }
                            }

                            // Starts the first image phase at index 0.
                            if (!playback.playing) {
                                playback.playFrame();
                                playback.playing = true;
                            }

                            // The overlay goes into stickerContainer, above the effect and below
                            // the interactive stickers.
                            if (preLoadedFrame == null) {
                                frameLayer.attachTo(stickerContainer);
                            } else {
                                preLoadedFrame.attachTo(stickerContainer);
                            }

                            AudioClip music = musicController;
                            if (music.selected && !music.paused) {
                                // Music plays only in preview with a track selected.
                                music.player.play();
                            }

                            if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                                // Centres this view in its parent when it sits in a FrameLayout.
                                frameLayoutParams.gravity = Gravity.CENTER;
                            }
                        }

                        // A pause requested before layout finished is applied now that playback
                        // exists.
                        if (outerView.state == 2) {
                            pause();
                        }

                        // onReady is not called if release ran first.
                        if (outerView.state != 0 && outerView.animationListener != null) {
                            animationListener.onReady(outerView);
                        }
                    }
                }
            });

            unregister();
        }

        AnimationView getOuterView() {
            return AnimationView.this;
        }

        public void unregister() {
            AnimationView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Steps through the images: index is the current image and showingImage tells whether its show
     * phase or its following transition is running. Each phase gets a fresh MotionPlayer, whose
     * progress calls updateFrame and whose completion moves to the next phase.
     */
    public class PlaybackController {
        /**
         * For two images, (index, showingImage) runs (0, true), (0, false), (1, true), (1, false)
         * and then reaches index 2.
         */
        public int index = 0;
        // True between images and false between frames
        public boolean showingImage = true;
        public TransitionBuilder transitionBuilder;
        public MotionPlayer motionPlayer;
        public MotionViewSizer motionSizer;
        public boolean playing = false;

        /**
         * Falls back to the application's config when no model was set. A single image gets one
         * fixed motion point instead of the model's selections.
         */
        public PlaybackController() {
            if (animationModel == null) {
                animationModel = ThisApplication.getInstance().getConfig();
            }

            if (animationModel != null) {
                List<FloatPoint> motionPoints = animationModel.getSelections();

                if (imageCount == 1) {
                    motionPoints = new ArrayList<>();
                    motionPoints.add(new FloatPoint(-5000f * 1000f, 0));
                }

                this.transitionBuilder = new TransitionBuilder(canvasView, frameCount, motionPoints, aspectRatio);
                this.motionSizer = new MotionViewSizer(canvasView, animationModel.motionEnabled, aspectRatio);
            } else {
                this.transitionBuilder = new TransitionBuilder(canvasView, frameCount, new ArrayList(), aspectRatio);
                this.motionSizer = new MotionViewSizer(canvasView, true, aspectRatio);
            }
        }

        /**
         * Only indexes at or past imageCount wrap, and they wrap to 0; smaller or negative values
         * pass through unchanged.
         */
        public final int wrapFrameIndex(int frameIndex) {
            if (frameIndex >= imageCount) {
                frameIndex = 0;
            }
            return frameIndex;
        }

        /**
         * With 3 images, 2 gives 0 and 0 gives 1.
         */
        public final int nextIndex(int n) {
            n = n + 1;
            if (n >= imageCount) {
                n = 0;
            }
            return n;
        }

        public AnimationView getOuterView() {
            return AnimationView.this;
        }

        /**
         * Stops the previous player, takes the current phase's duration (x when showing the image,
         * y during the transition) in both seconds and frames, and starts a new MotionPlayer that
         * carries the held and paused flags.
         */
        public void playFrame() {
            stopAnimator();

            float timeForParticle = 0F;
            int timeForFrame;
            if (this.showingImage) {
                if (this.index < AnimationView.this.positions.size()) {
                    timeForParticle = AnimationView.this.positions.get(this.index).x;
                }
                timeForFrame = this.index < AnimationView.this.framePoints.size()
                        ? AnimationView.this.framePoints.get(this.index).x : 0;

                // The image phase sets up the transition effect and the motion target for this
                // index.
                showFrame(this.index);
            } else {
                if (this.index < AnimationView.this.positions.size()) {
                    timeForParticle = AnimationView.this.positions.get(this.index).y;
                }
                timeForFrame = this.index < AnimationView.this.framePoints.size()
                        ? AnimationView.this.framePoints.get(this.index).y : 0;

                // The transition phase announces the image it leads to.
                if (animationListener != null) {
                    animationListener.onFrameChanged(AnimationView.this, nextIndex(wrapFrameIndex(this.index)));
                }
            }

            boolean videoMode = forVideo;
            motionPlayer = new MotionPlayer(videoMode);
            motionPlayer.duration = timeForParticle;
            motionPlayer.durationFrames = timeForFrame;
            motionPlayer.paused = videoUpdatePaused;
            motionPlayer.cancelled = videoUpdateHeld;
            motionPlayer.callback = new MotionPlayer.ProgressCallback() {
                public void updateProgress(float progress) {
                    updateFrame(progress);
                }

                // A finished image phase moves to its transition; a finished transition moves on
                // to the next index's image phase.
                public void onComplete() {
                    showingImage = !showingImage;

                    if (showingImage) {
                        index += 1;
                    }

                    AnimationView outerView = getOuterView();

                    // Video rendering runs once and, past the last index, starts the activity's
                    // finish thread; preview wraps to index 0 and loops.
                    if (outerView.forVideo) {
                        if (index < outerView.frameCount) {
                            playFrame();
                        } else {
                            if (outerView.videoListener != null) {
                                VideoRenderingActivity activity = (VideoRenderingActivity) outerView.videoListener;
                                activity.finishing = true;
                                activity.new FinishThread(new RenderCleanupTask(activity), new RenderFinishTask(activity)).start();
                            }
                        }
                    } else {
                        if (index >= outerView.frameCount) {
                            index = 0;
                        }

                        playFrame();
                    }
                }
            };

            // In video mode a PlaybackThread counts durationFrames frames. In preview a linear
            // ValueAnimator runs 0 to 1 over the phase length in milliseconds; a null interpolator
            // means linear in ValueAnimator, and 0.85 s becomes 850 ms.
            if (videoMode) {
                MotionPlayer.PlaybackThread previousThread = motionPlayer.playbackThread;
                if (previousThread != null) {
                    previousThread.stopped = true;
                    motionPlayer.playbackThread = null;
                }

                motionPlayer.playbackThread = motionPlayer.new PlaybackThread(motionPlayer.durationFrames);
                motionPlayer.playbackThread.stopped = false;
                motionPlayer.playbackThread.frame = 0;
                motionPlayer.playbackThread.start();
            } else {
                ValueAnimator previousAnimator = motionPlayer.animator;
                if (previousAnimator != null) {
                    previousAnimator.removeAllUpdateListeners();
                    motionPlayer.animator.removeAllListeners();
                    motionPlayer.animator.end();
                    motionPlayer.animator = null;
                }

                motionPlayer.animator = ValueAnimator.ofFloat(0, 1);
                motionPlayer.animator.setDuration(Math.round(motionPlayer.duration * 1000.0f));
                motionPlayer.animator.setInterpolator(null);
                motionPlayer.animator.addUpdateListener(new ProgressUpdateListener(motionPlayer));
                motionPlayer.animator.addListener(new AnimationEndListener(motionPlayer));
                motionPlayer.animator.start();
            }
        }

        /**
         * Jumps to the start of an image phase and applies zero progress; out-of-range indexes are
         * ignored.
         */
        public void setCurrentFrame(int frameIndex) {
            if (frameIndex >= 0 && frameIndex < imageCount) {
                this.index = frameIndex;
                this.showingImage = true;

                showFrame(frameIndex);
                updateFrame(0f);
            }
        }

        /**
         * Sets up the transition from this image to the next, and the pan and zoom target the
         * canvas will move toward during both phases.
         */
        public final void showFrame(int frameIndex) {
            int bitmapIndex;
            if (frameIndex >= AnimationView.this.imageCount) {
                bitmapIndex = 0;
            } else {
                bitmapIndex = frameIndex;
            }

            // Indexes past imageCount use image 0, and the next image wraps with nextIndex.
            Bitmap[] animatingBitmaps = AnimationView.this.animatingBitmaps;
            if (animatingBitmaps != null && bitmapIndex < animatingBitmaps.length) {
                // Transition
                TransitionBuilder transitionBuilder = this.transitionBuilder;
                Bitmap currentBitmap = animatingBitmaps[bitmapIndex];
                Bitmap nextBitmap = animatingBitmaps[nextIndex(bitmapIndex)];

                // Effects are used in turn through count, going back to the first after the last.
                // With 3 effects, images get effects 0, 1, 2, 0 and so on.
                if (transitionBuilder.effects != null && transitionBuilder.effects.size() > 0) {
                    transitionBuilder.lastEffect = transitionBuilder.effects.get(transitionBuilder.count);
                    transitionBuilder.count = transitionBuilder.count + 1;

                    if (transitionBuilder.count == transitionBuilder.effects.size()) {
                        transitionBuilder.count = 0;
                    }

                    transitionBuilder.lastEffect.setup(currentBitmap, nextBitmap, bitmapIndex);
                    TransitionEffect transitionEffect = transitionBuilder.lastEffect;
                    // The frame view is removed before it is added back, because a view that
                    // already has a parent cannot be added again; it starts out showing the
                    // current image.
                    transitionEffect.container.removeView(transitionEffect.frameView);
                    transitionEffect.frameView.setImageBitmap(null);
                    transitionEffect.frameView.setImageBitmap(currentBitmap);
                    transitionEffect.container.addView(transitionEffect.frameView);
                }
            }

            // The motion target depends on this entry's total seconds: x + y = 3.4 gives zoom
            // 0.085 and a scale of 1.085.
            if (frameIndex < AnimationView.this.positions.size()) {
                PointF position = AnimationView.this.positions.get(frameIndex);
                MotionViewSizer ms = this.motionSizer;
                float time = position.x + position.y;
                int count = AnimationView.this.frameCount;

                // The view's current offset and scale are stored as the starting point, so the
                // motion continues from where the previous image left it.
                if (ms.fillParent) {
                    ms.offsetX = ms.view.getMotionX();
                    ms.offsetY = ms.view.getMotionY();
                    ms.scaleX = ms.view.getMotionScaleX();
                    ms.scaleY = ms.view.getMotionScaleY();

                    float zoom = time * 0.025f;
                    float scale = 1.0F;
                    float width = ms.width;
                    float centerX = width / 2.0F;
                    float height = ms.height;
                    float centerY = height / 2.0F;
                    FloatPoint target = new FloatPoint(centerX, centerY);
                    // next is 1-based. The last image (next == count) also keeps the centre at
                    // scale 1. Otherwise next % 8 chooses the shift: 3 moves the target down by
                    // height * zoom / 2, 5 moves it right by width * zoom / 2, 2, 6 and 7 ease
                    // along one axis, and 0, 1 and 4 only zoom about the centre.
                    int next = frameIndex + 1;
                    // Every fourth image (except near the end) keeps the centre without zooming
                    if (next != count && (next % 4 != 0 || next >= count - 1)) {
                        switch (next % 8) {
                            case 2: {
                                target = new FloatPoint(Easing.ease(width, zoom, 2.0F, centerX), centerY);
                                break;
                            }
                            case 3: {
                                target = new FloatPoint(centerX, height * zoom / 2.0F + centerY);
                                break;
                            }
                            case 5: {
                                target = new FloatPoint(width * zoom / 2.0F + centerX, centerY);
                                break;
                            }
                            case 6: {
                                target = new FloatPoint(Easing.ease(width, zoom, 2.0F, centerX), centerY);
                                break;
                            }
                            case 7: {
                                target = new FloatPoint(centerX, Easing.ease(height, zoom, 2.0F, centerY));
                                break;
                            }
                        }
                        scale = zoom + 1.0F;
                    }

                    // The target centre and scale are packed into the rect; updateFrame reads them
                    // back as left, top, right and bottom.
                    ms.clipItem = new FloatRect(
                            target.x,
                            target.y,
                            scale, scale);
                }

                AnimationView.this.canvasView.setPerformingMotionEnabled(true);
            }
        }

        public final void stopAnimator() {
            MotionPlayer player = motionPlayer;
            if (player != null) {
                // The callback is cleared first, so nothing that the animator or thread reports
                // while stopping reaches this controller.
                player.callback = null;

                // Stop MotionPlayer
                ValueAnimator animator = player.animator;
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    player.animator.removeAllListeners();
                    player.animator.end();
                    player.animator = null;
                }

                // Stop PlaybackThread
                MotionPlayer.PlaybackThread playbackThread = player.playbackThread;
                if (playbackThread != null) {
                    playbackThread.stopped = true;
                    player.playbackThread = null;
                }

                motionPlayer = null;
            }
        }

        public void updateFrame(float particlePlayProgress) {
            // Phase progress in 0..1 becomes 0..0.5 during the image phase and 0.5..1 during the
            // transition, so a single pan spans both. Transition progress 0.4 becomes 0.7.
            float normalizedProgress = particlePlayProgress / 2.0F;
            canvasView.setPerformingMotionEnabled(true);

            if (!showingImage) {
                normalizedProgress += 0.5F;

                TransitionEffect transitionEffect = transitionBuilder.lastEffect;
                if (transitionEffect != null) {
                    // During a transition that moves the view itself, the canvas motion is
                    // switched off.
                    canvasView.setPerformingMotionEnabled(!transitionEffect.usesMotion);
                }
            }

            // Move and scale the canvas
            MotionViewSizer sizer = this.motionSizer;
            // The eased progress blends from the stored start toward the target. Because the
            // target holds a centre point, half the size is subtracted to get an offset. Progress
            // is capped at 1.
            if (sizer.fillParent) {
                float progress = normalizedProgress;
                if (progress > 1.0F) {
                    progress = 1.0F;
                }

                float eased = app.transition.Easing.cosineEase(progress);
                float motionX = AppUtils.lerp(sizer.offsetX, sizer.clipItem.left - sizer.width / 2, eased);
                float motionY = AppUtils.lerp(sizer.offsetY, sizer.clipItem.top - sizer.height / 2, eased);
                float motionScaleX = AppUtils.lerp(sizer.scaleX, sizer.clipItem.right, eased);
                float motionScaleY = AppUtils.lerp(sizer.scaleY, sizer.clipItem.bottom, eased);
                sizer.view.setMotionX(motionX);
                sizer.view.setMotionY(motionY);
                sizer.view.setMotionScaleX(motionScaleX);
                sizer.view.setMotionScaleY(motionScaleY);

                MotionFrameLayout canvasView = sizer.view;
                if (canvasView.performingMotion) {
                    canvasView.invalidate();
                }
            }

            // Animate transition frame by frame
            if (!showingImage) {
                // The transition effect gets the raw 0..1 phase progress.
                TransitionEffect transitionEffect = transitionBuilder.lastEffect;
                if (transitionEffect != null)
                    transitionEffect.onProgress(particlePlayProgress);
            }

            CompositionLoader loader = imageController;
            File file = new File(AppStorage.getPictureDirectory().getAbsolutePath(), "effectName");
            if (!file.exists()) {
                file.mkdirs();
            }
            float ratioWidth = ThisApplication.designWidth;
            float ratioHeight = ThisApplication.designHeight;
            if (ThisApplication.designWidth / ThisApplication.designHeight != 1.0F && ThisApplication.designWidth / ThisApplication.designHeight != 0.6666667F
                    && ThisApplication.designWidth / ThisApplication.designHeight != 1.5F && ThisApplication.designWidth / ThisApplication.designHeight != 0.75F
                    && ThisApplication.designWidth / ThisApplication.designHeight != 1.3333334F
                    && ThisApplication.designWidth / ThisApplication.designHeight != 0.8F) {
                float otherWidth = ThisApplication.designWidth;
                float otherHeight = ThisApplication.designHeight;
            }
            if (loader.enabled && loader.running) {
                try {
                    // frameCounter counts frames inside the current step. When it passes the step
                    // length (speed), the next length is taken from frameDurations; past their end,
                    // the last length is kept.
                    if (loader.frameCounter > loader.speed) {
                        // The step lengths are used in order; once they run out, frameIndex keeps
                        // growing but speed stays at the last length.
                        int stepIndex = loader.frameIndex;
                        int[] steps = loader.frameDurations;
                        if (stepIndex < steps.length) {
                            loader.speed = steps[stepIndex];
                        }
                        loader.frameIndex = stepIndex + 1;
                        loader.frameCounter = 1;
                    }
                    int stepLength = loader.speed;
                    if (stepLength != 0) {
                        // With a step length of 40 and a counter of 10, the drawable shows 0.25 of
                        // its progress. A length of 0 skips drawing.
                        float stepProgress = (float) loader.frameCounter / stepLength;
                        loader.drawable.setProgress(stepProgress);
                        loader.imageView.setImageDrawable(loader.drawable);
                        loader.frameCounter++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (animationListener != null) {
                // Starts from the seconds used by all earlier indexes.
                float particlePlayTime = getElapsedTime(this.index - 1);

                if (this.index < AnimationView.this.positions.size()) {
                    PointF point = AnimationView.this.positions.get(this.index);
                    if (this.showingImage) {
                        // During a transition the full show time is added, then the share of the
                        // transition. With every position at (2, 1), index 1 at transition
                        // progress 0.5 gives 3 + 2 + 0.5 = 5.5, which over 3 images (9 s) reports
                        // about 0.61.
                        particlePlayTime += point.x * particlePlayProgress;
                    } else {
                        particlePlayTime = particlePlayTime + point.x + point.y * particlePlayProgress;
                    }

                    animationListener.onProgress(AnimationView.this, particlePlayTime / AnimationView.this.duration);

                    // A sticker seek left by seekTo is applied once, after the progress report.
                    if (pendingSeek != 0) {
                        touchStickerView.seekTo(pendingSeek, true);
                        pendingSeek = 0;
                    }
                }
            }

            // Render mode: when the view has frames, further updates are held and a
            // RenderFrameTask is posted to the view's queue. Every update also counts one rendered
            // frame.
            if (videoListener != null) {
                VideoRenderingActivity activity = (VideoRenderingActivity) AnimationView.this.videoListener;
                if (activity.animationView.hasFrames()) {
                    activity.animationView.setVideoUpdateHeld(true);
                    activity.animationView.post(new RenderFrameTask(activity));
                }

                activity.frameUpdated = true;
                activity.renderedFrames = activity.renderedFrames + 1;
                // Percent is rendered frames over total frames, truncated: 50 of 200 gives 25. It
                // is 0 when there are no frames.
                int percent;
                if (activity.animationView.getTotalFrames() != 0) {
                    float rendered = (float) activity.renderedFrames;
                    percent = (int) (rendered / (float) activity.animationView.getTotalFrames() * 100.0F);
                } else {
                    percent = 0;
                }
                activity.progressText.setText(percent + "%");
                activity.notificationBuilder.setContentText(percent + "%");
                activity.notificationBuilder.setProgress(100, percent, false);
                // The fixed notification id makes each call update the same progress notification
                // instead of adding a new one.
                activity.notificationManager.notify(1001, activity.notificationBuilder.build());

            }
        }

        /**
         * Sums x + y for entries 0 through index inclusive, so -1 gives 0 and index 1 with every
         * position at (2, 1) gives 6. Indexes at or past frameCount, or a positions list whose
         * size differs from frameCount, also give 0.
         */
        public float getElapsedTime(int index) {
            float elapsedTime = 0;

            if (positions != null && positions.size() == frameCount) {
                if (index >= 0 && index < frameCount) {
                    for (int i = 0; i <= index; i++) {
                        if (i < positions.size()) {
                            elapsedTime = elapsedTime +
                                    positions.get(i).x +
                                    positions.get(i).y;
                        }
                    }
                }
            }

            return elapsedTime;
        }
    }
}
