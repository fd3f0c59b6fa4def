package app.ui;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The gradient-map kernel. Variable 0 holds four tables of 256 levels (alpha, red, green, blue),
 * read from a gradient strip. Kernel 1 takes each pixel's luminance level (0.299 R + 0.587 G +
 * 0.114 B) and gives it the strip's colour at that level; the pixel's alpha is scaled by the
 * strip's alpha there. Works on U8_4 allocations.
 */
public class ScriptRgbCurve extends Script {

    public final Element elementU8x4;
    public final Element elementI32;
    public final int[] tables = new int[256 * 4];

    public ScriptRgbCurve(RenderScript rs) {
        super(rs);
        elementU8x4 = Element.U8_4(rs);
        elementI32 = Element.I32(rs);
    }

    /** Sets variable 0, the only one: dims[0] I32 values, packed little-endian. */
    public void setVar(int slot, FieldPacker v, Element e, int[] dims) {
        byte[] data = v.getData();
        for (int i = 0; i < Math.min(dims[0], tables.length); i++) {
            tables[i] = (data[i * 4] & 0xff) | (data[i * 4 + 1] & 0xff) << 8
                    | (data[i * 4 + 2] & 0xff) << 16 | data[i * 4 + 3] << 24;
        }
    }

    /** Runs kernel 1, the only one, over every cell of ain into aout. */
    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
        byte[] cells = new byte[ain.getType().getCount() * 4];
        ain.copyTo(cells);
        for (int i = 0; i < cells.length; i += 4) {
            int level = (299 * (cells[i] & 0xff) + 587 * (cells[i + 1] & 0xff)
                    + 114 * (cells[i + 2] & 0xff) + 500) / 1000;
            cells[i] = (byte) tables[256 + level];
            cells[i + 1] = (byte) tables[512 + level];
            cells[i + 2] = (byte) tables[768 + level];
            cells[i + 3] = (byte) ((cells[i + 3] & 0xff) * tables[level] / 255);
        }
        aout.copyFrom(cells);
    }
}
