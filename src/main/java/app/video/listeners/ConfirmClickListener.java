/*
 * Click handler for a delete confirmation: it starts the activity's DeleteCreationTask for the
 * stored creation index, then cancels the dialog, in that order.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.MyCreationActivity;

public class ConfirmClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final MyCreationActivity activity;
    public final  int index;

    public ConfirmClickListener(MyCreationActivity activity, int index, Dialog dialog) {
        this.activity = activity;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.new DeleteCreationTask(index).execute();
        this.dialog.cancel();
    }
}
