package app.blur;

import android.view.MenuItem;

import com.jalsanex.video.maker.CustomView.SearchAnimationToolbar;

/**
 * Holds the toolbar it was made for and declares no members of its own: the search item expands
 * and collapses as usual.
 */
public class SearchToolbarCallback implements MenuItem.OnActionExpandListener {
    public final SearchAnimationToolbar toolbar;

    public SearchToolbarCallback(SearchAnimationToolbar searchAnimationToolbar) {
        this.toolbar = searchAnimationToolbar;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }
}
