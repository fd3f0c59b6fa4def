/*
 * Slides two masked halves of toBitmap in from opposite corners over fromBitmap until they meet.
 * The constructor decodes both masks once. setup rebuilds the views and masks toBitmap with each
 * mask. onProgress eases the time, moves the halves from off-screen to the origin, and hands the
 * late part of the time to applyAlpha.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.ui.BitmapUtils;
import app.util.AppUtils;

public class TwinMaskEffect extends TransitionEffect {

    public Bitmap downMask;
    public Bitmap upMask;

    public ImageView backView;
    public ImageView upperView;
    public ImageView lowerView;

    public TwinMaskEffect(MotionFrameLayout container, int viewWidth, int viewHeight, float viewScale) {
        super(container, viewWidth, viewHeight, viewScale);

        downMask = imageUtils.decodeResourceSampled(R.drawable.mask_twins_down);
        upMask = imageUtils.decodeResourceSampled(R.drawable.mask_twins_up);
    }

    @Override
    public void onProgress(float interpolatedTime) {
        progress = Easing.easeFastOut(interpolatedTime);

        // The upper half starts one full view up and left, at (-viewWidth, -viewHeight), and the
        // lower one a full view down and right; both reach (0, 0) at progress 1.
        upperView.setX((float) AppUtils.lerp(-viewWidth, 0, progress));
        upperView.setY((float) AppUtils.lerp(-viewHeight, 0, progress));

        lowerView.setX((float) AppUtils.lerp(viewWidth, 0, progress));
        lowerView.setY((float) AppUtils.lerp(viewHeight, 0, progress));

        // Passes .7 and .3 with the raw time, not the eased progress.
        applyAlpha(.7f, .3f, interpolatedTime, "accdec");
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        container.removeAllViews();

        backView = new ImageView(context);
        overlay = new ImageView(context);
        upperView = new ImageView(context);
        lowerView = new ImageView(context);

        container.addView(backView);
        // Added between the back view and the halves, so when shown it covers fromBitmap but stays
        // under the halves.
        container.addView(overlay);
        overlay.setVisibility(View.GONE);

        container.addView(upperView);
        container.addView(lowerView);

        backView.setImageBitmap(fromBitmap);

        overlay.setImageBitmap(toBitmap);

        // Without a toBitmap the masking is skipped, leaving that half empty.
        if (toBitmap != null) {
            upperView.setImageBitmap(BitmapUtils.applyMask(toBitmap, upMask));
        }

        if (toBitmap != null) {
            lowerView.setImageBitmap(BitmapUtils.applyMask(toBitmap, downMask));
        }
    }
}
