package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.BaseObj: the base of everything made on a RenderScript
 * context (allocations, elements, types, scripts).
 */
public class BaseObj {

    final RenderScript rs;

    BaseObj(RenderScript rs) {
        this.rs = rs;
    }

    /** Nothing native is held, so there is nothing to free. */
    public void destroy() {
    }
}
