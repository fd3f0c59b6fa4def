/*
 * Swaps the underline background of one edit text as it gains or loses focus, so the selected
 * underline shows only while the field holds input focus.
 */
package app.rating.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalsanex.video.maker.R;

public class EditTextFocusListener implements View.OnFocusChangeListener {
    public final AppCompatEditText editText;


    public EditTextFocusListener(RatingDialog rate, AppCompatEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            editText.setBackgroundResource(R.drawable.et_underline_selected);
            return;
        }
        editText.setBackgroundResource(R.drawable.et_underline_unselected);
    }
}
