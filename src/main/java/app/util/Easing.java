package app.util;

/**
 * Outlined one-line helper that the text panels call.
 */
public class Easing {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
