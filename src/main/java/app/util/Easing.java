package app.util;

import android.view.View;

/**
 * Outlined one-line helper that the feature list calls.
 */
public class Easing {

    public static void animateAlpha(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }
}
