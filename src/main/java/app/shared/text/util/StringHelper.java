package app.shared.text.util;

import app.ui.Prefs;

/**
 * Outlined one-line helper that the editor's content requests call.
 */
public class StringHelper {

    /**
     * The saved preference (or the default) followed by path, e.g. the base URL and "api/font_list".
     */
    public static String appendPrefString(String key, String defaultValue, StringBuilder builder, String path) {
        return builder.append(Prefs.getString(key, defaultValue)).append(path).toString();
    }
}
