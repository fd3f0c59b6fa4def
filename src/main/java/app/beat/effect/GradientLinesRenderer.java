/*
 * Draws one vertical 1 px line per point in data, running from the point's height down to the
 * bottom edge. Each line fades from the point's color at alpha 185 to fully transparent. Data is
 * read as triples, and an incomplete triple at the end is ignored.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class GradientLinesRenderer implements EffectRenderer {
    public Paint rectPaint = new Paint();

    public GradientLinesRenderer(BeatEffect effect) {
        this.rectPaint.setDither(true);
        this.rectPaint.setAntiAlias(true);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas c, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data) {
        this.rectPaint.setColor(Color.WHITE);
        int w = c.getWidth();
        int h = c.getHeight();
        if (data != null) {
            // data holds triples: x, y, color
            for (int i = 0; i + 2 < data.size(); i += 3) {
                // Fraction of the height where the line starts: a y of 1 is the top and -1 is the
                // bottom.
                float sizeRatio = 0.5F - (Float) data.get(i + 1) / 2.0F;
                // The color arrives as a float and is truncated back to a packed int; only its RGB
                // channels are used.
                int rgb = data.get(i + 2).intValue();
                int r = Color.red(rgb);
                int g = Color.green(rgb);
                int b = Color.blue(rgb);
                float x = (float) w * (data.get(i).floatValue() / 2.0F + 0.5F);
                this.rectPaint.setShader(new LinearGradient(x, sizeRatio * (float) h, x, (float) h * 1.0F, new int[]{Color.argb(185, r, g, b), Color.argb(0, r, g, b)}, null, Shader.TileMode.CLAMP));
                this.rectPaint.setStrokeWidth(1.0F);
                c.drawLine(x, sizeRatio * (float) h, x, (float) h * 1.0F, this.rectPaint);
            }
        }

    }
}
