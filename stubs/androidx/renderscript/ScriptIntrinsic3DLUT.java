package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.ScriptIntrinsic3DLUT: maps each cell's colour through a 3D
 * table (X indexed by red, Y by green, Z by blue), interpolating trilinearly between the eight
 * nearest table cells. Alpha is kept from the input.
 */
public final class ScriptIntrinsic3DLUT extends ScriptIntrinsic {

    Allocation lut;

    ScriptIntrinsic3DLUT(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsic3DLUT create(RenderScript rs, Element e) {
        return new ScriptIntrinsic3DLUT(rs);
    }

    public void setLUT(Allocation lut) {
        this.lut = lut;
    }

    public void forEach(Allocation ain, Allocation aout) {
        int[] dims = {lut.type.getX(), lut.type.getY(), lut.type.getZ()};
        for (int i = 0; i < ain.cells.length; i++) {
            int c = ain.cells[i];
            int[] base = new int[3];
            float[] frac = new float[3];
            for (int axis = 0; axis < 3; axis++) {
                // red, green, blue in turn, scaled onto the table's cells
                float coordinate = (c >> (16 - 8 * axis) & 0xff) * (dims[axis] - 1) / 255f;
                base[axis] = Math.min((int) coordinate, dims[axis] - 2);
                frac[axis] = coordinate - base[axis];
            }
            float r = 0, g = 0, b = 0;
            for (int corner = 0; corner < 8; corner++) {
                float weight = 1;
                int[] p = new int[3];
                for (int axis = 0; axis < 3; axis++) {
                    boolean high = (corner >> axis & 1) == 1;
                    p[axis] = base[axis] + (high ? 1 : 0);
                    weight *= high ? frac[axis] : 1 - frac[axis];
                }
                int entry = lut.cells[(p[2] * dims[1] + p[1]) * dims[0] + p[0]];
                r += weight * (entry >> 16 & 0xff);
                g += weight * (entry >> 8 & 0xff);
                b += weight * (entry & 0xff);
            }
            aout.cells[i] = argb(c >>> 24, r, g, b);
        }
    }
}
