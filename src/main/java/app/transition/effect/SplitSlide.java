/*
 * Pushes the outgoing image half a view aside while the incoming one slides in over it from the
 * opposite side. setup must run first to create both views, and it adds the incoming one second so
 * it draws on top. onProgress moves the views with the eased progress along the axis that type
 * selects.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class SplitSlide extends TransitionEffect {
    public ImageView firstView;
    public ImageView secondView;
    public SplitSlide(MotionFrameLayout container, int type, int style, float scale){
        super(container, type, style, scale);
    }

    @Override
    public void  onProgress(float progress){

        this.progress =  Easing.easeFastOut(progress);
        // 1: enter from left, 2: from right, 3: from top, 4: from bottom
        if (type == 1) {
            firstView.setX(AppUtils.lerp(0, viewWidth/2, this.progress));
            secondView.setX(AppUtils.lerp(-viewWidth, 0, this.progress));
        }
        else if (type == 2) {
            firstView.setX(AppUtils.lerp(0,-viewWidth/2, this.progress));
            secondView.setX(AppUtils.lerp(viewWidth, 0, this.progress));
        }
        else if (type == 3) {
            firstView.setY(AppUtils.lerp(0, viewHeight/2, this.progress));
            secondView.setY(AppUtils.lerp(-viewHeight, 0, this.progress));
        }
        else if (type == 4) {
            firstView.setY(AppUtils.lerp(0, -viewHeight/2, this.progress));
            secondView.setY(AppUtils.lerp(viewHeight, 0, this.progress));
        }
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index){
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        container.removeAllViews();
        firstView = new ImageView(context);
        secondView = new ImageView(context);
        container.addView(firstView);
        container.addView(secondView);
        firstView.setImageBitmap(fromBitmap);
        secondView.setImageBitmap(toBitmap);
        updateNextIndex(4);
    }
}
