package app.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalsanex.video.maker.R;

/** The numbered photo filters, each changing a known bitmap as its arithmetic says. */
@RunWith(RobolectricTestRunner.class)
public class FilterProcessorTest {

    final Context context = RuntimeEnvironment.getApplication();

    static Bitmap bitmapOf(int width, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, colors.length / width, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, width, 0, 0, width, colors.length / width);
        return bitmap;
    }

    static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    Bitmap image(int resource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resource, options);
    }

    Bitmap filter(int number, Bitmap bitmap) {
        FilterProcessor processor = new FilterProcessor(context);
        Bitmap out = processor.applyFilter(number, 0, bitmap);
        processor.release();
        return out;
    }

    /**
     * The LUT image holds 64 slices of 64x64, 8 a row: red runs along a slice's columns, green
     * down its rows, blue from slice to slice. Alpha stays the input's.
     */
    @Test
    public void lutFilterLooksEachColourUpInTheCube() {
        Bitmap lut = image(R.drawable.lut_fuji_etarna_250_kodak_2395);
        int[] out = pixelsOf(filter(1, bitmapOf(5, Color.BLACK, Color.WHITE, Color.RED,
                Color.argb(128, 0, 255, 0), Color.BLUE)));

        assertEquals(lut.getPixel(0, 0), out[0]);
        assertEquals(lut.getPixel(511, 511), out[1]);
        assertEquals(lut.getPixel(63, 0), out[2]);
        assertEquals(lut.getPixel(0, 63) & 0xffffff | 0x80000000, out[3]);
        assertEquals(lut.getPixel(7 * 64, 7 * 64), out[4]);
    }

    /** Each pixel takes the strip's colour at its luminance level, 0.299 R + 0.587 G + 0.114 B. */
    @Test
    public void gradientFilterMapsLuminanceOntoTheStrip() {
        Bitmap strip = image(R.drawable.grad_duotone);
        int[] out = pixelsOf(filter(27, bitmapOf(3, Color.rgb(200, 100, 50), Color.BLACK, Color.WHITE)));

        assertArrayEquals(new int[]{strip.getPixel(124, 0), strip.getPixel(0, 0), strip.getPixel(255, 0)}, out);
    }

    @Test
    public void brightnessFilterRaisesEachChannelByHalf() {
        int[] out = pixelsOf(filter(24, bitmapOf(2, Color.rgb(100, 50, 200), Color.argb(128, 20, 40, 60))));

        assertArrayEquals(new int[]{Color.rgb(150, 75, 255), Color.argb(128, 30, 60, 90)}, out);
    }

    /** After the LUT, a 3x3 sharpen (centre 2.2, neighbours -0.15) keeps flat areas and steepens edges. */
    @Test
    public void sharpenedFilterKeepsFlatAreasAndSteepensEdges() {
        int grey = Color.rgb(100, 100, 100);
        int light = Color.rgb(160, 160, 160);
        Bitmap lut = filter(34, bitmapOf(6, grey, grey, grey, light, light, light));
        int flatGrey = pixelsOf(filter(34, bitmapOf(1, grey)))[0];
        int flatLight = pixelsOf(filter(34, bitmapOf(1, light)))[0];
        int[] out = pixelsOf(lut);

        assertEquals(flatGrey, out[0]);
        assertEquals(flatLight, out[5]);
        // beside the edge the dark side gets darker and the light side lighter
        assertEquals(Color.red(flatGrey) - 0.45f * (Color.red(flatLight) - Color.red(flatGrey)), Color.red(out[2]), 1f);
        assertEquals(Color.red(flatLight) + 0.45f * (Color.red(flatLight) - Color.red(flatGrey)), Color.red(out[3]), 1f);
    }
}
