/*
 * Brings the incoming slide in as two masked halves that slide toward the middle from opposite
 * sides. setup stacks the outgoing bitmap, a hidden overlay of the incoming bitmap, and the
 * incoming bitmap cut by a left and a right mask. onProgress needs setup to run first. It slides
 * each half in by 40% of the view width while fading it in.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class MidstSplitTransition extends TransitionEffect {
    public ImageView firstImage;
    public ImageView leftImage;
    public Bitmap leftMask = imageUtils.decodeResourceSampled(R.drawable.mask_midst_left);
    public ImageView rightImage;
    public Bitmap rightMask = imageUtils.decodeResourceSampled(R.drawable.mask_midst_right);

    public MidstSplitTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        this.progress = Easing.easeFastOut(rawProgress);
        // With a 1080 px wide view, the left half starts at x -432 and the right half at x 432,
        // and both end at 0 on the eased scale.
        this.leftImage.setX(AppUtils.lerp(((float) (-this.viewWidth)) * 0.4f, 0.0f, this.progress));
        this.leftImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.rightImage.setX(AppUtils.lerp(((float) this.viewWidth) * 0.4f, 0.0f, this.progress));
        this.rightImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        // Uses the "dec" mode with the raw rawProgress, while the views use the eased progress.
        applyAlpha(0.0f, 1.0f, rawProgress, "dec");
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        this.container.removeAllViews();
        // Unlike the other effects, setup has no try block, so any exception here reaches the
        // caller with only the views added so far in place.
        this.firstImage = new ImageView(this.context);
        this.overlay = new ImageView(this.context);
        this.leftImage = new ImageView(this.context);
        this.rightImage = new ImageView(this.context);
        this.container.addView(this.firstImage);
        this.container.addView(this.overlay);
        this.overlay.setVisibility(View.GONE);
        this.container.addView(this.leftImage);
        this.container.addView(this.rightImage);
        this.firstImage.setImageBitmap(fromBitmap);
        this.overlay.setImageBitmap(toBitmap);
        // A null toBitmap leaves both halves empty.
        if (toBitmap != null) {
            this.leftImage.setImageBitmap(BitmapUtils.applyMask(toBitmap, this.leftMask));
        }
        if (toBitmap != null) {
            this.rightImage.setImageBitmap(BitmapUtils.applyMask(toBitmap, this.rightMask));
        }
    }
}
