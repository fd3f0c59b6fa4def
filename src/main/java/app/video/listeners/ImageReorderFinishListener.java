/*
 * Click handler that closes the image-reorder screen by finishing its activity; it sets no result
 * and saves nothing.
 */
package app.video.listeners;

import android.view.View;

import com.jalsanex.video.maker.activity.ImageReorderActivity;

public class ImageReorderFinishListener implements View.OnClickListener {
    public final ImageReorderActivity activity;

    public ImageReorderFinishListener(ImageReorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
