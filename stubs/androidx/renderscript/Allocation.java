package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for androidx.renderscript.Allocation: the memory a script reads and writes. Each cell
 * is held as one ARGB int, the form Bitmap.getPixels gives, so an allocation made from a bitmap
 * holds that bitmap's pixels and copyTo writes them back with setPixels.
 */
public class Allocation extends BaseObj {

    final Type type;
    final int[] cells;

    Allocation(RenderScript rs, Type type) {
        super(rs);
        this.type = type;
        this.cells = new int[type.getCount()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Element element;
        switch (b.getConfig()) {
            case ARGB_8888:
                element = Element.RGBA_8888(rs);
                break;
            case RGB_565:
                element = Element.RGB_565(rs);
                break;
            case ALPHA_8:
                element = Element.A_8(rs);
                break;
            default:
                throw new RSRuntimeException("Bad bitmap type: " + b.getConfig());
        }
        Allocation allocation = new Allocation(rs, new Type(rs, element, b.getWidth(), b.getHeight(), 0));
        b.getPixels(allocation.cells, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap b) {
        if (b.getWidth() != type.getX() || b.getHeight() != type.getY()) {
            throw new RSRuntimeException("Cannot update allocation from bitmap, sizes mismatch");
        }
        b.setPixels(cells, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    /**
     * Copies the ints in as raw memory: each int's bytes, low byte first as on the devices
     * RenderScript runs on, fill one four-byte cell in the order R, G, B, A.
     */
    public void copyFromUnchecked(int[] d) {
        int n = Math.min(d.length, cells.length);
        for (int i = 0; i < n; i++) {
            int v = d[i];
            cells[i] = (v & 0xff000000) | ((v & 0xff) << 16) | (v & 0xff00) | ((v >> 16) & 0xff);
        }
    }

    /** Copies the cells out as bytes, four a cell in the order R, G, B, A. */
    public void copyTo(byte[] d) {
        for (int i = 0; i < cells.length; i++) {
            int c = cells[i];
            d[i * 4] = (byte) (c >> 16);
            d[i * 4 + 1] = (byte) (c >> 8);
            d[i * 4 + 2] = (byte) c;
            d[i * 4 + 3] = (byte) (c >>> 24);
        }
    }

    /** Fills the cells from bytes, four a cell in the order R, G, B, A. */
    public void copyFrom(byte[] d) {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (d[i * 4 + 3] & 0xff) << 24 | (d[i * 4] & 0xff) << 16
                    | (d[i * 4 + 1] & 0xff) << 8 | (d[i * 4 + 2] & 0xff);
        }
    }
}
