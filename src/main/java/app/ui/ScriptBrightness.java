package app.ui;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The brightness kernel. Variable 0 is the brightness in percent; invoke(0) turns it into a
 * factor (50 gives 1.5), and kernel 1 multiplies each pixel's red, green and blue by that factor,
 * keeping alpha. Works on U8_4 allocations.
 */
public class ScriptBrightness extends Script {

    public final Element elementU8x4;
    public float brightness;
    public float factor = 1f;

    public ScriptBrightness(RenderScript rs) {
        super(rs);
        elementU8x4 = Element.U8_4(rs);
    }

    /** Sets variable 0, the brightness, the only one. */
    public void setVar(int slot, float value) {
        brightness = value;
    }

    /** Function 0, the only one: works the factor out from the brightness. */
    public void invoke(int slot) {
        factor = 1f + brightness / 100f;
    }

    /** Runs kernel 1, the only one, over every cell of ain into aout. */
    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
        byte[] cells = new byte[ain.getType().getCount() * 4];
        ain.copyTo(cells);
        for (int i = 0; i < cells.length; i++) {
            // every fourth byte, the last of each cell, is alpha
            if (i % 4 != 3) {
                cells[i] = (byte) Math.min(255, Math.round((cells[i] & 0xff) * factor));
            }
        }
        aout.copyFrom(cells);
    }
}
