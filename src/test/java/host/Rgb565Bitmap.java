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
 * an RGB_565 bitmap out to and in from 16-bit pixels, as the app's thumbnail and timeline code
 * does. Every other call is Robolectric's own.
 */
@Implements(Bitmap.class)
public class Rgb565Bitmap extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap real;

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        if (real.getConfig() != Bitmap.Config.RGB_565 || !(dst instanceof ByteBuffer)) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        ByteBuffer out = (ByteBuffer) dst;
        for (int y = 0; y < real.getHeight(); y++) {
            for (int x = 0; x < real.getWidth(); x++) {
                int color = getPixel(x, y);
                int value = ((color >> 19) & 0x1F) << 11 | ((color >> 10) & 0x3F) << 5 | ((color >> 3) & 0x1F);
                out.put((byte) value);
                out.put((byte) (value >> 8));
            }
        }
    }

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (real.getConfig() != Bitmap.Config.RGB_565 || !(src instanceof ByteBuffer)) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer in = (ByteBuffer) src;
        for (int y = 0; y < real.getHeight(); y++) {
            for (int x = 0; x < real.getWidth(); x++) {
                int value = (in.get() & 0xFF) | (in.get() & 0xFF) << 8;
                int r = (value >> 11) & 0x1F;
                int g = (value >> 5) & 0x3F;
                int b = value & 0x1F;
                real.setPixel(x, y, 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2));
            }
        }
    }
}
