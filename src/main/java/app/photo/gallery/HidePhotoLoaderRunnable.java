/*
 * When run, calls animateEditFragment with true for the captured crop fragment, then hides the
 * activity's image-click loader; it touches views, so it must run on the UI thread.
 */
package app.photo.gallery;

import app.crop.CropFragment;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;

import android.view.View;

public final class HidePhotoLoaderRunnable implements Runnable {
    public final PhotoSelectionActivity activity;
    public final CropFragment item;

    public HidePhotoLoaderRunnable(
            PhotoSelectionActivity activity,
            CropFragment fragment) {
        this.activity = activity;
        this.item = fragment;
    }

    @Override
    public final void run() {
        PhotoSelectionActivity activity = this.activity;
        activity.animateEditFragment(true, item);
        activity.imageClickLoader.setVisibility(View.GONE);
    }
}
