package app.transition.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

/**
 * Two masked halves of the incoming bitmap over the outgoing image, with opposite horizontal
 * offsets.
 */
public class MidstSplitTransition extends TransitionEffect {
    public ImageView firstImage;
    public ImageView leftImage;
    public Bitmap leftMask = imageUtils.decodeResourceSampled(R.drawable.mask_midst_left);
    public ImageView rightImage;
    public Bitmap rightMask = imageUtils.decodeResourceSampled(R.drawable.mask_midst_right);

    public MidstSplitTransition(MotionFrameLayout motionFrameLayout, int i, int i2, float f) {
        super(motionFrameLayout, i, i2, f);
    }

    @Override
    public void onProgress(float f) {
        this.progress = Easing.easeFastOut(f);
        // The offset is 0.4 of the view width, 432 px on a 1080 px wide view. leftImage uses the
        // negative side and rightImage the positive one.
        this.leftImage.setX(AppUtils.lerp(((float) (-this.viewWidth)) * 0.4f, 0.0f, this.progress));
        this.leftImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.rightImage.setX(AppUtils.lerp(((float) this.viewWidth) * 0.4f, 0.0f, this.progress));
        this.rightImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        // Uses the "dec" mode with the raw f, while the views use the eased progress.
        applyAlpha(0.0f, 1.0f, f, "dec");
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap bitmap, Bitmap bitmap2, int i) {
        // Nothing is caught here, so any exception reaches the caller.
        this.toBitmap = bitmap2;
        this.fromBitmap = bitmap;
        this.index = i;
        this.container.removeAllViews();
        this.firstImage = new ImageView(this.context);
        this.overlay = new ImageView(this.context);
        this.leftImage = new ImageView(this.context);
        this.rightImage = new ImageView(this.context);
        this.container.addView(this.firstImage);
        this.container.addView(this.overlay);
        this.overlay.setVisibility(View.GONE);
        this.container.addView(this.leftImage);
        this.container.addView(this.rightImage);
        this.firstImage.setImageBitmap(bitmap);
        this.overlay.setImageBitmap(bitmap2);
        ImageView imageView = this.leftImage;
        // A null bitmap2 leaves both halves empty.
        if (bitmap2 != null) {
            imageView.setImageBitmap(BitmapUtils.applyMask(bitmap2, this.leftMask));
        }
        ImageView imageView2 = this.rightImage;
        if (bitmap2 != null) {
            imageView2.setImageBitmap(BitmapUtils.applyMask(bitmap2, this.rightMask));
        }
    }
}
