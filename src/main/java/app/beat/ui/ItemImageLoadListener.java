package app.beat.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.beat.ui.MusicListAdapter.SubItemHolder;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Both callbacks hide loadingProgress, so the indicator never stays after an image load ends; both
 * return false.
 */
public class ItemImageLoadListener implements c.c.a.r.e_2 {
    public final SubItemHolder holder;

    public ItemImageLoadListener(MusicListAdapter musicListAdapter, SubItemHolder subItemHolder) {
        this.holder = subItemHolder;
    }

    @Override
    public boolean a(GlideException glideException, Object model, c.c.a.r.j.i target, boolean isFirstResource) {
        holder.loadingProgress.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, c.c.a.r.j.i target, c.c.a.n.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        holder.loadingProgress.setVisibility(View.GONE);
        return false;
    }
}
