package c.b.a.a;

import com.jalsanex.video.maker.ThisApplication;

/**
 * Outlined one-line helpers that the filter style panel, the effect loader and the tool names
 * call.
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

    /**
     * The string in the app's language. ToolType resolves its names with it when first loaded,
     * which the application does right after it sets appContext.
     */
    public static String resolveString(int id) {
        return ThisApplication.appContext.getString(id);
    }
}
