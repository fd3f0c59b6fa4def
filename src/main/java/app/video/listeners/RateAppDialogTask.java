/*
 * Builds and shows the rate-the-app dialog for the video player screen. It inflates the dialog
 * layout and copies its views into a new RatingDialog. It then attaches the rate button, dismiss
 * and star click listeners and loads the star animations before showing the dialog. The activity
 * is checked for finishing both before building and right before show.
 */
package app.video.listeners;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.rating.dialog.RateButtonListener;
import app.rating.dialog.RateDismissListener;
import app.rating.dialog.RatingDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoPlayActivity;

public class RateAppDialogTask implements Runnable {
    public final VideoPlayActivity activity;

    public RateAppDialogTask(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The task may run after the activity has started finishing, and in that case nothing is
        // built.
        if (!activity.isFinishing()) {
            RatingDialog ratingDialog = new RatingDialog();
            ratingDialog.activity = activity;
            Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
            dialog.setContentView(R.layout.pm_rateapp_dialog);
            ratingDialog.promptText = (TextView) dialog.findViewById(R.id.rate_tip);
            ratingDialog.messageText = (TextView) dialog.findViewById(R.id.rate_result_tip1);
            ratingDialog.feedbackText = (TextView) dialog.findViewById(R.id.rate_result_tip2);
            ratingDialog.rateButton = (Button) dialog.findViewById(R.id.btn_rate);
            // The rate button starts out disabled, and its label is the rate string in upper case.
            ratingDialog.rateButton.setEnabled(false);
            ratingDialog.rateButton.setText(activity.getString(R.string.rate).toUpperCase());
            ratingDialog.rateButton.setOnClickListener(new RateButtonListener(ratingDialog, activity, dialog));
            dialog.setOnDismissListener(new RateDismissListener(ratingDialog));
            ratingDialog.emoji = (ImageView) dialog.findViewById(R.id.iv_rate_emoje);
            ratingDialog.star1 = (LottieAnimationView) dialog.findViewById(R.id.lav_star1);
            ratingDialog.star2 = (LottieAnimationView) dialog.findViewById(R.id.lav_star2);
            ratingDialog.star3 = (LottieAnimationView) dialog.findViewById(R.id.lav_star3);
            ratingDialog.star4 = (LottieAnimationView) dialog.findViewById(R.id.lav_star4);
            ratingDialog.star5 = (LottieAnimationView) dialog.findViewById(R.id.lav_star5);
            // Any exception while loading the star animations is swallowed, so the dialog still
            // receives its listeners and is shown.
            try {
                RatingDialog.setupStarAnimation(ratingDialog.star1);
                RatingDialog.setupStarAnimation(ratingDialog.star2);
                RatingDialog.setupStarAnimation(ratingDialog.star3);
                RatingDialog.setupStarAnimation(ratingDialog.star4);
                // The fifth star is set up here from anim_res/ and anim_rate_star.json with a
                // repeat count of 0, so it plays once. A message 0 is then queued on the dialog's
                // handler with a 400 ms delay.
                ratingDialog.star5.setImageAssetsFolder("anim_res/");
                ratingDialog.star5.setAnimation("anim_rate_star.json");
                ratingDialog.star5.setRepeatCount(0);
                ratingDialog.handler.sendEmptyMessageDelayed(0, 400);
            } catch (Exception e) {
            }
            // One inner StarClickListener instance, bound to this RatingDialog, is shared by all
            // five stars.
            RatingDialog.StarClickListener starClickListener = ratingDialog.new StarClickListener();
            ratingDialog.star1.setOnClickListener(starClickListener);
            ratingDialog.star2.setOnClickListener(starClickListener);
            ratingDialog.star3.setOnClickListener(starClickListener);
            ratingDialog.star4.setOnClickListener(starClickListener);
            ratingDialog.star5.setOnClickListener(starClickListener);


            // The activity is checked again just before show, because showing a dialog for a
            // finishing activity can fail with a bad window token.
            if (ratingDialog.activity != null && !ratingDialog.activity.isFinishing()) {
                dialog.show();

            }
        }
    }
}
