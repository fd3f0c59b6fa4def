/*
 * Cross-fades two slides while a pair of arrow-shaped cutouts slide diagonally. The constructor
 * decodes the two arrow masks once. setup stacks the old slide, the hidden new slide and the two
 * masked arrow images in the container. onProgress then moves and fades the arrows while the new
 * slide fades in beneath them, so setup must run before onProgress.
 */
package app.transition.effect;

import static app.util.AppUtils.lerp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.ui.BitmapUtils;

public class ArrowMaskEffect extends TransitionEffect {
    public Bitmap leftMask, rightMask;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView baseView;

    public ArrowMaskEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
        this.leftMask = imageUtils.decodeResourceSampled(R.drawable.mask_arrow_1);
        this.rightMask = imageUtils.decodeResourceSampled(R.drawable.mask_arrow_2);
    }

    @Override
    public void onProgress(float rawProgress) {
        try {
            // The arrows use cosine-eased progress. applyAlpha gets rawProgress because it applies
            // "accdec" easing itself.
            progress = Easing.cosineEase(rawProgress);
            // The left arrow, cut from the new slide, moves from a quarter of the view up and left
            // to the origin while fading in. At rawProgress 0.5 the cosine ease gives 0.5, so it
            // sits at (-w/8, -h/8) at half alpha.
            leftArrow.setX(lerp(-viewWidth * 0.25f, 0, progress));
            leftArrow.setY(lerp(-viewHeight * 0.25f, 0, progress));
            leftArrow.setAlpha(lerp(0, 1, progress));
            rightArrow.setX(lerp(0, viewWidth * 0.25f, progress));
            rightArrow.setY(lerp(0, viewHeight * 0.25f, progress));
            // The right arrow, cut from the old slide, travels the same quarter-view distance down
            // and right while fading out.
            rightArrow.setAlpha(lerp(1, 0, progress));
            applyAlpha(0, 1, rawProgress, "accdec");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even when the block above throws.
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap from, Bitmap to, int index) {
        this.toBitmap = to;
        this.fromBitmap = from;
        this.index = index;
        container.removeAllViews();
        try {
            baseView = new ImageView(context);
            overlay = new ImageView(context);
            leftArrow = new ImageView(context);
            rightArrow = new ImageView(context);
            // The add order sets the stacking: base at the bottom, then the overlay, then both
            // arrows, so the arrows stay visible over the fading-in overlay.
            container.addView(baseView);
            container.addView(overlay);
            overlay.setVisibility(View.GONE);
            container.addView(leftArrow);
            container.addView(rightArrow);
            baseView.setImageBitmap(from);
            overlay.setImageBitmap(to);
            if (to != null) {
                leftArrow.setImageBitmap(BitmapUtils.applyMask(to, leftMask));
            }
            if (from != null) {
                rightArrow.setImageBitmap(BitmapUtils.applyMask(from, rightMask));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
