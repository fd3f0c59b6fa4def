/*
 * Waits until the RecyclerView's scroll state becomes 0 (SCROLL_STATE_IDLE), removes itself so it
 * fires once, then runs the optional callback.
 */
package app.beat.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEndListener extends RecyclerView.OnScrollListener {

    public final Runnable onIdle;

    public ScrollEndListener(FrameCategoryAdapter lang, Runnable runnable) {
        this.onIdle = runnable;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == 0) {
            recyclerView.removeOnScrollListener(this);

            Runnable runnable = this.onIdle;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
