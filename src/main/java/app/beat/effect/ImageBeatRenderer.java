/*
 * Draws five overlay bitmaps standing on the bottom edge: a left image near the middle, a center
 * image with its mirror on the opposite side, and a right image with its mirror further out. Each
 * of the three source bitmaps is loaded on first use and cached in a field until release recycles
 * it. Each slot has its own cue threshold on current and its own timestamp, and the time since
 * that timestamp drives a small outward growth of the drawn rectangles. The mirrored copies are
 * rebuilt and recycled on every frame.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import app.ui.AppStorage;
import app.util.AppUtils;
import app.transition.Easing;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageBeatRenderer implements EffectRenderer {

    public Paint paint;

    /**
     * Cached sources for the left, center and right slots; a null or recycled one is reloaded
     * during the next draw.
     */
    public Bitmap img, img2, img3;

    public BeatEffect effect;

    /**
     * Wall-clock millis of the last frame where current reached 0.35; starting at 0 makes the
     * elapsed time huge until the cue is first reached. sTime2 and sTime3 do the same for 0.45 and
     * 0.55.
     */
    public long startTime = 0;

    public long sTime2 = 0;

    public long sTime3 = 0;

    public ImageBeatRenderer(BeatEffect effect) {
        paint = new Paint();
        this.effect = effect;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Recycles and clears each cached source so that draw reloads it; a repeated call does nothing
     * more, since null or recycled bitmaps are skipped.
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
        if (img3 != null && !img3.isRecycled()) {
            img3.recycle();
            img3 = null;
        }
    }

    /**
     * Width and height are read from the canvas on every frame. Any exception is printed and ends
     * the frame, so images drawn before it stay on the canvas.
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

            // Left image
            if (img == null || img.isRecycled()) {
                // Without an effect the bundled asset is used. With one, the file name is
                // beatsDir, the effect name, an underscore and entry 0 of the overlay list. An
                // empty or null list leaves img null, and the left image is skipped.
                if (effect == null) {
                    img = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                } else if (overlayBitmapPath != null) {
                    if (overlayBitmapPath.size() > 0) {
                        String fullPath = AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0);
                        img = BitmapFactory.decodeFile(new File(fullPath).getPath());
                    }
                }
            }

            float cueTime = 0.35f;  // Left cue time at 35%
            if (current >= cueTime) {
                // Reset on every frame at or past the cue, so elapsed time stays near 0 while
                // current is high and starts growing once current drops below the cue.
                startTime = System.currentTimeMillis();
            }

            // Slide up animation for Left image
            float slideOffset = Easing.ease(System.currentTimeMillis() - startTime, 1.5f, 1000, 0.03f);

            if (slideOffset < 0) {
                slideOffset = 0;
            }
            // The offset is held in [0, 0.05] of the width; at width 1000 that adds up to 50 px on
            // every side of the rectangle.
            if (slideOffset > 0.05f) {
                slideOffset = 0.05f;
            }

            float finalOffset = slideOffset * width;  // Calculate final slide offset
            // Portrait example, 1000x1920: width 300, left 350, jPos about 14.3, so the image
            // spans x 335.7 to 635.7 before the offset. Its height follows the bitmap aspect ratio
            // and its bottom sits on the canvas edge.
            float imgWidth = (height >= width ? 0.30f : 0.20f) * width;  // Width of Left image

            float left = (height >= width ? 0.35f : 0.4f) * width;  // x pos of Left

            float jPos = width / 70f;  // Horizontal shift of Left

            if (img != null) {
                canvas.drawBitmap(img, null, new RectF(left - finalOffset - jPos, height - imgWidth / ((float) img.getWidth() / (float) img.getHeight()) - finalOffset, left - jPos + imgWidth + finalOffset, height + finalOffset), paint);  // Slide up
            }

            // Center image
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

            cueTime = 0.45f;  // Center cue time at 45%
            if (current >= cueTime) {
                sTime2 = System.currentTimeMillis();
            }

            // Slide up animation for Center image
            float slideOffset2 = Easing.ease(System.currentTimeMillis() - sTime2, 1.5f, 1000, 0.03f);

            if (slideOffset2 < 0) {
                slideOffset2 = 0;
            }
            if (slideOffset2 > 0.05f) {
                slideOffset2 = 0.05f;
            }

            float finalOffset2 = slideOffset2 * width;  // Calculate final slide offset for Center
            float left2 = (height >= width ? 0.20f : 0.15f) * width;  // Width of Center image
            // With the same 1000-wide portrait canvas, left2 is 200 and left3 is 400, so the
            // center image spans 200 to 400 and its mirror spans 600 to 800.
            float left3 = left + width / 20f;  // Right edge of Center image
            float srcH2 = 0;  // Height of Center image
            float srcY2 = 0;
            float srcX2 = 0;  // Left edge of Center image

            if (img2 != null) {
                srcH2 = left2 / ((float) img2.getWidth() / (float) img2.getHeight());  // Height of Center
                srcX2 = left3 - left2;
                // srcY2 and srcX2 are reused by the right pair, so they stay 0 when img2 is
                // missing.
                srcY2 = (float) height - srcH2 - finalOffset2;  // Top position for drawing the Center image (slide up)
                canvas.drawBitmap(img2, null, new RectF(left3 - left2 - finalOffset2, srcY2, left3 + finalOffset2, height + finalOffset2), paint);  // Slide up
            }

            // Center image mirror
            if (img2 != null) {
                Matrix imgMatrix = new Matrix();
                // Flips horizontally about the bitmap center; the flipped copy is a new bitmap
                // each frame and is recycled right after drawing.
                imgMatrix.postScale(-1f, 1f, img2.getWidth() / 2f, img2.getHeight() / 2f);
                Bitmap mirroredImg = Bitmap.createBitmap(img2, 0, 0, img2.getWidth(), img2.getHeight(), imgMatrix, true);
                canvas.drawBitmap(mirroredImg, null, new RectF(width - left3 - finalOffset2, srcY2, width - left3 + left2 + finalOffset2, height + finalOffset2), paint);  // Slide up
                mirroredImg.recycle();
            }

            // Right image
            if (img3 == null || img3.isRecycled()) {
                if (effect == null) {
                    img3 = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                } else if (overlayBitmapPath != null) {
                    if (overlayBitmapPath.size() > 2) {
                        String fullPath = AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(2);
                        img3 = BitmapFactory.decodeFile(new File(fullPath).getPath());
                    }
                }
            }

            cueTime = 0.55f;  // Right cue time at 55%
            if (current >= cueTime) {
                sTime3 = System.currentTimeMillis();
            }

            // Slide up animation for Right image
            float slideOffset3 = Easing.ease(System.currentTimeMillis() - sTime3, 1.5f, 1000, 0.03f);
            if (slideOffset3 < 0) {
                slideOffset3 = 0;
            }
            if (slideOffset3 > 0.05f) {
                slideOffset3 = 0.05f;
            }

            float finalOffset3 = slideOffset3 * width;  // Calculate final slide offset for Right
            float left5 = (height >= width ? 0.10f : 0.05f) * width;  // Width of Right image
            // Top edge of the right pair, derived from the center image height srcH2 through
            // Easing.ease.
            float baseY3 = Easing.ease(srcH2, 2, 3, height);
            float srcY3 = baseY3 - finalOffset3;  // Top position for drawing the Right image (slide up)
            // Without img3 the method returns here, skipping both right images.
            if (img3 == null) return;
            float srcH3 = left5 / ((float) img3.getWidth() / (float) img3.getHeight());
            // srcH3 becomes the bottom edge: the image height from the aspect ratio, plus baseY3,
            // plus the offset.
            srcH3 += baseY3 + finalOffset3;
            // The right image ends at srcX2, the center image's left edge, and is left5 wide. On
            // the 1000-wide portrait canvas it spans 100 to 200, and its mirror spans 800 to 900.
            canvas.drawBitmap(img3, null, new RectF(srcX2 - left5 - finalOffset3, srcY3, srcX2 + finalOffset3, srcH3), paint);

            // Right image mirror
            Matrix imgMatrix2 = new Matrix();
            imgMatrix2.postScale(-1f, 1f, img3.getWidth() / 2f, img3.getHeight() / 2f);
            Bitmap mirroredImg2 = Bitmap.createBitmap(img3, 0, 0, img3.getWidth(), img3.getHeight(), imgMatrix2, true);
            canvas.drawBitmap(mirroredImg2, null, new RectF(width - srcX2 - finalOffset3, srcY3, width - srcX2 + left5 + finalOffset3, srcH3), paint);
            mirroredImg2.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
