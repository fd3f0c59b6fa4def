package app.track.bounds;

import android.view.View;

/**
 * Redraws the view; posted to its handler when a thumbnail has loaded.
 */
public class ViewInvalidator implements Runnable {

    public final View view;

    public ViewInvalidator(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
