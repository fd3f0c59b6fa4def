/*
 * Resizes a MotionFrameLayout to a given aspect ratio and resets its motion to identity.
 */
package app.model;

import android.view.ViewGroup;

import app.listener.FloatRect;

public class MotionViewSizer {
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;
    public int height;
    public int width;
    public MotionFrameLayout view;
    public FloatRect clipItem;
    public boolean fillParent;

    public MotionViewSizer(MotionFrameLayout motion, boolean flag, float ratio) {
        this.height = motion.getHeight();
        // Width follows the current height and is truncated: height 1080 with ratio 0.5625 gives
        // 607. Before layout getHeight returns 0, so the width becomes 0. The view must already
        // have layout params.
        this.width = (int) ((float) this.height * ratio);
        ViewGroup.LayoutParams params = motion.getLayoutParams();
        params.width = this.width;
        motion.setLayoutParams(params);
        this.view = motion;

        this.fillParent = flag;
        this.view.setMotionX(0);
        this.view.setMotionY(0);
        this.view.setMotionScaleX(1);
        this.view.setMotionScaleY(1);
        this.view.setPerformingMotionEnabled(true);
        this.view.invalidate();
    }

}
