/*
 * Converts between dp, sp and pixels with the context's display metrics, and keeps one shared
 * instance, created on the first getInstance call, whose loader dialog can be dismissed from
 * anywhere.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;

public class DialogManager {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The result is rounded to whole pixels: at density 2, 32 dp gives 64 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static DialogManager instance;
    /**
     * The one loader dialog shown while an ad or a task is pending.
     */
    public Dialog updateDialog;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Does nothing when no dialog is set or it is already hidden.
     */
    public void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Rounds to whole dp: 45 px at density 2 gives 22.5, so 23.
     */
    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
