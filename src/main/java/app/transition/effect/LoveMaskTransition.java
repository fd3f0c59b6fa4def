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
 * Two heart-masked copies of the incoming bitmap over the outgoing one, scaled from different
 * starting values.
 */
public class LoveMaskTransition extends TransitionEffect {
    public ImageView firstImage;
    public ImageView lowerImage;
    public Bitmap lowerMask = imageUtils.decodeResourceSampled(R.drawable.mask_love_lower);
    public ImageView upperImage;
    public Bitmap upperMask = imageUtils.decodeResourceSampled(R.drawable.mask_love_upper);

    public LoveMaskTransition(MotionFrameLayout motionFrameLayout, int i, int i2, float f) {
        super(motionFrameLayout, i, i2, f);
    }

    @Override
    public void onProgress(float f) {
        // The views use the eased progress, but applyAlpha below gets the raw f.
        this.progress = Easing.easeFastOut(f);
        this.lowerImage.setScaleX(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.lowerImage.setScaleY(AppUtils.lerp(0.0f, 1.0f, this.progress));
        // upperImage's scale is computed from 2.0 and 1.0, and lowerImage's from 0.0 and 1.0.
        this.upperImage.setScaleX(AppUtils.lerp(2.0f, 1.0f, this.progress));
        this.upperImage.setScaleY(AppUtils.lerp(2.0f, 1.0f, this.progress));
        applyAlpha(0.3f, 0.7f, f, "accdec");
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap bitmap, Bitmap bitmap2, int i) {
        this.toBitmap = bitmap2;
        this.fromBitmap = bitmap;
        this.index = i;
        this.container.removeAllViews();
        try {
            this.firstImage = new ImageView(this.context);
            this.overlay = new ImageView(this.context);
            this.lowerImage = new ImageView(this.context);
            this.upperImage = new ImageView(this.context);
            this.container.addView(this.firstImage);
            this.container.addView(this.overlay);
            // The overlay holds the incoming bitmap but stays hidden. It only takes a slot in the
            // draw order below the masked layers.
            this.overlay.setVisibility(View.GONE);
            this.container.addView(this.lowerImage);
            this.container.addView(this.upperImage);
            this.firstImage.setImageBitmap(bitmap);
            this.overlay.setImageBitmap(bitmap2);
            ImageView imageView = this.lowerImage;
            // Both masked layers come from bitmap2. A null bitmap2 leaves them empty, while
            // firstImage still shows bitmap.
            if (bitmap2 != null) {
                imageView.setImageBitmap(BitmapUtils.applyMask(bitmap2, this.lowerMask));
            }
            ImageView imageView2 = this.upperImage;
            if (bitmap2 != null) {
                imageView2.setImageBitmap(BitmapUtils.applyMask(bitmap2, this.upperMask));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
