/*
 * Builds an ImageGridAdapter over three photos in a three-column grid and lays it out so view
 * holders exist. It then drives the GravityTransition callback directly. Its drag directions are
 * read from the movement flags, then one onMove from position 0 to 2 must reorder the photos list
 * itself.
 */
package app.beat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.listener.GravityTransition;
import app.photo.gallery.PhotoItem;

/** Dragging a photo to another place in the reorder screen's three-column grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReorderDragTest {

    @Test
    public void aDraggedPhotoTakesItsNewPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PhotoItem> photos = new ArrayList<>();
        for (String path : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            PhotoItem photo = new PhotoItem();
            photo.path = path;
            photos.add(photo);
        }
        ImageGridAdapter adapter = new ImageGridAdapter(activity, photos);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Without a layout pass the grid has no view holders, and findViewHolderForAdapterPosition
        // returns null.
        grid.layout(0, 0, 900, 900);
        // The callback as the reorder screen builds it.
        GravityTransition callback = new GravityTransition(adapter, true);

        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // ItemTouchHelper packs the drag directions into bits 16 to 23 of the flags, so shifting
        // by 16 leaves the drag byte; all four directions must be set.
        int dragFlags = callback.getMovementFlags(grid, first) >> 16;
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, dragFlags);
        assertTrue(callback.onMove(grid, first, grid.findViewHolderForAdapterPosition(2)));

        List<String> order = new ArrayList<>();
        for (PhotoItem photo : photos) {
            order.add(photo.path);
        }
        // The adapter works on the list it was given: a.jpg goes from 0 to 2 and the other two
        // each move up one.
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), order);
    }
}
