/*
 * Robolectric tests of the photo selection screen, run with the PhoneBitmap and PhoneCamera
 * shadows. Setup writes four PNGs under shared storage, each with its own modification time. It
 * then boots the phone on that storage, grants storage access, caps the selection at two, and
 * opens the screen. Before asserting, it joins the album scanner and the grid loader threads so
 * both lists are complete. The tests cover grid order and the album filter, refused picks, a
 * camera shot that travels through reorder into the video editor, and a denied camera permission.
 */
package com.jalsanex.video.maker.PhotoSelectionAndEditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.jalsanex.video.maker.Camera.CameraActivity;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.ImageReorderActivity;
import com.jalsanex.video.maker.activity.VideoEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import app.util.AppUtils;
import host.Phone;
import host.PhoneCamera;
import host.PhoneBitmap;

/**
 * The gallery of the photo selection screen over the phone's media store, its album filter, the
 * picks it refuses, and the camera. The phone holds DCIM/Camera/{old,mid,tiny}.png and
 * Pictures/Holiday/new.png, tiny (2x2) the newest, old the oldest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneBitmap.class, PhoneCamera.class})
public class PhotoSelectionActivityTest {
    private Phone phone;
    private PhotoSelectionActivity screen;
    /** The phone's shared storage, which the album list walks. */
    private final File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();

    // Writes a black PNG and sets its modification time to a fixed instant minus age seconds, so a
    // smaller age is newer. For example, age 300 ends up 300 000 ms before age 0.
    private File photo(String folder, String name, int width, int height, long age) throws IOException {
        File file = new File(storage, folder + "/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        file.setLastModified(1_600_000_000_000L - age * 1000);
        return file;
    }

    @Before
    public void openTheGallery() throws Exception {
        photo("DCIM/Camera", "old.png", 320, 240, 300);
        photo("DCIM/Camera", "mid.png", 240, 320, 200);
        photo("Pictures/Holiday", "new.png", 320, 240, 100);
        // Written last with age 0, this is the newest file and comes first in the grid; at 2x2 it
        // is the pick that gets refused.
        photo("DCIM/Camera", "tiny.png", 2, 2, 0);
        phone = Phone.boot(storage);
        phone.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the dashboard leaves it for "Create Video".
        ThisApplication.sharedState.maxPhotos = 2;
        screen = (PhotoSelectionActivity) phone.open(new Intent(phone.app, PhotoSelectionActivity.class));
        // Both threads fill lists in the background; joining them makes the gallery's contents
        // settled before any check.
        screen.albumPopup.scanner.join();
        screen.photoGridController.loaderThread.join();
        phone.waitSeconds(0.5);
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    // File names in the grid's order, read from each row's "path" entry.
    private List<String> galleryNames() {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : screen.photoGridController.images) {
            names.add(new File(row.get("path")).getName());
        }
        return names;
    }

    @Test
    public void theGalleryListsThePhonesPhotosNewestFirstAndFiltersByAlbum() throws Exception {
        // Sorted newest first by age: 0, 100, 200, 300.
        assertEquals(List.of("tiny.png", "new.png", "mid.png", "old.png"), galleryNames());
        assertEquals(4, screen.photosGridView.getAdapter().getItemCount());

        phone.tap("album_button");
        // The position is looked up by name, so the test does not depend on the order of the album
        // list.
        phone.pick("photo_album_list", screen.albumPopup.albumNames.indexOf("Holiday"));
        // Waits on the grid loader again so the filtered list is in place.
        screen.photoGridController.loaderThread.join();
        phone.waitSeconds(0.5);
        assertEquals("Holiday", ((TextView) phone.find("album_name")).getText().toString());
        assertEquals(List.of("new.png"), galleryNames());
        assertEquals(1, screen.photosGridView.getAdapter().getItemCount());
    }

    @Test
    public void aPickBeyondTheLimitOrOfAnUndecodablySmallFileIsRefused() {
        // Cell 0 is tiny.png: it is refused with a toast and nothing is selected.
        phone.pick("photos_grid_view", 0);
        assertEquals("This file is unusable, please try with another one", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PhotoSelectionActivity.selectedPhotos.size());

        // new.png and mid.png fill the limit of two without any dialog.
        phone.pick("photos_grid_view", 1);
        phone.pick("photos_grid_view", 2);
        assertEquals(2, PhotoSelectionActivity.selectedPhotos.size());
        assertTrue(AppUtils.alertDialog == null || !AppUtils.alertDialog.isShowing());

        // old.png would be a third photo: the count stays at 2 and the limit dialog appears.
        phone.pick("photos_grid_view", 3);
        assertEquals(2, PhotoSelectionActivity.selectedPhotos.size());
        assertTrue(AppUtils.alertDialog.isShowing());
        assertTrue(phone.describe().contains("You can add maximum 2 photos"));
        assertEquals("2 Images", ((TextView) phone.find("txtTotalImage")).getText().toString());
    }

    /** Waits, as the user does, until that screen is on top. */
    private <T extends Activity> T waitFor(Class<T> screen) {
        // Polls at most 40 times at 0.5 s, so about 20 s. If the screen never comes to the top,
        // the cast fails.
        for (int i = 0; i < 40 && !screen.isInstance(phone.top()); i++) {
            phone.waitSeconds(0.5);
        }
        return screen.cast(phone.top());
    }

    @Test
    public void aPhotoFromTheCameraJoinsTheSelectionAndGoesOnToTheEditor() throws Exception {
        phone.tap("camera_button");
        // The camera tap asks for the permission; granting it is what brings up CameraActivity.
        phone.grant(Manifest.permission.CAMERA);
        assertTrue(phone.top() instanceof CameraActivity);
        phone.tap("capture_button");
        assertSame(screen, phone.top());
        assertEquals(1, PhotoSelectionActivity.selectedPhotos.size());
        File taken = new File(PhotoSelectionActivity.selectedPhotos.get(0).path);
        // The captured file is written 640 pixels wide.
        assertEquals(640, ImageIO.read(taken).getWidth());
        assertEquals("1 Image", ((TextView) phone.find("txtTotalImage")).getText().toString());

        // The same button id moves from the selection screen to reorder and then from reorder to
        // the video editor.
        phone.tap("ry_add_btn_container");
        waitFor(ImageReorderActivity.class);
        phone.tap("ry_add_btn_container");
        VideoEditActivity editor = waitFor(VideoEditActivity.class);
        phone.waitSeconds(5);
        assertEquals(taken.getPath(), ThisApplication.getInstance().selectedItems.get(0).path);
        assertEquals(1, editor.videoProject.getClips().size());
    }

    @Test
    public void withTheCameraRefusedItPointsToTheAppsSettings() {
        phone.tap("camera_button");
        // The user refuses: the system answers the request with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        phone.settle();
        assertFalse(phone.top() instanceof CameraActivity);
        assertTrue(phone.describe().contains("You must allow app to take pictures and record video from Settings"));
        // The dialog's positive button opens the app's details settings, which is recorded in
        // phone.outside.
        phone.tap("android:button1");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.outside.get(0).getAction());
        assertEquals(0, PhotoSelectionActivity.selectedPhotos.size());
    }
}
