/*
 * Glide request listener that tags the image view with "image_ready" under the R.id.image key once
 * a drawable loads. Both callbacks return false, so Glide still delivers the result to its target;
 * a failed load leaves the tag unchanged.
 */
package app.photo.gallery;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalsanex.video.maker.R;

public class ImageReadyListener implements RequestListener<Drawable> {
    public final ImageView imageView;

    public ImageReadyListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onResourceReady(final Drawable drawable, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
        this.imageView.setTag(R.id.image, "image_ready");
        return false;
    }

    @Override
    public boolean onLoadFailed(final GlideException ex, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
        return false;
    }
}
