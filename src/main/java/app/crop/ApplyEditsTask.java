/*
 * Commits one tool fragment's edits into the editor activity and re-renders the image, posting its
 * UI work through runOnUiThread so the rendering step can run on a worker thread. For the crop
 * tool it copies the crop geometry into the activity's toolState and replaces originalBitmap with
 * the cropped bitmap. For the adjustment, filter and focus tools it copies their value arrays into
 * the activity. It then re-applies the first four edit tools to originalBitmap and, on the UI
 * thread, re-enables touch, refreshes the image views, shows the done button and calls
 * animateToolFragment with false.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplyEditsTask implements Runnable {
    public final EditPhotoActivity activity;
    public final EditPhotoFragment edit;
    public ApplyEditsTask(EditPhotoActivity activity, EditPhotoFragment edit) {
        this.activity = activity;
        this.edit = edit;
    }
    @Override
    public void run() {
        if (edit instanceof CropPhotoFragment) {
            CropPhotoFragment cropFragment = (CropPhotoFragment) edit;
            // Store the crop tool's current state in the activity
            activity.toolState.scrollRotation = cropFragment.currentAngle.floatValue();
            activity.toolState.ninetyRotation = cropFragment.flipState.intValue();
            Rect rect = cropFragment.cropView.getCropRect(cropFragment.cropBounds);
            activity.toolState.rectLeft = rect.left;
            activity.toolState.rectTop = rect.top;
            activity.toolState.rectRight = rect.right;
            activity.toolState.rectBottom = rect.bottom;
            activity.toolState.rotation = cropFragment.cropView.getImageRotation();
            activity.toolState.scale = cropFragment.cropView.getImageScale();
            activity.toolState.x = cropFragment.cropView.getImageX();
            activity.toolState.y = cropFragment.cropView.getImageY();
            activity.toolState.flippedHorizontally = cropFragment.cropView.flippedHorizontally;
            activity.toolState.flippedVertically = cropFragment.cropView.flippedVertically;
            // The actual rotation and flip fields receive the same view values as the rotation and
            // flip fields set just above.
            activity.toolState.actualRotation = cropFragment.cropView.getImageRotation();
            activity.toolState.actuallyFlippedHorizontally = cropFragment.cropView.flippedHorizontally;
            activity.toolState.actuallyFlippedVertically = cropFragment.cropView.flippedVertically;

            Bitmap croppedBitmap = ((CropPhotoFragment) edit).cropView.getCroppedBitmap();
            // A null crop result keeps the previous original bitmap, although the tool state above
            // has already been overwritten.
            if (croppedBitmap != null) {
                activity.originalBitmap = croppedBitmap;
            }
        }

        if (edit instanceof AdjustmentFragment) {
            // Only as many entries as the activity's array holds are copied, so the fragment's
            // array must be at least that long or arraycopy throws.
            System.arraycopy(((AdjustmentFragment) edit).values, 0, activity.adjustmentValues, 0, activity.adjustmentValues.length);
        } else if (edit instanceof FilterFragment) {
            System.arraycopy(((FilterFragment) edit).values, 0, activity.filterValues, 0, activity.filterValues.length);
        } else if (edit instanceof FocusOptionsFragment) {
            System.arraycopy(((FocusOptionsFragment) edit).focusParams, 0, activity.focusValues, 0, activity.focusValues.length);
        }
        List<EditPhotoActivity.EditTool> tools = new ArrayList<>();
        EditPhotoActivity.EditTool[]
                editTools = EditPhotoActivity.EditTool.values();
        // Takes the first four EditTool constants in declaration order, so the enum needs at least
        // four constants or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i ++) {
            tools.add(editTools[i]);
        }
        // If rendering throws, activeBitmap keeps its previous value and the UI steps below still
        // run.
        try {
            activity.activeBitmap = activity.applyTools(activity.originalBitmap, tools);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.touchEnabled = true;
                activity.updateImageViews();
                EditPhotoFragment currentEdit = edit;
                activity.doneButton.setVisibility(View.VISIBLE);
                activity.animateToolFragment(false, currentEdit);
            }
        });
    }
}
