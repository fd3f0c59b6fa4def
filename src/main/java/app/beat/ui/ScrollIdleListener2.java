package app.beat.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Runs the callback each time the list reaches state 0, after removing itself from l0. The adapter
 * argument is never stored.
 */
public class ScrollIdleListener2 extends RecyclerView.r {

    public final Runnable callback;

    public ScrollIdleListener2(MusicListAdapter adapter, Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void a(RecyclerView recyclerView, int state) {
        // 0: the list has stopped scrolling
        if (state == 0) {
            List<RecyclerView.r> scrollListeners = recyclerView.l0;
            if (scrollListeners != null) {
                scrollListeners.remove(this);
            }

            if (this.callback != null)
                this.callback.run();
        }
    }
}
