package c.b.a.a;

/**
 * Outlined one-line helpers that the filter style panel and the effect loader call.
 */
public class Easing {

    /**
     * end - elapsed * rate / scale: a value that falls linearly from end as elapsed grows.
     */
    public static float ease(float elapsed, float rate, float scale, float end) {
        return end - elapsed * rate / scale;
    }

    public static StringBuilder w(String start) {
        return new StringBuilder(start);
    }
}
