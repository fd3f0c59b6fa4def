/*
 * Robolectric tests that drive the photo editor through the Phone helper, starting from a single
 * 800x400 photo. Setup writes the photo and installs it as the whole selection, both in
 * PhotoSelectionActivity's static list and in the application. The helpers open the editor on
 * position 0, tap a tool's button and fetch its fragment, confirm a tool and wait out its
 * background work, and save with the editor's own done button. The tests check a crop after a
 * quarter turn, the order in which filter and adjustment apply to known pixels, and that a saved
 * edit is read back on reopening.
 */
package com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.ThisApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.crop.AdjustmentFragment;
import app.crop.CropPhotoFragment;
import app.crop.EditPhotoFragment;
import app.crop.FilterFragment;
import app.photo.gallery.PhotoItem;
import app.ui.AppStorage;
import app.util.AppUtils;
import host.Phone;

/**
 * The photo editor, opened as the video editor opens it on the first photo of the selection: an
 * 800x400 PNG, decoded at most screen-sized.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {
    /**
     * A fresh folder for each test, removed afterwards, so each test's wide.png and its edits
     * start clean.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;
    private PhotoItem photo;

    @Before
    public void selectAPhoto() throws Exception {
        phone = Phone.boot(null);
        File file = folder.newFile("wide.png");
        // A new TYPE_INT_RGB image is all zeros, so the file is plain black; the reopening test
        // relies on that black.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", file);
        // As the selection screen makes it, and as the reorder screen hands it to the editor.
        photo = new PhotoItem();
        photo.path = file.getPath();
        photo.file = AppStorage.getTempPhotoDirectory(phone.app);
        // The crop test's numbers assume this decode comes out at 568x284.
        photo.thumbnail = AppUtils.decodeScreenSizedBitmap(photo.path);
        photo.ready = true;
        List<PhotoItem> selection = new ArrayList<>();
        selection.add(photo);
        // Both lists must hold this same item: the save test reads the thumbnail back through the
        // static list.
        PhotoSelectionActivity.selectedPhotos = selection;
        ThisApplication.getInstance().setSelectedItems(selection);
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private EditPhotoActivity open() {
        // "photo_position" 0 is the single item placed in the selection during setup.
        EditPhotoActivity editor = (EditPhotoActivity) phone.open(
                new Intent(phone.app, EditPhotoActivity.class).putExtra("photo_position", 0));
        phone.waitSeconds(0.5);
        return editor;
    }

    /**
     * Returns the first attached fragment of the given class and fails the test, naming the class,
     * if the tap opened none.
     */
    private <T extends EditPhotoFragment> T tool(EditPhotoActivity editor, String button, Class<T> type) {
        phone.tap(button);
        phone.waitSeconds(0.5);
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The tool's own done button; the edits are applied on a worker thread. */
    private void done(EditPhotoActivity editor, EditPhotoFragment tool) {
        tool.doneButton.performClick();
        // Polls at most 50 times at 0.1 s, so about 5 s. It stops as soon as the editor's done
        // button shows again, which marks the tool as closed.
        for (int i = 0; i < 50 && editor.doneButton.getVisibility() != View.VISIBLE; i++) {
            phone.waitSeconds(0.1);
        }
        phone.waitSeconds(0.5);
    }

    /** The editor's done button: the edit is written to the photo's info.txt. */
    private void save(EditPhotoActivity editor) {
        editor.doneButton.performClick();
        // Lets the save's pending work run before the finishing check.
        phone.settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aCropAtTwoToThreeAfterAQuarterTurn() {
        EditPhotoActivity editor = open();
        CropPhotoFragment crop = tool(editor, "crop_button", CropPhotoFragment.class);
        // Item 1 of the crop ratio list gives the 2:3 crop the test name refers to.
        phone.pick("ry_crop", 1);
        phone.tap("rotate_button");
        phone.waitSeconds(0.5);
        done(editor, crop);

        assertEquals(-90, (int) editor.toolState.ninetyRotation);
        // The middle of the file (800x400, decoded at 568x284), turned: 3:2 in the file's pixels.
        assertEquals(new Rect(200, 67, 600, 333), new Rect(editor.toolState.rectLeft, editor.toolState.rectTop,
                editor.toolState.rectRight, editor.toolState.rectBottom));
        // The file rectangle is 400x266 and sits in the middle: (800-400)/2 = 200 and (400-266)/2
        // = 67. Scaled by 568/800 it becomes 284x189 in the decoded bitmap, which reads as 189x284
        // after the turn.
        assertEquals(189, editor.originalBitmap.getWidth());
        assertEquals(284, editor.originalBitmap.getHeight());
        // With no filter or adjustment set, the cropped bitmap itself is what is shown.
        assertSame(editor.originalBitmap, editor.activeBitmap);
    }

    /**
     * A one-row bitmap, so pixel i holds colours[i] and can be checked exactly.
     */
    private static Bitmap bitmapOf(int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return bitmap;
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void theFilterGoesBeforeTheAdjustment() {
        EditPhotoActivity editor = open();
        // A filter chosen earlier (24: each channel up by half), and the photo as the crop left it.
        editor.filterValues[FilterFragment.FilterParam.TYPE.ordinal()] = "24";
        editor.filterValues[FilterFragment.FilterParam.SUB_TYPE.ordinal()] = "0";
        // Replacing the original directly gives the adjustment these two known pixels to work
        // from.
        editor.originalBitmap = bitmapOf(Color.rgb(100, 50, 20), Color.rgb(10, 140, 60));
        AdjustmentFragment adjustment = tool(editor, "adjustment_button", AdjustmentFragment.class);
        adjustment.values[AdjustmentFragment.AdjustmentType.BRIGHTNESS.ordinal()] = 0.2f;
        // The second pixel's green goes from 140 to 210 to 261, which is held at 255.
        done(editor, adjustment);

        // Half as much again, then 0.2 (51 of 255) added; the other way round would give
        // (226, 151, 106) for the first pixel.
        assertArrayEquals(new int[]{Color.rgb(201, 126, 81), Color.rgb(66, 255, 141)}, pixelsOf(editor.activeBitmap));
    }

    @Test
    public void aSavedEditIsReadBackFromInfoTxt() {
        EditPhotoActivity editor = open();
        CropPhotoFragment crop = tool(editor, "crop_button", CropPhotoFragment.class);
        phone.tap("rotate_button");
        phone.waitSeconds(0.5);
        done(editor, crop);
        editor.filterValues[FilterFragment.FilterParam.TYPE.ordinal()] = "24";
        editor.filterValues[FilterFragment.FilterParam.SUB_TYPE.ordinal()] = "0";
        AdjustmentFragment adjustment = tool(editor, "adjustment_button", AdjustmentFragment.class);
        adjustment.values[AdjustmentFragment.AdjustmentType.BRIGHTNESS.ordinal()] = 0.2f;
        done(editor, adjustment);
        // Kept so the reopened editor's result can be compared against it.
        int edited = editor.activeBitmap.getPixel(0, 0);

        save(editor);
        assertTrue(AppStorage.getInfoFile(photo.file).exists());
        // Saving puts the edited bitmap in place as the selected photo's thumbnail.
        assertSame(editor.activeBitmap, PhotoSelectionActivity.selectedPhotos.get(0).thumbnail);

        EditPhotoActivity reopened = open();
        assertEquals(-90, (int) reopened.toolState.ninetyRotation);
        assertEquals(false, reopened.toolState.actuallyFlippedHorizontally);
        assertEquals(editor.toolState.rectLeft, reopened.toolState.rectLeft);
        assertEquals("24", reopened.filterValues[FilterFragment.FilterParam.TYPE.ordinal()]);
        assertEquals(0.2f, reopened.adjustmentValues[AdjustmentFragment.AdjustmentType.BRIGHTNESS.ordinal()], 0f);
        // Contrast was never touched, so it reads back as its neutral 1.0.
        assertEquals(1.0f, reopened.adjustmentValues[AdjustmentFragment.AdjustmentType.CONTRAST.ordinal()], 0f);
        // Confirming the adjustment again, unchanged, leaves the photo as it was saved: the black
        // photo made 51 grey, not the saved edit edited again (128 grey).
        done(reopened, tool(reopened, "adjustment_button", AdjustmentFragment.class));
        // Only the RGB bits are compared, with alpha masked off. From black: 0 × 1.5 + 51 = 51.
        // Reapplied to the saved 51 it would give 51 × 1.5 + 51 ≈ 128.
        assertEquals(edited & 0xffffff, reopened.activeBitmap.getPixel(0, 0) & 0xffffff);
    }
}
