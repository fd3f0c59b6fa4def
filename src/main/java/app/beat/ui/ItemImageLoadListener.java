/*
 * Typed Glide callback for a music sub item's image that hides the sub item's loading indicator
 * when the load fails or finishes. It can be built from either music adapter's sub item holder,
 * since both expose a loadingProgress view.
 */
package app.beat.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.beat.ui.MusicListAdapter.SubItemHolder;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;

public class ItemImageLoadListener implements RequestListener<Drawable> {
    /**
     * Taken from the holder at construction, so if the holder's loadingProgress field is replaced
     * later, this still refers to the earlier view.
     */
    public final View loadingProgress;

    public ItemImageLoadListener(MusicListAdapter musicListAdapter, SubItemHolder subItemHolder) {
        this.loadingProgress = subItemHolder.loadingProgress;
    }

    public ItemImageLoadListener(MusicFeatureAdapter musicFeatureAdapter, MusicFeatureAdapter.SubItemHolder subItemHolder) {
        this.loadingProgress = subItemHolder.loadingProgress;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object model,
                                    Target<Drawable> target, boolean isFirstResource) {
        loadingProgress.setVisibility(View.GONE);
        // Returning false keeps Glide's default failure handling, so an error placeholder, if one
        // was set, still shows.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        loadingProgress.setVisibility(View.GONE);
        // Returning false lets Glide set the drawable on the target as usual.
        return false;
    }
}
