/*
 * Holds the state and views of a five-star rating dialog, along with the logic that animates and
 * scores it. StarHandler chains delayed messages to play each star's Lottie animation in turn and
 * then resets the stars. A tap on any star cancels that chain and sets the rating through
 * StarClickListener, which calls updateRatingUi to refresh the emoji, texts and button. The button
 * and dismiss listeners read stars and handler, and the static helpers dereference the view fields
 * without null checks.
 */
package app.rating.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalsanex.video.maker.R;

public final class RatingDialog {
    /**
     * The listeners read this to skip dismissing or showing dialogs once this activity is
     * finishing.
     */
    public Activity activity;
    /**
     * Becomes true on the first animateStars call and makes every later call return at once; no
     * shown code sets it back to false.
     */
    public boolean animated;
    /**
     * Created along with the dialog, so it binds to the Looper of the constructing thread; the
     * no-argument Handler constructor throws if that thread has none.
     */
    public Handler handler = new StarHandler(this);
    public LottieAnimationView star1;
    public LottieAnimationView star2;
    public LottieAnimationView star3;
    public LottieAnimationView star4;
    public LottieAnimationView star5;
    /**
     * Current rating, from 0 to 5, where 0 means nothing has been chosen. RateButtonListener sends
     * only 5 to the store.
     */
    public int stars = 0;
    public TextView messageText;
    public TextView promptText;
    public TextView feedbackText;
    public Button rateButton;
    public ImageView emoji;

    /**
     * alphaAnimation and scaleAnimation are built on first use in updateRatingUi and reused for
     * each emoji pop; rotateAnimator is built the same way in animateStars.
     */
    public AlphaAnimation alphaAnimation;
    public ObjectAnimator rotateAnimator;
    public ScaleAnimation scaleAnimation;

    // Plays the star animations one after another, then resets the stars
    public final class StarHandler extends Handler {
        public final RatingDialog ratingDialog;

        public StarHandler(RatingDialog ratingDialog) {
            this.ratingDialog = ratingDialog;
        }

        /**
         * message.what values 0 to 4 play star1 to star5, and each play posts the next number, so
         * one message 0 drives the whole sequence. Value 5 runs the reset, and any other value is
         * ignored.
         */
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    animateStarSequence(ratingDialog, ratingDialog.star1, 1);
                    return;
                case 1:
                    animateStarSequence(ratingDialog, ratingDialog.star2, 2);
                    return;
                case 2:
                    animateStarSequence(ratingDialog, ratingDialog.star3, 3);
                    return;
                case 3:
                    animateStarSequence(ratingDialog, ratingDialog.star4, 4);
                    return;
                case 4:
                    animateStarSequence(ratingDialog, ratingDialog.star5, 5);
                    return;
                case 5:
                    animateStars(ratingDialog);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Handles taps on any of the five star views; the view id decides which star was tapped.
     */
    public class StarClickListener implements View.OnClickListener {
        public StarClickListener() {
        }

