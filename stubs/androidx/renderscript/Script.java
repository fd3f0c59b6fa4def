package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.Script, the base of the intrinsics and of the app's own
 * kernels. A kernel here is plain Java that runs on the calling thread.
 */
public class Script extends BaseObj {

    protected Script(RenderScript rs) {
        super(rs);
    }

    /** Limits of a kernel launch; every launch here covers the whole allocation. */
    public static final class LaunchOptions {
    }
}
