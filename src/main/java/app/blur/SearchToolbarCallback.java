package app.blur;

import com.jalsanex.video.maker.CustomView.SearchAnimationToolbar;

/**
 * Holds the toolbar it was made for and declares no members of its own.
 */
public class SearchToolbarCallback implements b.i.j.h {
    public final SearchAnimationToolbar toolbar;

    public SearchToolbarCallback(SearchAnimationToolbar searchAnimationToolbar) {
        this.toolbar = searchAnimationToolbar;
    }
}
