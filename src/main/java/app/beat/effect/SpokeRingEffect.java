/*
 * Draws a ring of radial bar stacks around a hub near the bottom centre, with a centre image over
 * the hub. Each spoke is coloured by its angle and lengthened by the audio level f. Spokes are
 * spokeStep degrees apart, 72 of them at the default of 5. Each spoke is drawn by rotating the
 * canvas about the hub and painting a vertical stack of one to six rectangles. The centre bitmap
 * is loaded on first use and cached until release.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ui.AppStorage;
import app.util.AppUtils;

import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpokeRingEffect implements EffectRenderer {
    public Bitmap centerBitmap;
    public BeatEffect effect;
    public Paint paint;
    /**
     * Degrees between spokes; it also sets the bar width, which is the arc length one step covers
     * at the ring radius.
     */
    public int spokeStep;
    /**
     * The per-quadrant blend needs exactly four colours; any other length paints every spoke white
     * (-1).
     */
    public int[] gradientColors;

    public SpokeRingEffect(BeatEffect effect) {
        this.paint = new Paint();
        this.spokeStep = 5;
        this.gradientColors = new int[]{-512257, -46236, -14364929, -7388};
        this.effect = effect;
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, float f, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList) {
        if (canvas != null && this.paint != null) {
            float canvasWidth = (float) canvas.getWidth();
            float divisor;
            // The radius is width/16 in landscape and width/8 otherwise; the hub sits two radii
            // above the canvas bottom.
            if (canvas.getHeight() < canvasWidth) {
                divisor = 16.0f;
            } else {
                divisor = 8.0f;
            }
            float radius = (float) canvas.getWidth() / divisor;
            float centerY = canvas.getHeight() - radius * 2.0f;
            float centerX = canvas.getWidth() / 2.0f;
            // Bar width is the arc length covered by one spoke step
            int barWidth = (int) ((double) radius * 6.283185307179586d * (double) (this.spokeStep / 360.0f));
            // Example: a 1080-wide landscape canvas gives radius 67.5, so the bar width is 67.5 *
            // 2π * 5/360 ≈ 5.89, truncated to 5, and the centre image reaches 72.5 from the hub.
            float imageRadius = radius + (float) barWidth;
            this.paint.setColor(Color.WHITE);
            for (int angle = 0; angle < 360; angle += this.spokeStep) {
                canvas.save();
                // Rotating about the hub lets every spoke be drawn as the same upright rectangle;
                // save and restore undo the rotation before the next angle.
                canvas.rotate((float) angle, centerX, centerY);
                int color;
                int[] colors = this.gradientColors;
                if (colors != null && colors.length == 4) {
                    // Interpolate between neighbouring colours, one pair per quarter circle
                    int degree = angle % 360;
                    int[] pair = new int[2];
                    float fraction;
                    // Example: at angle 135, the second quarter gives fraction (135 - 90) / 90 =
                    // 0.5, halfway between colors[1] and colors[2]. The last quarter blends back
                    // towards colors[0], so the ring closes without a jump.
                    if (degree >= 0 && degree < 90) {
                        fraction = degree / 90.0f;
                        pair[0] = colors[0];
                        pair[1] = colors[1];
                    } else if (degree >= 90 && degree < 180) {
                        fraction = (degree - 90) / 90.0f;
                        pair[0] = colors[1];
                        pair[1] = colors[2];
                    } else if (degree >= 180 && degree < 270) {
                        fraction = (degree - 180) / 90.0f;
                        pair[0] = colors[2];
                        pair[1] = colors[3];
                    } else {
                        fraction = (degree - 270) / 90.0f;
                        pair[0] = colors[3];
                        pair[1] = colors[0];
                    }
                    int red = Color.red(pair[0]);
                    int green = Color.green(pair[0]);
                    int blue = Color.blue(pair[0]);
                    // Each channel is interpolated linearly and truncated; alpha is forced to 255.
                    color = Color.argb(255, (int) ((Color.red(pair[1]) - red) * fraction + red),
                            (int) ((Color.green(pair[1]) - green) * fraction + green),
                            (int) ((Color.blue(pair[1]) - blue) * fraction + blue));
                } else {
                    color = -1;
                }
                this.paint.setColor(color);
                // Spokes near the axes react less to the beat level than the diagonal ones
                float level;
                // Boundary angles such as 15 or 345 take the first branch that matches, so they
                // get 0.25.
                if ((angle >= 0 && angle <= 15) || (angle < 360 && angle >= 345) || (angle <= 115 && angle >= 75)
                        || (angle <= 195 && angle >= 165) || (angle <= 285 && angle >= 255)) {
                    level = 0.25f;
                } else if ((angle >= 15 && angle <= 30) || (angle >= 150 && angle <= 165)
                        || (angle >= 195 && angle <= 210) || (angle >= 330 && angle <= 345)) {
                    level = 0.5f;
                } else if ((angle >= 30 && angle <= 45) || (angle >= 135 && angle <= 150)
                        || (angle >= 210 && angle <= 225) || (angle >= 315 && angle <= 330)) {
                    level = 0.75f;
                } else {
                    level = 1.0f;
                }
                // A smaller level yields more bars for the same f. At f = 0.1, a 0.25 spoke gets
                // int(0.1 / 0.25 * 6) = 2 bars and a 1.0 spoke gets int(0.6) = 0, raised to 1. The
                // count is kept within 1..6.
                int barCount = (int) (f / level * 6.0f);
                if (barCount <= 0) {
                    barCount = 1;
                }
                if (barCount > 6) {
                    barCount = 6;
                }
                // Bars start one radius from the hub and step outward. Each bar is barWidth wide
                // and twice that tall, with a barWidth gap before the next.
                float barBottom = centerY - radius;
                for (int n = 0; n < barCount; n++) {
                    float left = centerX - barWidth / 2.0f;
                    canvas.drawRect(left, barBottom - (float) (barWidth * 2), left + barWidth, barBottom, this.paint);
                    barBottom -= (float) (barWidth * 3);
                }
                canvas.restore();
            }
            // Loaded after the spokes are drawn, so the image covers their inner ends. With no
            // effect it uses asset image1.png, otherwise the first overlay file.
            if (this.centerBitmap == null || this.centerBitmap.isRecycled()) {
                BeatEffect effect = this.effect;
                if (effect == null) {
                    this.centerBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                } else {
                    List<String> overlayBitmap = effect.getOverlayBitmap();
                    if (overlayBitmap != null && overlayBitmap.size() > 0) {
                        this.centerBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0)).getPath());
                    }
                }
            }
            if (this.centerBitmap != null && !this.centerBitmap.isRecycled()) {
                // The square reaches barWidth past the radius, so it overlaps the start of each
                // spoke's first bar.
                canvas.drawBitmap(this.centerBitmap, null, new RectF(centerX - imageRadius, centerY - imageRadius, centerX + imageRadius, centerY + imageRadius), this.paint);
            }
        }
    }

    @Override
    public void release() {
        // The field is nulled even when the bitmap was already recycled, so the next draw reloads
        // it.
        if (this.centerBitmap != null && !this.centerBitmap.isRecycled()) {
            this.centerBitmap.recycle();
        }
        this.centerBitmap = null;
    }
}
