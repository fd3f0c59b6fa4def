package app.common;

import android.view.View;

/**
 * Outlined one-line helpers that the text panels and the music lists call.
 */
public class Easing {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void fadeTo(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }
}
