/*
 * Draws a beat-driven equalizer: a blue rounded base along the bottom edge, then 17 bars in
 * alternating white and blue rising from the base's top edge. Each bar's height comes only from
 * the normal value, divided by a smaller factor nearer the middle bar so the centre peaks; the
 * spectrum list is not read.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class BarEqualizerEffect implements EffectRenderer {

    public Paint paint = new Paint();

    public BarEqualizerEffect(BeatEffect effect) {
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float normal, Context context, CopyOnWriteArrayList<Float> spectrum) {
        if (canvas == null) {
            return;
        }

        // The base is 80% of the canvas width and 15% of its height, centered vertically on the
        // bottom edge, so half of it lies below the canvas.
        float len = 0.8f * canvas.getWidth();
        float height = 0.15f * canvas.getHeight();
        paint.setColor(0xFF3B5998);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() - height / 2;
        canvas.drawRoundRect(new RectF((canvas.getWidth() - len) / 2, cy, len / 2 + cx, canvas.getHeight() + height / 2), height / 4, height / 4, paint);

        // Seventeen bars with sixteen equal gaps take 33 bar widths, which is 70% of the base;
        // starting 15% of the base in from its left edge centers the row.
        float width = 0.7f * len / 33;
        float left = 0.2f * canvas.getWidth() / 2 + 0.3f * len / 2;
        for (int i = 0; i < 17;i++) {
            float _normal;

            // Bars get taller towards the middle
            if (i == 8) {
                // This is the middle point;
                _normal = normal / 0.2f;
            } else if ((i < 8 && i >= 6)
                    || (i > 8 && i <= 10)) {
                _normal = normal / 0.4f;
            } else if ((i < 6 && i >= 4)
                    || (i > 10 && i <= 12)) {
                _normal = normal / 0.6f;
            } else if ((i < 4 && i >= 2)
                    || (i > 12 && i <= 14)) {
                _normal = normal / 0.8f;
            } else {
                _normal = normal / 1.0f;
            }

            // Level is clamped to 1..5 bar widths; with normal 0.1 the middle bar gets
            // 0.1/0.2=0.5, so level 2, while an end bar's 0.5 truncates to 0 and is raised to 1.
            int level = (int) (5 * _normal);
            if (level <= 0) {
                level = 1;
            }
            if (level > 5) {
                level = 5;
            }
            if (i % 2 == 0) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(0xFF3B5998);
            }
            canvas.drawRect(left, cy - level * width, left + width, cy, paint);
            left += 2 * width;
        }
    }
}
