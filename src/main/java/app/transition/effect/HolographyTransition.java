/*
 * Swaps two slides through a shared mask with a small vertical drift. setup stacks the outgoing
 * bitmap, the full incoming bitmap, and then the outgoing and incoming bitmaps, each cut by the
 * same holography mask. onProgress needs setup to run first. It fades in the full incoming image
 * and the masked incoming layer while the masked outgoing layer fades out, with the outgoing layer
 * drifting down and the incoming one settling from above.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class HolographyTransition extends TransitionEffect {
    public ImageView currentImage;
    public Bitmap holoMask = imageUtils.decodeResourceSampled(R.drawable.holography_mask_1);
    public ImageView leftHalf;
    public ImageView nextImage;
    public ImageView rightHalf;

    public HolographyTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        this.progress = Easing.cosineEase(rawProgress);
        // The drift is 5% of the view height on the eased scale. With a 1920 px tall view,
        // leftHalf ends at y 96 and rightHalf starts at y -96.
        this.leftHalf.setY(AppUtils.lerp(0.0f, ((float) this.viewHeight) * 0.05f, this.progress));
        this.leftHalf.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));
        this.rightHalf.setY(AppUtils.lerp(((float) (-this.viewHeight)) * 0.05f, 0.0f, this.progress));
        this.rightHalf.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.nextImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        this.container.removeAllViews();
        try {
            this.currentImage = new ImageView(this.context);
            this.container.addView(this.currentImage);
            this.currentImage.setImageBitmap(fromBitmap);
            this.nextImage = new ImageView(this.context);
            this.container.addView(this.nextImage);
            this.nextImage.setImageBitmap(toBitmap);
            this.leftHalf = new ImageView(this.context);
            this.rightHalf = new ImageView(this.context);
            this.container.addView(this.leftHalf);
            this.container.addView(this.rightHalf);
            // A null bitmap leaves its masked layer empty, while its full-size view is still added
            // above.
            if (fromBitmap != null) {
                this.leftHalf.setImageBitmap(BitmapUtils.applyMask(fromBitmap, this.holoMask));
            }
            if (toBitmap != null) {
                this.rightHalf.setImageBitmap(BitmapUtils.applyMask(toBitmap, this.holoMask));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
