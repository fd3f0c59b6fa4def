/*
 * When the rating dialog closes, it first drops every queued star-sequence message so no further
 * star starts, then stops any star animation that is still running.
 */
package app.rating.dialog;

import android.content.DialogInterface;

public class RateDismissListener implements DialogInterface.OnDismissListener {

    public final RatingDialog rating;

    public RateDismissListener(RatingDialog ratingDialog) {
        rating = ratingDialog;
    }

    public void onDismiss(DialogInterface dialog) {
        rating.handler.removeCallbacksAndMessages(null);
        RatingDialog.cancelIfPlaying(rating.star1);
        RatingDialog.cancelIfPlaying(rating.star2);
        RatingDialog.cancelIfPlaying(rating.star3);
        RatingDialog.cancelIfPlaying(rating.star4);
        RatingDialog.cancelIfPlaying(rating.star5);
    }
}
