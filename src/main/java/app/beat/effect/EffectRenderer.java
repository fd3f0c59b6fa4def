/*
 * Contract for a beat effect: draw paints one frame, and release frees whatever the renderer
 * holds.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;

import java.util.concurrent.CopyOnWriteArrayList;

public interface EffectRenderer {
    void release();

    void draw(Canvas canvas, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data);
}
