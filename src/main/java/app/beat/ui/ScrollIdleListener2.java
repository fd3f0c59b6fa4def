package app.beat.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs the callback each time the list reaches state 0, after removing itself from the list's
 * scroll listeners. The adapter argument is never stored.
 */
public class ScrollIdleListener2 extends RecyclerView.OnScrollListener {

    public final Runnable callback;

    public ScrollIdleListener2(MusicListAdapter adapter, Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        // 0: the list has stopped scrolling
        if (state == 0) {
            recyclerView.removeOnScrollListener(this);

            if (this.callback != null)
                this.callback.run();
        }
    }
}
