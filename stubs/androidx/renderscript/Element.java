package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.Element: the type of one cell of an allocation, described by
 * its data type, its vector size and its size in bytes.
 */
public class Element extends BaseObj {

    final String dataType;
    final int vectorSize;
    final int bytes;

    Element(RenderScript rs, String dataType, int vectorSize, int bytes) {
        super(rs);
        this.dataType = dataType;
        this.vectorSize = vectorSize;
        this.bytes = bytes;
    }

    /** Four unsigned 8-bit values. */
    public static Element U8_4(RenderScript rs) {
        return new Element(rs, "UNSIGNED_8", 4, 4);
    }

    /** An RGBA pixel of four unsigned 8-bit channels. */
    public static Element RGBA_8888(RenderScript rs) {
        return new Element(rs, "UNSIGNED_8", 4, 4);
    }

    /** One signed 32-bit integer. */
    public static Element I32(RenderScript rs) {
        return new Element(rs, "SIGNED_32", 1, 4);
    }

    static Element RGB_565(RenderScript rs) {
        return new Element(rs, "UNSIGNED_5_6_5", 3, 2);
    }

    static Element A_8(RenderScript rs) {
        return new Element(rs, "UNSIGNED_8", 1, 1);
    }

    /**
     * Two elements are compatible when their cells have the same data type, vector size and byte
     * size, so U8_4 and RGBA_8888 are, and RGB_565 is compatible with neither.
     */
    public boolean isCompatible(Element e) {
        return this == e || (bytes == e.bytes && dataType.equals(e.dataType) && vectorSize == e.vectorSize);
    }
}
