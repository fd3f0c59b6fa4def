/*
 * Holds the dashboard and its dialog from construction; a click dismisses the dialog unless the
 * dashboard is already finishing, then finishes the dashboard in either case.
 */
package com.video.maker.core.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.DashBoardActivity;

/**
 * The exit dialog's exit button: closes the dialog and the dashboard.
 */
public class ExitClickListener implements View.OnClickListener {
    public final DashBoardActivity activity;
    public final Dialog dialog;

    public ExitClickListener(DashBoardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // While the activity is finishing its windows are being torn down, so the dialog is left
        // to go with them.
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
        activity.finish();
    }
}
