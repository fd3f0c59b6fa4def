/*
 * When run, re-enables touch on the photo selection activity, then calls animateEditFragment with
 * false for the fragment captured at construction.
 */
package app.photo.gallery;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;

import app.crop.PhotoSelectionFragment;

public class AdReloadRunnable implements Runnable {
    public final PhotoSelectionActivity activity;
    public final PhotoSelectionFragment pendingTask;

    public AdReloadRunnable(PhotoSelectionActivity activity, PhotoSelectionFragment fragment) {
        this.activity = activity;
        this.pendingTask = fragment;
    }

    @Override
    public void run() {
        activity.touchEnabled = true;
        activity.animateEditFragment(false, pendingTask);
    }
}
