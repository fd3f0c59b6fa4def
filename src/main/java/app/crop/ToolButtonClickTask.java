/*
 * Creates the edit-tool fragment for a clicked toolbar button id, then on the UI thread hides the
 * done button, re-enables touch and calls animateToolFragment with true for that fragment.
 */
package app.crop;

import android.view.View;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.R;

public class ToolButtonClickTask implements Runnable {
    public final EditPhotoActivity activity;
    public final int buttonId;
    public ToolButtonClickTask(EditPhotoActivity activity, int buttonId) {
        this.activity = activity;
        this.buttonId = buttonId;
    }
    @Override
    public void run() {
        EditPhotoFragment mode = null;
        // Any id other than the four tool buttons leaves mode null, so only the done button and
        // touch state change.
        switch (buttonId) {
            case R.id.adjustment_button:
                mode = activity.createTool(EditPhotoActivity.EditTool.ADJUSTMENT);
                break;
            case R.id.filter_button:
                mode = activity.createTool(EditPhotoActivity.EditTool.FILTER);
                break;
            case R.id.crop_button:
                mode = activity.createTool(EditPhotoActivity.EditTool.CROP);
                break;
            case R.id.focus_button:
                mode = activity.createTool(EditPhotoActivity.EditTool.FOCUS);
                break;
        }

        EditPhotoFragment fragment = mode;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.doneButton.setVisibility(View.GONE);
                activity.touchEnabled = true;
                if (fragment != null) {
                    // An IllegalStateException from the fragment animation is printed and
                    // swallowed, which leaves the done button hidden and no tool shown.
                    try {
                        activity.animateToolFragment(true, fragment);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
