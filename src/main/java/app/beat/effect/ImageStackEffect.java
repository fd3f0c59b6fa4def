/*
 * Draws up to five overlay images: four laid edge to edge in a row whose bottoms rest on a
 * baseline one twentieth of the height above the canvas bottom, and a larger fifth image centered
 * horizontally near that baseline. Each row image pulses on its own timer, restarted whenever
 * progress reaches its threshold of 0.3, 0.35, 0.4 or 0.45, so higher progress drives more of the
 * row. Widths and the row's starting x depend on whether the canvas is wider than tall. Bitmaps
 * load lazily, from assets without an effect and from beats-directory files otherwise, release
 * recycles them, and any exception is printed and ends the frame.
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

public class ImageStackEffect implements EffectRenderer {
    public Bitmap firstBitmap, secondBitmap, thirdBitmap, fourthBitmap, fifthBitmap;
    public Paint paint = new Paint();
    /**
     * Trigger times for the four row images; each starts at 0 and is restamped on every frame
     * whose progress meets that image's threshold.
     */
    public long startTime1, startTime2, startTime3, startTime4;
    public BeatEffect effect;

    public ImageStackEffect(BeatEffect effect) {
        this.effect = effect;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        // Recycles and clears all five bitmaps; the next draw reloads any that are null or
        // recycled.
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
        if (fourthBitmap != null && !fourthBitmap.isRecycled()){
            fourthBitmap.recycle();
            fourthBitmap = null;
        }
        if (fifthBitmap != null && !fifthBitmap.isRecycled()){
            fifthBitmap.recycle();
            fifthBitmap = null;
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

                int mHeight = canvas.getHeight();
                int mWidth = canvas.getWidth();

                // Overlay list entries 0 to 4 map to images one to five; a shorter or missing list
                // leaves later images null, and each drawing step below skips a null image.
                if (firstBitmap == null || firstBitmap.isRecycled()) {
                    if (effect == null) {
                        firstBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else {
                        if (overlayBitmap != null && overlayBitmap.size() > 0) {
                            firstBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                        }
                    }
                }

                // Lowest threshold: from progress 0.3 on, the first image's timer restarts every
                // frame.
                if (progress >= 0.3f) {
                    startTime1 = System.currentTimeMillis();
                }

                // Baseline y shared by the row and used to place the fifth image: 1824 on a
                // 1920-tall canvas.
                float timeA = mHeight - mHeight / 20f;
                long elapsed  = System.currentTimeMillis() - startTime1;
                // Eased at 0.015, then held within 0 to 0.05 and scaled by width, so each image
                // grows by at most 5% of the width on every side.
                float offsetA= Easing.ease(elapsed, 1.5f, 1000f, 0.015f);
                if (offsetA<0)
                    offsetA=0;
                else if (offsetA>0.05f)
                    offsetA=0.05f;
                offsetA *= mWidth;

                // Landscape (height < width) uses narrower images starting further right: widths
                // 0.05, 0.07, 0.09, 0.06 from 0.36 reach 0.63; portrait widths 0.10, 0.12, 0.14,
                // 0.11 from 0.26 reach 0.73.
                float firstW = (mHeight < mWidth ? 0.05f : 0.1f) * mWidth;
                float firstX = (mHeight < mWidth ? 0.36f : 0.26f) * mWidth;

                if (firstBitmap != null) {
                    // Height follows the aspect ratio, the bottom sits on the baseline and the
                    // offset pushes all four edges outward; a square image 108 wide on a 1080x1920
                    // canvas spans y 1716 to 1824 at rest.
                    float first_size = firstW / ((float) firstBitmap.getWidth() / firstBitmap.getHeight());
                    canvas.drawBitmap(firstBitmap, null,
                            new RectF(firstX - offsetA,
                                    timeA - first_size - offsetA,
                                    firstX + firstW + offsetA,
                                    timeA + offsetA), paint);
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

                // Second threshold 0.35; with progress from 0.3 up to 0.35 only the first image
                // restarts.
                if (progress >= 0.35f) {
                    startTime2 = System.currentTimeMillis();
                }

                // elapsed and offsetA are reused, but each image's offset comes only from its own
                // start time.
                elapsed  = System.currentTimeMillis() - startTime2;
                offsetA= Easing.ease(elapsed, 1.5f, 1000f, 0.015f);
                if (offsetA<0)
                    offsetA=0;
                else if (offsetA>0.05f)
                    offsetA=0.05f;
                offsetA *= mWidth;
                float second_w = (mHeight < mWidth ? 0.07f : 0.12f) * mWidth;
                // Each row image starts where the previous one ends, using widths without the
                // offset, so at rest they touch without overlap while pulsing ones can overlap
                // neighbours.
                float second_x = firstX + firstW;


                if (secondBitmap != null) {
                    float second_size = second_w / ((float) secondBitmap.getWidth() / secondBitmap.getHeight());
                    canvas.drawBitmap(secondBitmap, null,
                            new RectF(second_x - offsetA,
                                    timeA - second_size - offsetA,
                                    second_x + second_w + offsetA,
                                    timeA + offsetA), paint);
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

                if (progress >= 0.4f) {
                    startTime3 = System.currentTimeMillis();
                }

                elapsed  = System.currentTimeMillis() - startTime3;
                offsetA= Easing.ease(elapsed, 1.5f, 1000f, 0.015f);
                if (offsetA<0)
                    offsetA=0;
                else if (offsetA>0.05f)
                    offsetA=0.05f;
                offsetA *= mWidth;
                float third_w = (mHeight < mWidth ? 0.09f : 0.14f) * mWidth;
                float third_x = second_x + second_w;
                if (thirdBitmap != null) {
                    float third_size = third_w / ((float) thirdBitmap.getWidth() / thirdBitmap.getHeight());
                    canvas.drawBitmap(thirdBitmap, null,
                            new RectF(third_x - offsetA,
                                    timeA - third_size - offsetA,
                                    third_x + third_w + offsetA,
                                    timeA + offsetA), paint);
                }


                float fourth_w = (mHeight < mWidth ? 0.06f : 0.11f) * mWidth;

                if (fourthBitmap == null || fourthBitmap.isRecycled()) {
                    if (effect == null) {
                        fourthBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                    } else {
                        if (overlayBitmap != null && overlayBitmap.size() > 3) {
                            fourthBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(3)).getPath());
                        }
                    }
                }

                // Highest row threshold: at 0.45 or above all four timers restart together.
                if (progress >= 0.45f) {
                    startTime4 = System.currentTimeMillis();
                }

                elapsed  = System.currentTimeMillis() - startTime4;
                offsetA= Easing.ease(elapsed, 1.5f, 1000f, 0.015f);
                if (offsetA<0)
                    offsetA=0;
                else if (offsetA>0.05f)
                    offsetA=0.05f;
                offsetA *= mWidth;

                // Stays 0 without a fourth image, which puts the fifth image's center on the
                // baseline.
                float fourth_size = 0;
                float fourth_x = third_x + third_w;
                if (fourthBitmap != null) {
                    fourth_size = fourth_w / ((float) fourthBitmap.getWidth() / fourthBitmap.getHeight());
                    canvas.drawBitmap(fourthBitmap, null,
                            new RectF(fourth_x - offsetA,
                                    timeA - fourth_size - offsetA,
                                    fourth_x + fourth_w + offsetA,
                                    timeA + offsetA), paint);
                }


                // The fifth image is 0.45 of the width in landscape and 0.55 in portrait, and
                // takes no beat offset.
                float fifth_w = mWidth * (mHeight < mWidth ? 0.45f : 0.55f);
                if (fifthBitmap == null || fifthBitmap.isRecycled()) {
                    if (effect == null) {
                        fifthBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                    } else {
                        if ( overlayBitmap !=null && overlayBitmap.size() > 4) {
                            fifthBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(4)).getPath());
                        }
                    }
                }
                if (fifthBitmap != null) {
                    float fifth_h = fifth_w / ((float) fifthBitmap.getWidth() / fifthBitmap.getHeight());
                    float fifth_x = 0.5f * mWidth;
                    // Centered at mid-width, half the fourth image's height above the baseline; at
                    // 1080x1920 with a square fourth image 118.8 wide the center is at y 1764.6.
                    float fifth_y = timeA - fourth_size / 2;
                    canvas.drawBitmap(fifthBitmap, null,
                            new RectF(fifth_x - fifth_w / 2,
                                    fifth_y - fifth_h / 2,
                                    fifth_x + fifth_w / 2,
                                    fifth_y + fifth_h / 2), paint);
                }
            } catch (Exception ex) {
                // Images not yet drawn in this frame are skipped.
                ex.printStackTrace();
            }
        }
    }
}
