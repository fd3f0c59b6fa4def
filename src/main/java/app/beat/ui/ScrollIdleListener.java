/*
 * One-shot scroll listener that runs onIdle the first time the RecyclerView settles. It removes
 * itself before running, so later scrolls never run it again. The adapter argument is not used.
 */
package app.beat.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollIdleListener extends RecyclerView.OnScrollListener {
        public final Runnable onIdle;

        public ScrollIdleListener(MusicFeatureAdapter adapter, Runnable onIdle) {
            this.onIdle = onIdle;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeOnScrollListener(this);
                if (onIdle != null) onIdle.run();
            }
        }
    }
