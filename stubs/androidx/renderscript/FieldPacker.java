package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.FieldPacker: a byte buffer that values are packed into,
 * little-endian as on the devices RenderScript runs on, to be handed to a script's variable.
 */
public class FieldPacker {

    final byte[] data;
    int position;

    public FieldPacker(int length) {
        data = new byte[length];
    }

    public void addI32(int v) {
        if (position + 4 > data.length) {
            throw new RSRuntimeException("Field packer overflow");
        }
        for (int i = 0; i < 4; i++) {
            data[position++] = (byte) (v >> (8 * i));
        }
    }

    public final byte[] getData() {
        return data;
    }
}
