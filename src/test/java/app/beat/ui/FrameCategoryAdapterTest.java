package app.beat.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.model.FrameCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The editor's frame list: choosing a category whose frame list came back empty. */
@RunWith(RobolectricTestRunner.class)
public class FrameCategoryAdapterTest {

    @Test
    public void aCategoryWithNoFramesIsChosenWithoutAFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<FrameCategory> categories = new ArrayList<>();
        for (int id : new int[]{0, 7}) {
            FrameCategory category = new FrameCategory();
            category.setId(id);
            category.setName("Category " + id);
            categories.add(category);
        }
        FrameCategoryAdapter adapter = new FrameCategoryAdapter(categories, activity, list, 0, 0);
        // The server's frame list for the second category holds no frame.
        adapter.framesByCategory.put(7, new ArrayList<>());
        list.setAdapter(adapter);
        // As the editor's frame tool selects it when it opens.
        adapter.selectSubItem(1, 0);
        assertEquals(1, adapter.lastPosition);
        assertEquals(0, adapter.lastSubPosition);
    }
}
