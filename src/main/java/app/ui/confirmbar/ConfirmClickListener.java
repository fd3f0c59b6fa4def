/*
 * Click listener that forwards a tap on the bar's confirm button to its panel's onConfirm.
 */
package app.ui.confirmbar;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final ConfirmCancelPanel owner;
    public ConfirmClickListener(ConfirmCancelPanel owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        this.owner.onConfirm();
    }
}
