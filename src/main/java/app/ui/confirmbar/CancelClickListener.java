/*
 * Click listener that forwards a tap on the bar's cancel button to its panel's onCancel.
 */
package app.ui.confirmbar;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final ConfirmCancelPanel owner;
    public CancelClickListener(ConfirmCancelPanel owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        this.owner.onCancel();
    }
}
