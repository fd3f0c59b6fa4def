package app.beat.ui;

/**
 * Closes the category that was open before and redraws its position. Made by the end listener of
 * either music list: ExpandCollapseListener (the beat screen's) or ExpandAnimatorListener (the
 * editor's); it only runs when another category was expanded before.
 */
public class CollapseRunnable implements Runnable {
    public final ExpandCollapseListener listener;
    public final ExpandAnimatorListener expandAnimatorListener;

    public CollapseRunnable(ExpandCollapseListener listener) {
        this.listener = listener;
        this.expandAnimatorListener = null;
    }

    public CollapseRunnable(ExpandAnimatorListener expandAnimatorListener) {
        this.listener = null;
        this.expandAnimatorListener = expandAnimatorListener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.adapter.categories.get(listener.previousExpanded).setOpened(false);
            listener.adapter.notifyItemChanged(listener.previousExpanded);
        } else {
            expandAnimatorListener.adapter.categories.get(expandAnimatorListener.previousExpandedPosition).setOpened(false);
            expandAnimatorListener.adapter.notifyItemChanged(expandAnimatorListener.previousExpandedPosition);
        }
    }
}
