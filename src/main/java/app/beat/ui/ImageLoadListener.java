package app.beat.ui;

import android.view.View;

import com.bumptech.glide.load.engine.GlideException;

public class ImageLoadListener implements c.c.a.r.e_2 {
        public final MusicListAdapter.CategoryHolder holder;

        public ImageLoadListener(MusicListAdapter adapter, MusicListAdapter.CategoryHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean a(GlideException e, Object model,
                                    c.c.a.r.j.i target, boolean isFirstResource) {
            holder.loadingProgress.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean b(Object resource, Object model,
                                       c.c.a.r.j.i target,
                                       c.c.a.n.a_2 dataSource, boolean isFirstResource) {
            holder.loadingProgress.setVisibility(View.GONE);
            return false;
        }
    }
