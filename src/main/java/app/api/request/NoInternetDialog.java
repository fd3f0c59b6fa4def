/*
 * Builds and shows a dialog from the no_internet_dialog layout that only its OK button can close.
 * The shouldShow flag is shared with JsonResponseListener, which clears it before calling show; OK
 * sets it back to true so a later failure can open the dialog again.
 */
package app.api.request;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.ui.TouchPressListener;

import com.jalsanex.video.maker.R;

public class NoInternetDialog {

    public static NoInternetDialog instance;

    public boolean shouldShow = true;

    public void show(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.no_internet_dialog);
        // Not cancelable, so back or an outside touch cannot close it without resetting
        // shouldShow.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        }

        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnTouchListener(new TouchPressListener(activity));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouldShow = true;

                // Both dismiss and show are skipped while the activity is finishing, since its
                // window may already be going away.
                if(!activity.isFinishing())
                    dialog.dismiss();
            }
        });

        if (!activity.isFinishing())
            dialog.show();
    }
}
