package app.util;

import android.view.View;

/**
 * Outlined one-line helpers that the text panels and the feature list call.
 */
public class Easing {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void animateAlpha(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }
}
