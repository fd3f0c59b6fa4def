package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.Buffer;

/**
 * The phone's graphics in Robolectric's native graphics mode: its bitmaps hold ARGB_8888 pixels
 * as B, G, R, A where a phone holds R, G, B, A, so those copies to and from a byte buffer go
 * through PhoneBitmap's phone layout. Every other call is Robolectric's own.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class PhoneNativeBitmap extends ShadowNativeBitmap {
    @RealObject
    private Bitmap real;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        if (real.getConfig() != Bitmap.Config.ARGB_8888 || !PhoneBitmap.copyOut(real, dst)) {
            reflector(BitmapReflector.class, real).copyPixelsToBuffer(dst);
        }
    }

    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        if (real.getConfig() != Bitmap.Config.ARGB_8888 || !PhoneBitmap.copyIn(src, real)) {
            reflector(BitmapReflector.class, real).copyPixelsFromBuffer(src);
        }
    }

    @ForType(Bitmap.class)
    interface BitmapReflector {
        @Direct
        void copyPixelsToBuffer(Buffer dst);

        @Direct
        void copyPixelsFromBuffer(Buffer src);
    }
}
