/*
 * Runs an optional callback once, the first time the list reports it is idle, and then unregisters
 * itself. The adapter argument is not kept.
 */
package app.editor.feature;

import androidx.recyclerview.widget.RecyclerView;

public class OneShotScrollListener extends RecyclerView.OnScrollListener
{
    public final Runnable onIdle;

    public OneShotScrollListener(FeatureAdapter adapter, Runnable onIdle)
    {
        this.onIdle = onIdle;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            // Remove itself once scrolling has stopped
            recyclerView.removeOnScrollListener(this);

            if (onIdle != null)
                onIdle.run();
        }
    }
}
