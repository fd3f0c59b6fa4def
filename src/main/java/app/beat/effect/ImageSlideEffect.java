/*
 * Draws up to three overlay images each frame: a wide base image on the bottom edge, two copies of
 * a small second image resting on it, and a third image near the top. Bitmaps load lazily on the
 * first draw, or again after release recycles them, from bundled assets when there is no effect
 * and otherwise from beats-directory files named after the effect and its overlay list entries.
 * Progress at or above 0.35 restarts a timer whose eased value makes the second images rise and
 * the third image swell. Any exception is printed and the rest of that frame is skipped.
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
import app.util.AppUtils;
import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageSlideEffect implements EffectRenderer  {
    public Bitmap firstBitmap, secondBitmap, thirdBitmap;
    public Paint paint = new Paint();
    /**
     * Time of the latest frame with progress at or above 0.35; it starts at 0, so before the first
     * trigger the elapsed time is the whole clock value.
     */
    public long lastTriggerTime;
    public BeatEffect effect;

    public ImageSlideEffect(BeatEffect effect) {
        this.effect = effect;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        // Recycles and clears each bitmap so the next draw reloads it from its source.
        if (firstBitmap != null && !firstBitmap.isRecycled()){
            firstBitmap.recycle();
            firstBitmap = null;
        }
        if (secondBitmap != null && !secondBitmap.isRecycled()){
            secondBitmap.recycle();
            secondBitmap = null;
        }
        if (thirdBitmap != null && !thirdBitmap.isRecycled()){
            thirdBitmap.recycle();
            thirdBitmap = null;
        }
    }

    @Override
    public void draw(final Canvas canvas, final float progress, final Context context, final CopyOnWriteArrayList<Float> mBeatRms) {
        if (canvas != null) {
            try {
                List<String> overlayBitmap = null;
                if (effect != null){
                    overlayBitmap = effect.getOverlayBitmap();
                }

                if (paint == null) return;
                // Restamped on every qualifying frame, so the timer only runs once progress drops
                // back below 0.35.
                if (progress >= 0.35f) {
                    lastTriggerTime = System.currentTimeMillis();
                }

                int mHeight = canvas.getHeight();
                int mWidth = canvas.getWidth();
                // Entry 0 of the overlay list names the first image; with no such entry it stays
                // null and the other images are placed as if its height were 0.
                if (firstBitmap == null || firstBitmap.isRecycled()) {
                    if (effect == null) {
                        firstBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else {
                        if (overlayBitmap != null && overlayBitmap.size() > 0) {
                            firstBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                        }
                    }
                }

                // Bottom edge of the first image; stays 0 when there is no first image
                float bottom = 0;
                float firstH = 0;
                // Width is 0.9 of the canvas with a 0.05 margin each side, height from the aspect
                // ratio; at 1080x1920 a 1000x500 image is 972 by 486, spanning y 1434 to 1920.
                float firstW = 0.9f * mWidth;
                if (firstBitmap != null) {
                    float offsetX = 0.05f * mWidth;
                    float firstRatio = (float) firstBitmap.getWidth() / firstBitmap.getHeight();
                    firstH = firstW / firstRatio;
                    bottom = mHeight;
                    float top = bottom - firstH;
                    canvas.drawBitmap(firstBitmap, null,
                                    new RectF(
                                            offsetX,
                                            top,
                                            offsetX + firstW,
                                            bottom), paint);

                }

                if (secondBitmap == null || secondBitmap.isRecycled()) {
                    if (effect == null) {
                        secondBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                    } else {
                        if (overlayBitmap != null && overlayBitmap.size() > 1) {
                            secondBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(1)).getPath());
                        }
                    }
                }

                long dt  = System.currentTimeMillis() - lastTriggerTime;
                // The eased value is held within 0 to 0.05 and then scaled by width, so the pulse
                // is at most 54 pixels on a 1080-wide canvas.
                float offset= Easing.ease(dt, 1.5f, 1000f, 0.03f);
                if (offset<0)
                    offset=0;
                else if (offset>0.05f)
                    offset=0.05f;
                offset *= mWidth;
                // Second images are a tenth of the width; their bottom sits two thirds of the way
                // up the first image, shifted down by bottom/100, which is 1615.2 in the 1080x1920
                // example, and without a first image it is 0, above the canvas.
                float secondW = mWidth / 10f;
                float secondX = 0.25f * mWidth;
                // Bottom edge of the second images; their top moves up with the beat offset
                float secondY = bottom - (firstH * 2 / 3 - bottom / 100f);

                if (secondBitmap != null) {
                    // Only the top edge takes the offset, so the images stretch upward on the beat
                    // while their base stays put; the copy on the right ends 0.24 of the width
                    // from the right edge.
                    float secondTop = secondY - secondW / ((float) secondBitmap.getWidth() / secondBitmap.getHeight()) - offset;
                    canvas.drawBitmap(secondBitmap, null,
                            new RectF(secondX,
                                    secondTop,
                                    secondX + secondW ,
                                    secondY
                            ), paint);
                    canvas.drawBitmap(secondBitmap, null,
                            new RectF(mWidth - 0.24f * mWidth - secondW,
                                    secondTop,
                                    mWidth - 0.24f * mWidth,
                                    secondY
                            ), paint);
                }

                if (thirdBitmap == null || thirdBitmap.isRecycled()) {
                    if (effect == null) {
                        thirdBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                    } else {
                        if (overlayBitmap != null && overlayBitmap.size() > 2) {
                            thirdBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(2)).getPath());
                        }
                    }
                }
                // The third image is 0.3 wide starting at 0.35, so centered horizontally, with its
                // top at bottom/20 (96 at height 1920, 0 without a first image); the offset
                // expands it on all four sides.
                float third_w = 0.3f * mWidth;
                float third_x = 0.35f * mWidth;
                float third_y = bottom / 20f;
                if (thirdBitmap != null) {
                    canvas.drawBitmap(
                            thirdBitmap,
                            null,
                            new RectF(
                                    third_x - offset,
                                    third_y - offset,
                                    third_x + third_w + offset,
                                    third_w / ((float) thirdBitmap.getWidth() / thirdBitmap.getHeight()) + third_y + offset
                            ),
                            paint);
                }
            } catch (Exception ex) {
                // Images drawn earlier in the frame remain on the canvas.
                ex.printStackTrace();
            }
        }
    }
}
