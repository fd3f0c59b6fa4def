/*
 * These tests blur tiny bitmaps with BlurHelper and compare pixels. One test puts a single white
 * pixel on black and checks that the blur spreads it evenly to its four nearest neighbours, leaves
 * distant pixels black, keeps full alpha and roughly keeps the total brightness. The other checks
 * that a one-colour image comes back unchanged even with a large radius. The source bitmap itself
 * must not change.
 */
package app.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BlurHelper's Gaussian blur of a bitmap. */
@RunWith(RobolectricTestRunner.class)
public class BlurHelperTest {

    final BlurHelper helper = new BlurHelper(RuntimeEnvironment.getApplication());

    /**
     * Pixels are row-major with a stride equal to the side length, so index 40 in a 9x9 image is
     * row 4, column 4, the centre.
     */
    static Bitmap square(int size, int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void aBrightPointSpreadsToItsNeighboursAndKeepsItsTotal() {
        int[] pixels = new int[81];
        Arrays.fill(pixels, Color.BLACK);
        pixels[40] = Color.WHITE;
        Bitmap source = square(9, pixels);

        // Radius 2 around the centre. Left and right neighbours are 39 and 41; up and down are
        // 40-9=31 and 40+9=49.
        int[] out = pixelsOf(helper.blurBitmap(source, 2f));

        // The blur returns a new bitmap and leaves the source as it was.
        assertArrayEquals(pixels, pixelsOf(source));
        assertTrue(Color.red(out[40]) < 255);
        assertTrue(Color.red(out[39]) > 0 && Color.red(out[39]) < Color.red(out[40]));
        // the four nearest neighbours get the same share
        assertEquals(out[39], out[41]);
        assertEquals(out[39], out[31]);
        assertEquals(out[39], out[49]);
        // farther than the kernel reaches, nothing changes
        assertEquals(Color.BLACK, out[0]);
        int total = 0;
        for (int color : out) {
            total += Color.red(color);
            assertEquals(255, Color.alpha(color));
        }
        // The red channels sum back to about the single 255 input; the tolerance of 15 absorbs
        // rounding at each pixel.
        assertEquals(255, total, 15);
    }

    @Test
    public void aFlatImageStaysFlat() {
        int[] pixels = new int[25];
        Arrays.fill(pixels, 0xff336699);

        // A radius of 25 exceeds the 5x5 image, yet averaging a constant colour must return that
        // exact colour.
        assertArrayEquals(pixels, pixelsOf(helper.blurBitmap(square(5, pixels), 25f)));
    }
}
