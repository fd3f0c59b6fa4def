package app.beat.ui;

public class CollapseRunnable implements Runnable {
    public final ExpandCollapseListener listener;

    public CollapseRunnable(ExpandCollapseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.categories.get(listener.previousExpanded).setOpened(false);
        listener.adapter.c(listener.previousExpanded);
    }
}
