/*
 * Handles the feedback dialog's submit button. Any non-empty text records isRated as true through
 * Prefs and dismisses the dialog unless the rating dialog's activity is finishing. An empty field
 * shows a short toast and leaves the dialog open.
 */
package app.rating.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.Prefs;

import com.jalsanex.video.maker.R;

public class SubmitClickListener implements View.OnClickListener {
    public final AppCompatEditText editText;
    public final Dialog dialog;
    public final RatingDialog rating;


    public SubmitClickListener(RatingDialog rating, AppCompatEditText editText, Dialog dialog) {
        this.rating = rating;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only emptiness is checked, so text made only of whitespace counts as feedback.
        if (!editText.getText().toString().equalsIgnoreCase("")) {
            if (!rating.activity.isFinishing()) {
                dialog.dismiss();
            }
            Prefs.putBoolean("isRated", true);
            return;
        }
        // Toast failures are logged and swallowed so that the tap does not propagate the
        // exception.
        try {
            Toast.makeText(view.getContext(), R.string.give_feedback_msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