        public final void onClick(View view) {
            // Stops the pending sequence first so a queued message cannot replay a star over the
            // user's choice. It then resets the stars before this tap paints its own images,
            // because calling animateStars after painting would clear the new fill on the first
            // tap.
            handler.removeCallbacksAndMessages(null);
            animateStars(RatingDialog.this);
            if (view.getId() == R.id.lav_star1) {
                // Tapping the star that equals the current rating lowers the rating by one and
                // clears only that star; for example, tapping star1 at rating 1 gives 0, which
                // hides the message and disables the button.
                if (stars == 1) {
                    stars = 0;
                    star1.setImageResource(R.drawable.rate_star_empty);
                } else {
                    // Any other rating fills the stars up to the tapped one and empties the rest;
                    // star5 uses its own empty image.
                    stars = 1;
                    star1.setImageResource(R.drawable.star_rate_fill);
                    star2.setImageResource(R.drawable.rate_star_empty);
                    star3.setImageResource(R.drawable.rate_star_empty);
                    star4.setImageResource(R.drawable.rate_star_empty);
                    star5.setImageResource(R.drawable.star_rate_empty_5);
                }
                updateRatingUi(RatingDialog.this, view.getContext());
            } else if (view.getId() == R.id.lav_star2) {
                if (stars == 2) {
                    stars = 1;
                    star2.setImageResource(R.drawable.rate_star_empty);
                } else {
                    stars = 2;
                    star1.setImageResource(R.drawable.star_rate_fill);
                    star2.setImageResource(R.drawable.star_rate_fill);
                    star3.setImageResource(R.drawable.rate_star_empty);
                    star4.setImageResource(R.drawable.rate_star_empty);
                    star5.setImageResource(R.drawable.star_rate_empty_5);
                }
                updateRatingUi(RatingDialog.this, view.getContext());
            } else if (view.getId() == R.id.lav_star3) {
                if (stars == 3) {
                    stars = 2;
                    star3.setImageResource(R.drawable.rate_star_empty);
                } else {
                    stars = 3;
                    star1.setImageResource(R.drawable.star_rate_fill);
                    star2.setImageResource(R.drawable.star_rate_fill);
                    star3.setImageResource(R.drawable.star_rate_fill);
                    star4.setImageResource(R.drawable.rate_star_empty);
                    star5.setImageResource(R.drawable.star_rate_empty_5);
                }
                updateRatingUi(RatingDialog.this, view.getContext());
            } else if (view.getId() == R.id.lav_star4) {
                if (stars == 4) {
                    stars = 3;
                    star4.setImageResource(R.drawable.rate_star_empty);
                } else {
                    stars = 4;
                    star1.setImageResource(R.drawable.star_rate_fill);
                    star2.setImageResource(R.drawable.star_rate_fill);
                    star3.setImageResource(R.drawable.star_rate_fill);
                    star4.setImageResource(R.drawable.star_rate_fill);
                    star5.setImageResource(R.drawable.star_rate_empty_5);
                }
                updateRatingUi(RatingDialog.this, view.getContext());
            } else if (view.getId() == R.id.lav_star5) {
                // At rating 5, tapping star5 gives 4 and restores its separate empty image, while
                // stars 1 to 4 keep their fill.
                if (stars == 5) {
                    stars = 4;
                    star5.setImageResource(R.drawable.star_rate_empty_5);
                } else {
                    stars = 5;
                    star1.setImageResource(R.drawable.star_rate_fill);
                    star2.setImageResource(R.drawable.star_rate_fill);
                    star3.setImageResource(R.drawable.star_rate_fill);
                    star4.setImageResource(R.drawable.star_rate_fill);
                    star5.setImageResource(R.drawable.star_rate_fill);
                }
                updateRatingUi(RatingDialog.this, view.getContext());
            }
        }
    }

    /**
     * Null-safe and cancels only an animation that is running, so it can be called on stars that
     * never started.
     */
    public static void cancelIfPlaying(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null && lottieAnimationView.isAnimating()) {
            lottieAnimationView.cancelAnimation();
        }
    }

    /**
     * Points the view at the star JSON and its image folder in assets, with a repeat count of 0 so
     * each playAnimation runs once.
     */
    public static void setupStarAnimation(LottieAnimationView lottieAnimationView) {
        lottieAnimationView.setImageAssetsFolder("anim_res/");
        lottieAnimationView.setAnimation("anim_star_1to4.json");
        lottieAnimationView.setRepeatCount(0);
    }

    /**
     * Resets all stars to empty and wiggles star5: the rotation keyframes 0, -50, 50 and 0 degrees
     * swing it left, right and back over 800 ms with a bounce.
     */
    public static void animateStars(RatingDialog rating) {
        if (!rating.animated) {
            rating.animated = true;
            cancelIfPlaying(rating.star1);
            cancelIfPlaying(rating.star2);
            cancelIfPlaying(rating.star3);
            cancelIfPlaying(rating.star4);
            cancelIfPlaying(rating.star5);
            rating.star1.setImageResource(R.drawable.rate_star_empty);
            rating.star2.setImageResource(R.drawable.rate_star_empty);
            rating.star3.setImageResource(R.drawable.rate_star_empty);
            rating.star4.setImageResource(R.drawable.rate_star_empty);
            rating.star5.setImageResource(R.drawable.star_rate_empty_5);
            rating.star5.setImageResource(R.drawable.star_rate_empty_5);
            if (rating.rotateAnimator == null) {
                rating.rotateAnimator = ObjectAnimator.ofFloat(rating.star5, "rotation", new float[]{0.0f, -50.0f, 50.0f, 0.0f});
            }
            rating.rotateAnimator.setInterpolator(new BounceInterpolator());
            rating.rotateAnimator.setDuration(800);
            rating.rotateAnimator.start();
        }
    }

