package util;

/**
 * Outlined one-line helper that the sticker code calls.
 */
public class Easing {

    /**
     * (to - from) * fraction + base; with base = from this is the linear blend from from to to.
     */
    public static float lerp(float to, float from, float fraction, float base) {
        return (to - from) * fraction + base;
    }
}
