/*
 * Posted task that clears a FocusRectView's outline flag and calls invalidate, so the view redraws
 * without the outline.
 */
package app.blur;

public class BlurRefreshRunnable implements Runnable {

    public final FocusRectView blurView;

    public BlurRefreshRunnable(FocusRectView blurView) {
        this.blurView = blurView;
    }

    @Override
    public void run() {
        blurView.outlineVisible = false;
        blurView.invalidate();
    }
}
