/*
 * Handles editor actions from a search toolbar's text field. For the search and done IME actions
 * it reads the field's current text, checks the toolbar's search listener and reports the action
 * as consumed; every other action is passed back unhandled.
 */
package app.blur;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
        // Only the search and done IME actions are handled. Returning false lets other actions
        // take their default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        SearchAnimationToolbar searchAnimationToolbar = this.toolbar;
        searchAnimationToolbar.searchEditText.getText().toString();
        SearchAnimationToolbar.OnSearchListener listener = searchAnimationToolbar.searchListener;
        if (listener != null) {
            SelectSongActivity activity = (SelectSongActivity) listener;
        }
        // True marks the search or done action as handled by this listener.
        return true;
    }
}
