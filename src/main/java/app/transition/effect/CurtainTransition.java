/*
 * Swaps two images behind a pair of masked curtain layers. setup clears the container and stacks,
 * bottom to top, the outgoing image, the incoming image, a masked copy of the outgoing image and a
 * masked copy of the incoming one. onProgress eases the progress with a cosine curve. It then
 * enlarges and fades out the outgoing curtain while the incoming curtain shrinks to normal size
 * and fades in, and the plain incoming image fades in beneath them.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;

import com.jalsanex.video.maker.R;
import app.util.AppUtils;

public class CurtainTransition extends TransitionEffect {
    // Mask bitmaps
    public Bitmap curtainMask1 = imageUtils.decodeResourceSampled(R.drawable.curtain_mask_1);
    public Bitmap curtainMask2 = imageUtils.decodeResourceSampled(R.drawable.curtain_mask_2);

    // Overlay views
    public ImageView outgoingCurtain, incomingCurtain, fromView, toView;

    public CurtainTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as an eased number from 0.0 to 1.0.
        this.progress = Easing.cosineEase(progress);

        // Animate foreground views
        outgoingCurtain.setScaleX(AppUtils.lerp(1.0f, 1.3f, this.progress));
        outgoingCurtain.setScaleY(AppUtils.lerp(1.0f, 1.3f, this.progress));
        outgoingCurtain.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));

        // Mirror of the outgoing curtain: at an eased value of 0.5 both curtains sit at scale 1.15
        // and alpha 0.5.
        incomingCurtain.setScaleX(AppUtils.lerp(1.3f, 1.0f, this.progress));
        incomingCurtain.setScaleY(AppUtils.lerp(1.3f, 1.0f, this.progress));
        incomingCurtain.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));

        toView.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));

        // Remove main view after elements are animated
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
            container.addView(fromView);
            fromView.setImageBitmap(fromBitmap);
            toView = new ImageView(context);
            container.addView(toView);
            toView.setImageBitmap(toBitmap);

            // Create overlay views
            outgoingCurtain = new ImageView(context);
            incomingCurtain = new ImageView(context);
            container.addView(outgoingCurtain);
            container.addView(incomingCurtain);

            // Without a source bitmap the curtain view stays empty rather than passing null to
            // applyMask.
            if (fromBitmap != null)
                outgoingCurtain.setImageBitmap(BitmapUtils.applyMask(fromBitmap, curtainMask1));
            if (toBitmap != null)
                incomingCurtain.setImageBitmap(BitmapUtils.applyMask(toBitmap, curtainMask2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
