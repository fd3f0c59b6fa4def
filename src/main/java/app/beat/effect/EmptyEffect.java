/*
 * Renders nothing and does nothing on release; the constructor ignores the effect it receives, so
 * this renderer leaves the canvas unchanged.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class EmptyEffect implements EffectRenderer {

    public EmptyEffect(BeatEffect effect) {
        new Paint();
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float normal, Context context, CopyOnWriteArrayList<Float> spectrum) {

    }
}
