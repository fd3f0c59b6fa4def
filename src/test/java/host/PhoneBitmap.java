package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The phone's graphics, where Robolectric's default (legacy) bitmaps fall short: a phone copies
 * a bitmap's pixels out to and in from a byte buffer in its memory layout, RGB_565 as 16-bit
 * pixels (low byte first) and ARGB_8888 as the bytes R, G, B, A, whatever the buffer's byte
 * order; the app's thumbnail and timeline code and the video recorder read them so. Every other
 * call is Robolectric's own.
 */
@Implements(Bitmap.class)
public class PhoneBitmap extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap real;

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        if (!copyOut(real, dst)) {
            super.copyPixelsToBuffer(dst);
        }
    }

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (!copyIn(src, real)) {
            super.copyPixelsFromBuffer(src);
        }
    }

    private static boolean byteLayout(Bitmap bitmap, Buffer buffer) {
        return buffer instanceof ByteBuffer
                && (bitmap.getConfig() == Bitmap.Config.RGB_565 || bitmap.getConfig() == Bitmap.Config.ARGB_8888);
    }

    /** Copies the pixels out as a phone lays them out; false when it isn't a byte buffer. */
    static boolean copyOut(Bitmap bitmap, Buffer dst) {
        if (!byteLayout(bitmap, dst)) {
            return false;
        }
        Bitmap.Config config = bitmap.getConfig();
        ByteBuffer out = (ByteBuffer) dst;
        int[] row = new int[bitmap.getWidth()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
            for (int color : row) {
                if (config == Bitmap.Config.ARGB_8888) {
                    out.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
                } else {
                    int value = ((color >> 19) & 0x1F) << 11 | ((color >> 10) & 0x3F) << 5 | ((color >> 3) & 0x1F);
                    out.put((byte) value).put((byte) (value >> 8));
                }
            }
        }
        return true;
    }

    /** Copies the pixels in as a phone reads them; false when it isn't a byte buffer. */
    static boolean copyIn(Buffer src, Bitmap bitmap) {
        if (!byteLayout(bitmap, src)) {
            return false;
        }
        Bitmap.Config config = bitmap.getConfig();
        ByteBuffer in = (ByteBuffer) src;
        int[] row = new int[bitmap.getWidth()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < row.length; x++) {
                if (config == Bitmap.Config.ARGB_8888) {
                    int r = in.get() & 0xFF, g = in.get() & 0xFF, b = in.get() & 0xFF, a = in.get() & 0xFF;
                    row[x] = a << 24 | r << 16 | g << 8 | b;
                } else {
                    int value = (in.get() & 0xFF) | (in.get() & 0xFF) << 8;
                    int r = (value >> 11) & 0x1F;
                    int g = (value >> 5) & 0x3F;
                    int b = value & 0x1F;
                    row[x] = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
                }
            }
            bitmap.setPixels(row, 0, row.length, 0, y, row.length, 1);
        }
        return true;
    }
}
