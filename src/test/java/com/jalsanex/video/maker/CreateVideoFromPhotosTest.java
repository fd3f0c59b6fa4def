/*
 * Runs the app end to end on a simulated phone, from the dashboard to the video editor and into
 * the photo editor, through the Phone helper's taps, permission grants and waits. A few photos are
 * written to a temporary camera folder first, with spaced modification times so that the gallery
 * order is known. Helpers turn an item's place into touch events: a tap on a timeline clip and a
 * stepwise drag in the reorder grid. The test checks the photo order kept by the application, the
 * clip count in the editor and what the photo editor returns and writes after one rotation.
 */
package com.jalsanex.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.activity.DashBoardActivity;
import com.jalsanex.video.maker.activity.ImageReorderActivity;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.crop.CropPhotoFragment;
import app.photo.gallery.PhotoItem;
import app.timeline.view.TimelineItem;
import app.ui.AppStorage;
import app.util.AppUtils;
import host.Phone;

/**
 * The "create a video" job up to the video editor: from the dashboard, pick three photos, add
 * them, drag one to another place on the reorder screen, create, and edit one of them from the
 * editor's timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.PhoneBitmap.class)
public class CreateVideoFromPhotosTest {
    /**
     * Holds the camera folder with the test photos; deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by the test; left null if it fails before booting, which shutdown allows for.
     */
    private Phone phone;

    @After
    public void shutdown() {
        if (phone != null) {
            phone.shutdown();
        }
    }

    /**
     * File names only, so the order can be compared without full paths.
     */
    private static List<String> names(List<PhotoItem> photos) {
        List<String> names = new ArrayList<>();
        for (PhotoItem photo : photos) {
            names.add(new File(photo.path).getName());
        }
        return names;
    }

    /** Waits, as the user does, until that screen is on top. */
    private <T extends Activity> T waitFor(Class<T> screen) {
        // Polls up to 40 times at half a second, 20 seconds in all; if another screen is still on
        // top, the cast throws ClassCastException.
        for (int i = 0; i < 40 && !screen.isInstance(phone.top()); i++) {
            phone.waitSeconds(0.5);
        }
        return screen.cast(phone.top());
    }

    /** A finger's tap on a clip of the editor's timeline. */
    private void tapClip(VideoEditActivity editor, int index) {
        MultipleTracksView timeline = editor.tracksView;
        TimelineItem clip = timeline.videoTracks.get(index);
        // Clip bounds are in timeline coordinates, so the scroll is subtracted and centerOffset
        // added to get a point in the view.
        float x = (float) (clip.bounds.centerX() - timeline.scrollX + timeline.centerOffset);
        float y = (float) (clip.bounds.centerY() - timeline.scrollY);
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a tap, not a drag.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
    }

    /** A finger's drag of a photo in the reorder screen's grid onto another's place. */
    private void drag(RecyclerView grid, int from, int to) {
        // Both positions must have a view holder on screen, or this throws a NullPointerException.
        View start = grid.findViewHolderForAdapterPosition(from).itemView;
        View end = grid.findViewHolderForAdapterPosition(to).itemView;
        float x = start.getX() + start.getWidth() / 2f;
        float y = start.getY() + start.getHeight() / 2f;
        // A little past the other's place, as a finger goes.
        float dx = (end.getX() - start.getX()) * 1.2f;
        float dy = (end.getY() - start.getY()) * 1.2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, with waits between them, so the grid sees a drag over time rather
        // than a jump.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            phone.waitSeconds(0.1);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        phone.waitSeconds(0.5);
    }

    /**
     * Returns the first fragment of that type in the photo editor, or fails the test if there is
     * none.
     */
    private <T extends Fragment> T fragment(EditPhotoActivity photoEditor, Class<T> type) {
        for (Fragment fragment : photoEditor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Thrown as an AssertionError so a missing fragment fails the test as an assertion.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void pickedPhotosReachTheVideoEditorAndOneIsEdited() throws Exception {
        // Three 320 by 240 photos, each modified a second after the one before, so third.png is
        // newest.
        File camera = folder.newFolder("Camera");
        String[] files = {"first.png", "second.png", "third.png"};
        for (int i = 0; i < files.length; i++) {
            File file = new File(camera, files[i]);
            ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", file);
            file.setLastModified(1_600_000_000_000L + i * 1000);
        }
        // Boots the phone with this folder as its camera photos.
        phone = Phone.boot(camera);
        phone.launch();
        waitFor(DashBoardActivity.class);
        phone.tap("btn_allow_access");
        phone.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        phone.tap("btn_videoCreate");
        phone.waitSeconds(0.5);
        assertTrue(phone.top() instanceof PhotoSelectionActivity);
        // The gallery shows the newest first: third, second, first.
        for (int item : new int[]{2, 0, 1}) {
            phone.pick("photos_grid_view", item);
            phone.waitSeconds(0.3);
        }
        phone.tap("ry_add_btn_container");
        ImageReorderActivity reorder = waitFor(ImageReorderActivity.class);
        phone.waitSeconds(0.5);
        assertEquals(3, reorder.recyclerView.getAdapter().getItemCount());
        // The first pick goes to the end.
        drag(reorder.recyclerView, 0, 2);
        phone.tap("ry_add_btn_container");
        VideoEditActivity editor = waitFor(VideoEditActivity.class);
        // Five seconds for the editor to build its project before the clips are counted.
        phone.waitSeconds(5);
        assertEquals(List.of("third.png", "second.png", "first.png"), names(ThisApplication.getInstance().selectedItems));
        assertEquals(3, editor.videoProject.getClips().size());
        assertEquals(3, editor.tracksView.videoTracks.size());

        tapClip(editor, 1);
        EditPhotoActivity photoEditor = waitFor(EditPhotoActivity.class);
        phone.waitSeconds(0.5);
        // The clip at place 1 opens second.png, matching the reordered list.
        assertEquals("second.png", new File(photoEditor.currentItem.path).getName());
        phone.tap("crop_button");
        phone.waitSeconds(0.5);
        CropPhotoFragment crop = fragment(photoEditor, CropPhotoFragment.class);
        phone.tap("rotate_button");
        phone.waitSeconds(0.5);
        crop.doneButton.performClick();
        // Up to 50 waits of 0.1 seconds, 5 seconds in all, for the crop to finish and the done
        // button to show.
        for (int i = 0; i < 50 && !photoEditor.doneButton.isShown(); i++) {
            phone.waitSeconds(0.1);
        }
        photoEditor.doneButton.performClick();
        phone.settle();

        // The photo editor hands the edited photo's place back to the video editor.
        assertTrue(photoEditor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photoEditor).getResultCode());
        // The result carries the edited photo's place, 1.
        assertEquals(1, shadowOf(photoEditor).getResultIntent().getIntExtra("photo_position", -1));
        List<PhotoItem> selection = PhotoSelectionActivity.selectedPhotos;
        assertEquals(List.of("third.png", "second.png", "first.png"), names(selection));
        // One tap on rotate is recorded as a -90 rotation in the edited photo's info file.
        assertEquals("-90", AppUtils.readJsonFile(AppStorage.getInfoFile(selection.get(1).file)).getString("crop_ninety_rotation"));
        // An unedited photo gets no info file.
        assertFalse(AppStorage.getInfoFile(selection.get(0).file).exists());
    }
}
