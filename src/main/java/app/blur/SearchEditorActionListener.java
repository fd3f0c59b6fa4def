package app.blur;

import android.view.KeyEvent;
import android.widget.TextView;

import com.jalsanex.video.maker.CustomView.SearchAnimationToolbar;
import com.jalsanex.video.maker.activity.SelectSongActivity;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchAnimationToolbar toolbar;

    public SearchEditorActionListener(SearchAnimationToolbar searchAnimationToolbar) {
        this.toolbar = searchAnimationToolbar;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only IME actions 3 (search) and 6 (done) are handled. Returning false lets other actions
        // take their default handling.
        if (actionId != 3 && actionId != 6) {
            return false;
        }
        SearchAnimationToolbar searchAnimationToolbar = this.toolbar;
        searchAnimationToolbar.searchEditText.getText().toString();
        SearchAnimationToolbar.OnSearchListener listener = searchAnimationToolbar.searchListener;
        if (listener != null) {
            SelectSongActivity activity = (SelectSongActivity) listener;
        }
        return true;
    }
}
