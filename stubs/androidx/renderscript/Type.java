package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.Type: the shape of an allocation, an element and its X, Y and
 * Z sizes (0 for a dimension that is not used). No faces or mipmaps are ever made.
 */
public class Type extends BaseObj {

    final Element element;
    final int x, y, z;

    Type(RenderScript rs, Element element, int x, int y, int z) {
        super(rs);
        this.element = element;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }

    /** The number of cells. */
    public int getCount() {
        return x * Math.max(y, 1) * Math.max(z, 1);
    }

    public static class Builder {
        final RenderScript rs;
        final Element element;
        int x = 1, y, z;

        public Builder(RenderScript rs, Element element) {
            this.rs = rs;
            this.element = element;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Builder setZ(int value) {
            z = value;
            return this;
        }

        public Type create() {
            return new Type(rs, element, x, y, z);
        }
    }
}
