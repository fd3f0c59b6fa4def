package app.video.animation;

import android.graphics.Canvas;

import c.a.a.m;

/**
 * Adds no behaviour: draw only delegates to m.
 */
public class CompositionDrawable extends m {
    public CompositionDrawable() {
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
