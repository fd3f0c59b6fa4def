package common.util;

import java.util.HashMap;

/**
 * Outlined one-line helper that the editor's content requests call.
 */
public class Easing {

    public static HashMap<String, String> defaultHeaders() {
        return new HashMap<>();
    }
}
