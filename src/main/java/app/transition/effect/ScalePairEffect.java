/*
 * Zooms the outgoing slide from 1x to 2x while the incoming slide grows from nothing to full size
 * about the same pivot, so the new slide seems to spread out from one point. The pivot depends on
 * type, which setup may reset through updateNextIndex when the effect loops.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;

public class ScalePairEffect extends TransitionEffect {

    public ImageView fromView;

    public ImageView toView;

    public ScalePairEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        progress = Easing.easeFastOut(rawProgress);
        int type = this.type;
        // Type 0 pivots both views at the top-left corner. Other types use a pivot inset 20% from
        // two edges.
        if (type != 0) {
            // Pivot corner depends on the zoom direction
            float pivotYRatio = 0.8f;
            float pivotXRatio = 0.2f;
            if (type == 1) {
                pivotYRatio = 0.2f;
            } else if (type == 2 || type == 3 || type != 4) {
                pivotXRatio = 0.8f;
            }
            fromView.setPivotX(viewWidth * pivotXRatio);
            fromView.setPivotY(viewHeight * pivotYRatio);
            fromView.setScaleX(1 + progress * 1f);
            fromView.setScaleY(1 + progress * 1f);
            toView.setPivotX(viewWidth * pivotXRatio);
            toView.setPivotY(viewHeight * pivotYRatio);
            // The target starts at scale 0, so it is invisible at rawProgress 0.
            toView.setScaleX(0 + progress * 1f);
            toView.setScaleY(0 + progress * 1f);
            container.removeView(frameView);
            return;
        }
        fromView.setPivotX(viewWidth * 0f);
        fromView.setPivotY(viewHeight * 0f);
        fromView.setScaleX(1 + progress * 1f);
        fromView.setScaleY(1 + progress * 1f);
        toView.setPivotX(viewWidth * 0f);
        toView.setPivotY(viewHeight * 0f);
        toView.setScaleX(0 + progress * 1f);
        toView.setScaleY(0 + progress * 1f);
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap from, Bitmap to, int index) {
        this.toBitmap = to;
        this.fromBitmap = from;
        this.index = index;
        container.removeAllViews();
        fromView = new ImageView(context);
        toView = new ImageView(context);
        container.addView(fromView);
        // toView is added second, so it draws on top of fromView.
        container.addView(toView);
        fromView.setImageBitmap(from);
        toView.setImageBitmap(to);
        // When looping, sets type to index % 4 + 1, so the types cycle through 1 to 4 and never
        // reach the top-left type 0. For example, index 5 gives type 2.
        updateNextIndex(4);
    }
}
