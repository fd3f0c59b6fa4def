/*
 * Glide request callback for an effect row's preview. It hides the row's loading indicator once
 * the image load ends, whether it failed or succeeded.
 */
package app.beat.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.beat.ui.EffectAdapter.EffectViewHolder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener2 implements RequestListener {
    public final EffectViewHolder listener;

    public ImageLoadListener2(EffectAdapter homeAdapter, EffectViewHolder viewHolder) {
        this.listener = viewHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object model, Target target, boolean isFirstResource) {
        listener.loadingProgress.setVisibility(View.GONE);
        // Returning false leaves Glide to do its normal failure handling on the target, such as
        // showing an error drawable if the request set one.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        listener.loadingProgress.setVisibility(View.GONE);
        // Returning false lets Glide put the loaded drawable into the target itself.
        return false;
    }
}
