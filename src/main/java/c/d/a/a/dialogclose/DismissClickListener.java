/*
 * Click handler that dismisses the given dialog unless its activity is finishing, then notifies
 * the done callback.
 */
package c.d.a.a.dialogclose;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;
    public final DoneCallback callback;

    public DismissClickListener(Activity activity, Dialog dialog, DoneCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(!activity.isFinishing()) {
            dialog.dismiss();
        }
        // The callback runs whether or not the dialog was dismissed, so callers learn of every
        // click.
        callback.onDone();
    }
}
