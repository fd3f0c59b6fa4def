package app;

import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The app's convolution kernel. BlurHelper only creates and frees it to warm the scripts up;
 * nothing sets or runs it.
 */
public class ScriptConvolve extends Script {

    public ScriptConvolve(RenderScript rs) {
        super(rs);
    }
}
