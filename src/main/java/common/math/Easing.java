package common.math;

/**
 * Outlined one-line helper that the preview's camera motion calls.
 */
public class Easing {

    /**
     * center - size * zoom / divisor: a point moved back from center, for example 500 - 1000 *
     * 0.04 / 2 = 480.
     */
    public static float offset(float size, float zoom, float divisor, float center) {
        return center - size * zoom / divisor;
    }
}
