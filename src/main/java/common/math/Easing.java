package common.math;

/**
 * Outlined one-line helper that the sticker view calls.
 */
public class Easing {

    /**
     * (a - b) * t + c: a blend from b towards a when c = b, or one term of a dot product plus c.
     */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
