package app;

import androidx.renderscript.RenderScript;

/**
 * The curves (gradient-map) kernel under the name BlurHelper uses; it is app.ui.ScriptRgbCurve.
 */
public class ScriptCurves extends app.ui.ScriptRgbCurve {

    public ScriptCurves(RenderScript rs) {
        super(rs);
    }
}
