/*
 * Makes the dialog's input field focusable, focuses it and toggles the soft keyboard; focusability
 * is set first because requestFocus fails on a view that cannot take focus.
 */
package app.sticker.text;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class FocusRunnable implements Runnable {
    public final TextInputDialog owner;

    public FocusRunnable(TextInputDialog textInputDialog) {
        this.owner = textInputDialog;
    }

    @Override
    public void run() {
        owner.inputText.setFocusable(true);
        owner.inputText.setFocusableInTouchMode(true);
        owner.inputText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) owner.inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, 1);
    }

}
