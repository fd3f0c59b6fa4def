/*
 * Gaussian blur run as plain Java on the calling thread, done by the time forEach returns, whereas
 * RenderScript queues the kernel on its context; create ignores its Element here, where the
 * library rejects any element other than unsigned 8-bit one- or four-channel.
 */
package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.ScriptIntrinsicBlur: a Gaussian blur of radius up to 25 on
 * four-channel cells, done as a horizontal then a vertical pass with the edges clamped. As in
 * RenderScript, the Gaussian's sigma is 0.4 * radius + 0.6.
 */
public final class ScriptIntrinsicBlur extends ScriptIntrinsic {

    float radius = 5f;
    Allocation input;

    ScriptIntrinsicBlur(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(rs);
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.type.getX(), h = Math.max(input.type.getY(), 1);
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * reach + 1];
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            weights[i + reach] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += weights[i + reach];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }

        // Horizontal pass into four float planes, then the vertical pass into aout.
        float[][] pass = new float[4][w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int i = -reach; i <= reach; i++) {
                    int c = input.cells[y * w + Math.max(0, Math.min(w - 1, x + i))];
                    float k = weights[i + reach];
                    a += k * (c >>> 24);
                    r += k * (c >> 16 & 0xff);
                    g += k * (c >> 8 & 0xff);
                    b += k * (c & 0xff);
                }
                pass[0][y * w + x] = a;
                pass[1][y * w + x] = r;
                pass[2][y * w + x] = g;
                pass[3][y * w + x] = b;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] v = new float[4];
                for (int i = -reach; i <= reach; i++) {
                    int index = Math.max(0, Math.min(h - 1, y + i)) * w + x;
                    for (int ch = 0; ch < 4; ch++) {
                        v[ch] += weights[i + reach] * pass[ch][index];
                    }
                }
                aout.cells[y * w + x] = argb(v[0], v[1], v[2], v[3]);
            }
        }
    }
}
