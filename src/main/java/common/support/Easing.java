package common.support;

import android.view.View;

import app.ui.Prefs;

/**
 * Outlined one-line helpers that the frame list calls.
 */
public class Easing {

    /**
     * The stored value of key (def when unset) followed by path, e.g. "http://host/" and
     * "api/v1/frame_list".
     */
    public static String buildUrl(String key, String def, StringBuilder builder, String path) {
        return builder.append(Prefs.getString(key, def)).append(path).toString();
    }

    public static void animateAlpha(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }
}
