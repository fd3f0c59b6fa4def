/*
 * Draws a row of 21 rounded bars near the bottom of the canvas, and their heights jump with the
 * beat. All geometry is in units of baseH, one 73rd of the canvas width, so the row scales with
 * the frame. Each bar has a fixed divisor set by its index. The beat progress divided by that
 * divisor sets the bar's height, so the same progress lifts central bars more than outer ones.
 * Nothing carries between frames except the reused paint.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class BeatBarsRenderer implements EffectRenderer {
    public Paint rectPaint = new Paint();
    /**
     * Packed ARGB ints, picked by bar index modulo 5.
     */
    public int[] colors = new int[]{-570485133, -570430703, -572630785, -583219457, -580656273};

    public BeatBarsRenderer(BeatEffect effect) {
        this.rectPaint.setDither(true);
        this.rectPaint.setAntiAlias(true);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas c, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data) {
        int w = c.getWidth();
        int h = c.getHeight();
        this.rectPaint.setColor(Color.WHITE);
        this.rectPaint.setShader(null);
        this.rectPaint.setStrokeWidth(0.0F);
        // In baseH units, bars are 1 wide and start every 3 units from 6, so the 21st bar ends at
        // 67 and leaves 6 on the right. The row's center sits 7 units above the bottom edge.
        float baseH = (float) w / 73.0F;
        float offsetY = (float) h - baseH * 7.0F;
        float curLeft = baseH * 6.0F;
        int numRects = 21;
        int distBetweenRectCenter = 10;
        int margin = 3;
        int minRectH = 1;
        byte maxValue = 10;

        for (int i = 0; i < numRects; ++i) {
            // divisor per bar: the smaller it is, the taller the bar grows, so the middle bar grows most
            float ratio;
            // The branches give these divisors: bar 10 gets 0.15, bars 8–9 and 11–12 get 0.3, the
            // next pairs outward get 0.45, 0.6 and 0.75, bars 1 and 19–20 get 0.9, and bar 0 gets
            // 1.0.
            if (i == maxValue) {
                ratio = 0.15F;
            } else if (i < maxValue - 2 || i >= maxValue) {
                if (i <= distBetweenRectCenter + 2 && i > distBetweenRectCenter) {
                    ratio = 0.3F;
                } else if (i < 6 || i >= 8) {
                    if (i <= distBetweenRectCenter + 4 && i > distBetweenRectCenter + 2) {
                        ratio = 0.45F;
                    } else if (i < 4 || i >= 6) {
                        if (i <= distBetweenRectCenter + 6 && i > distBetweenRectCenter + 4) {
                            ratio = 0.6F;
                        } else if (i < 2 || i >= 4) {
                            if (i <= distBetweenRectCenter + 8 && i > distBetweenRectCenter + 6) {
                                ratio = 0.75F;
                            } else if (i >= 1 && i < 3 || i > distBetweenRectCenter + 8) {
                                ratio = 0.9F;
                            } else {
                                ratio = 1.0F;
                            }
                        } else {
                            ratio = 0.75F;
                        }
                    } else {
                        ratio = 0.6F;
                    }
                } else {
                    ratio = 0.45F;
                }
            } else {
                ratio = 0.3F;
            }

            // Height in baseH units, clamped to 1..10. At progress 0.3, bar 10 gives 2, which is
            // clamped to 1... no: 0.3 / 0.15 * 10 = 20, clamped to 10, and bar 0 gives 3.
            int rectH = (int) (beatHitProgress / ratio * (float) distBetweenRectCenter);
            rectH = rectH > distBetweenRectCenter ? distBetweenRectCenter : rectH;
            rectH = rectH < minRectH ? minRectH : rectH;
            RectF rect = new RectF(curLeft, offsetY - (float) rectH * baseH / 2.0F, curLeft + baseH, offsetY + (float) rectH * baseH / 2.0F);
            this.rectPaint.setColor(this.colors[i % this.colors.length]);
            c.drawRoundRect(rect, baseH / 2.0F, baseH / 2.0F, this.rectPaint);
            curLeft += baseH * (float) margin;
        }

    }
}
