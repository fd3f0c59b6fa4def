/*
 * Hides the view with id active_image_view inside the activity's preview while a touch is held on
 * this listener's view, and shows it again when the touch is released or cancelled.
 */
package app.crop;

import android.view.MotionEvent;
import android.view.View;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.R;

public class ActiveImageTouchListener implements View.OnTouchListener {
    public final EditPhotoActivity activity;
    public ActiveImageTouchListener(EditPhotoActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.previewView.findViewById(R.id.active_image_view).setVisibility(View.INVISIBLE);
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.previewView.findViewById(R.id.active_image_view).setVisibility(View.VISIBLE);
        }

        // Returning true consumes the DOWN event, which is what lets this listener receive the
        // later UP or CANCEL of the same gesture and restore visibility.
        return true;
    }
}
