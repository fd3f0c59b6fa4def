/*
 * Dialog click handler that reports choice 1 to the wrapped ChoiceCallback, whichever button index
 * the dialog passes in.
 */
package app.listener;

import android.content.DialogInterface;

public class ChoiceOneListener implements DialogInterface.OnClickListener{

    public final ChoiceCallback listener;

    public ChoiceOneListener(ChoiceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onChoice(1);
    }
}
