/*
 * Draws the old slide, then three vertical blinds that slide in from the right edge. Each blind is
 * painted with a shader of the new slide mapped to the whole view, so a blind shows whatever part
 * of the new slide lies under it. prepare builds the paint and shader that drawContent reuses on
 * every redraw.
 */
package app.transition.effect;

import static app.util.AppUtils.lerp;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import app.model.MotionFrameLayout;

public class BlindsEffect extends ShaderEffect {

    public Shader originalShader;
    public BitmapShader blindShader;
    public float h;
    public float strip;
    public float gap;
    public Paint paint;

    public BlindsEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
        this.strip = viewWidth / 3f;
        // Each blind is drawn 2% of a strip wider, so neighbouring blinds overlap rather than
        // leave a gap between them.
        this.gap = strip * 0.02f;
        this.h = viewHeight;
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(fromBitmap, null, bounds, paint);
        paint.setShader(blindShader);
        for (int i = 0; i < 3; i++) {
            // Stagger animation of each blind
            float begin = i * 0.3f;
            // The start times and durations stagger the landings: blind 0 runs from 0 to 0.8,
            // blind 1 from 0.3 to 0.9, and blind 2 from 0.6 to 1.0.
            float duration = 0.4f + (2 - i) * 0.2f;
            float a = computeProgress(begin, duration, progress, "dec");
            float x = lerp(viewWidth, i * strip, a);
            float y = 0f;
            canvas.drawRect(x, y, x + strip + gap, y + h, paint);
        }
        // Restores the saved shader, so the next frame draws the old slide with the paint's
        // original shader.
        paint.setShader(originalShader);
    }

    @Override
    public void prepare(Bitmap from, Bitmap to, int index) {
        try {
            paint = createPaint();
            originalShader = paint.getShader();
            blindShader = createScaledShader(to);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
