package app;

import androidx.renderscript.RenderScript;

/**
 * The brightness kernel under the name BlurHelper uses; it is app.ui.ScriptBrightness.
 */
public class ScriptBrightness extends app.ui.ScriptBrightness {

    public ScriptBrightness(RenderScript rs) {
        super(rs);
    }
}
