/*
 * Builds a selection of three ready photos in PhotoSelectionActivity.selectedPhotos, which the
 * reorder screen reads and edits in place, then opens the screen. The test taps the first grid
 * cell's delete button three times, checking the cell count, the shared list and the toast after
 * each step.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.photo.gallery.PhotoItem;
import host.Phone;

/** Deleting photos on the reorder screen: the selection shrinks, but one photo always stays. */
@RunWith(RobolectricTestRunner.class)
public class ImageReorderActivityTest {
    private Phone phone;

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private void deleteFirst(ImageReorderActivity screen) {
        RecyclerView grid = screen.recyclerView;
        // Tapping cell 0 each time removes whichever photo is currently first, so a, then b.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_photo).performClick();
        // Lets the grid lay out again before the caller counts its cells.
        phone.waitSeconds(0.3);
    }

    @Test
    public void deletingKeepsAtLeastOnePhoto() throws Exception {
        phone = Phone.boot(null);
        // The selection as the selection screen leaves it: three loaded photos.
        List<PhotoItem> selection = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            PhotoItem photo = new PhotoItem();
            photo.path = "/sdcard/DCIM/" + name;
            photo.thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            photo.ready = true;
            selection.add(photo);
        }
        // Holds c.png, the photo expected to survive both deletes.
        PhotoItem last = selection.get(2);
        // Set before the screen opens, since the screen takes its photos from this static list.
        PhotoSelectionActivity.selectedPhotos = selection;
        ImageReorderActivity screen = (ImageReorderActivity) phone.open(new Intent(phone.app, ImageReorderActivity.class));
        phone.waitSeconds(0.3);
        assertEquals(3, screen.recyclerView.getChildCount());

        deleteFirst(screen);
        deleteFirst(screen);
        assertEquals(1, screen.recyclerView.getChildCount());
        // The shared list itself shrinks to just c.png, not only the grid.
        assertEquals(List.of(last), PhotoSelectionActivity.selectedPhotos);

        deleteFirst(screen);
        assertEquals("Cannot delete Photo, At least one Photo must present.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.recyclerView.getChildCount());
        // assertSame checks the very same PhotoItem remains, not an equal copy.
        assertSame(last, PhotoSelectionActivity.selectedPhotos.get(0));
    }
}
