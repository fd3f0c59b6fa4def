/*
 * Draws one overlay image three times along the bottom edge: two half-transparent copies side by
 * side, and a full copy centered over them. Each copy pulses larger after a beat hit. A progress
 * of at least 0.35 restarts firstHitTime, which drives the side copies; a progress of at least
 * 0.45 also restarts secondHitTime, which drives the center copy. The image loads the first time
 * it is needed and stays until release recycles it. Exceptions are printed and end the frame.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageOverlayRenderer implements EffectRenderer {
    public Paint rectPaint = new Paint();
    public Bitmap image;
    public long firstHitTime;
    public long secondHitTime;
    public BeatEffect effect;

    public ImageOverlayRenderer(BeatEffect effect) {
        this.effect = effect;
        this.rectPaint.setDither(true);
        this.rectPaint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (this.image != null && !this.image.isRecycled()) {
            this.image.recycle();
            this.image = null;
        }

    }

    @Override
    public void draw(Canvas c, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data) {
        if (c != null) {
            List<String> imageArrayList = null;
            if (this.effect != null) {
                imageArrayList = this.effect.getOverlayBitmap();
            }

            try {
                if (this.rectPaint == null) {
                    return;
                }

                if (context == null) {
                    return;
                }

                int h = c.getHeight();
                int w = c.getWidth();
                if (beatHitProgress >= 0.35F) {
                    this.firstHitTime = System.currentTimeMillis();
                }

                if (beatHitProgress >= 0.45F) {
                    this.secondHitTime = System.currentTimeMillis();
                }

                // Easing output for the time since the hit, clamped to 0..0.05 of the width. At w
                // = 1000 the copies grow by at most 50 px on each side.
                float yOffset = Easing.ease(System.currentTimeMillis() - this.firstHitTime, 1.5F, 1000.0F, 0.03F);
                if (yOffset < 0.0F) {
                    yOffset = 0.0F;
                }

                if (yOffset > 0.05F) {
                    yOffset = 0.05F;
                }

                yOffset *= (float) w;
                float centerOffset = Easing.ease(System.currentTimeMillis() - this.secondHitTime, 1.5F, 1000.0F, 0.03F);
                if (centerOffset < 0.0F) {
                    centerOffset = 0.0F;
                }

                if (centerOffset > 0.05F) {
                    centerOffset = 0.05F;
                }

                centerOffset *= (float) w;
                if (this.image == null || this.image.isRecycled()) {
                    if (this.effect == null) {
                        // Without an effect, the bundled asset is used. Otherwise the path is the
                        // beats directory, then the effect's name, then the first overlay name. A
                        // short list leaves the image null, so nothing is drawn and loading is
                        // retried on the next frame.
                        this.image = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else if (imageArrayList != null && imageArrayList.size() > 0) {
                        File f = new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0));
                        this.image = BitmapFactory.decodeFile(f.getPath());
                    }
                }

                // Copy width is a fifth of the canvas width in landscape and three tenths in
                // portrait.
                float size;
                if (h < w) {
                    size = 0.2F * (float) w;
                } else {
                    size = 0.3F * (float) w;
                }

                // Side copies use alpha 200. The alpha is set again here each frame because the
                // center copy leaves it at 255.
                this.rectPaint.setAlpha(200);
                float defaultWidth = (float) w / 2.0F;
                float yPos = (float) h;
                if (this.image != null) {
                    float aspectRatio = (float) this.image.getWidth() / (float) this.image.getHeight();
                    // Top edge of a copy before growth, placed so its bottom rests on the canvas
                    // bottom at the bitmap's aspect ratio; growth pushes the edges past these
                    // bounds.
                    yPos = (float) h - size / aspectRatio;
                    // two half-transparent copies to the left and right of the center
                    c.drawBitmap(this.image, null, new RectF(defaultWidth - size - yOffset, yPos - yOffset, defaultWidth + yOffset, (float) h + yOffset), this.rectPaint);
                    c.drawBitmap(this.image, null, new RectF(defaultWidth - yOffset, yPos - yOffset, defaultWidth + size + yOffset, (float) h + yOffset), this.rectPaint);
                    this.rectPaint.setAlpha(255);
                    // Drawn last so it covers the inner halves of the side copies; it spans the
                    // center ± size/2.
                    c.drawBitmap(this.image, null, new RectF(defaultWidth - size / 2.0F - centerOffset, yPos - centerOffset, defaultWidth + size / 2.0F + centerOffset, (float) h + centerOffset), this.rectPaint);
                }

                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
