package com.jalsanex.video.maker.PhotoSelectionAndEditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.jalsanex.video.maker.ThisApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

/**
 * The gallery of the photo selection screen over the phone's media store, its album filter, and
 * the picks it refuses. The phone holds DCIM/Camera/{old,mid,tiny}.png and Pictures/Holiday/new.png,
 * tiny (2x2) the newest, old the oldest.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionActivityTest {
    private Phone phone;
    private PhotoSelectionActivity screen;
    /** The phone's shared storage, which the album list walks. */
    private final File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();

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
        photo("DCIM/Camera", "tiny.png", 2, 2, 0);
        phone = Phone.boot(storage);
        phone.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the dashboard leaves it for "Create Video".
        ThisApplication.sharedState.maxPhotos = 2;
        screen = (PhotoSelectionActivity) phone.open(new Intent(phone.app, PhotoSelectionActivity.class));
        screen.albumPopup.scanner.join();
        screen.photoGridController.loaderThread.join();
        phone.waitSeconds(0.5);
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private List<String> galleryNames() {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : screen.photoGridController.images) {
            names.add(new File(row.get("path")).getName());
        }
        return names;
    }

    @Test
    public void theGalleryListsThePhonesPhotosNewestFirstAndFiltersByAlbum() throws Exception {
        assertEquals(List.of("tiny.png", "new.png", "mid.png", "old.png"), galleryNames());
        assertEquals(4, screen.photosGridView.getAdapter().getItemCount());

        phone.tap("album_button");
        phone.pick("photo_album_list", screen.albumPopup.albumNames.indexOf("Holiday"));
        screen.photoGridController.loaderThread.join();
        phone.waitSeconds(0.5);
        assertEquals("Holiday", ((TextView) phone.find("album_name")).getText().toString());
        assertEquals(List.of("new.png"), galleryNames());
        assertEquals(1, screen.photosGridView.getAdapter().getItemCount());
    }

    @Test
    public void aPickBeyondTheLimitOrOfAnUndecodablySmallFileIsRefused() {
        phone.pick("photos_grid_view", 0);
        assertEquals("This file is unusable, please try with another one", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PhotoSelectionActivity.selectedPhotos.size());

        phone.pick("photos_grid_view", 1);
        phone.pick("photos_grid_view", 2);
        assertEquals(2, PhotoSelectionActivity.selectedPhotos.size());
        assertTrue(AppUtils.alertDialog == null || !AppUtils.alertDialog.isShowing());

        phone.pick("photos_grid_view", 3);
        assertEquals(2, PhotoSelectionActivity.selectedPhotos.size());
        assertTrue(AppUtils.alertDialog.isShowing());
        assertTrue(phone.describe().contains("You can add maximum 2 photos"));
        assertEquals("2 Images", ((TextView) phone.find("txtTotalImage")).getText().toString());
    }
}
