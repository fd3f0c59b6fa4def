/*
 * Draws a column of ten small white dots above each point in data, and each dot sways sideways on
 * a 500 ms cycle. Data is read as triples of x, y and size, with x and y running from -1 to 1. The
 * dot radius and the start time are fixed on the first frame.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class DotRenderer implements EffectRenderer {
    public Paint rectPaint = new Paint();
    public float dotRadius = -1.0F;
    public long startTime = -1L;
    public float[] offsets = new float[]{0.0F, 5.0F, 2.0F, -3.0F, 0.0F, -5.0F, -3.0F, 3.0F, -3.0F, 4.0F};

    public DotRenderer(BeatEffect effect) {
        this.rectPaint.setDither(true);
        this.rectPaint.setAntiAlias(true);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas c, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data) {
        // A null context skips the frame entirely.
        if (context != null) {
            int w = c.getWidth();
            int h = c.getHeight();
            if (this.dotRadius == -1.0F) {
                this.dotRadius = 2.0F;
            }

            this.rectPaint.setColor(Color.WHITE);
            if (this.startTime == -1L) {
                this.startTime = System.currentTimeMillis();
            }

            // Milliseconds into the current 500 ms cycle, which drives the sway.
            int time = (int) (System.currentTimeMillis() - this.startTime) % 500;
            if (data != null) {
                for (int p = 0; p + 2 < data.size(); p += 3) {
                    // An x of -1 maps to the left edge and 1 to the right; y is flipped so that 1
                    // is the top.
                    float x = 0.5F + (Float) data.get(p) / 2.0F;
                    float y = 0.5F - (Float) data.get(p + 1) / 2.0F;
                    float size = (Float) data.get(p + 2);

                    // a column of ten dots above the point, each swaying sideways
                    for (int i = 0; i < 10; ++i) {
                        float offsetY = this.offsets[i % this.offsets.length];
                        offsetY = (float) time * 0.024F + offsetY;
                        // Folds the shift back toward the -3..3 px band. At time 499 with offset 0
                        // the shift is 11.976; the first fold gives -5.976 and the second gives
                        // 1.476.
                        if (offsetY > 3.0F) {
                            offsetY = 3.0F - (offsetY - 3.0F);
                        }

                        if (offsetY < -3.0F) {
                            offsetY = -3.0F - offsetY - 1.5F;
                        }

                        // Dots are 8 radii (16 px) apart going upward, and the lowest sits half of
                        // size above the point.
                        c.drawCircle((float) w * x + offsetY, (float) h * y - 8.0F * this.dotRadius * (float) i - size / 2.0F, this.dotRadius, this.rectPaint);
                    }
                }
            }

        }
    }
}
