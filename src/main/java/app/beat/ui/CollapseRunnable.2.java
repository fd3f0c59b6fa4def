package app.beat.ui;

/**
 * Closes the category that was open before and redraws its position.
 */
public class CollapseRunnable implements Runnable {
    public final ExpandAnimatorListener expandAnimatorListener;

    public CollapseRunnable(ExpandAnimatorListener expandAnimatorListener) {
        this.expandAnimatorListener = expandAnimatorListener;
    }

    @Override
    public void run() {
        // The listener creates this runnable only when previousExpandedPosition is not -1, so the
        // lookup uses a real position.
        expandAnimatorListener.adapter.categories.get(expandAnimatorListener.previousExpandedPosition).setOpened(false);
        expandAnimatorListener.adapter.c(expandAnimatorListener.previousExpandedPosition);
    }
}
