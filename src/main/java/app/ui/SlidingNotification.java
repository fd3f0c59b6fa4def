package app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.jalsanex.video.maker.R;

public class SlidingNotification {

    public View topBar;
    public TextView notificationText;
    public float shownY, hiddenY;
    public ObjectAnimator showAnimator, hideAnimator;

    /**
     * Both views are looked up in the parameter; the text view is not looked up inside the found
     * top_bar.
     */
    public SlidingNotification(View topBar) {
        this.topBar = topBar.findViewById(R.id.top_bar);
        notificationText = (TextView) topBar.findViewById(R.id.down_up_sliding_notification);
        notificationText.setVisibility(View.INVISIBLE);
        // The nested posts wait for layout, so getY and getHeight return measured values. The text
        // sits 3 px above the bar's bottom; the hidden position is its height plus 15 px lower.
        this.topBar.post(new Runnable() {
            @Override
            public void run() {
                SlidingNotification.this.notificationText.post(new Runnable() {
                    @Override
                    public void run() {
                        shownY = SlidingNotification.this.topBar.getY() + SlidingNotification.this.topBar.getHeight()
                                - SlidingNotification.this.notificationText.getHeight() - 3;
                        hiddenY = shownY + SlidingNotification.this.notificationText.getHeight() +15;
                        SlidingNotification.this.notificationText.setY(shownY);
                        SlidingNotification.this.notificationText.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    public void show(String notification) {
        // Listeners are removed before cancel because cancel also delivers onAnimationEnd, which
        // would otherwise start the old hide.
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }

        notificationText.setText(notification);
        // The sequence slides for 200 ms, waits 1000 ms, then slides back in 200 ms.
        showAnimator = ObjectAnimator.ofFloat(notificationText, "translationY",
                shownY, hiddenY);
        showAnimator.setInterpolator(new DecelerateInterpolator(2));
        showAnimator.setDuration(200);
        hideAnimator = ObjectAnimator.ofFloat(notificationText, "translationY",
                hiddenY, shownY);
        hideAnimator.setInterpolator(new DecelerateInterpolator(2));
        hideAnimator.setStartDelay(1000);
        hideAnimator.setDuration(200);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hide is chained to the end of show, so it starts only after show completes.
                hideAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.start();
    }
}
