/*
 * Shows an on/off switch for motion. A tap on the controller flips isOn, recolours the two labels,
 * slides the moving view and reports the new state to the editing activity. The constructor places
 * the moving view at 0 when on, or at its layout width when off, without animation. toggle
 * animates to the same two positions.
 */
package app.editor.feature;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;

public class MotionFeatureView extends ViewProvider {
    public MotionListener listener;
    public boolean isOn;
    public ObjectAnimator moveAnimator;
    public View rootView;

    public interface MotionListener {}

    public MotionFeatureView(RelativeLayout container, boolean isOn, MotionListener listener) {
        this.isOn = isOn;
        this.listener = listener;
        Context context = container.getContext();

        rootView = LayoutInflater.from(context).inflate(R.layout.motion_feature_view, container, false);
        container.addView(rootView);

        View controller = rootView.findViewById(R.id.motion_on_off_controller);
        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotionFeatureView.this.toggle();
            }
        });

        updateLabelColors();

        View movingView = rootView.findViewById(R.id.motion_moving_view);
        // Example: with a layout width of 80 px, the off position is X 80 and the on position is X
        // 0.
        if (isOn) {
            movingView.setX(0f);
        } else {
            movingView.setX(movingView.getLayoutParams().width);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void toggle() {
        isOn = !isOn;
        updateLabelColors();

        // Cancelling a running slide stops two animators from driving the same view when taps come
        // quickly.
        if (moveAnimator != null) {
            moveAnimator.cancel();
            moveAnimator = null;
        }

        if (rootView != null) {
            View movingView = rootView.findViewById(R.id.motion_moving_view);
            float targetX = isOn ? 0f : movingView.getLayoutParams().width;

            // The slide starts from the view's current X, so a cancelled slide continues from
            // where it stopped, and it decelerates over 200 ms.
            moveAnimator = ObjectAnimator.ofFloat(movingView, "translationX",
                new float[]{movingView.getX(), targetX});
            moveAnimator.setInterpolator(new DecelerateInterpolator());
            moveAnimator.setDuration(200L);
            moveAnimator.start();
        }

        // The listener must be a VideoEditActivity, because it is cast to one here.
        if (listener != null) {
            ((VideoEditActivity) listener).setMotionEnabled(this.isOn);
        }
    }

    /**
     * Gives the active colour to the label that matches isOn and the soft colour to the other.
     * Nothing happens before rootView exists.
     */
    public final void updateLabelColors() {
        if (rootView != null) {
            TextView onLabel = (TextView) rootView.findViewById(R.id.motion_on_text);
            TextView offLabel = (TextView) rootView.findViewById(R.id.motion_off_text);


            Context ctx = offLabel.getContext();
            int activeColor = ctx.getResources().getColor(R.color.text_color_general);
            int inactiveColor = ctx.getResources().getColor(R.color.text_color_soft);

            if (isOn) {
                onLabel.setTextColor(activeColor);
                offLabel.setTextColor(inactiveColor);
            } else {
                onLabel.setTextColor(inactiveColor);
                offLabel.setTextColor(activeColor);
            }
        }
    }
}
