package app.beat.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.beat.ui.EffectAdapter.EffectViewHolder;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Both callbacks hide loadingProgress, so the indicator never stays after an image load ends; both
 * return false.
 */
public class ImageLoadListener2 implements c.c.a.r.e_2 {
    public final EffectViewHolder listener;

    public ImageLoadListener2(EffectAdapter homeAdapter, EffectViewHolder viewHolder) {
        this.listener = viewHolder;
    }

    @Override
    public boolean a(GlideException glideException, Object model, c.c.a.r.j.i target, boolean isFirstResource) {
        listener.loadingProgress.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, c.c.a.r.j.i target, c.c.a.n.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        listener.loadingProgress.setVisibility(View.GONE);
        return false;
    }
}
