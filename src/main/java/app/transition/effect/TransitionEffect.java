/*
 * Base class for one slide-to-slide transition on a shared container. The constructor sizes the
 * container from its height and a width ratio. setup receives the two slides and their index, and
 * onProgress is then called with progress values to move the views. Helpers turn a start, a
 * duration and an easing name into 0..1 progress, fade in an overlay, and pick a style for each
 * scene when looping.
 */
package app.transition.effect;

import static app.util.AppUtils.lerp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.ui.BitmapUtils;

public class TransitionEffect {
    public Bitmap fromBitmap;
    public Bitmap toBitmap;
    public ImageView frameView;
    public int type;
    public Context context;
    public int index;
    public int total;
    public int viewWidth;
    public int viewHeight;
    public float progress;
    public BitmapUtils imageUtils;
    public boolean looping = false;
    public boolean usesMotion = false;
    public ImageView overlay;
    public MotionFrameLayout container;

    public TransitionEffect(MotionFrameLayout container, int type, int style, float scale) {
        this.context = container.getContext();
        this.imageUtils = new BitmapUtils(context);
        this.viewHeight = container.getHeight();
        // The width comes from the ratio, e.g. scale 0.5625 with height 1920 gives 1080. If the
        // container has not been laid out, both values are 0.
        this.viewWidth = (int) (scale * viewHeight);
        // Throws ClassCastException unless the container's layout params are
        // FrameLayout.LayoutParams. The container is then centred at the new width.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.gravity = Gravity.CENTER;
        container.setLayoutParams(layoutParams);
        this.container = container;
        this.frameView = new ImageView(context);
        // type holds the style argument, not the type argument, and subclasses branch on it.
        this.type = style;
        // A style of -150 lets updateNextIndex pick the style for each scene
        if (style == -150) {
            looping = true;
        }
    }

    public float computeProgress(float start, float duration, float time, String easing) {
        float startTime = Math.max(0, start);
        if (time <= startTime) {
            return 0;
        }
        if (duration <= 0) {
            return 1;
        }
        // The linear fraction of the window before easing, e.g. start 0.3, duration 0.6 and time
        // 0.6 give 0.5.
        float p = Math.min(Math.max(0, (time - startTime) / duration), 1);
        if (easing != null) {
            if (easing.equals("dec")) {
                p = Easing.easeFastOut(p);
            } else if (easing.equals("acc")) {
                // acc raises p to the fourth power, so 0.5 becomes 0.0625. A null or unknown name
                // leaves p linear.
                p = (float) Math.pow(p, 4);
            } else if (easing.equals("accdec")) {
                p = Easing.cosineEase(p);
            }
        }
        return p;
    }

    public void onProgress(float rawProgress) {
        container.removeView(frameView);
    }

    public void applyAlpha(float start, float end, float time, String easing) {
        if (overlay != null && time > start) {
            // end is passed as the duration, so applyAlpha(0, 1, ...) fades over the whole 0..1
            // range.
            overlay.setAlpha(lerp(0, 1, computeProgress(start, end, time, easing)));
            if (overlay.getVisibility() == View.GONE || overlay.getVisibility() == View.INVISIBLE) {
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateNextIndex(int count) {
        if (looping) {
            // Cycles type through 1..count by scene index, e.g. count 4 and index 6 give 3.
            type = index % (count) + 1;
            if (index == total - 1 && total > count) {
                // On the last scene of a run longer than count, a type of 1 or 2 becomes count -
                // 1. With count 4, total 9 and index 8, type 1 becomes 3.
                if (type <= 2 && count > 2) {
                    type = count - 1;
                }
            }
        }
    }

    public void setup(Bitmap from, Bitmap to, int index) {
        this.toBitmap = to;
        this.fromBitmap = from;
        this.index = index;
        container.removeAllViews();
    }

    public void resizeView(View view, float width, float height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Works only on a view that already has layout params, such as one already added to the
        // container.
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        view.requestLayout();
    }
}
