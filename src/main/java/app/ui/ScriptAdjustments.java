package app.ui;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The photo-adjustment kernel. Variables 0 to 6 are, in AdjustmentFragment.AdjustmentType's
 * order: exposure (in stops), brightness (added), contrast (around mid grey), saturation
 * (around the luminance), temperature (added to red, taken from blue), highlights and shadows
 * (added in proportion to how bright, or how dark, the pixel is). Kernel 1 applies them in that
 * order to red, green and blue, keeping alpha. At 0, 0, 1, 1, 0, 0, 0 it changes nothing.
 * Works on U8_4 allocations.
 */
public class ScriptAdjustments extends Script {

    public final Element elementU8_4;
    public final float[] values = {0f, 0f, 1f, 1f, 0f, 0f, 0f};

    public ScriptAdjustments(RenderScript rs) {
        super(rs);
        elementU8_4 = Element.U8_4(rs);
    }

    public void setVar(int slot, float value) {
        values[slot] = value;
    }

    /** Runs kernel 1, the only one, over every cell of ain into aout. */
    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
        byte[] cells = new byte[ain.getType().getCount() * 4];
        ain.copyTo(cells);
        float gain = (float) Math.pow(2, values[0]);
        for (int i = 0; i < cells.length; i += 4) {
            float[] c = new float[3];
            for (int ch = 0; ch < 3; ch++) {
                c[ch] = (cells[i + ch] & 0xff) / 255f * gain + values[1];
                c[ch] = (c[ch] - 0.5f) * values[2] + 0.5f;
            }
            float luma = luminance(c);
            for (int ch = 0; ch < 3; ch++) {
                c[ch] = luma + (c[ch] - luma) * values[3];
            }
            c[0] += values[4];
            c[2] -= values[4];
            luma = Math.max(0f, Math.min(1f, luminance(c)));
            float lift = 0.5f * (values[5] * luma * luma + values[6] * (1 - luma) * (1 - luma));
            for (int ch = 0; ch < 3; ch++) {
                cells[i + ch] = (byte) Math.max(0, Math.min(255, Math.round((c[ch] + lift) * 255f)));
            }
        }
        aout.copyFrom(cells);
    }

    static float luminance(float[] c) {
        return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
    }
}
