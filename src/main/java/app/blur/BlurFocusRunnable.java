/*
 * Posted task that marks a FocusRectView as initialized and then reapplies its current focusType
 * through setFocusType.
 */
package app.blur;

public class BlurFocusRunnable implements Runnable {

    public final FocusRectView blurView;

    public BlurFocusRunnable(FocusRectView blurView) {
        this.blurView = blurView;
    }

    @Override
    public void run() {
        blurView.initialized = true;
        blurView.setFocusType(blurView.focusType);
    }
}
