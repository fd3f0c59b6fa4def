package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.ScriptIntrinsic, the base of the built-in kernels.
 */
public abstract class ScriptIntrinsic extends Script {

    ScriptIntrinsic(RenderScript rs) {
        super(rs);
    }

    /** One ARGB cell from four channel values, each rounded and kept within 0..255. */
    static int argb(float a, float r, float g, float b) {
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    static int channel(float v) {
        return Math.max(0, Math.min(255, (int) (v + 0.5f)));
    }
}
