package app.anim;

/**
 * Outlined one-line helper that the particle and beat renderers call.
 */
public class Easing {

    /**
     * end - elapsed * rate / scale: a value that falls linearly from end as elapsed grows, for
     * example 0.03 - 10 * 1.5 / 1000 = 0.015.
     */
    public static float ease(float elapsed, float rate, float scale, float end) {
        return end - elapsed * rate / scale;
    }
}
