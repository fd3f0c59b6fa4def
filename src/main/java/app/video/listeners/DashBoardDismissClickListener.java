/*
 * Click handler that closes a dialog shown over the dashboard, but only while the dashboard
 * activity is not finishing.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.DashBoardActivity;

public class DashBoardDismissClickListener implements View.OnClickListener {
    public final DashBoardActivity activity;
    public final Dialog dialog;

    public DashBoardDismissClickListener(DashBoardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A click that arrives while the activity is finishing is ignored, and the dialog is left
        // as it is.
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
