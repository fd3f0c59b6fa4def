package androidx.renderscript;

import android.content.Context;

/**
 * Stand-in for androidx.renderscript.RenderScript, which is not served and whose native runtime
 * can't run under Robolectric: the context every allocation and script is made on. Here the work
 * is plain Java on the calling thread, so the context holds nothing but its state.
 */
public class RenderScript {

    RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held, so there is nothing to free. */
    public void destroy() {
    }
}
