/*
 * Recolors the feedback dialog's submit button as the user types: one color while the field is
 * empty, and the theme color once it holds any text.
 */
package app.rating.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jalsanex.video.maker.R;

public class FeedbackTextWatcher implements TextWatcher {
    public final TextView submitButton;
    public final RatingDialog dialog;


    public FeedbackTextWatcher(RatingDialog ratingDialog, TextView textView) {
        dialog = ratingDialog;
        submitButton = textView;
    }

    /**
     * Only onTextChanged reacts; the other two callbacks exist only to satisfy the TextWatcher
     * interface.
     */
    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // text is the field's full current content, so a single space already counts as non-empty
        // and switches the button to the theme color.
        if (text.toString().equalsIgnoreCase("")) {
            submitButton.setTextColor(dialog.activity.getResources().getColor(R.color.rate_color2));
        } else {
            submitButton.setTextColor(dialog.activity.getResources().getColor(R.color.theme_color));
        }
    }
}
