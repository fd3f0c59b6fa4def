/*
 * Draws five overlay images each frame, stacked near the bottom of the canvas, with three pulse
 * effects that enlarge some of them after progress passes set points. draw decodes each missing or
 * recycled bitmap on first use and keeps it in a field until release recycles it. With no effect,
 * the images come from bundled assets; otherwise they come from files in the beats directory named
 * after the effect and its overlay list. Sizes derive from the canvas width and whether the canvas
 * is wider than tall, and the base image's height feeds the other vertical positions.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;

public class BeatBounceLayer implements EffectRenderer {
    public BeatEffect effect;
    /**
     * bitmap1, bitmap3, bitmap2, bitmap4 and bitmap5 take overlay entries 0 to 4 in that order.
     * They are drawn as bitmap3, bitmap1, bitmap2, bitmap4, bitmap5, so later ones cover earlier
     * ones.
     */
    public Bitmap bitmap1;
    public Bitmap bitmap2;
    public Bitmap bitmap3;
    public Bitmap bitmap4;
    public Bitmap bitmap5;
    public Paint paint;
    /**
     * Each stays 0 until its progress threshold is reached, then is set to the current time on
     * every frame at or past it.
     */
    public long triggerTime1;
    public long triggerTime2;
    public long triggerTime3;

    public BeatBounceLayer(BeatEffect beatEffect) {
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
        if (this.bitmap5 != null && !this.bitmap5.isRecycled()) {
            this.bitmap5.recycle();
            this.bitmap5 = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float progress, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList) {
        // Any exception while decoding or drawing is caught and printed, so a frame can end with
        // only some overlays drawn.
        if (canvas != null) {
            try {
                List<String> bmList = this.effect != null ? this.effect.getOverlayBitmap() : null;
                if (this.paint == null) {
                    return;
                }
                // The thresholds 0.35, 0.45 and 0.55 stagger the pulses. While progress stays at
                // or above one, its trigger time is refreshed each frame, so the elapsed time
                // passed to Easing.ease stays near zero; before that it is measured from 0.
                if (progress >= 0.35f) {
                    this.triggerTime1 = System.currentTimeMillis();
                }
                if (progress >= 0.45f) {
                    this.triggerTime2 = System.currentTimeMillis();
                }
                if (progress >= 0.55f) {
                    this.triggerTime3 = System.currentTimeMillis();
                }
                int height = canvas.getHeight();
                int width = canvas.getWidth();
                // A missing overlay list entry leaves the field null, and that image's drawing is
                // skipped.
                if (this.bitmap1 == null || this.bitmap1.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap1 = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else if (bmList != null && bmList.size() > 0) {
                        this.bitmap1 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0)).getPath());
                    }
                }
                // Base image width is half the width in portrait or square and 30% in landscape; a
                // 1080 by 1920 canvas gives 540.
                float baseW = ((float) width) * (height >= width ? 0.5f : 0.3f);
                // The eased value is clamped to 0..0.015 and scaled by width, so mt is at most
                // 16.2 px on a 1080 px wide canvas.
                float mt = Easing.ease(System.currentTimeMillis() - this.triggerTime1, 1.5f, 1000.0f, 0.015f);
                if (mt < 0.0f) {
                    mt = 0.0f;
                }

                if (mt > 0.015f) {
                    mt = 0.015f;
                }

                mt = mt * ((float) width);
                if (this.bitmap3 == null || this.bitmap3.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap3 = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                    } else if (bmList != null && bmList.size() > 1) {
                        this.bitmap3 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(1)).getPath());
                    }
                }

                // Width of the small overlays: 108 on a 1080 portrait canvas, 153.6 on a 1920
                // landscape one.
                float itemW;
                if (height < width) {
                    itemW = ((float) width) * 0.08f;
                } else {
                    itemW = ((float) width) * 0.1f;
                }

                // bitmap3 is centred at 52% of the width with half-width imgW1 (54 px at 1080
                // portrait). The pulse widens it by mt per side and lifts its top by 2*mt while
                // its bottom stays put.
                float imgcenter = ((float) width) * 0.52f;
                float imgW1 = ((float) width) * 0.1f / 2.0f;
                if (height < width) {
                    imgW1 = (((float) width) * 0.07f) / 2.0f;
                }

                // Height of the base image; stays 0 when the second overlay is missing
                float baseH = 0.0f;
                if (this.bitmap3 != null) {
                    // baseH keeps bitmap1's aspect ratio at width baseW, so a 1000 by 500 image at
                    // baseW 540 gives 270. It is 0 when bitmap1 failed to load.
                    baseH = this.bitmap1 == null ? 0.0f : baseW / ((float) this.bitmap1.getWidth() / this.bitmap1.getHeight());
                    // The bottom edge comes from Easing.ease applied to a layout constant, baseH
                    // and the canvas height.
                    float bottom3 = Easing.ease(height < width ? 14.0f : 16.0f, baseH, 20.0f, (float) height);
                    float height3 = itemW / ((float) this.bitmap3.getWidth() / this.bitmap3.getHeight());
                    canvas.drawBitmap(this.bitmap3, null, new RectF(imgcenter - imgW1 - mt, bottom3 - height3 - 2.0f * mt, imgcenter + imgW1 + mt, bottom3), this.paint);
                }

                float diy1;
                if (height < width) {
                    diy1 = ((float) width) * 0.33f;
                } else {
                    diy1 = ((float) width) * 0.25f;
                }

                // The base image sits on the bottom edge, stretched from diy1 to 0.38 or 0.3 of
                // the width plus baseW. On a 1080 portrait canvas that spans 270 to 864 and is
                // baseH tall.
                if (this.bitmap1 != null) {
                    if (height < width) {
                        canvas.drawBitmap(this.bitmap1, null, new RectF(diy1, ((float) height) - baseH, ((float) width) * 0.38f + baseW, (float) height), this.paint);
                    } else {
                        canvas.drawBitmap(this.bitmap1, null, new RectF(diy1, ((float) height) - baseH, ((float) width) * 0.3f + baseW, (float) height), this.paint);
                    }
                }

                // mt is reused for the second pulse, timed from triggerTime2 and clamped the same
                // way. offset doubles it and moves both bitmap2 and bitmap4.
                mt = Easing.ease(System.currentTimeMillis() - this.triggerTime2, 1.5f, 1000.0f, 0.015f);
                if (mt < 0.0f) {
                    mt = 0.0f;
                }

                if (mt > 0.015f) {
                    mt = 0.015f;
                }

                mt = mt * ((float) width);
                if (this.bitmap2 == null || this.bitmap2.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap2 = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                    } else if (bmList != null && bmList.size() > 2) {
                        this.bitmap2 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(2)).getPath());
                    }
                }

                // bitmap2 is right-aligned at 42% of the width and grows left and up by offset.
                // bottom2 is computed even without bitmap2 because bitmap5 also uses it.
                diy1 = ((float) width) * 0.42f;
                float offset = mt * 2.0f;
                float bottom2 = Easing.ease(height > width ? 12.0f : 17.0f, baseH, 20.0f, (float) height);
                if (this.bitmap2 != null) {
                    canvas.drawBitmap(this.bitmap2, null, new RectF(diy1 - itemW - offset, bottom2 - itemW / ((float) this.bitmap2.getWidth() / this.bitmap2.getHeight()) - offset, diy1, bottom2), this.paint);
                }
                if (this.bitmap4 == null || this.bitmap4.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap4 = AppUtils.loadBitmapFromAssets(context.getResources(), "image4.png");
                    } else if (bmList != null && bmList.size() > 3) {
                        this.bitmap4 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(3)).getPath());
                    }
                }

                // bitmap4 is left-aligned at 63% of the width and grows right and up by offset.
                float imgdiy4 = ((float) width) * 0.63f;
                float imgheightt4 = Easing.ease(baseH, height > width ? 13.5f : 16.5f, 20.0f, (float) height);
                if (this.bitmap4 != null) {
                    canvas.drawBitmap(this.bitmap4, null, new RectF(imgdiy4, imgheightt4 - itemW / ((float) this.bitmap4.getWidth() / this.bitmap4.getHeight()) - offset, itemW + imgdiy4 + offset, imgheightt4), this.paint);
                }
                // The third pulse, timed from triggerTime3, moves only bitmap5.
                mt = Easing.ease(System.currentTimeMillis() - this.triggerTime3, 1.5f, 1000.0f, 0.015f);
                if (mt < 0.0f) {
                    mt = 0.0f;
                }

                if (mt > 0.015f) {
                    mt = 0.015f;
                }

                mt *= (float) width;
                if (this.bitmap5 == null || this.bitmap5.isRecycled()) {
                    if (this.effect == null) {
                        this.bitmap5 = AppUtils.loadBitmapFromAssets(context.getResources(), "image5.png");
                    } else if (bmList != null && bmList.size() > 4) {
                        this.bitmap5 = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(4)).getPath());
                    }
                }

                if (this.bitmap5 != null) {
                    // The horizontal span is fixed at 0.4 to 0.65 of the width, plus mt per side.
                    // waterfallW only sets the height through the aspect ratio, and the bottom
                    // edge is shared with bitmap2.
                    float waterfallW = ((float) width) * (height < width ? 0.21f : 0.25f);
                    float waterfallH = waterfallW / (((float) this.bitmap5.getWidth()) / this.bitmap5.getHeight());
                    float waterfallleft = 0.4f * ((float) width) - mt;
                    float waterfallright = ((float) width) * 0.65f + mt;
                    canvas.drawBitmap(this.bitmap5, null, new RectF(waterfallleft, bottom2 - waterfallH - 2.0f * mt, waterfallright, bottom2), this.paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
