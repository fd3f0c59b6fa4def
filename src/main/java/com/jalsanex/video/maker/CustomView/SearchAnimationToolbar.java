/*
 * Stacks two toolbars in a FrameLayout: the main toolbar, which setSupportActionBar installs as
 * the activity's action bar, and a search bar laid over it that stays hidden until
 * animateSearchBar(true) reveals it. The search bar's only menu item holds the EditText as a
 * collapsible action view. Listeners built with this view receive the back arrow, the keyboard's
 * search key and the item's expand and collapse. animateSearchBar reads the search bar's current
 * width and height, so its circle is sized by the latest layout.
 */
package com.jalsanex.video.maker.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.blur.SearchCloseClickListener;
import app.blur.SearchEditorActionListener;
import app.blur.SearchToolbarCallback;

import com.jalsanex.video.maker.R;

/**
 * A screen's toolbar with a search bar laid over it. The search bar opens with a circular reveal
 * from the end side and holds one collapsible menu item whose action view is the search field.
 */
public class SearchAnimationToolbar extends FrameLayout {

    /**
     * The screen that listens to the search field; the field's search action hands it nothing
     * beyond itself.
     */
    public interface OnSearchListener {
    }

    public interface OnSearchQueryChangedListener extends OnSearchListener {
    }

    /**
     * The bar shown while search is closed.
     */
    public Toolbar toolbar;
    public Toolbar searchBar;
    public MenuItem searchMenuItem;
    public EditText searchEditText;
    /**
     * Kept by setOnSearchQueryChangedListener; the interface declares no methods, so nothing here
     * calls it.
     */
    public OnSearchListener searchListener;

    public SearchAnimationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setBackgroundResource(R.color.music_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Added first, so the search bar added after it draws on top of it within the FrameLayout.
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchBar = new Toolbar(context);
        searchBar.setBackgroundResource(R.color.music_search_bar);
        searchBar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        searchBar.setNavigationOnClickListener(new SearchCloseClickListener(this));
        searchBar.setVisibility(GONE);
        // Full height so it covers the main toolbar; GONE keeps it out of layout and touch until
        // it is revealed.
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        searchEditText = new EditText(context);
        searchEditText.setHint(R.string.search);
        searchEditText.setSingleLine(true);
        // Makes the keyboard show a search key, whose press reaches SearchEditorActionListener.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        // The item goes on the search bar's menu, not the main toolbar's, so the field only
        // appears over the revealed bar.
        searchMenuItem = searchBar.getMenu().add(R.string.search);
        searchMenuItem.setActionView(searchEditText);
        // With COLLAPSE_ACTION_VIEW the field shows only while the item is expanded, and
        // SearchToolbarCallback hears each expand and collapse.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.setOnActionExpandListener(new SearchToolbarCallback(this));
    }

    public void setSupportActionBar(AppCompatActivity activity) {
        // Needs an AppCompatActivity host; after this call getSupportActionBar wraps this toolbar,
        // which is why the up arrow can be enabled on the next line.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setOnSearchQueryChangedListener(OnSearchQueryChangedListener listener) {
        searchListener = listener;
    }

    public void setSearchHintColor(int color) {
        searchEditText.setHintTextColor(color);
    }

    public void setSearchTextColor(int color) {
        searchEditText.setTextColor(color);
    }

    /**
     * Opens (true) or closes (false) the search bar with a circular reveal centred near its end.
     */
    public void animateSearchBar(final boolean show) {
        int width = searchBar.getWidth();
        // The centre sits half a bar height in from the end edge: a 1080 by 112 bar gives centre
        // (1024, 56) and a radius running between 0 and 1080; max(0, ...) keeps the centre on the
        // view when the width is smaller than that.
        int centerX = Math.max(0, width - searchBar.getHeight() / 2);
        int centerY = searchBar.getHeight() / 2;
        Animator animator = ViewAnimationUtils.createCircularReveal(searchBar, centerX, centerY,
                show ? 0f : width, show ? width : 0f);
        animator.setDuration(250);
        // Shown before the reveal starts so the growing circle is visible from its first frame.
        if (show) {
            searchBar.setVisibility(VISIBLE);
        } else {
            // On close the bar stays visible while the circle shrinks and goes GONE only at the
            // end, so the hide is seen.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    searchBar.setVisibility(GONE);
                }
            });
        }
        animator.start();
    }
}
