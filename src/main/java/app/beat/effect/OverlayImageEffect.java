/*
 * Draws a layered overlay from up to four cached bitmaps: a left image and its mirror along the
 * bottom, a top image between them, four copies of a side icon bobbing near the top, and a bottom
 * image with its mirror across the top edge. Each bitmap loads on first use or after release, from
 * assets when no effect is set, otherwise from a file in AppStorage.beatsDir named by the effect
 * name, an underscore and the matching overlay list entry. Frames with normal 0.35 or more restart
 * a short grow of the left pair.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;
import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayImageEffect implements EffectRenderer {

    public Paint paint = new Paint();
    public Bitmap leftImage;
    public Bitmap topImage;
    public Bitmap sideImage;
    public Bitmap bottomImage;
    public BeatEffect effect;
    /**
     * Time of the latest frame whose normal reached 0.35; the left images' grow is eased from the
     * time elapsed since then.
     */
    public long lastBeatTime;
    /**
     * Set on the first draw, since zero or below counts as unset, and used as the origin of the
     * side icons' bobbing.
     */
    public long startTime = -1;

    public OverlayImageEffect(BeatEffect effect) {
        this.effect = effect;
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    /**
     * Recycles and nulls each cached bitmap, so a later draw reloads it.
     */
    @Override
    public void release() {
        if (leftImage != null && !leftImage.isRecycled()) {
            leftImage.recycle();
            leftImage = null;
        }
        if (bottomImage != null && !bottomImage.isRecycled()) {
            bottomImage.recycle();
            bottomImage = null;
        }
        if (sideImage != null && !sideImage.isRecycled()) {
            sideImage.recycle();
            sideImage = null;
        }
        if (topImage != null && !topImage.isRecycled()) {
            topImage.recycle();
            topImage = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float normal, Context context, CopyOnWriteArrayList<Float> spectrum) {
        try {
            if (canvas == null){
                return;
            }

            // Entries 0 to 3 of this list name the left, top, side and bottom images; when the
            // list is shorter, the missing images stay null and their part is skipped.
            List<String> overlayImages = null;
            if (effect != null) {
                overlayImages = effect.getOverlayBitmap();
            }

            if (this.paint == null){
                return;
            }

            if (normal >= 0.35f) {
                lastBeatTime = System.currentTimeMillis();
            }

            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }

            int height = canvas.getHeight(), width = canvas.getWidth();
            // The ease value is clamped to 0..0.05 and scaled by the canvas width, so on a 1000 px
            // wide canvas the left pair grows by at most 50 px on each side.
            float expando = Easing.ease(System.currentTimeMillis() - this.lastBeatTime, 1.5f, 1000f, 0.03f);

            if (expando < 0) expando = 0;
            expando = expando > 0.05f ? 0.05f : expando;
            float e = width * expando;

            if (leftImage == null || leftImage.isRecycled()) {
                if (this.effect == null) {
                    leftImage = AppUtils.loadBitmapFromAssets(context.getResources(),"image1.png");
                } else {
                    if (overlayImages != null && overlayImages.size() > 0) {
                        leftImage = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                    }
                }
            }

            // Calculate left and top
            float iw = width * (height < width ? 0.18f : 0.25f);
            // Landscape canvases use an image 18% of the width placed at 22%, portrait ones 25%
            // wide placed at 15%.
            float cx = width * (height < width ? 0.22f : 0.15f);
            float cy = 0;
            if (leftImage != null) {
                // cy is the top of the left image drawn iw wide with its aspect kept: iw 180 on a
                // 200x400 bitmap gives 360 tall, so cy is height minus 360. The top image is
                // placed from cy, which stays 0 when there is no left image.
                cy = height - iw / ((float) leftImage.getWidth() / leftImage.getHeight());
                float left = cx - e, top = cy - e;
                float right = cx + iw + e, bottom = height + e;
                canvas.drawBitmap(leftImage, null, new RectF(left, top, right, bottom), paint);

                //Right image
                float reverseCx = width * 0.6f; // Reverse left corner
                // The right copy has the same size and vertical span, starting at 60% of the
                // width.
                float reverseLeft = reverseCx - e;
                float reverseRight = reverseCx + iw + e;
                // Mirror horizontally
                Matrix matrix = new Matrix();
                // Mirrors about the bitmap's own center; the flipped copy is built and recycled on
                // every frame.
                matrix.postScale(-1f, 1f, leftImage.getWidth() / 2f, leftImage.getHeight() / 2f);
                Bitmap reverseImage = Bitmap.createBitmap(leftImage, 0, 0, leftImage.getWidth(), leftImage.getHeight(), matrix, true);
                canvas.drawBitmap(reverseImage, null, new RectF(reverseLeft, top, reverseRight, bottom), paint);
                reverseImage.recycle();
            }

            // Draw the top image
            if (topImage == null || topImage.isRecycled()) {
                if (this.effect == null) {
                    topImage = AppUtils.loadBitmapFromAssets(context.getResources(),"image2.png");
                } else {
                    if (overlayImages != null && overlayImages.size() > 1) {
                        topImage = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(1)).getPath());
                    }
                }
            }

            // The top image is 10% of the width starting at 45%, so it is centered horizontally,
            // with its height taken from its aspect.
            float imageWidth = width * 0.1f;
            float imageLeft = width * 0.45f;
            if (topImage != null) {
                canvas.drawBitmap(topImage, null, new RectF(imageLeft, cy, imageLeft + imageWidth, cy + imageWidth / ((float) topImage.getWidth() / topImage.getHeight())), paint);
            }

            if (sideImage == null || sideImage.isRecycled()) {
                if (this.effect == null) {
                    sideImage = AppUtils.loadBitmapFromAssets(context.getResources(),"image3.png");
                } else {
                    if (overlayImages != null && overlayImages.size() > 2) {
                        sideImage = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(2)).getPath());
                    }
                }
            }
            if (sideImage != null) {
                // Draw the side icon
                float width2 = sideImage.getWidth();
                // Dividing the width by the aspect ratio gives back the bitmap height, so the
                // icons are drawn at their pixel size.
                float height2 = width2 / ((float) sideImage.getWidth() / sideImage.getHeight());
                // Seconds since startTime modulo 2, folded so values above 1 become 2 minus the
                // value: time climbs from 0 to 1 and falls back every 2 seconds (1.5 s gives 0.5),
                // lifting the icons by up to 5% of the height.
                float time = ((System.currentTimeMillis() - startTime) / 1000f) % 2f;
                if (time < 0 || time > 1) {
                    time = 2 - time;
                }
                float dy = height * 0.05f * time; // 5% of height
                // Outer left
                float iw2 = height < width ? width * 0.035f : width * 0.015f;
                // Outer icons sit iw2 in from each edge (3.5% of the width in landscape, 1.5% in
                // portrait) and start 1% or 9% of the height down; inner icons sit 16.5% in and 6%
                // down.
                float ix2 = width * 0.165f;
                float itop = (height < width ? height * 0.01f : height * 0.09f) - dy;
                float ibottom = itop + height2;
                canvas.drawBitmap(sideImage, null, new RectF(iw2, itop, iw2 + width2, ibottom), paint);

                // Outer right
                float reverseIx2 = width - iw2;
                // Right-hand copies mirror only the position; the bitmap itself is not flipped.
                canvas.drawBitmap(sideImage, null, new RectF(reverseIx2 - width2, itop, reverseIx2, ibottom), paint);

                // Inner left
                float itop2 = (height * 0.06f) - dy;
                float ibottom2 = itop2 + height2;
                canvas.drawBitmap(sideImage, null, new RectF(ix2, itop2, ix2 + width2, ibottom2), paint);

                // Inner right
                canvas.drawBitmap(sideImage, null, new RectF(width - ix2 - width2, itop2, width - ix2, ibottom2), paint);
            }

            if (bottomImage == null || bottomImage.isRecycled()) {
                if (this.effect == null) {
                    bottomImage = AppUtils.loadBitmapFromAssets(context.getResources(),"image4.png");
                } else {
                    if (overlayImages != null && overlayImages.size() > 3) {
                        bottomImage = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(3)).getPath());
                    }
                }
            }
            // Draw the bottom image
            if (bottomImage != null) {
                // The bottom image spans the top edge from 0 to 45% of the width and its flipped
                // copy 55% to 100%, leaving the middle 10% free; the height follows the aspect.
                float width2 = imageLeft;
                float height2 = width2 / ((float) bottomImage.getWidth() / bottomImage.getHeight());
                canvas.drawBitmap(bottomImage, null, new RectF(0, 0, width2, height2), paint);

                //Right, mirrored
                float reverseIx2 = width * 0.55f;
                Matrix matrix = new Matrix();
                matrix.postScale(-1f, 1f, bottomImage.getWidth() / 2f, bottomImage.getHeight() / 2f);
                Bitmap mBottomImage = Bitmap.createBitmap(bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight(), matrix, true);
                canvas.drawBitmap(mBottomImage, null, new RectF(reverseIx2, 0, width, 0 + height2), paint);
                mBottomImage.recycle();
            }
        } catch (Exception e) {
            // Any exception ends this frame's drawing at that point after its stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
