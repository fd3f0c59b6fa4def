package app.common;

import android.view.View;

/**
 * Outlined one-line helper that the music lists call.
 */
public class Easing {

    public static void fadeTo(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }
}
