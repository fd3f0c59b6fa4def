/*
 * Closes the dialog it was built with when its button is tapped, but skips the dismiss once the
 * rating dialog's activity is finishing.
 */
package app.rating.dialog;

import android.app.Dialog;
import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final RatingDialog rating;
    public final Dialog dialog;


    public CancelClickListener(RatingDialog rate, Dialog dialog) {
        this.rating = rate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!rating.activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
