/*
 * Glide listener that hides a category holder's loading spinner once the image request ends,
 * whether it loaded or failed; the adapter argument is not stored.
 */
package app.beat.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener3 implements RequestListener {

    public final FrameCategoryAdapter.CategoryHolder holder;

    public ImageLoadListener3(FrameCategoryAdapter adapter, FrameCategoryAdapter.CategoryHolder itemHolder) {
        holder = itemHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirst) {
        this.holder.loadingProgress.setVisibility(View.GONE);
        // Returning false lets Glide go on with its own handling, such as setting the resource or
        // an error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirst) {
        Drawable drawable = (Drawable) resource;
        this.holder.loadingProgress.setVisibility(View.GONE);
        return false;
    }
}
