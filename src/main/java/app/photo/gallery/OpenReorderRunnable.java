/*
 * When run, starts ImageReorderActivity from the photo selection activity with an intent carrying
 * no extras; the calling activity is not finished.
 */
package app.photo.gallery;

import android.content.Intent;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.activity.ImageReorderActivity;

public class OpenReorderRunnable implements Runnable {
    public final PhotoSelectionActivity activity;

    public OpenReorderRunnable(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        Intent intent = new Intent(activity, ImageReorderActivity.class);
        activity.startActivity(intent);

    }
}
