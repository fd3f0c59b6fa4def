/*
 * Builds a FeaturePanel for the FILTER tool inside a 1080x600 layout and taps the tiles of its
 * list. It checks each tile's selection cover and check alphas, and the strings the Choices
 * listener records. The main looper is idled for 500 ms after the panel opens and after the first
 * tap, so the list is laid out and posted work has run before tiles are looked up. A tile not
 * shown fails with its position.
 */
package app.editor.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.beat.ui.AnimationAdapter;
import app.beat.ui.FrameCategoryAdapter;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolType;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.NewFrame;
import com.jalsanex.video.maker.model.NewMusic;

/**
 * The editor's filter list: the tile of the chosen filter shows the selection cover and check,
 * the others none; each choice reaches the panel's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureAdapterTest {

    /** The editor's side of the panel: the choices it is told of. */
    static class Choices implements FeaturePanel.FeaturePanelListener {
        /**
         * One entry per onFeatureChange call: tool, category index, item index and the reshuffled
         * flag, separated by spaces.
         */
        final List<String> changes = new ArrayList<>();

        @Override
        public void onFeatureChange(ToolType toolType, int categoryIndex, int itemIndex, boolean reshuffled) {
            changes.add(toolType + " " + categoryIndex + " " + itemIndex + " " + reshuffled);
        }

        /**
         * Only feature changes are checked, so the other callbacks do nothing.
         */
        @Override
        public void onAnimationItemChosen(AnimationAdapter.MusicClip musicClip, int position, int index, ToolType toolType, EffectItem effectItem, boolean selected) {
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onEffectClick(RecyclerView recyclerView, int position, Effect effect) {
        }

        @Override
        public void onFrameSelected(FrameCategoryAdapter.CategoryHolder categoryHolder, int position, NewFrame newFrame, int index) {
        }

        @Override
        public void onMusicRequested() {
        }

        @Override
        public void onMusicSelected(int position, NewMusic newMusic, int index) {
        }

        @Override
        public void onOptionsRequested(ArrayList<String> options, Integer selection, String title, Activity activity) {
        }

        @Override
        public void onReshuffled() {
        }
    }

    @Test
    public void theChosenFilterTileIsMarkedAndThePreviousOneIsNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(1080, 600));
        Choices editor = new Choices();
        // As the editor opens its filter tool with no filter chosen yet (id 0, "None").
        FeaturePanel panel = new FeaturePanel(container, ToolType.FILTER, 0, 0, editor, new View(activity));
        panel.attachPreview(false, new View(activity), null);
        RecyclerView list = panel.recyclerView;
        settle();
        assertMarked(list, 0, true);
        assertMarked(list, 2, false);

        tile(list, 2).performClick();
        settle();
        // The tapped position 2 is reported as the category index, with item index 0 and
        // reshuffled false.
        assertEquals("[FILTER 2 0 false]", editor.changes.toString());
        assertMarked(list, 2, true);
        assertMarked(list, 0, false);

        // A second tap on the tile already chosen reports reshuffled true. No settle comes before
        // the check, so the listener is called during the click itself.
        tile(list, 2).performClick();
        assertEquals("FILTER 2 0 true", editor.changes.get(1));
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms, running each task posted for up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View tile(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        assertNotNull("tile " + position + " is shown", holder);
        return holder.itemView.findViewById(R.id.sub_item);
    }

    private static void assertMarked(RecyclerView list, int position, boolean marked) {
        View tile = tile(list, position);
        // Marked means a cover at half alpha under a fully opaque check; unmarked hides both at
        // alpha 0.
        assertEquals(marked ? 0.5f : 0f, tile.findViewById(R.id.selected_cover).getAlpha(), 1e-3f);
        assertEquals(marked ? 1f : 0f, tile.findViewById(R.id.selected_icon).getAlpha(), 1e-3f);
    }
}
