package app.video.animation;

import android.graphics.Canvas;

import com.airbnb.lottie.LottieDrawable;

/**
 * Adds no behaviour: draw only delegates to LottieDrawable.
 */
public class CompositionDrawable extends LottieDrawable {
    public CompositionDrawable() {
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
