/*
 * Draws a row of up to seven bitmaps along the bottom of each frame, each slot pulsing larger when
 * the beat value reaches its own threshold and easing back afterwards. Each draw call lazily loads
 * missing bitmaps, from bundled assets when no effect is set or otherwise from files named after
 * the effect in the beats directory. Slot 1 is laid out first because slots 2 to 6 stand on its
 * top edge and slot 7 uses its bottom and pulse. Bitmaps stay cached in fields across frames until
 * release recycles them, after which the next draw loads them again.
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

public class BeatOverlayRenderer implements EffectRenderer {
    public BeatEffect effect;

    public Paint paint = new Paint();
    /**
     * Zero or less means not started; the first draw stamps it with the wall clock.
     */
    public long startTime = -1;

    /**
     * Slot caches: each stays null until its image loads, and a null or recycled slot is loaded
     * again on the next draw.
     */
    public Bitmap bitmapSlot7;
    public Bitmap bitmapSlot1;
    public Bitmap bitmapSlot3;
    public Bitmap bitmapSlot2;
    public Bitmap bitmapSlot5;
    public Bitmap bitmapSlot4;
    public Bitmap bitmapSlot6;
    /**
     * Wall-clock millis of the last frame whose beat value reached this slot's threshold; the
     * pulse size is eased from the time elapsed since then. Slots 6 and 7 have no timestamp and
     * reuse slot 1's pulse.
     */
    public long lastBeatTime4;
    public long lastBeatTime5;
    public long lastBeatTime2;
    public long lastBeatTime1;
    public long lastBeatTime3;

    public BeatOverlayRenderer(BeatEffect item) {
        this.effect = item;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        // Recycles each cached bitmap and clears its field, so a later draw reloads it instead of
        // drawing a recycled bitmap.
        if (bitmapSlot2 != null && !bitmapSlot2.isRecycled()) {
            bitmapSlot2.recycle();
            bitmapSlot2 = null;
        }
        if (bitmapSlot3 != null && !bitmapSlot3.isRecycled()) {
            bitmapSlot3.recycle();
            bitmapSlot3 = null;
        }
        if (bitmapSlot4 != null && !bitmapSlot4.isRecycled()) {
            bitmapSlot4.recycle();
            bitmapSlot4 = null;
        }
        if (bitmapSlot5 != null && !bitmapSlot5.isRecycled()) {
            bitmapSlot5.recycle();
            bitmapSlot5 = null;
        }
        if (bitmapSlot6 != null && !bitmapSlot6.isRecycled()) {
            bitmapSlot6.recycle();
            bitmapSlot6 = null;
        }
        if (bitmapSlot1 != null && !bitmapSlot1.isRecycled()) {
            bitmapSlot1.recycle();
            bitmapSlot1 = null;
        }
        if (bitmapSlot7 != null && !bitmapSlot7.isRecycled()) {
            bitmapSlot7.recycle();
            bitmapSlot7 = null;
        }
    }

    /**
     * f is the current beat level; each slot compares it with its own threshold, from 0.30 for
     * slot 2 up to 0.55 for slot 1.
     */
    @Override
    public void draw(Canvas canvas, float f, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList) {
        if (canvas == null || paint == null) {
            return;
        }

        try {
            List<String> overlayItem = null;
            if (effect != null) {
                overlayItem = effect.getOverlayBitmap();
            }


            int height = canvas.getHeight();
            int width = canvas.getWidth();

            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            float intensityCroppedPixels;
            float defaultWidth = width;
            // unit is one eightieth of the canvas width and sets how far each slot is nudged left;
            // a width of 1080 gives a unit of 13.5.
            float unit = defaultWidth / 80f;


            // slot1
            if (f >= 0.55f) {
                // Restamping on every frame at or above 0.55 keeps the elapsed time passed to the
                // easing near zero for as long as the beat holds.
                lastBeatTime1 = System.currentTimeMillis();
            }
            // Loading only when missing or recycled avoids decoding on every frame; if the
            // effect's list has no entry for this slot, the field stays null and the load is
            // retried on each frame.
            if (bitmapSlot1 == null || bitmapSlot1.isRecycled()) {
                if (effect == null) {
                    bitmapSlot1 = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                } else if (overlayItem != null && overlayItem.size() > 0) {
                    // The file path is the beats directory, the effect name, an underscore and the
                    // list entry, so entry 0 feeds slot 1, entry 1 feeds slot 2, and so on up to
                    // entry 6 for slot 7.
                    bitmapSlot1 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                }
            }

            intensityCroppedPixels = Easing.ease(System.currentTimeMillis() - lastBeatTime1, 1.5f, 1000f, 0.015f);
            // Clamping the eased value to 0..0.05 caps the growth at 5% of the canvas width on
            // each side; at width 1080 that is at most 54 px per edge.
            if (intensityCroppedPixels < 0f) {
                intensityCroppedPixels = 0;
            }
            if (intensityCroppedPixels > 0.05f) {
                intensityCroppedPixels = 0.05f;
            }

            // calculate width and height
            float slot1CroppedPixels = defaultWidth * intensityCroppedPixels;
            // Slot 1 is 30% of the width, and its height follows the bitmap's aspect ratio.
            float dstWB = (defaultWidth * 0.3f);
            // the other slots sit on top of slot 1; both stay 0 without it
            float bottomColY1 = 0f;
            float rightColY = 0f;
            if (bitmapSlot1 != null) {
                float dstHW = dstWB / (bitmapSlot1.getWidth() / (float) bitmapSlot1.getHeight());
                bottomColY1 = height;
                // draw slot 1
                rightColY = (bottomColY1 - dstHW) - (bottomColY1 / 50f);
                // The left edge is at 35% of the width, and the pulse grows the rectangle by the
                // same amount on all four sides.
                canvas.drawBitmap(bitmapSlot1, null, new RectF((defaultWidth * 0.35f) - slot1CroppedPixels, rightColY - slot1CroppedPixels, (defaultWidth * 0.35f) + dstWB + slot1CroppedPixels, rightColY + dstHW + slot1CroppedPixels), paint);
            }

            // slot 2
            if (bitmapSlot2 == null || bitmapSlot2.isRecycled()) {
                if (effect == null) {
                    bitmapSlot2 = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");

                } else {
                    if (overlayItem != null && overlayItem.size() > 1) {
                        bitmapSlot2 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(1)).getPath());
                    }
                }
            }

            if (f >= 0.30f) {
                lastBeatTime2 = System.currentTimeMillis();
            }

            intensityCroppedPixels = Easing.ease(System.currentTimeMillis() - lastBeatTime2, 1.5f, 1000f, 0.015f);
            if (intensityCroppedPixels < 0f) {
                intensityCroppedPixels = 0;
            }
            if (intensityCroppedPixels > 0.05f) {
                intensityCroppedPixels = 0.05f;
            }
            float croppedPixels = defaultWidth * intensityCroppedPixels;

            // calculate width and height
            float dstW2 = (defaultWidth * (height < width ? 0.07f : 0.1f));
            float dstH2 = (defaultWidth * (height < width ? 0.325f : 0.25f)) + (2f * unit);
            float dstW3 = dstH2 + dstW2;
            if (bitmapSlot2 != null) {
                float dstH1 = dstW2 / (bitmapSlot2.getWidth() / (float) bitmapSlot2.getHeight());
                // draw slot 2
                canvas.drawBitmap(bitmapSlot2, null, new RectF(dstH2 - croppedPixels, (rightColY - dstH1) - croppedPixels, dstW3 + croppedPixels, croppedPixels + rightColY), paint);
            }

            // slot 3
            if (bitmapSlot3 == null || bitmapSlot3.isRecycled()) {
                if (effect == null) {
                    bitmapSlot3 = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");

                } else {
                    if (overlayItem != null && overlayItem.size() > 2) {
                        bitmapSlot3 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(2)).getPath());
                    }
                }
            }

            if (f >= 0.35f) {
                lastBeatTime3 = System.currentTimeMillis();
            }

            intensityCroppedPixels = Easing.ease(System.currentTimeMillis() - lastBeatTime3, 1.5f, 1000f, 0.015f);
            if (intensityCroppedPixels < 0f) {
                intensityCroppedPixels = 0;
            }
            if (intensityCroppedPixels > 0.05f) {
                intensityCroppedPixels = 0.05f;
            }
            croppedPixels = defaultWidth * intensityCroppedPixels;

            // calculate width and height
            float slotWidth3 = (defaultWidth * (height < width ? 0.09f : 0.12f));
            if (bitmapSlot3 != null) {
                float dstH4 = slotWidth3 / (bitmapSlot3.getWidth() / (float) bitmapSlot3.getHeight());
                // draw slot 3
                canvas.drawBitmap(bitmapSlot3, null, new RectF((dstW3 - croppedPixels) - unit, rightColY - dstH4 - croppedPixels, dstH2 + slotWidth3 + dstW2 + croppedPixels - unit, croppedPixels + rightColY), paint);
            }

            // slot 4
            if (bitmapSlot4 == null || bitmapSlot4.isRecycled()) {
                if (effect == null) {
                    bitmapSlot4 = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                } else {
                    if (overlayItem != null && overlayItem.size() > 3) {
                        bitmapSlot4 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(3)).getPath());
                    }
                }
            }

            if (f >= 0.4f) {
                lastBeatTime4 = System.currentTimeMillis();
            }

            intensityCroppedPixels = Easing.ease(System.currentTimeMillis() - lastBeatTime4, 1.5f, 1000f, 0.015f);
            if (intensityCroppedPixels < 0f) {
                intensityCroppedPixels = 0;
            }
            if (intensityCroppedPixels > 0.05f) {
                intensityCroppedPixels = 0.05f;
            }
            croppedPixels = defaultWidth * intensityCroppedPixels;

            // calculate posX
            float posX = dstW3 + slotWidth3;
            float posXEnd = posX + dstW2;
            if (bitmapSlot4 != null) {
                // draw slot 4
                canvas.drawBitmap(bitmapSlot4, null, new RectF((posX - croppedPixels) - (2f * unit), (rightColY - dstW2 / (bitmapSlot4.getWidth() / (float) bitmapSlot4.getHeight())) - croppedPixels, (posXEnd + croppedPixels) - (2f * unit), croppedPixels + rightColY), paint);
            }

            // slot 5
            if (bitmapSlot5 == null || bitmapSlot5.isRecycled()) {
                if (effect == null) {
                    bitmapSlot5 = AppUtils.loadBitmapFromAssets(context.getResources(), "image5.png");
                } else {
                    if (overlayItem != null && overlayItem.size() > 4) {
                        bitmapSlot5 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(4)).getPath());
                    }
                }
            }

            if (f >= 0.45f) {
                lastBeatTime5 = System.currentTimeMillis();
            }

            intensityCroppedPixels = Easing.ease(System.currentTimeMillis() - lastBeatTime5, 1.5f, 1000f, 0.015f);
            if (intensityCroppedPixels < 0f) {
                intensityCroppedPixels = 0;
            }
            // Applies the same 0.05 cap as the other slots, but written as a negated test, so a
            // NaN is also replaced by 0.05 here.
            if (!(intensityCroppedPixels <= 0.05f)) {
                intensityCroppedPixels = 0.05f;
            }
            croppedPixels = defaultWidth * intensityCroppedPixels;

            float posX5End = posXEnd + slotWidth3;
            if (bitmapSlot5 != null) {
                canvas.drawBitmap(bitmapSlot5, null, new RectF((posXEnd - croppedPixels) - (3f * unit), (rightColY - slotWidth3 / (bitmapSlot5.getWidth() / (float) bitmapSlot5.getHeight())) - croppedPixels, (posX5End + croppedPixels) - (3f * unit), croppedPixels + rightColY), paint);
            }

            // slot 6
            if (bitmapSlot6 == null || bitmapSlot6.isRecycled()) {
                if (effect == null) {
                    bitmapSlot6 = AppUtils.loadBitmapFromAssets(context.getResources(), "image6.png");
                } else {
                    if (overlayItem != null && overlayItem.size() > 5) {
                        bitmapSlot6 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(5)).getPath());
                    }
                }
            }

            // Slot 6 pulses with slot 1's crop amount rather than a timestamp of its own.
            if (bitmapSlot6 != null) {
                // draw slot 6
                canvas.drawBitmap(bitmapSlot6, null, new RectF((posX5End - slot1CroppedPixels) - (unit * 4f), (rightColY - slotWidth3 / (bitmapSlot6.getWidth() / (float) bitmapSlot6.getHeight())) - slot1CroppedPixels, posX5End + slotWidth3 + slot1CroppedPixels - (unit * 4f), rightColY + slot1CroppedPixels), paint);
            }

            // slot 7
            if (bitmapSlot7 == null || bitmapSlot7.isRecycled()) {
                if (effect == null) {
                    bitmapSlot7 = AppUtils.loadBitmapFromAssets(context.getResources(), "image7.png");
                } else {
                    if (overlayItem != null && overlayItem.size() > 6) {
                        bitmapSlot7 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(6)).getPath());
                    }
                }
            }


            // Slot 7 and its mirror sit 20% of the width in from each side and are 15% wide.
            float posX2 = defaultWidth * 0.2f;

            float dstWB2 = defaultWidth * 0.15f;
            // The bottom is slot 1's baseline, the canvas height, pushed down by slot 1's pulse.
            // If slot 1 never loaded, bottomColY1 is 0 and slot 7 is placed relative to y = 0.
            float bottomY = bottomColY1 + slot1CroppedPixels;
            if (bitmapSlot7 != null) {
                // draw slot 7
                float dstHW2 = bottomColY1 - (dstWB2 / (bitmapSlot7.getWidth() / (float) bitmapSlot7.getHeight())) - slot1CroppedPixels;
                canvas.drawBitmap(bitmapSlot7, null, new RectF((posX2 - slot1CroppedPixels) + (unit * 2.0f), dstHW2, posX2 + dstWB2 + slot1CroppedPixels + (unit * 2.0f), bottomY), paint);

                Matrix matrix = new Matrix();
                // A scale of -1 on x about the bitmap's centre flips it horizontally for the
                // right-hand copy.
                matrix.postScale(-1, 1, bitmapSlot7.getWidth() / 2f, bitmapSlot7.getHeight() / 2f);

                // mirrored copy of slot 7 for the right side
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmapSlot7, 0, 0, bitmapSlot7.getWidth(), bitmapSlot7.getHeight(), matrix, true);

                // The mirror's right edge is at width - posX2, which matches the left copy's left
                // edge across the centre but without the two-unit shift the left copy gets.
                canvas.drawBitmap(resizedBitmap, null, new RectF((defaultWidth - posX2) - dstWB2 - slot1CroppedPixels, dstHW2, ((defaultWidth - posX2) + slot1CroppedPixels), bottomY), paint);
                // The flipped copy is created on every frame and recycled right after drawing, so
                // it does not outlive the call.
                resizedBitmap.recycle();
            }
        } catch (Exception e) {
            // An exception ends the frame at that point; slots already drawn stay on the canvas,
            // and the next frame starts over.
            e.printStackTrace();
        }
    }

}
