/*
 * Draws a beat-reactive overlay along the bottom of each frame: a bar image with a moving gradient
 * highlight, a ring image that is tinted on beats, a centred spark image, and a mirrored pair of
 * images beside the spark that swell after a beat. draw loads up to four bitmaps on first use and
 * keeps them in fields until release recycles them. With no BeatEffect they come from assets;
 * otherwise they come from files named after the effect and its overlay list. The level argument f
 * counts as a beat at 0.35 or above. startTime and lastBeatTime, both stamped inside draw, drive
 * the highlight sweep and the swell.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;

import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GradientBarEffect implements EffectRenderer {
    public Bitmap barBitmap;
    public Bitmap ringBitmap;
    public Bitmap sparkBitmap;
    public Bitmap flipBitmap;
    public BeatEffect effect;
    public Paint paint;
    /**
     * Wall-clock time of the latest frame whose level reached the beat threshold; it stays 0 until
     * the first beat.
     */
    public long lastBeatTime;
    /**
     * -1 means not started; draw sets it on its first call, because it tests startTime <= 0.
     */
    public long startTime = -1;

    public GradientBarEffect(BeatEffect effect) {
        this.paint = new Paint();
        this.effect = effect;
        // Dither and antialias apply to every bitmap and shape drawn with this one shared paint.
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        // Each bitmap is recycled only if it is present and not yet recycled, then nulled so draw
        // reloads it; draw also reloads a bitmap that is recycled but not nulled.
        if (!(this.barBitmap == null || this.barBitmap.isRecycled())) {
            this.barBitmap.recycle();
            this.barBitmap = null;
        }
        if (!(this.ringBitmap == null || this.ringBitmap.isRecycled())) {
            this.ringBitmap.recycle();
            this.ringBitmap = null;
        }
        if (!(this.sparkBitmap == null || this.sparkBitmap.isRecycled())) {
            this.sparkBitmap.recycle();
            this.sparkBitmap = null;
        }
        if (this.flipBitmap != null && !this.flipBitmap.isRecycled()) {
            this.flipBitmap.recycle();
            this.flipBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float f, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList) {
        // The overlay list is read once per frame and is null when there is no effect.
        List<String> list;
        if (this.effect != null) {
            list = this.effect.getOverlayBitmap();
        } else {
            list = null;
        }
        if (canvas != null) {
            try {
                if (this.paint == null) {
                    return;
                }
                if (context == null) {
                    return;
                }
                if (this.startTime <= 0) {
                    this.startTime = System.currentTimeMillis();
                }
                // A level of 0.35 or more marks a beat: it restarts the swell timer and tints the
                // ring for this frame only.
                boolean beat = f >= 0.35f;
                if (beat) {
                    this.lastBeatTime = System.currentTimeMillis();
                }
                int height = canvas.getHeight();
                int width = canvas.getWidth();
                // Cached after the first load. With no effect it uses asset image1.png, otherwise
                // the file beatsDir + name + "_" + first overlay entry. If the list is null or
                // empty the bitmap stays null and the bar layer is skipped.
                if (this.barBitmap == null || this.barBitmap.isRecycled()) {
                    if (this.effect == null) {
                        this.barBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else if (list != null && list.size() > 0) {
                        this.barBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0)).getPath());
                    }
                }
                float canvasWidth = (float) width;
                float barHeight;
                float barX;
                Bitmap barLayer;
                Canvas barCanvas;
                if (this.barBitmap != null) {
                    // Height keeps the bitmap's aspect ratio at full canvas width: a 1000x100
                    // bitmap on a 1080-wide canvas gives 1080 / 10 = 108.
                    barHeight = canvasWidth / (((float) this.barBitmap.getWidth()) / this.barBitmap.getHeight());
                    // Highlight position sweeps across the bar once every five seconds
                    barX = (System.currentTimeMillis() - this.startTime) * 0.2f / 1000.0f % 1.0f * canvasWidth;
                    // Example sweep: 2500 ms after start, the offset is 0.5 of the width, which is
                    // 540 on a 1080 canvas. The bar is drawn into its own layer so the gradient
                    // can be composited over the bar's pixels only.
                    barLayer = Bitmap.createBitmap(width, (int) barHeight, Bitmap.Config.ARGB_8888);
                    barCanvas = new Canvas(barLayer);
                    barCanvas.drawBitmap(this.barBitmap, null, new RectF(0.0f, 0.0f, barCanvas.getWidth(), barCanvas.getHeight()), null);
                } else {
                    // Without a bar bitmap barHeight is 0, so barTop becomes the canvas bottom and
                    // the ring below is placed relative to it.
                    barX = 0.0f;
                    barLayer = null;
                    barHeight = 0.0f;
                    barCanvas = null;
                }
                // The highlight is one fifth of the canvas width wide, starting at barX; near the
                // right edge it runs past the layer and is clipped.
                float barEnd = canvasWidth / 5.0f + barX;
                this.paint.setShader(new LinearGradient(barX, 0.0f, barEnd, barHeight, -11882497, -56679, Shader.TileMode.CLAMP));
                // SRC_ATOP keeps the layer's alpha, so the gradient colours only where the bar
                // image is opaque.
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                if (barCanvas != null) {
                    barCanvas.drawRect(barX, 0.0f, barEnd, barHeight, this.paint);
                }
                // Shader and xfermode must be cleared before the same paint draws the plain
                // bitmaps below.
                this.paint.setXfermode(null);
                this.paint.setShader(null);
                float canvasHeight = (float) height;
                float barTop = canvasHeight - barHeight;
                if (barLayer != null) {
                    // A new layer is allocated every frame and freed right after it is composited.
                    canvas.drawBitmap(barLayer, null, new RectF(0.0f, barTop, canvasWidth, canvasHeight), this.paint);
                    barLayer.recycle();
                }
                if (this.ringBitmap == null || this.ringBitmap.isRecycled()) {
                    if (this.effect == null) {
                        this.ringBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                    } else if (list != null && list.size() > 1) {
                        this.ringBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(1)).getPath());
                    }
                }
                // The ring's bottom sits below the bar top by 1/8 of the height in landscape
                // (height < width) or 1/30 otherwise; its left edge and width are fractions of the
                // canvas width.
                float ringBottom = canvasHeight / (height < width ? 8.0f : 30.0f) + barTop;
                float ringWidth = (height < width ? 0.1999998f : 0.39999998f) * canvasWidth;
                float ringLeft = (height < width ? 0.35f : 0.3f) * canvasWidth;
                if (beat) {
                    // The multiply filter is set only on beat frames and cleared straight after
                    // the ring, so the later layers draw untinted.
                    this.paint.setColorFilter(new PorterDuffColorFilter(-5609780, PorterDuff.Mode.MULTIPLY));
                }
                if (this.ringBitmap != null) {
                    // Height follows the ring bitmap's aspect ratio at the chosen width.
                    float ringHeight = ringWidth / (((float) this.ringBitmap.getWidth()) / this.ringBitmap.getHeight());
                    canvas.drawBitmap(this.ringBitmap, null, new RectF(ringLeft, ringBottom - ringHeight, ringWidth + ringLeft, ringBottom), this.paint);
                }
                if (beat) {
                    this.paint.setColorFilter(null);
                }
                if (this.sparkBitmap == null || this.sparkBitmap.isRecycled()) {
                    if (this.effect == null) {
                        this.sparkBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                    } else if (list != null && list.size() > 2) {
                        this.sparkBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(2)).getPath());
                    }
                }
                // The spark's bottom is 1/40 of the height above the canvas bottom and its left
                // edge is at 35% of the width; sparkLeft and sparkRight also anchor the mirrored
                // pair.
                float bottomMargin = canvasHeight / 40.0f;
                float sparkWidth = (height < width ? 0.19999997f : 0.29999998f) * canvasWidth;
                float sparkLeft = 0.35f * canvasWidth;
                float sparkRight = sparkWidth + sparkLeft;
                if (this.sparkBitmap != null) {
                    canvas.drawBitmap(this.sparkBitmap, null, new RectF(sparkLeft, canvasHeight - sparkWidth / (((float) this.sparkBitmap.getWidth()) / this.sparkBitmap.getHeight()) - bottomMargin, sparkRight, canvasHeight - bottomMargin), this.paint);
                }
                // The time since the last beat is passed to Easing.ease. The result is floored at
                // 0 and capped at 0.05, so the pair grows by at most 5% of the width (54 px on a
                // 1080-wide canvas).
                float bounce = Easing.ease(System.currentTimeMillis() - this.lastBeatTime, 1.5f, 1000.0f, 0.03f);
                if (bounce < 0.0f) {
                    bounce = 0.0f;
                }
                int offset = (int) ((bounce > 0.05f ? 0.05f : bounce) * canvasWidth);
                if (this.flipBitmap == null || this.flipBitmap.isRecycled()) {
                    if (this.effect == null) {
                        this.flipBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                    } else if (list != null && list.size() > 3) {
                        this.flipBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(3)).getPath());
                    }
                }
                if (this.flipBitmap != null) {
                    // Mirrored copy for the left side
                    Matrix matrix = new Matrix();
                    // Flips horizontally about the bitmap's centre; the mirrored copy is created
                    // and recycled every frame.
                    matrix.postScale(-1.0f, 1.0f, this.flipBitmap.getWidth() / 2.0f, this.flipBitmap.getHeight() / 2.0f);
                    Bitmap mirrored = Bitmap.createBitmap(this.flipBitmap, 0, 0, this.flipBitmap.getWidth(), this.flipBitmap.getHeight(), matrix, true);
                    float flipWidth = canvasWidth * 0.1f;
                    float grow = (float) offset;
                    // Each image is 10% of the width plus grow on each side. The top rises by grow
                    // and the bottom drops by offset, so the image swells evenly around its rest
                    // rectangle.
                    float flipTop = canvasHeight - flipWidth / (((float) mirrored.getWidth()) / mirrored.getHeight()) - grow - bottomMargin;
                    float flipBottom = height + offset - bottomMargin;
                    // The mirrored copy ends at the spark's left edge and the original starts at
                    // its right edge, so the pair frames the spark.
                    canvas.drawBitmap(mirrored, null, new RectF(sparkLeft - flipWidth - grow, flipTop, sparkLeft + grow, flipBottom), this.paint);
                    canvas.drawBitmap(this.flipBitmap, null, new RectF(sparkRight - grow, flipTop, sparkRight + flipWidth + grow, flipBottom), this.paint);
                    mirrored.recycle();
                }
            } catch (Exception e) {
                // Any failure, such as a decode or allocation error, is only logged; layers not
                // yet drawn are lost for this frame.
                e.printStackTrace();
            }
        }
    }
}
