package app.rating.dialog;

import android.content.DialogInterface;

public class RateDismissListener implements DialogInterface.OnDismissListener {

    public final RatingDialog rating;

    public RateDismissListener(RatingDialog ratingDialog) {
        rating = ratingDialog;
    }

    /**
     * Pending star-sequence messages are dropped first so none fire after dismissal, then each
     * star view is stopped.
     */
    public void onDismiss(DialogInterface dialog) {
        RatingDialog r = rating;
        r.handler.removeCallbacksAndMessages(null);
        RatingDialog.cancelIfPlaying(r.star1);
        RatingDialog.cancelIfPlaying(r.star2);
        RatingDialog.cancelIfPlaying(r.star3);
        RatingDialog.cancelIfPlaying(r.star4);
        RatingDialog.cancelIfPlaying(r.star5);
    }
}
