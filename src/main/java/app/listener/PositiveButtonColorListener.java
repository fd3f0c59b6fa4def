package app.listener;

import android.content.DialogInterface;
import android.graphics.Color;

public class PositiveButtonColorListener implements DialogInterface.OnShowListener {

    /**
     * Colors the positive button each time the dialog is shown.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {

        b.s.a_2.c_4.c(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#009fff"));
    }
}
