package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.ScriptIntrinsicConvolve3x3: each output cell is the sum of
 * its 3x3 neighbourhood in the input, weighted by the nine coefficients (row by row, top left
 * first), on all four channels, with the edges clamped.
 */
public final class ScriptIntrinsicConvolve3x3 extends ScriptIntrinsic {

    final float[] coefficients = {0, 0, 0, 0, 1, 0, 0, 0, 0};
    Allocation input;

    ScriptIntrinsicConvolve3x3(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element e) {
        return new ScriptIntrinsicConvolve3x3(rs);
    }

    public void setCoefficients(float[] v) {
        System.arraycopy(v, 0, coefficients, 0, 9);
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.type.getX(), h = Math.max(input.type.getY(), 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int sx = Math.max(0, Math.min(w - 1, x + dx));
                        int sy = Math.max(0, Math.min(h - 1, y + dy));
                        int c = input.cells[sy * w + sx];
                        float k = coefficients[(dy + 1) * 3 + dx + 1];
                        a += k * (c >>> 24);
                        r += k * (c >> 16 & 0xff);
                        g += k * (c >> 8 & 0xff);
                        b += k * (c & 0xff);
                    }
                }
                aout.cells[y * w + x] = argb(a, r, g, b);
            }
        }
    }
}
