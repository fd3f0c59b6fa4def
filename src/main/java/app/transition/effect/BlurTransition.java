/*
 * Cross-fades from one bitmap to the next under a blur that rises and falls. setup clears the
 * container and stacks a FrameLayout holding both images under a BlurView that blurs that
 * FrameLayout. onProgress, which needs the views setup creates, fades the incoming image in while
 * the blur view's alpha climbs, then falls back to zero.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.blur.BlurView;
import app.model.MotionFrameLayout;
import app.transition.Easing;

import com.jalsanex.video.maker.R;
import app.util.AppUtils;

public class BlurTransition extends TransitionEffect {
    // Overlay views
    public ImageView fromView, toView;

    // Blur overlay view
    public BlurView blurView;
    /**
     * Holds fromView and toView and is the source the blur view blurs; setup sizes it to the full
     * view.
     */
    public FrameLayout blurContainer;

    public BlurTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as an value from 0.0 to 1.0.
        this.progress = Easing.cosineEase(progress);

        // Animate foreground views
        toView.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));

        blurView.invalidate();

        // The branch tests the raw argument, not the eased value. Example: progress 0.2 takes the
        // rising half. Progress 0.7 lands in the second window, which starts at 0.4 and spans 0.6,
        // so it runs to the end.
        if (progress <= 0.4) {
            this.progress =computeProgress(0.0f, 0.4f, progress, "accdec");
            blurView.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        }
        else {
            this.progress =computeProgress(0.4f, 0.6f, progress, "accdec");
            blurView.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));
        }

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
            // Create blurred views
            blurContainer = new FrameLayout(context);
            blurView = new BlurView(context);
            container.addView(blurContainer);
            resizeView(blurContainer, viewWidth, viewHeight);
            // Added after blurContainer so it draws above it, since a ViewGroup draws children in
            // the order they were added.
            container.addView(blurView);

            // Adjust blur properties
            blurView.setOverlayColor(ContextCompat.getColor(context, R.color.blurViewOverlayColorFlash));
            blurView.setBlurredView(blurContainer);

            // Create background view
            fromView = new ImageView(context);
            toView = new ImageView(context);

            blurContainer.addView(fromView);
            blurContainer.addView(toView);

            fromView.setImageBitmap(fromBitmap);
            toView.setImageBitmap(toBitmap);

        } catch (Exception e) {
            // A failure is only logged, and views created before it stay in the container.
            e.printStackTrace();
        }
    }
}
