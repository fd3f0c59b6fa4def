/*
 * Draws two overlay bitmaps standing on a baseline at 95% of the canvas height, plus a stroked
 * line along that baseline with three pulses on each side and a gap in the middle. Each frame,
 * current is compared with 0.35 and 0.55: at or past 0.35 both timers restart. The time since
 * those timers drives a jump of the left image and the pulse height. The two source bitmaps are
 * loaded on first use and cached until release.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import app.ui.AppStorage;
import app.util.AppUtils;
import app.transition.Easing;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineBeatRenderer implements EffectRenderer {

    public Paint paint;
    public Bitmap img, img2;

    /**
     * Upper bound for the pulse height as a fraction of canvas height; it keeps the last value
     * draw set, even after current falls back.
     */
    public float sz = 0.025f;  // Size factor for wave height

    public BeatEffect effect;

    /**
     * Timestamps of the last frame at or past the cue: startTime drives the left image jump and
     * sTime the wave height.
     */
    public long startTime = 0;
    public long sTime = 0;

    public LineBeatRenderer(BeatEffect effect) {
        paint = new Paint();
        this.effect = effect;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Recycles and clears both cached sources; draw reloads them on its next call.
     */
    @Override
    public void release() {
        if (img != null && !img.isRecycled()) {
            img.recycle();
            img = null;
        }
        if (img2 != null && !img2.isRecycled()) {
            img2.recycle();
            img2 = null;
        }
    }

    /**
     * Exceptions are printed and end the frame, leaving whatever was already drawn.
     */
    @Override
    public void draw(Canvas canvas, float current, Context context, CopyOnWriteArrayList<Float> cues) {

        if (canvas == null) return;
        try {
            List<String> overlayBitmapPath = null;
            if (effect != null) {
                overlayBitmapPath = effect.getOverlayBitmap();
            }

            if (paint == null) return;
            int height = canvas.getHeight();
            int width = canvas.getWidth();

            // flag is 1 above 0.35, 0 at exactly 0.35 and -1 below, so flag >= 0 means current >=
            // 0.35.
            int flag = (current > 0.35f) ? 1 : (current == 0.35f) ? 0 : -1;  // Compare current with the cue point

            // Start animation for Left image
            if (flag >= 0) {
                startTime = System.currentTimeMillis();  // Set start time for animation
            }

            //wave
            if (flag >= 0) {
                sTime = System.currentTimeMillis();
                sz = 0.025f;  // Initial wave size factor
            }
            // Checked after the 0.35 branch, so at 0.55 or more sz ends at 1/30 rather than 0.025.
            if (current >= 0.55f) {
                sTime = System.currentTimeMillis();  // Set wave animation start time
                sz = 1f / 30f;  // Wave size factor after 55%
            }

            float jumpOffset = Easing.ease(System.currentTimeMillis() - startTime, 1.5f, 1000, 0.015f);  // Jump progress for Left image

            // Clamp jump offset between 0 and 0.015
            if (jumpOffset < 0) jumpOffset = 0;
            // At width 1000 the jump is at most 15 px, added on every side of the left image
            // rectangle.
            if (jumpOffset > 0.015f) jumpOffset = 0.015f;

            float jumpHeight = jumpOffset * width;  // Calculate jump offset for Left image
            // Left

            if (img == null || img.isRecycled()) {
                if (effect == null) {
                    img = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                } else if (overlayBitmapPath != null) {
                    if (overlayBitmapPath.size() > 0) {
                        // Entry 0 of the overlay list, prefixed with beatsDir, the effect name and
                        // an underscore; an empty list leaves img null and the left image is
                        // skipped.
                        String fullPath = AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0);
                        img = BitmapFactory.decodeFile(new File(fullPath).getPath());
                    }
                }
            }
            float jPos = (height < width ? 0.12f : 0.22f) * width;  // width of left
            // On a 1920-high canvas jGrounded is 1824; both images and the wave share it.
            float jGrounded = height - height / 20f;  // y pos of left: Where object should stand at all times.
            // Landscape example, 1920x1080: jPos is 230.4 and jumpX is 864, so the left image
            // spans x 864 to 1094.4 before the jump.
            float jumpX = (height < width ? 0.45f : 0.39f) * width;  // x pos of left

            if (img != null) {
                canvas.drawBitmap(img, null, new RectF(jumpX - jumpHeight, jGrounded - jPos / ((float) img.getWidth() / (float) img.getHeight()) - jumpHeight, jumpX + jPos + jumpHeight, jGrounded + jumpHeight), paint);
            }

            // Center
            if (img2 == null || img2.isRecycled()) {
                if (effect == null) {
                    img2 = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                } else if (overlayBitmapPath != null) {
                    if (overlayBitmapPath.size() > 1) {
                        String fullPath = AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(1);
                        img2 = BitmapFactory.decodeFile(new File(fullPath).getPath());
                    }
                }
            }
            float j2Size = (height < width ? 0.2f : 0.30f) * width;  // width of center
            // On the same canvas the center image spans 787.2 to 1171.2 and never moves, since no
            // offset is applied to it.
            float j2Pos = (height < width ? 0.41f : 0.35f) * width;  // x pos of center

            if (img2 != null) {
                canvas.drawBitmap(img2, null, new RectF(j2Pos, jGrounded - j2Size / ((float) img2.getWidth() / (float) img2.getHeight()), j2Pos + j2Size, jGrounded), paint);
            }

            // Draw wave animation
            paint.setColor(0xFFFD8C88);
            paint.setStrokeWidth(2f);
            paint.setStyle(Paint.Style.STROKE);

            // Calculate vertical wave base position
            float vbase = jGrounded;

            // Calculate wave height based on animation logic
            float vertp = Easing.ease(System.currentTimeMillis() - sTime, 1f / 8f, 1000, sz);
            if (vertp < 0) vertp = 0;
            // Held in [0, sz]; with height 1920 the peak is 48 px for sz 0.025 and 64 px for sz
            // 1/30.
            if (vertp > sz) vertp = sz;
            float vert = vertp * height;  // Final wave height

            // Draw wave
            Path path = new Path();
            path.moveTo(0, vbase);
            path.lineTo(0.10f * width, vbase);
            // Each pulse rises by vert, drops to plus vert, then moves half up and half down and
            // returns to the baseline within 0.06 of the width.
            path.lineTo(0.11f * width, vbase - vert);
            path.lineTo(0.13f * width, vbase + vert);
            path.lineTo(0.14f * width, vbase - vert / 2f);
            path.lineTo(0.15f * width, vbase + vert / 2f);
            path.lineTo(0.16f * width, vbase);
            path.lineTo(0.20f * width, vbase);
            path.lineTo(0.21f * width, vbase - vert);
            path.lineTo(0.23f * width, vbase + vert);
            path.lineTo(0.24f * width, vbase - vert / 2f);
            path.lineTo(0.25f * width, vbase + vert / 2f);
            path.lineTo(0.26f * width, vbase);
            path.lineTo(0.30f * width, vbase);
            path.lineTo(0.31f * width, vbase - vert);
            path.lineTo(0.33f * width, vbase + vert);
            path.lineTo(0.34f * width, vbase - vert / 2f);
            path.lineTo(0.35f * width, vbase + vert / 2f);
            path.lineTo(0.36f * width, vbase);
            // The line stops at 47% and moveTo restarts it at 53%, leaving a gap under the middle
            // of the canvas.
            path.lineTo(0.47f * width, vbase);
            path.moveTo(0.53f * width, vbase);
            path.lineTo(0.64f * width, vbase);
            path.lineTo(0.66f * width, vbase - vert);
            path.lineTo(0.67f * width, vbase + vert);
            path.lineTo(0.68f * width, vbase - vert / 2f);
            path.lineTo(0.69f * width, vbase + vert / 2f);
            path.lineTo(0.70f * width, vbase);
            path.lineTo(0.74f * width, vbase);
            path.lineTo(0.76f * width, vbase - vert);
            path.lineTo(0.77f * width, vbase + vert);
            path.lineTo(0.78f * width, vbase - vert / 2f);
            path.lineTo(0.79f * width, vbase + vert / 2f);
            path.lineTo(0.80f * width, vbase);
            path.lineTo(0.84f * width, vbase);
            path.lineTo(0.86f * width, vbase - vert);
            path.lineTo(0.87f * width, vbase + vert);
            path.lineTo(0.88f * width, vbase - vert / 2f);
            path.lineTo(0.89f * width, vbase + vert / 2f);
            path.lineTo(0.90f * width, vbase);
            path.lineTo(width, vbase);

            // Draw path on the canvas
            canvas.drawPath(path, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
