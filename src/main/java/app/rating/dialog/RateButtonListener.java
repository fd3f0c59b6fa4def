/*
 * Handles the rating dialog's main button. A five-star rating opens the app's Play Store page, and
 * any lower rating replaces the rating dialog with a written-feedback dialog. The star count is
 * read from the shared RatingDialog when the button is tapped. The feedback dialog's views are
 * wired to the cancel, focus, text-watcher and submit listeners before it is shown.
 */
package app.rating.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.Prefs;

import com.jalsanex.video.maker.R;

public class RateButtonListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;
    public final RatingDialog rating;


    public RateButtonListener(RatingDialog ratingDialog, Activity activity, Dialog dialog) {
        rating = ratingDialog;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // stars ranges from 0 to 5, so only 5 passes; for example, 4 stars goes to the feedback
        // branch. The rating dialog stays open in this branch.
        if (rating.stars > 4) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=")
                    .append(activity.getPackageName())
                    .toString()));
            activity.startActivity(intent);
            Prefs.putBoolean("isRated", true);
        } else if (!activity.isFinishing()) {
            dialog.dismiss();
            // Low ratings ask for written feedback instead of sending the user to the store
            Dialog feedbackDialog = new Dialog(rating.activity, R.style.ThemeWithCorners);
            feedbackDialog.setContentView(R.layout.user_feedback);
            // The window animation style is set before show so that it applies when the dialog
            // appears.
            feedbackDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
            TextView cancelButton = (TextView) feedbackDialog.findViewById(R.id.btncancel);
            TextView submitButton = (TextView) feedbackDialog.findViewById(R.id.btnsubmit);
            cancelButton.setOnClickListener(new CancelClickListener(rating, feedbackDialog));
            AppCompatEditText feedbackInput = (AppCompatEditText) feedbackDialog.findViewById(R.id.suggest_feedback_et);
            feedbackInput.setOnFocusChangeListener(new EditTextFocusListener(rating, feedbackInput));
            feedbackInput.addTextChangedListener(new FeedbackTextWatcher(rating, submitButton));
            submitButton.setOnClickListener(new SubmitClickListener(rating, feedbackInput, feedbackDialog));
            Activity ratingActivity = rating.activity;
            // The activity may have begun finishing while the dialog was being built, and a
            // finishing activity cannot host a new window, so the dialog is shown only while the
            // activity is alive.
            if (ratingActivity != null && !ratingActivity.isFinishing()) {
                feedbackDialog.show();
            }
        }
    }
}
