/*
 * Click handler that cancels the dialog it was given; the activity argument is not stored, so the
 * dialog is its only state.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.MyCreationActivity;

public class DialogCancelListener implements View.OnClickListener{
    public final Dialog dialog;

    public DialogCancelListener(MyCreationActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
