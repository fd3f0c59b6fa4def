/*
 * Extends the two-finger base with a gesture listener and a pending-action flag. reset returns the
 * detector to idle by recycling both stored events, nulling them, and clearing inProgress and
 * hasPendingAction. GestureListener declares no methods, and NoOpGestureListener is an empty
 * implementation of it.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class TwoFingerGestureDetector extends TwoFingerGestureBase {

    public final GestureListener listener;
    public boolean hasPendingAction;

    public TwoFingerGestureDetector(Context context, GestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Each field is nulled right after it is recycled, so a second reset skips that event instead
     * of recycling it again.
     */
    public void reset() {
        MotionEvent prev = this.prevEvent;
        if (prev != null) {
            prev.recycle();
            this.prevEvent = null;
        }

        MotionEvent curr = this.currEvent;
        if (curr != null) {
            curr.recycle();
            this.currEvent = null;
        }

        this.inProgress = false;
        this.hasPendingAction = false;
    }

    public static class NoOpGestureListener implements GestureListener {
    }

    public interface GestureListener {
    }
}
