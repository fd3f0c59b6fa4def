/*
 * When run, stores the preview view's on-screen rectangle, as given by AppUtils.getViewScreenRect,
 * in the activity's cropRect.
 */
package app.crop;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;

import app.util.AppUtils;

public class PhotoLoadTask implements Runnable {
    public final EditPhotoActivity activity;
    public PhotoLoadTask(EditPhotoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.cropRect = AppUtils.getViewScreenRect(activity.previewView);
    }
}
