package app.beat.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Hides the category's loading spinner whether the image fails or succeeds. Both methods return
 * false and leave the result to the loader.
 */
public class ImageLoadListener3 implements c.c.a.r.e_2 {

    public final FrameCategoryAdapter.CategoryHolder holder;

    public ImageLoadListener3(FrameCategoryAdapter adapter, FrameCategoryAdapter.CategoryHolder itemHolder) {
        holder = itemHolder;
    }

    @Override
    public boolean a(GlideException exception, Object model, c.c.a.r.j.i target, boolean isFirst) {
        this.holder.loadingProgress.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, c.c.a.r.j.i target, c.c.a.n.a_2 source, boolean isFirst) {
        Drawable drawable = (Drawable) resource;
        this.holder.loadingProgress.setVisibility(View.GONE);
        return false;
    }
}
