/*
 * Hides the activity's active image view while a touch is down on the attached view and shows it
 * again when the touch ends or is cancelled.
 */
package app.photo.gallery;

import android.view.MotionEvent;
import android.view.View;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;

public class ActiveViewTouchListener implements View.OnTouchListener {
    public final PhotoSelectionActivity activity;

    public ActiveViewTouchListener(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction keeps pointer index bits, so extra fingers never match these constants; only
        // the first down and the final up or cancel change visibility.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.previewView.findViewById(R.id.active_image_view).setVisibility(View.INVISIBLE);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.previewView.findViewById(R.id.active_image_view).setVisibility(View.VISIBLE);
        }
        // Returning true keeps this view receiving the gesture, including ACTION_UP. ACTION_CANCEL
        // also restores visibility.
        return true;
    }
}
