package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jalsanex.video.maker.R;

public class TouchPressListener implements View.OnTouchListener {

    public final Context context;

    public TouchPressListener(Context context) {
       this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The animation runs on every touch event, including moves and up.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.press));
        // Returning false leaves the event for the view's own click handling.
        return false;
    }
}
