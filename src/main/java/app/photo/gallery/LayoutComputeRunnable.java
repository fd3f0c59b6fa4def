/*
 * When run, stores the preview view's current on-screen rectangle in previewRect, reflecting the
 * layout at that moment.
 */
package app.photo.gallery;

import app.util.AppUtils;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;

public class LayoutComputeRunnable implements Runnable {
    public final PhotoSelectionActivity activity;

    public LayoutComputeRunnable(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.previewRect = AppUtils.getViewScreenRect(activity.previewView);
    }
}
