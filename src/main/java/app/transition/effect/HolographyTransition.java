package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

/**
 * The outgoing and incoming images each get a copy cut by the same holography mask, offset
 * vertically against each other.
 */
public class HolographyTransition extends TransitionEffect {
    public ImageView currentImage;
    public Bitmap holoMask = imageUtils.decodeResourceSampled(R.drawable.holography_mask_1);
    public ImageView leftHalf;
    public ImageView nextImage;
    public ImageView rightHalf;

    public HolographyTransition(MotionFrameLayout motionFrameLayout, int i, int i2, float f) {
        super(motionFrameLayout, i, i2, f);
    }

    @Override
    public void onProgress(float f) {
        this.progress = Easing.cosineEase(f);
        // The offset is 5% of the view height, 96 px on a 1920 px tall view. leftHalf uses the
        // positive value and rightHalf the negative one.
        this.leftHalf.setY(AppUtils.lerp(0.0f, ((float) this.viewHeight) * 0.05f, this.progress));
        this.leftHalf.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));
        this.rightHalf.setY(AppUtils.lerp(((float) (-this.viewHeight)) * 0.05f, 0.0f, this.progress));
        this.rightHalf.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        // No applyAlpha call here; every fade is set on the views directly.
        this.nextImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap bitmap, Bitmap bitmap2, int i) {
        this.toBitmap = bitmap2;
        this.fromBitmap = bitmap;
        this.index = i;
        this.container.removeAllViews();
        try {
            this.currentImage = new ImageView(this.context);
            this.container.addView(this.currentImage);
            this.currentImage.setImageBitmap(bitmap);
            this.nextImage = new ImageView(this.context);
            this.container.addView(this.nextImage);
            this.nextImage.setImageBitmap(bitmap2);
            this.leftHalf = new ImageView(this.context);
            this.rightHalf = new ImageView(this.context);
            // Added after nextImage, so both masked halves draw above both full images.
            this.container.addView(this.leftHalf);
            this.container.addView(this.rightHalf);
            ImageView imageView = this.leftHalf;
            // A null bitmap leaves its half empty; each half is checked on its own.
            if (bitmap != null) {
                imageView.setImageBitmap(BitmapUtils.applyMask(bitmap, this.holoMask));
            }
            ImageView imageView2 = this.rightHalf;
            if (bitmap2 != null) {
                imageView2.setImageBitmap(BitmapUtils.applyMask(bitmap2, this.holoMask));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
