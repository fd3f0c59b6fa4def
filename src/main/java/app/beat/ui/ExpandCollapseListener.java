/*
 * Finishes the width animation of a category in the beat screen's music list. When the category
 * ended up open, it scrolls that row to the top with TopSmoothScroller and registers a
 * ScrollIdleListener, which gets a CollapseRunnable only if a different category was expanded
 * before. When the category ended up closed, it strips the row's sub item views. Either way it
 * clears the adapter's animating flag.
 */
package app.beat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.model.MusicCategory;

public class ExpandCollapseListener extends AnimatorListenerAdapter {
    public final MusicFeatureAdapter adapter;

    public final MusicCategory category;

    /**
     * The adapter's expandedPosition as it was before the toggle: -1 when no category was open.
     */
    public final int previousExpanded;

    public final int position;

    public final MusicFeatureAdapter.CategoryHolder holder;

    public ExpandCollapseListener(MusicFeatureAdapter adapter,
                           MusicCategory category,
                           int previousExpanded,
                           int position,
                           MusicFeatureAdapter.CategoryHolder holder) {
        super();
        this.adapter = adapter;
        this.category = category;
        this.previousExpanded = previousExpanded;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        if (category.isOpened()) {
            adapter.recyclerView.addOnScrollListener(new ScrollIdleListener(
                    adapter, previousExpanded == -1 || previousExpanded == position ? null :
                    new CollapseRunnable(this)));

            RecyclerView.SmoothScroller scroller = new TopSmoothScroller(adapter, adapter.context);
            scroller.setTargetPosition(position);
            adapter.layoutManager.startSmoothScroll(scroller);
        } else {
            adapter.resetHolder(holder);
        }

        // Cleared only here, so a toggle started later sees no running animation unless it starts
        // a new one.
        adapter.animating = false;
    }
}
