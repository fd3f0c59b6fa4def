/*
 * Brings the incoming image in over the outgoing one by growing it from half size to full, turning
 * it from -90 degrees to upright and moving it from a start offset to the origin. setup creates
 * both views and picks the offset from type; onProgress then drives scale, position and rotation
 * from the same eased progress, so all three finish together.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class ScaleRotate extends TransitionEffect {
    public ImageView animatedView, baseView;
    public float endScale = 1.0f;
    public float startRotation = -90.0f;
    public float startScale = 0.5f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    public ScaleRotate(MotionFrameLayout container, int type, int style, float scale){
        super(container, type, style, scale);
    }

    @Override
    public void  onProgress(float progress){

        this.progress =  Easing.easeFastOut(progress);
        animatedView.setScaleX(AppUtils.lerp(startScale, endScale, this.progress));
        animatedView.setScaleY(AppUtils.lerp(startScale, endScale, this.progress));
        animatedView.setX(AppUtils.lerp(offsetX, 0, this.progress));
        animatedView.setY(AppUtils.lerp(offsetY, 0, this.progress));
        animatedView.setRotation(AppUtils.lerp(startRotation, 0, this.progress));
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index){
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        container.removeAllViews();

        baseView = new ImageView(context);
        animatedView = new ImageView(context);
        container.addView(baseView);
        container.addView(animatedView);
        baseView.setImageBitmap(fromBitmap);
        animatedView.setImageBitmap(toBitmap);
        updateNextIndex(4);

        // start offset depends on the entry side (1: left, 2: right, 3: top, 4: bottom)
        if (type == 1) {
            offsetX = -viewWidth * 0.75f;
            offsetY = viewHeight * 0.5f;
        }
        else if (type == 2) {
            offsetX = viewWidth * 1.25f;
            offsetY = 0;
        }
        else if (type == 3) {
            offsetX = 0;
            offsetY = -viewHeight * 0.75f;
        }
        else if (type == 4) {
            offsetX = viewWidth * 0.5f;
            offsetY = viewHeight * 1.25f;
        }
    }

}
