/*
 * Draws a front image centered near the bottom, which grows briefly around a 0.35 cue, and a pair
 * of side images on both sides of the middle that swing continuously. startTime is reset by the
 * cue, while sTime2 is set once on the first drawn frame and not moved afterwards, so the swing
 * runs from then. Both source bitmaps are loaded on first use and cached until release. The
 * rotated and mirrored copies are created and recycled on every frame.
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

public class RotatingBeatRenderer implements EffectRenderer {
    public Bitmap img, img2;
    public long startTime = 0;
    public Paint paint;

    public BeatEffect effect;

    /**
     * -1 marks that the swing has not started yet; draw sets it on its first frame.
     */
    public long sTime2 = -1;

    public RotatingBeatRenderer(BeatEffect effect) {
        paint = new Paint();
        this.effect = effect;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Recycles and clears both cached sources; sTime2 is kept, so after a reload the swing
     * continues where it was.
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

            // Images: left
            float cuePointLeft = 0.35f;  // Cue point for left image
            // Reset on each frame at or past 0.35, which keeps the elapsed time near 0 while
            // current is high.
            if (current >= cuePointLeft) {
                startTime = System.currentTimeMillis();
            }
            // Rotation starts on the first drawn frame
            if (sTime2 <= 0) {
                sTime2 = System.currentTimeMillis();
            }

            // Left animation
            float leftOffsetProgress = Easing.ease(System.currentTimeMillis() - startTime, 1.5f, 1000, 0.03f);
            // The growth is clamped to [0, 0.05] of the width and added on every side of the front
            // image.
            leftOffsetProgress = (leftOffsetProgress < 0) ? 0 : (leftOffsetProgress > 0.05f) ? 0.05f : leftOffsetProgress;

            float leftOffset = leftOffsetProgress * width;

            if (img == null || img.isRecycled()) {
                if (effect == null) {
                    img = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                } else {
                    if (overlayBitmapPath != null && overlayBitmapPath.size() > 0) {
                        String fullPath = AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0);
                        img = BitmapFactory.decodeFile(new File(fullPath).getPath());
                    }
                }
            }

            float leftImageWidth = 0.25f * width;  // Adjusted width of left image
            leftImageWidth = (height < width) ? 0.15f * width : leftImageWidth;

            // The front image is centered: portrait 1000x1920 gives width 250 at x 375 to 625, and
            // landscape 1920x1080 gives width 288 at x 816 to 1104.
            float leftImagePosX = (height < width) ? 0.425f * width : 0.375f * width;  // Adjust position

            float leftImageHeight = 0, leftImagePosY = 0, imageBottom = 0;
            if (img != null) {
                // Size and position of left image
                leftImageHeight = leftImageWidth / ((float) img.getWidth() / (float) img.getHeight());
                // imageBottom is assigned only when img exists; the side images below use it as
                // their bottom edge.
                imageBottom = height;
                // Sits height/20 above the bottom edge, with its height taken from the bitmap
                // aspect ratio.
                leftImagePosY = (float) height - leftImageHeight - (height / 20f);  // Bottom alignment

                // Draw left image
                canvas.drawBitmap(img, null, new RectF(leftImagePosX - leftOffset, leftImagePosY - leftOffset, leftImagePosX + leftImageWidth + leftOffset, leftImagePosY + leftImageHeight + leftOffset), paint);
            }

            // Side images
            if (img2 == null || img2.isRecycled()) {
                if (effect == null) {
                    img2 = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                } else {
                    if (overlayBitmapPath != null && overlayBitmapPath.size() > 1) {
                        String fullPath = AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(1);
                        img2 = BitmapFactory.decodeFile(new File(fullPath).getPath());
                    }
                }
            }
            if (img2 != null) {
                // The rotated copy has the same size as the source, so anything that rotates
                // outside those bounds is cut off.
                Bitmap rotatedBitmap = Bitmap.createBitmap(img2.getWidth(), img2.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas rotationCanvas = new Canvas(rotatedBitmap);
                Matrix matrix = new Matrix();
                // Rotation swings between 0 and -20 degrees every two seconds
                float rot = (System.currentTimeMillis() - sTime2) / 1000.0f % 2;
                // rot runs from 0 to 2 over each two seconds, and values above 1 fold back as 2 -
                // rot, giving a triangle wave between 0 and -20 degrees. At 1500 ms elapsed, rot
                // is 1.5, folds to 0.5, and the rotation is -10.
                float rotation = -((rot < 0 || rot > 1 ? 2 - rot : rot) * 20);
                // The pivot lies to the right of the bitmap at 1.4 times its width; pivotY is also
                // taken from the width.
                float pivotX = rotatedBitmap.getWidth() * 1.4f;
                float pivotY = rotatedBitmap.getWidth() * 0.5f;

                // Apply rotation
                matrix.postRotate(rotation, pivotX, pivotY);


                // Draw rotated bitmap onto the rotatedBitmap canvas
                rotationCanvas.drawBitmap(img2, matrix, paint);

                // Draw the rotated image onto the target position
                float centerImageWidth = 0.25f * width;
                float centerImageHeight = centerImageWidth / ((float) img2.getWidth() / (float) img2.getHeight());
                float centerImageY = imageBottom - centerImageHeight;

                // This side image spans 0.25 to 0.5 of the canvas width; the mirrored one below
                // spans 0.5 to 0.75, so the pair meets at the middle.
                canvas.drawBitmap(rotatedBitmap, null, new RectF(centerImageWidth, centerImageY, centerImageWidth + centerImageWidth, imageBottom), paint);  // Draw rotated image

                Matrix mirrorMatrix = new Matrix();
                mirrorMatrix.postScale(-1, 1, rotatedBitmap.getWidth() / 2f, rotatedBitmap.getHeight() / 2f);

                Bitmap mirroredBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), mirrorMatrix, true);

                // Drawn with a null paint, unlike the other bitmaps in this method.
                canvas.drawBitmap(mirroredBitmap, null, new RectF(width - centerImageWidth - centerImageWidth, centerImageY, width - centerImageWidth, imageBottom), null);  // Draw mirrored image

                // Release temporary bitmaps
                rotatedBitmap.recycle();
                mirroredBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
