package app.listener;

import android.view.Gravity;

import b.s.c.k;

public class GravityTransition extends k.d_2 {

    public GravityListener listener;

    public int horizontalGravity = Gravity.NO_GRAVITY;
    public int verticalGravity = Gravity.NO_GRAVITY;
    /**
     * Static, so each construction resets it for every instance; the last constructed wins.
     */
    public static boolean enabled = true;

    /**
     * simple puts TOP|LEFT into horizontalGravity and leaves vertical at NO_GRAVITY; otherwise the
     * two axes are set separately.
     */
    public GravityTransition(GravityListener listener, boolean simple) {
        this.listener = listener;
        if(simple) {
            horizontalGravity = Gravity.TOP | Gravity.LEFT;
            enabled = false;
        } else {
            horizontalGravity = Gravity.LEFT;
            verticalGravity = Gravity.TOP;
            enabled = true;
        }
    }

    public interface GravityListener {

    }

}
