/*
 * Slides four masked copies of the incoming image in from the four edges over the outgoing image.
 * setup must run before onProgress, since it creates every view and cuts each edge copy from
 * toBitmap with the pixel mask at its own rotation. The edge views are added last, so they draw
 * above the base view and the hidden overlay. onProgress eases the progress and moves each edge
 * view from one full view size off screen back to 0.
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

public class PixelMask extends TransitionEffect {
    public Bitmap pixelMask;
    public ImageView topView;
    public ImageView leftView;
    public ImageView rightView;
    public ImageView bottomView;
    public ImageView baseView;

    public PixelMask(MotionFrameLayout container, int type, int style, float scale){
        super(container, type, style, scale);
        // The mask is decoded once per instance and reused by every later setup call.
        pixelMask = imageUtils.decodeResourceSampled(R.drawable.mask_pixel_1);
    }

    @Override
    public void  onProgress(float progress){
        // Positions use this eased value, while applyAlpha below is handed the raw progress.
        this.progress = Easing.easeFastOut(progress);
        topView.setY(AppUtils.lerp(-viewHeight, 0, this.progress));
        leftView.setX(AppUtils.lerp(-viewWidth, 0, this.progress));
        rightView.setX(AppUtils.lerp(viewWidth, 0, this.progress));
        bottomView.setY(AppUtils.lerp(viewHeight, 0, this.progress));
        applyAlpha(0f, 1f, progress, "dec");
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index){
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        container.removeAllViews();

        baseView = new ImageView(context);
        overlay = new ImageView(context);
        topView = new ImageView(context);
        leftView = new ImageView(context);
        rightView = new ImageView(context);
        bottomView = new ImageView(context);

        container.addView(baseView);
        container.addView(overlay);
        // The overlay holding toBitmap is added but starts hidden; at the start only the edge
        // views carry the incoming image.
        overlay.setVisibility(View.GONE);
        container.addView(topView);
        container.addView(leftView);
        container.addView(rightView);
        container.addView(bottomView);

        baseView.setImageBitmap(fromBitmap);
        overlay.setImageBitmap(toBitmap);
        // An edge view gets an image only when both bitmaps exist and are not recycled; otherwise
        // it moves empty. Rotations: 0 top, -90 left, 90 right, 180 bottom.
        if (toBitmap != null && !toBitmap.isRecycled() && pixelMask != null && !pixelMask.isRecycled())
            topView.setImageBitmap(BitmapUtils.applyMaskRotated(toBitmap, pixelMask, 0));
        if (toBitmap != null && !toBitmap.isRecycled() && pixelMask != null && !pixelMask.isRecycled())
            leftView.setImageBitmap(BitmapUtils.applyMaskRotated(toBitmap, pixelMask, -90));
        if (toBitmap != null && !toBitmap.isRecycled() && pixelMask != null && !pixelMask.isRecycled())
            rightView.setImageBitmap(BitmapUtils.applyMaskRotated(toBitmap, pixelMask, 90));
        if (toBitmap != null && !toBitmap.isRecycled() && pixelMask != null && !pixelMask.isRecycled())
            bottomView.setImageBitmap(BitmapUtils.applyMaskRotated(toBitmap, pixelMask, 180));

    }
}
