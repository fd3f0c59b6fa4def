/*
 * Recolours the positive and negative button text of the dialog held in AppUtils.alertDialog at
 * show time, when the buttons exist; the passed DialogInterface is ignored.
 */
package app.listener;

import android.content.DialogInterface;
import android.graphics.Color;

import app.util.AppUtils;

public class ButtonColorListener implements DialogInterface.OnShowListener {

    @Override
    public void onShow(DialogInterface dialogInterface) {

        AppUtils.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#E74C3C"));

        AppUtils.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#009fff"));
    }
}
