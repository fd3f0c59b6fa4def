/*
 * Click listener that closes a given dialog when its view is clicked, but only while the owning
 * activity is not finishing.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.SelectSongActivity;

public class DialogDismissClickListener implements View.OnClickListener {

    public final SelectSongActivity activity;
    public final Dialog dialog;

    public DialogDismissClickListener(final SelectSongActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Once the activity is finishing, the dismiss is skipped and the dialog is left to close
        // with the activity.
        if (!this.activity.isFinishing()) {
            this.dialog.dismiss();
        }
    }
}
