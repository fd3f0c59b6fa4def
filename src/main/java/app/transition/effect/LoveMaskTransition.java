/*
 * Reveals the incoming slide through two masked layers of it that scale into place over the
 * outgoing slide. setup stacks the outgoing bitmap, a hidden overlay of the incoming bitmap, and
 * then the incoming bitmap cut by the lower and by the upper heart mask. onProgress grows the
 * lower layer from nothing and shrinks the upper layer from double size, and both reach scale 1 at
 * the end. setup must run before onProgress.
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

public class LoveMaskTransition extends TransitionEffect {
    public ImageView firstImage;
    public ImageView lowerImage;
    public Bitmap lowerMask = imageUtils.decodeResourceSampled(R.drawable.mask_love_lower);
    public ImageView upperImage;
    public Bitmap upperMask = imageUtils.decodeResourceSampled(R.drawable.mask_love_upper);

    public LoveMaskTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        // The views use the eased progress, but applyAlpha below gets the raw rawProgress.
        this.progress = Easing.easeFastOut(rawProgress);
        // Views scale about their default pivot, the centre, so the lower layer opens out from the
        // middle. At eased 0.5 it sits at scale 0.5 while the upper layer is at 1.5.
        this.lowerImage.setScaleX(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.lowerImage.setScaleY(AppUtils.lerp(0.0f, 1.0f, this.progress));
        this.upperImage.setScaleX(AppUtils.lerp(2.0f, 1.0f, this.progress));
        this.upperImage.setScaleY(AppUtils.lerp(2.0f, 1.0f, this.progress));
        applyAlpha(0.3f, 0.7f, rawProgress, "accdec");
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        // Clears the previous transition's views before the new stack is built.
        this.container.removeAllViews();
        try {
            this.firstImage = new ImageView(this.context);
            this.overlay = new ImageView(this.context);
            this.lowerImage = new ImageView(this.context);
            this.upperImage = new ImageView(this.context);
            this.container.addView(this.firstImage);
            this.container.addView(this.overlay);
            this.overlay.setVisibility(View.GONE);
            this.container.addView(this.lowerImage);
            // upperImage is added last, so it draws above lowerImage.
            this.container.addView(this.upperImage);
            this.firstImage.setImageBitmap(fromBitmap);
            this.overlay.setImageBitmap(toBitmap);
            // Both masked layers come from toBitmap. A null toBitmap leaves them empty, while
            // firstImage still shows bitmap.
            if (toBitmap != null) {
                this.lowerImage.setImageBitmap(BitmapUtils.applyMask(toBitmap, this.lowerMask));
            }
            if (toBitmap != null) {
                this.upperImage.setImageBitmap(BitmapUtils.applyMask(toBitmap, this.upperMask));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
