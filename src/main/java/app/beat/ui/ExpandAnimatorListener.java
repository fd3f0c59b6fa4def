/*
 * Finishes a category cell's width animation started by the adapter's toggleCategory. After an
 * expand it smooth-scrolls the list to the opened cell and registers a scroll listener on the
 * adapter's RecyclerView. When a different cell was open before, that listener gets a
 * CollapseRunnable built from this listener. After a collapse it strips the cell's track views.
 * Either way it clears the adapter's animating flag.
 */
package app.beat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.model.MusicCategory;

public class ExpandAnimatorListener extends AnimatorListenerAdapter {

    public final MusicCategory category;
    /**
     * Value of the adapter's expandedPosition captured before the toggle reset it; -1 means no
     * cell was open.
     */
    public final int previousExpandedPosition;
    public final int position;
    public final MusicListAdapter.CategoryHolder holder;
    public final MusicListAdapter adapter;

    public ExpandAnimatorListener(MusicListAdapter adapter, MusicCategory category, int previousExpandedPosition, int position, MusicListAdapter.CategoryHolder holder) {
        this.adapter = adapter;
        this.category = category;
        this.previousExpandedPosition = previousExpandedPosition;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // toggleCategory flipped the opened flag before the animation started, so true here means
        // the cell has just expanded.
        if (category.isOpened()){
            CollapseRunnable collapseRunnable=null;

            // another category was expanded before, it gets collapsed
            if (previousExpandedPosition != -1
                    && previousExpandedPosition != position) {
                // Stays null when nothing else was open or the same cell was toggled, so the
                // scroll listener gets null.
                collapseRunnable = new CollapseRunnable(this);
            }

            int positionScroll = position;
            adapter.recyclerView.addOnScrollListener(new ScrollIdleListener2(adapter, collapseRunnable));

            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(adapter, adapter.context);
            smoothScroller.setTargetPosition(positionScroll);
            adapter.layoutManager.startSmoothScroll(smoothScroller);
        }else {
            adapter.resetSubItems(holder);
        }

        // Cleared on both paths so the next toggleCategory does not try to end an animation that
        // is already over.
        adapter.animating=false;
    }
}
