package app.listener;

import android.content.DialogInterface;
import android.graphics.Color;

public class ButtonColorListener implements DialogInterface.OnShowListener {

    /**
     * Gives the positive and negative buttons distinct colors every time the dialog is shown.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {

        b.s.a_2.c_4.c(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#E74C3C"));

        b.s.a_2.c_4.c(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#009fff"));
    }
}
