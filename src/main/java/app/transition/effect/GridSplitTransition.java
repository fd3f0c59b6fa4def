/*
 * Cross-fades two slides through complementary grid masks while sliding them along one axis. setup
 * stacks the outgoing bitmap, a hidden overlay of the incoming one, the outgoing bitmap cut by the
 * first grid mask and the incoming bitmap cut by the second. It also picks a slide direction from
 * the type. onProgress then moves the outgoing grid away and the incoming grid into place by an
 * eighth of the view size while swapping their opacity, so setup must run before any onProgress
 * call.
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

public class GridSplitTransition extends TransitionEffect {
    /**
     * Fraction of the view size that the grids travel. With a 1080 px wide view and dirX 1,
     * topImage ends at x -135 and bottomImage starts at x 135.
     */
    public float offsetRatio = 0.125f;
    /**
     * Unit direction set in setup, -1, 0 or 1 on each axis. Both stay 0 for type 0 or any type
     * above 4, so the grids then only fade.
     */
    public int dirX = 0;
    public int dirY = 0;
    public Bitmap gridMaskOne = imageUtils.decodeResourceSampled(R.drawable.mask_grid_1);
    public Bitmap gridMaskTwo = imageUtils.decodeResourceSampled(R.drawable.mask_grid_2);
    public ImageView baseImage;
    public ImageView bottomImage;
    public ImageView topImage;

    public GridSplitTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        this.progress = Easing.cosineEase(rawProgress);
        // The outgoing grid starts at 0 and leaves against the direction, while the incoming grid
        // starts one offset along the direction and ends at 0.
        this.topImage.setX(AppUtils.lerp(0.0f, ((float) this.viewWidth) * this.offsetRatio * ((float) (-this.dirX)), this.progress));
        this.topImage.setY(AppUtils.lerp(0.0f, ((float) this.viewHeight) * this.offsetRatio * ((float) (-this.dirY)), this.progress));
        this.bottomImage.setX(AppUtils.lerp(((float) this.viewWidth) * this.offsetRatio * ((float) this.dirX), 0.0f, this.progress));
        this.bottomImage.setY(AppUtils.lerp(((float) this.viewHeight) * this.offsetRatio * ((float) this.dirY), 0.0f, this.progress));
        this.topImage.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));
        this.bottomImage.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));
        // applyAlpha gets the raw rawProgress, not the eased progress the views use.
        applyAlpha(0.0f, 1.0f, rawProgress, "accdec");
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        this.container.removeAllViews();
        try {
            this.baseImage = new ImageView(this.context);
            this.overlay = new ImageView(this.context);
            this.topImage = new ImageView(this.context);
            this.bottomImage = new ImageView(this.context);
            this.container.addView(this.baseImage);
            this.container.addView(this.overlay);
            this.overlay.setVisibility(View.GONE);
            this.container.addView(this.topImage);
            // bottomImage is added last, so the incoming grid draws above the outgoing one.
            this.container.addView(this.bottomImage);
            this.baseImage.setImageBitmap(fromBitmap);
            this.overlay.setImageBitmap(toBitmap);
            if (fromBitmap != null) {
                this.topImage.setImageBitmap(BitmapUtils.applyMask(fromBitmap, this.gridMaskOne));
            }
            if (toBitmap != null) {
                this.bottomImage.setImageBitmap(BitmapUtils.applyMask(toBitmap, this.gridMaskTwo));
            }
            updateNextIndex(4);
            int type = this.type;
            if (type != 0) {
                if (type == 1) {
                    this.dirX = -1;
                    this.dirY = 0;
                } else if (type == 2) {
                    this.dirX = 1;
                    this.dirY = 0;
                } else if (type == 3) {
                    this.dirX = 0;
                    this.dirY = -1;
                } else if (type == 4) {
                    this.dirX = 0;
                    this.dirY = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
