/*
 * Pulls the incoming image into place through two masked copies that collapse onto it. setup
 * clears the container and stacks the outgoing image, the incoming image and two copies of the
 * incoming image cut by different masks. onProgress eases the progress with a fast-out curve and
 * shrinks all three incoming layers to scale 1, each from a different start, so the top masked
 * layer travels furthest.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;

import com.jalsanex.video.maker.R;
import app.util.AppUtils;

public class DevourTransition extends TransitionEffect {
    // Mask bitmaps
    public Bitmap devourMask1 = imageUtils.decodeResourceSampled(R.drawable.mask_devour_1);
    public Bitmap devourMask2 = imageUtils.decodeResourceSampled(R.drawable.mask_devour_2);

    // Overlay views
    public ImageView devourView1, devourView2, fromView, toView;

    public DevourTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as an eased number from 0.0 to 1.0.
        this.progress = Easing.easeFastOut(progress);

        // Animate foreground views
        toView.setScaleX(AppUtils.lerp(1.5f, 1.0f, this.progress));
        toView.setScaleY(AppUtils.lerp(1.5f, 1.0f, this.progress));
        // At an eased value of 0.5 the scales are 1.25, 1.75 and 2.5, and all three reach 1.0
        // together at an eased value of 1.0.
        devourView1.setScaleX(AppUtils.lerp(2.5f, 1.0f, this.progress));
        devourView1.setScaleY(AppUtils.lerp(2.5f, 1.0f, this.progress));
        devourView2.setScaleX(AppUtils.lerp(4f, 1.0f, this.progress));
        devourView2.setScaleY(AppUtils.lerp(4f, 1.0f, this.progress));

        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        // Reset the frame on each setup
        container.removeAllViews();

        try {
            // Create background views
            fromView = new ImageView(context);
            toView = new ImageView(context);
            devourView1 = new ImageView(context);
            devourView2 = new ImageView(context);

            container.addView(fromView);
            container.addView(toView);
            container.addView(devourView1);
            container.addView(devourView2);

            fromView.setImageBitmap(fromBitmap);
            toView.setImageBitmap(toBitmap);

            // Masked copies of the incoming image
            if (toBitmap != null)
                devourView1.setImageBitmap(BitmapUtils.applyMask(toBitmap, devourMask1));
            // Both masked copies depend on toBitmap; when it is null they stay empty.
            if (toBitmap != null)
                devourView2.setImageBitmap(BitmapUtils.applyMask(toBitmap, devourMask2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
