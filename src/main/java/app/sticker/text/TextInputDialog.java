package app.sticker.text;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jalsanex.video.maker.R;

/**
 * Asks for a text sticker's text: one edit field with back and done buttons. The caller sets the
 * buttons' click listeners.
 */
public class TextInputDialog extends Dialog {
    public EditText inputText;
    public View backButton;
    public View doneButton;

    public TextInputDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_text_input);
        inputText = findViewById(R.id.edit_text);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
    }

    public CharSequence getInputText() {
        return inputText.getText();
    }

    /**
     * Focuses the field and raises the keyboard once the dialog is on screen.
     */
    @Override
    public void show() {
        super.show();
        inputText.post(new FocusRunnable(this));
    }
}
