package common.text;

/**
 * Outlined one-line string helpers that the text sticker calls.
 */
public class Easing {

    public static StringBuilder w(String start) {
        return new StringBuilder(start);
    }

    public static String n(String first, String second) {
        return first + second;
    }
}