    /**
     * Refreshes the emoji, message, feedback label and rate button from stars; context is used
     * only to load strings.
     */
    public static void updateRatingUi(RatingDialog rating, Context context) {
        int stars = rating.stars;
        // With no rating, only the prompt shows, and the rate button is disabled and drawn in a
        // fixed non-white text color.
        if (stars == 0) {
            rating.promptText.setVisibility(View.VISIBLE);
            rating.messageText.setVisibility(View.INVISIBLE);
            rating.feedbackText.setVisibility(View.INVISIBLE);
            rating.rateButton.setEnabled(false);
            rating.rateButton.setTextColor(-1996488705);
            return;
        }
        // All three labels start empty, so a stars value outside 1 to 5 leaves the texts blank.
        String feedbackText = "";
        String feedbackLabel = feedbackText;
        String buttonLabel = feedbackText;
        // Ratings 1 to 3 share the rate_msg_no message and the give-feedback label, while 4 and 5
        // share the other pair. Only 5 uses the give_rate_go_market button label, and each count
        // has its own emoji.
        switch (stars) {
            case 1:
                feedbackText = context.getString(R.string.rate_msg_no);
                feedbackLabel = context.getString(R.string.rate_give_feedback);
                buttonLabel = context.getString(R.string.rate);
                rating.emoji.setImageResource(R.drawable.emoji_1star);
                break;
            case 2:
                feedbackText = context.getString(R.string.rate_msg_no);
                feedbackLabel = context.getString(R.string.rate_give_feedback);
                buttonLabel = context.getString(R.string.rate);
                rating.emoji.setImageResource(R.drawable.emoji_2star);
                break;
            case 3:
                feedbackText = context.getString(R.string.rate_msg_no);
                feedbackLabel = context.getString(R.string.rate_give_feedback);
                buttonLabel = context.getString(R.string.rate);
                rating.emoji.setImageResource(R.drawable.emoji_3star);
                break;
            case 4:
                feedbackText = context.getString(R.string.rate_like_you_too);
                feedbackLabel = context.getString(R.string.rate_feedback_msg);
                buttonLabel = context.getString(R.string.rate);
                rating.emoji.setImageResource(R.drawable.emoji_4star);
                break;
            case 5:
                feedbackText = context.getString(R.string.rate_like_you_too);
                feedbackLabel = context.getString(R.string.rate_feedback_msg);
                buttonLabel = context.getString(R.string.give_rate_go_market);
                rating.emoji.setImageResource(R.drawable.emoji_5star);
                break;
        }
        rating.messageText.setText(feedbackText);
        rating.feedbackText.setText(feedbackLabel);
        rating.rateButton.setText(buttonLabel);
        // The scale grows from half size to full size about the view's center, and the alpha fades
        // in from 0.1; both are cached and reused.
        if (rating.scaleAnimation == null) {
            rating.scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (rating.alphaAnimation == null) {
            rating.alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        }
        // false keeps each child's own interpolator, and setDuration on the set gives both
        // children 200 ms.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rating.scaleAnimation);
        animationSet.addAnimation(rating.alphaAnimation);
        animationSet.setDuration(200);
        rating.emoji.startAnimation(animationSet);
        rating.promptText.setVisibility(View.INVISIBLE);
        rating.messageText.setVisibility(View.VISIBLE);
        rating.feedbackText.setVisibility(View.VISIBLE);
        rating.rateButton.setEnabled(true);
        rating.rateButton.setTextColor(Color.WHITE);
    }

    /**
     * Message numbers equal the star index just played, so message n starts star n+1. Stars 1 to 4
     * wait 400 ms; star 5 waits 1000 ms before the reset. Starting from message 0, star5 plays at
     * 1600 ms and the reset follows at 2600 ms.
     */
    public static void animateStarSequence(RatingDialog rating, LottieAnimationView starView, int starNumber) {
        // StarHandler passes only values 1 to 5; anything larger plays nothing and posts nothing.
        if (starNumber <= 5) {
            starView.playAnimation();
            if (starNumber < 5) {
                // Posting starNumber itself schedules the next star; for example, star 2 posts
                // message 2, which plays star3.
                rating.handler.sendEmptyMessageDelayed(starNumber, 400);
            } else {
                // Star5 posts 5, which StarHandler routes to animateStars instead of to another
                // star.
                rating.handler.sendEmptyMessageDelayed(starNumber, 1000);
            }
        }
    }
}
