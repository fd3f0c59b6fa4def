/*
 * Draws a beat-reactive scene in the bottom quarter of the frame. It shows five horizontal lines,
 * slanted lines that scroll left and wrap, a top image, and a middle image that swells after a
 * beat. A base image is swapped for another image on beat frames. Stroke sizes and image baselines
 * are computed on the first draw, when lineWidth is 0, and kept for later frames. Up to four
 * bitmaps are loaded lazily from assets or effect files and held until release; startTime and
 * lastBeatTime drive the scrolling and the swell.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.transition.Easing;
import app.ui.AppStorage;
import app.ui.dialog.DialogManager;
import app.util.AppUtils;

import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WaveLineEffect implements EffectRenderer {
    public Bitmap bottomLeftBitmap;
    public Bitmap midBitmap;
    public Bitmap topBitmap;
    public Bitmap sideBitmap;
    public BeatEffect effect;
    public Paint paint;
    /**
     * Bottom y of the top image: 39/40 of the height of the first canvas drawn.
     */
    public int imageBottomY;
    /**
     * Bottom y of the middle image: 9/10 of the height of the first canvas drawn.
     */
    public int imageBaseY;
    /**
     * (start, length) pairs in canvas widths: starts fall from 1.4 to 0.0 in steps of 0.1, each
     * 0.3 long, giving 15 slanted lines.
     */
    public float[] waveOffsets;
    /**
     * 0.5 dp in pixels; its 0 value before the first draw doubles as the not-initialised flag for
     * the sizes below.
     */
    public int lineWidth;
    /**
     * 3 dp in pixels, added to the left end of the lower four horizontal lines.
     */
    public int lineOffset;
    public long lastBeatTime;
    public long startTime = -1;

    public WaveLineEffect(BeatEffect effect) {
        this.paint = new Paint();
        this.waveOffsets = new float[]{1.4f, 0.3f, 1.3f, 0.3f, 1.2f, 0.3f, 1.1f, 0.3f, 1.0f, 0.3f, 0.9f, 0.3f, 0.8f, 0.3f, 0.7f, 0.3f,
                0.6f, 0.3f, 0.5f, 0.3f, 0.4f, 0.3f, 0.3f, 0.3f, 0.2f, 0.3f, 0.1f, 0.3f, 0.0f, 0.3f};
        this.effect = effect;
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);

    }

    @Override
    public void release() {
        // Each bitmap is recycled and nulled only if present and not recycled; draw reloads any
        // that are missing or recycled.
        if (!(this.bottomLeftBitmap == null || this.bottomLeftBitmap.isRecycled())) {
            this.bottomLeftBitmap.recycle();
            this.bottomLeftBitmap = null;
        }
        if (!(this.topBitmap == null || this.topBitmap.isRecycled())) {
            this.topBitmap.recycle();
            this.topBitmap = null;
        }
        if (!(this.midBitmap == null || this.midBitmap.isRecycled())) {
            this.midBitmap.recycle();
            this.midBitmap = null;
        }
        if (this.sideBitmap != null && !this.sideBitmap.isRecycled()) {
            this.sideBitmap.recycle();
            this.sideBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float f, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList) {
        List<String> overlayBitmap;
        if (this.effect != null) {
            overlayBitmap = this.effect.getOverlayBitmap();
        } else {
            overlayBitmap = null;
        }
        if (canvas != null) {
            try {
                if (this.paint == null) {
                    return;
                }
                if (context == null) {
                    return;
                }
                int height = canvas.getHeight();
                int width = canvas.getWidth();
                // Integer division, so the band is a quarter of the height rounded down.
                int bandHeight = canvas.getHeight() / 4;
                // Computed once, from the first canvas and context only.
                if (this.lineWidth == 0) {
                    this.lineWidth = DialogManager.dpToPx(context, 0.5f);
                    this.lineOffset = DialogManager.dpToPx(context, 3.0f);
                    float canvasHeight = height;
                    this.imageBottomY = (int) (39.0f * canvasHeight / 40.0f);
                    this.imageBaseY = (int) (canvasHeight * 9.0f / 10.0f);
                }
                if (this.startTime == -1) {
                    this.startTime = System.currentTimeMillis();
                }
                // A level of 0.35 or more marks a beat: it restarts the swell timer and picks the
                // side image instead of the bottom-left one.
                boolean beat = f >= 0.35f;
                if (beat) {
                    this.lastBeatTime = System.currentTimeMillis();
                }
                this.paint.setColor(-1491808);
                // Five horizontal lines across the bottom quarter
                float line1 = height - bandHeight;
                // Example: for height 1080, the band is 270 and the gap about 24.5, putting the
                // lines at 810, 834.5, 883.6, 945.0 and 1006.4.
                float gap = bandHeight / 11.0f;
                float line2 = 1.0f * gap + line1;
                float line3 = 2.0f * gap + line2;
                float wideGap = gap * 2.5f;
                float line4 = line3 + wideGap;
                this.paint.setStrokeWidth(this.lineWidth);
                float canvasWidth = width;
                float line5 = line4 + wideGap;
                canvas.drawLine(0.0f, line1, canvasWidth, line1, this.paint);
                // Starting lineOffset lower on the left tilts these lines slightly upward to the
                // right.
                canvas.drawLine(0.0f, line2 + this.lineOffset, canvasWidth, line2, this.paint);
                canvas.drawLine(0.0f, line3 + this.lineOffset, canvasWidth, line3, this.paint);
                canvas.drawLine(0.0f, line4 + this.lineOffset, canvasWidth, line4, this.paint);
                canvas.drawLine(0.0f, line5 + this.lineOffset, canvasWidth, line5, this.paint);
                // Slanted lines scroll to the left, wrapping around
                float elapsed = System.currentTimeMillis() - this.startTime;
                for (int index = 0; index < this.waveOffsets.length; index += 2) {
                    // Each start moves left 0.2 widths per second and wraps modulo 1.4. Java's %
                    // keeps the sign, so 1.4 is added back only once the whole segment is left of
                    // 0. Example: start 0.0 after 1 s is -0.2 with end 0.1 and is still drawn;
                    // after 2 s it is -0.4 and -0.1, so it becomes 1.0 to 1.3.
                    float start = (this.waveOffsets[index] - 0.2f * elapsed / 1000.0f) % 1.4f;
                    float end = this.waveOffsets[index + 1] + start;
                    if (start < 0.0f && end < 0.0f) {
                        start += 1.4f;
                        end = start + this.waveOffsets[index + 1];
                    }
                    // Each slanted line runs from the top horizontal line down to the canvas
                    // bottom, shifted right by its length.
                    canvas.drawLine(start * canvasWidth, line1, end * canvasWidth, (float) height, this.paint);
                }
                if (this.topBitmap == null || this.topBitmap.isRecycled()) {
                    if (this.effect == null) {
                        this.topBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else if (overlayBitmap != null && overlayBitmap.size() > 0) {
                        this.topBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0)).getPath());
                    }
                }
                if (this.topBitmap != null) {
                    float topLeft = 0.3f * canvasWidth;
                    // Spans 30% to 70% of the width with its bottom at imageBottomY; its height is
                    // 0.3 of the width divided by the bitmap's aspect ratio.
                    canvas.drawBitmap(this.topBitmap, null, new RectF(topLeft, this.imageBottomY - topLeft / (((float) this.topBitmap.getWidth()) / this.topBitmap.getHeight()), 0.7f * canvasWidth, this.imageBottomY), this.paint);
                }
                // Time since the last beat, eased and kept within 0..0.05 of the width, e.g. up to
                // 54 px on a 1080-wide canvas.
                float bounce = Easing.ease(System.currentTimeMillis() - this.lastBeatTime, 1.5f, 1000.0f, 0.03f);
                if (bounce < 0.0f) {
                    bounce = 0.0f;
                }
                if (bounce > 0.05f) {
                    bounce = 0.05f;
                }
                if (this.midBitmap == null || this.midBitmap.isRecycled()) {
                    if (this.effect == null) {
                        this.midBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                    } else if (overlayBitmap != null && overlayBitmap.size() > 1) {
                        this.midBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(1)).getPath());
                    }
                }
                if (this.midBitmap != null && !this.midBitmap.isRecycled()) {
                    // The height comes from midWidth (10% of the width in landscape, 20%
                    // otherwise). The drawn span is 39% to 59% of the width, widened by grow on
                    // every side around imageBaseY.
                    float midWidth = (height < width ? 0.09999999f : 0.19999999f) * canvasWidth;
                    float midHeight = midWidth / (((float) this.midBitmap.getWidth()) / this.midBitmap.getHeight());
                    int grow = (int) (bounce * canvasWidth);
                    canvas.drawBitmap(this.midBitmap, null, new RectF(0.39f * canvasWidth - grow, this.imageBaseY - midHeight - grow, 0.59f * canvasWidth + grow, this.imageBaseY + grow), this.paint);
                }
                Bitmap bitmap;
                RectF rectF;
                // Beat frames draw the side image and other frames draw the bottom-left image, in
                // the same slot on line5. Each is loaded only the first time it is needed.
                if (beat) {
                    if (this.sideBitmap == null || this.sideBitmap.isRecycled()) {
                        if (this.effect == null) {
                            this.sideBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                        } else if (overlayBitmap != null && overlayBitmap.size() > 2) {
                            this.sideBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(2)).getPath());
                        }
                    }
                    float sideWidth = (height < width ? 0.3f : 0.5f) * canvasWidth;
                    // With no bitmap the height is 0, so the null check below skips the draw.
                    float sideHeight = this.sideBitmap == null ? 0.0f : sideWidth / (((float) this.sideBitmap.getWidth()) / this.sideBitmap.getHeight());
                    bitmap = this.sideBitmap;
                    rectF = new RectF(0.3f * canvasWidth, line5 - sideHeight, 0.6f * canvasWidth, line5);
                } else {
                    if (this.bottomLeftBitmap == null || this.bottomLeftBitmap.isRecycled()) {
                        if (this.effect == null) {
                            this.bottomLeftBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                        } else if (overlayBitmap != null && overlayBitmap.size() > 3) {
                            this.bottomLeftBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(3)).getPath());
                        }
                    }
                    // The same sizing as the beat branch, so swapping the images keeps the slot's
                    // width and baseline.
                    float sideWidth = (height < width ? 0.3f : 0.5f) * canvasWidth;
                    float sideHeight = this.bottomLeftBitmap == null ? 0.0f : sideWidth / (((float) this.bottomLeftBitmap.getWidth()) / this.bottomLeftBitmap.getHeight());
                    bitmap = this.bottomLeftBitmap;
                    rectF = new RectF(0.3f * canvasWidth, line5 - sideHeight, 0.6f * canvasWidth, line5);
                }
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, rectF, this.paint);
                }
            } catch (Exception e) {
                // Any failure is only logged; layers not yet drawn are lost for this frame.
                e.printStackTrace();
            }
        }
    }
}
