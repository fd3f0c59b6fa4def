package app.crop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The crop window of the crop screens: what part of a 400x200 photo a 2:3 window takes, after a
 * quarter turn, and the photo kept covering the window. The view is 1000x1000 with a 16 px margin,
 * so the window is 645x968 and the photo is shown at 4.84 view pixels per photo pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewTest {

    private CropImageView laidOutAtTwoToThree() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1);
        view.setCropRatio(2f, 3f);
        view.layout(0, 0, 1000, 1000);
        return view;
    }

    @Test
    public void aRatioTakesTheMiddleOfThePhoto() {
        CropImageView view = laidOutAtTwoToThree();

        assertEquals(new Rect(133, 0, 267, 200), view.getCropRect(null));
        // The same window in the pixels of the file the photo was decoded from at half size.
        assertEquals(new Rect(267, 0, 533, 400), view.getCropRect(new Rect(0, 0, 800, 400)));
        Bitmap cropped = view.getCroppedBitmap();
        assertEquals(133, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void aQuarterTurnLaysThePhotoAcrossTheWindow() {
        CropImageView view = laidOutAtTwoToThree();

        // As the rotate button does it: no adjusting while turning, adjusting again at the end.
        view.setAutoAdjustingEnabled(false);
        view.rotateImage(-90f);
        view.setAutoAdjustingEnabled(true);

        assertEquals(-90f, view.getImageRotation(), 0f);
        assertEquals(new Rect(100, 33, 300, 167), view.getCropRect(null));
    }

    @Test
    public void thePhotoIsPulledBackOverTheWindow() {
        CropImageView view = laidOutAtTwoToThree();

        view.translateImage(1000f, 0f);
        view.zoomImage(0.5f, view.getImageX(), view.getImageY());
        view.setAutoAdjustingEnabled(true);

        assertEquals(view.getInitialBaseScale(), view.getImageScale(), 0.001f);
        assertEquals(new Rect(0, 0, 133, 200), view.getCropRect(null));
    }
}
