package app.track.bounds;

import android.view.View;

/**
 * Redraws the view, then runs the next step (a scroll animation's frame).
 */
public class InvalidateThenRunTask implements Runnable {

    public final View view;
    public final Runnable next;

    public InvalidateThenRunTask(View view, Runnable next) {
        this.view = view;
        this.next = next;
    }

    @Override
    public void run() {
        view.invalidate();
        next.run();
    }
}
