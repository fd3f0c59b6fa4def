/*
 * Sets only the positive button text colour of the dialog held in AppUtils.alertDialog when a
 * dialog is shown, leaving the negative button as it is.
 */
package app.listener;

import android.content.DialogInterface;
import android.graphics.Color;

import app.util.AppUtils;

public class PositiveButtonColorListener implements DialogInterface.OnShowListener {

    @Override
    public void onShow(DialogInterface dialogInterface) {

        AppUtils.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#009fff"));
    }
}
