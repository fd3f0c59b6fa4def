package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the bars' buttons; it leaves every touch to the view, so its clicks still fire.
 */
public class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
