package c.b.a.a;

import com.jalsanex.video.maker.ThisApplication;

/**
 * Outlined one-line helper that the tool names call.
 */
public class Easing {

    /**
     * The string in the app's language. ToolType resolves its names with it when first loaded,
     * which the application does right after it sets appContext.
     */
    public static String resolveString(int id) {
        return ThisApplication.appContext.getString(id);
    }
}
