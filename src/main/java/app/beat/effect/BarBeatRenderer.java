/*
 * Draws 23 vertical bars along the bottom edge. Bar heights grow with current: tallest at the
 * middle bar, shortest at the two end bars. Each bar is filled with a top-to-bottom gradient
 * between the two colors, and all sizes come from the canvas width.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class BarBeatRenderer implements EffectRenderer {
    
    public Paint paint = new Paint();
    
    public int colors[] = {0xFFFF7A2A, 0xFFFF222A};

    public BarBeatRenderer(BeatEffect effect) {}

    @Override
    public void draw(Canvas canvas, float current, Context context, CopyOnWriteArrayList<Float> cues) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Uses width/95 as a unit: a 3-unit margin, then 23 one-unit bars with 3-unit gaps, ending
        // at unit 92.
        float bw = (float) width / 95f;
        float l = 3 * bw;

        for (int i = 0; i < 23; i++) {
            // The divisor depends on distance from bar 11: 0.15 at the center, then 0.3, 0.45,
            // 0.6, 0.75 and 0.9 for each pair of neighbors, and 1 for bars 0 and 22. For example,
            // current 0.1 gives n of 6 at the center and 1 at the ends.
            float h = current / ((i == 11) ? 0.15f : ((i >= 9 && i < 11) || (i > 11 && i <= 13)) ? 0.3f : ((i >= 7 && i < 9) || (i <= 15 && i > 13)) ? 0.45f : ((i >= 5 && i < 7) || (i <= 17 && i > 15)) ? 0.6f : ((i >= 3 && i < 5) || (i <= 19 && i > 17)) ? 0.75f : ((i >= 1 && i < 3) || (i <= 21 && i > 19)) ? 0.9f : 1);
            int n = (int) (10 * h);
            if (n > 10) n = 10;
            RectF rectF = new RectF(l, height - n * bw, l + bw, height);
            paint.setShader(new LinearGradient(rectF.centerX(), rectF.top, rectF.centerX(), rectF.bottom, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(rectF, paint);
            l += 4 * bw;
        }
    }

    @Override
    public void release() {

    }
}
