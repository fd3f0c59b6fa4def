package common.math;

/**
 * Outlined one-line helpers that the preview's camera motion and the sticker view call.
 */
public class Easing {

    /**
     * center - size * zoom / divisor: a point moved back from center, for example 500 - 1000 *
     * 0.04 / 2 = 480.
     */
    public static float offset(float size, float zoom, float divisor, float center) {
        return center - size * zoom / divisor;
    }

    /**
     * (a - b) * t + c: a blend from b towards a when c = b, or one term of a dot product plus c.
     */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
