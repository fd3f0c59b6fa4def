/*
 * Keeps the previous and current MotionEvent of a two-finger gesture and derives, for each one,
 * the vector from the first pointer to the second, along with touch pressures. It also tests
 * whether a touch lies near the display border. updateEvents expects prevEvent to be set already,
 * and it replaces currEvent with its own copy after recycling the old one, so this object owns
 * both stored events. maxX and maxY are recomputed from the display metrics on every edge check.
 */
package app.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGestureBase {

    /**
     * Edge margin in pixels, already scaled for screen density by ViewConfiguration.
     */
    public final float edgeSlop;
    public final Context context;
    public boolean inProgress;
    /**
     * Vector from pointer 0 to pointer 1 in prevEvent; with pointers at (100, 200) and (160, 120)
     * it is (60, -80). currDeltaX and currDeltaY hold the same vector for currEvent.
     */
    public float prevDeltaX;
    public float prevDeltaY;
    public float currDeltaX;
    public float currDeltaY;
    public float maxX;
    public float maxY;
    public MotionEvent prevEvent;
    public MotionEvent currEvent;
    public float currPressure;
    public float prevPressure;

    public TwoFingerGestureBase(Context context) {
        this.context = context;
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    public void updateEvents(MotionEvent motionEvent) {
        if (motionEvent != null && this.prevEvent != null) {
            MotionEvent oldCurrEvent = this.currEvent;
            if (oldCurrEvent != null) {
                oldCurrEvent.recycle();
                this.currEvent = null;
            }
            // obtain makes a copy owned by this object, which stays valid after the caller's event
            // is recycled; the copy must later be recycled here or in reset.
            this.currEvent = MotionEvent.obtain(motionEvent);
            long eventTime = motionEvent.getEventTime() - this.prevEvent.getEventTime();
            int index = motionEvent.getActionIndex();
            this.currPressure = motionEvent.getPressure(index);
            this.prevPressure = this.prevEvent.getPressure(this.prevEvent.getActionIndex());
        }
        // These lines run even when the guard above fails, so both events must be non-null and
        // hold at least two pointers, because getX(1) and getY(1) are read without a check.
        MotionEvent previous = this.prevEvent;
        float prevFirstX = previous.getX(0);
        float prevFirstY = previous.getY(0);
        this.prevDeltaX = previous.getX(1) - prevFirstX;
        this.prevDeltaY = previous.getY(1) - prevFirstY;
        float currFirstX = motionEvent.getX(0);
        float currFirstY = motionEvent.getY(0);
        this.currDeltaX = motionEvent.getX(1) - currFirstX;
        this.currDeltaY = motionEvent.getY(1) - currFirstY;
    }

    // True when either pointer lies within the edge slop of the screen border
    public boolean isNearScreenEdge(MotionEvent motionEvent) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Example: a width of 1080 px and an edgeSlop of 32 give maxX = 1048, so a raw x above
        // 1048 or below 32 counts as near the edge.
        this.maxX = (float) displayMetrics.widthPixels - this.edgeSlop;
        this.maxY = (float) displayMetrics.heightPixels - this.edgeSlop;
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        // getRawX minus getX is the view's screen offset, which is added to pointer 1's view
        // coordinates to estimate its raw position; a raw x of 300 with a local x of 100 gives an
        // offset of 200, so a second pointer at local 150 maps to 350.
        float x = ((float) motionEvent.getRawX()) - (float) motionEvent.getX();
        // Raw position of the second pointer, (0, 0) without one
        float secondRawX = 0.0f;
        if (1 < motionEvent.getPointerCount()) {
            secondRawX = motionEvent.getX(1) + x;
        }
        float y = motionEvent.getRawY() - motionEvent.getY();
        float secondRawY = 0.0f;
        if (1 < motionEvent.getPointerCount()) {
            secondRawY = motionEvent.getY(1) + y;
        }
        boolean isNear = false;
        if (rawX < this.edgeSlop || rawY < this.edgeSlop || rawX > this.maxX || rawY > this.maxY) {
            isNear = true;
        }
        boolean isSecondNear = false;
        if (secondRawX < this.edgeSlop || secondRawY < this.edgeSlop || secondRawX > this.maxX || secondRawY > this.maxY) {
            isSecondNear = true;
        }
        // The whole expression is true whenever either flag is true.
        return (isNear && isSecondNear) || isNear || isSecondNear;
    }
}
