package app.blur;

import android.os.Build;
import android.view.View;

import com.jalsanex.video.maker.CustomView.SearchAnimationToolbar;

public class SearchCloseClickListener implements View.OnClickListener {
    public final SearchAnimationToolbar toolbar;

    public SearchCloseClickListener(SearchAnimationToolbar searchAnimationToolbar) {
        this.toolbar = searchAnimationToolbar;
    }

    @Override
    public void onClick(View view) {
        SearchAnimationToolbar searchAnimationToolbar = this.toolbar;
        // Below API 21 the search bar is hidden at once. From 21 on it is hidden through
        // animateSearchBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchAnimationToolbar.animateSearchBar(false);
        } else {
            searchAnimationToolbar.searchBar.setVisibility(View.GONE);
        }
    }
}
