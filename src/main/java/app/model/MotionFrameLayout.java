/*
 * FrameLayout that, while performingMotion is true, scales and shifts the canvas before its
 * children draw, giving a pan-and-zoom effect on their content. The setters only store values and
 * do not invalidate, so a caller must call invalidate to see a change. The constructor starts from
 * identity, with no offset and a scale of 1.
 */
package app.model;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class MotionFrameLayout extends FrameLayout {
    public boolean performingMotion;
    public float motionScaleX;
    public float motionScaleY;
    public float motionX;
    public float motionY;

    public MotionFrameLayout(Context context) {
        super(context);
        motionX = 0;
        motionY = 0;
        motionScaleX = 1;
        motionScaleY = 1;
        setPerformingMotionEnabled(true);
        invalidate();

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // save and restore bracket the transform, so it does not carry over to whatever draws
            // after this view.
            canvas.save();
            if (performingMotion) {
                setMotionParamsToCanvas(canvas);
            }
            super.dispatchDraw(canvas);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getMotionX() {
        return motionX;
    }

    public void setMotionX(float motionX) {
        this.motionX = motionX;
    }

    public float getMotionY() {
        return motionY;
    }

    public void setMotionY(float motionY) {
        this.motionY = motionY;
    }

    public float getMotionScaleX() {
        return motionScaleX;
    }

    public void setMotionScaleX(float motionScaleX) {
        this.motionScaleX = motionScaleX;
    }

    public float getMotionScaleY() {
        return motionScaleY;
    }

    public void setMotionScaleY(float motionScaleY) {
        this.motionScaleY = motionScaleY;
    }

    public void setPerformingMotionEnabled(boolean enabled) {
        performingMotion = enabled;
    }

    // Scales around the canvas centre, then shifts by the motion offset.
    public void setMotionParamsToCanvas(Canvas canvas) {
        // Because translate follows scale, the offset is scaled too. With scale 2 on a 100-wide
        // canvas, motionX 10 moves the content 20 pixels right of the plain zoom.
        canvas.scale(this.motionScaleX, this.motionScaleY, (float) canvas.getWidth() / 2, (float) canvas.getHeight() / 2);
        canvas.translate(this.motionX, this.motionY);

    }
}
