/*
 * Glide listener that hides a music row's loading progress view once its image loads or fails.
 */
package app.beat.ui;

import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;

public class ImageLoadListener implements RequestListener<Drawable> {
        public final View loadingProgress;

        /**
         * The adapter argument is ignored and only the holder's loadingProgress is kept; the
         * second constructor does the same for the feature list.
         */
        public ImageLoadListener(MusicListAdapter adapter, MusicListAdapter.CategoryHolder holder) {
            this.loadingProgress = holder.loadingProgress;
        }

        public ImageLoadListener(MusicFeatureAdapter adapter, MusicFeatureAdapter.CategoryHolder holder) {
            this.loadingProgress = holder.loadingProgress;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model,
                                    Target<Drawable> target, boolean isFirstResource) {
            loadingProgress.setVisibility(View.GONE);
            // Returning false lets Glide go on to set the error placeholder or the image on the
            // target as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
            loadingProgress.setVisibility(View.GONE);
            return false;
        }
    }
