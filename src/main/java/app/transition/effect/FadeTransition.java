package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

/**
 * toView is added above fromView, and only toView's alpha changes.
 */
public class FadeTransition extends TransitionEffect {
    // Overlay views
    public ImageView fromView, toView;

    public FadeTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as an value from 0.0 to 1.0.
        this.progress = Easing.cosineEase(progress);

        // Ex. Alpha fade delta value, aka percent (0.0 - 1.0)
        toView.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));

        // Remove main view after animation
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        // Reset frame
        container.removeAllViews();

        try {
            // Create background view
            fromView = new ImageView(context);
            toView = new ImageView(context);

            container.addView(fromView);
            container.addView(toView);

            fromView.setImageBitmap(fromBitmap);
            toView.setImageBitmap(toBitmap);
        } catch (Exception e) {
            // Only printed. onProgress assumes toView was created.
            e.printStackTrace();
        }
    }
}
