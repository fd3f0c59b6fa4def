/*
 * Click listener set on the panel body; it makes the panel clickable so background taps are
 * consumed instead of reaching views behind it.
 */
package app.ui.confirmbar;

import android.view.View;

import java.util.Objects;

public class NoopClickListener implements View.OnClickListener {
    public final ConfirmCancelPanel owner;
    public NoopClickListener(ConfirmCancelPanel owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // just eat the click event
        Objects.requireNonNull(this.owner);
    }
}
