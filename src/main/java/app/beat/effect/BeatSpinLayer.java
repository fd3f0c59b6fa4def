/*
 * Draws four overlay images each frame: a full-width backdrop at the top, mirrored bottom corner
 * pieces, a top strip tinted in alternate seconds, and a bottom image that spins continuously. The
 * backdrop and corners swell on one beat pulse. As in BeatBounceLayer, draw decodes each missing
 * or recycled bitmap lazily, from assets when there is no effect or from the effect's files in the
 * beats directory, and release recycles them. startTime, stamped on the first draw, drives the
 * blink and the rotation; triggerTime drives the pulse.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;

public class BeatSpinLayer implements EffectRenderer {
    public BeatEffect effect;
    /**
     * bitmap3, bitmap1, bitmap2 and bitmap4 take overlay entries 0 to 3 in that order, which is
     * also their drawing order.
     */
    public Bitmap bitmap1;
    public Bitmap bitmap2;
    public Bitmap bitmap3;
    public Bitmap bitmap4;
    public Paint paint;
    /**
     * It is -1 until the first draw stamps it. release leaves it alone, so the blink and rotation
     * phase continue across reloads.
     */
    public long startTime = -1;
    /**
     * It stays 0 until progress reaches 0.35, then is reset to now on each such frame, keeping the
     * pulse's elapsed time near zero.
     */
    public long triggerTime;

    public BeatSpinLayer(BeatEffect beatEffect) {
        this.paint = new Paint();
        this.effect = beatEffect;
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (this.bitmap1 != null && !this.bitmap1.isRecycled()) {
            this.bitmap1.recycle();
            this.bitmap1 = null;
        }
        if (this.bitmap2 != null && !this.bitmap2.isRecycled()) {
            this.bitmap2.recycle();
            this.bitmap2 = null;
        }
        if (this.bitmap3 != null && !this.bitmap3.isRecycled()) {
            this.bitmap3.recycle();
            this.bitmap3 = null;
        }
        if (this.bitmap4 != null && !this.bitmap4.isRecycled()) {
            this.bitmap4.recycle();
            this.bitmap4 = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float progress, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList) {
        if (canvas != null) {
            try {
                List<String> bmList = this.effect != null ? this.effect.getOverlayBitmap() : null;
                if (this.paint == null) {
                    return;
                }

                if (progress >= 0.35f) {
                    this.triggerTime = System.currentTimeMillis();
                }
                if (this.startTime <= 0) {
                    this.startTime = System.currentTimeMillis();
                }
                int height = canvas.getHeight();
                int width = canvas.getWidth();

                // The eased value is clamped to 0..0.05 and scaled by width, so the bounce is at
                // most 54 px on a 1080 px wide canvas.
                float a1 = Easing.ease(System.currentTimeMillis() - this.triggerTime, 1.5f, 1000.0f, 0.03f);

                if (a1 < 0.0f) {
                    a1 = 0.0f;
                }

                if (a1 > 0.05f) {
                    a1 = 0.05f;
                }

                float bounce = a1 * (float) width;
                if (this.bitmap3 == null || this.bitmap3.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap3 = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else if (bmList != null && bmList.size() > 0) {
                        this.bitmap3 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0)).getPath());
                    }
                }

                // The backdrop keeps bitmap3's aspect ratio at full width, anchored top-left and
                // grown by bounce on every side. It and the left corner are drawn without the
                // layer's Paint.
                float left = 0.0f - bounce;
                float right = ((float) width) + bounce;
                if (this.bitmap3 != null) {
                    canvas.drawBitmap(this.bitmap3, null, new RectF(left, left, right, ((float) width) / ((float) this.bitmap3.getWidth() / this.bitmap3.getHeight()) + bounce), null);
                }

                if (this.bitmap1 == null || this.bitmap1.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap1 = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                    } else if (bmList != null && bmList.size() > 1) {
                        this.bitmap1 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(1)).getPath());
                    }
                }
                // Corner pieces are 15% of the width, sit on the bottom edge and grow outward and
                // up by bounce.
                float cornerW = 0.15f * ((float) width);
                if (this.bitmap1 != null) {
                    float top = ((float) height) - cornerW / (((float) this.bitmap1.getWidth()) / this.bitmap1.getHeight()) - bounce;
                    float bottom = ((float) height) + bounce;
                    canvas.drawBitmap(this.bitmap1, null, new RectF(left, top, cornerW + bounce, bottom), null);
                    // Mirrored copy for the right-hand corner
                    Matrix nn = new Matrix();
                    nn.postScale(-1.0f, 1.0f, this.bitmap1.getWidth() / 2.0f, this.bitmap1.getHeight() / 2.0f);
                    // The flipped copy is rebuilt from bitmap1 every frame and recycled straight
                    // after drawing, so it is never held between frames.
                    Bitmap mm = Bitmap.createBitmap(this.bitmap1, 0, 0, this.bitmap1.getWidth(), this.bitmap1.getHeight(), nn, true);
                    canvas.drawBitmap(mm, null, new RectF(((float) width) - cornerW - bounce, top, right, bottom), this.paint);
                    mm.recycle();
                }

                if (this.bitmap2 == null || this.bitmap2.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap2 = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                    } else if (bmList != null && bmList.size() > 2) {
                        this.bitmap2 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(2)).getPath());
                    }
                }

                // Tint the top overlay every other second
                int blinkInterval = (int) ((System.currentTimeMillis() - this.startTime) / 1000.0f / 1.0f);
                // Whole seconds since startTime decide the tint: 2.5 s gives 2 (tinted), 3.2 s
                // gives 3 (plain).
                if (blinkInterval % 2 == 0) {
                    this.paint.setColorFilter(new PorterDuffColorFilter(-5609780, PorterDuff.Mode.MULTIPLY));
                }

                if (this.bitmap2 != null) {
                    canvas.drawBitmap(this.bitmap2, null, new RectF(0.0f, 0.0f, (float) width, ((float) width) / ((float) this.bitmap2.getWidth() / this.bitmap2.getHeight())), this.paint);
                }
                // The filter is cleared after the strip so the spinner is drawn untinted.
                this.paint.setColorFilter(null);

                if (this.bitmap4 == null || this.bitmap4.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap4 = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                    } else if (bmList != null && bmList.size() > 3) {
                        this.bitmap4 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(3)).getPath());
                    }
                }
                float spinW = (height < width ? 0.3f : 0.5f) * ((float) width);
                // save and restore keep the rotation confined to the spinner, even when bitmap4 is
                // missing.
                canvas.save();
                if (this.bitmap4 != null) {
                    float spinH = spinW / (((float) this.bitmap4.getWidth()) / this.bitmap4.getHeight());
                    // The angle grows 45 degrees per second, wrapped at 360 and negated, so after
                    // 10 s it is -90. The pivot is the image centre, because spinLeft plus spinW/2
                    // equals width/2 in both layouts (270 + 270 = 540 at 1080 portrait).
                    canvas.rotate(-((System.currentTimeMillis() - this.startTime) / 1000.0f * 45.0f % 360.0f), ((float) width) / 2.0f, ((float) height) - spinH / 2.0f);
                    float spinLeft = ((float) width) * (height < width ? 0.35f : 0.25f);
                    canvas.drawBitmap(this.bitmap4, null, new RectF(spinLeft, ((float) height) - spinH, spinW + spinLeft, (float) height), this.paint);
                }
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
