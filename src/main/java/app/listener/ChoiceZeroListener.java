/*
 * Dialog click handler that always reports choice 0 to the wrapped ChoiceCallback, ignoring the
 * dialog and the clicked button index.
 */
package app.listener;

import android.content.DialogInterface;

public class ChoiceZeroListener implements DialogInterface.OnClickListener {

    public final ChoiceCallback listener;

    public ChoiceZeroListener(ChoiceCallback listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onChoice(0);
    }
}
