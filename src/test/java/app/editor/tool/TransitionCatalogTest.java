/*
 * These tests check how the editor's tool catalog is built from the shared application object. For
 * slides, the catalog reads the application's transition list and content base URL. For filters,
 * it uses a fixed table. Because the catalog reads this state when it is constructed, the slide
 * test fills the list and preference first. Each catalog exposes the same items two ways: in
 * groups, and in a flat items list.
 */
package app.editor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.ui.Prefs;

import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.TransitionVideo;

/** The editor's tool lists: slides from the server's transition list, filters from a table. */
@RunWith(RobolectricTestRunner.class)
public class TransitionCatalogTest {

    /**
     * Builds a transition entry carrying only the three fields the catalog's output is checked
     * against: name, clip path and premium flag.
     */
    private static TransitionVideo video(String name, String url, boolean premium) {
        TransitionVideo video = new TransitionVideo();
        video.setAnimationName(name);
        video.setVideoUrl(url);
        video.setIsPremium(premium);
        return video;
    }

    @Test
    public void slidesFollowTheServerListWithTheirEffectStyleAndPreview() {
        ThisApplication app = ThisApplication.getInstance();
        Prefs.putString("base_url", "http://content/");
        app.setPendingKey(null);
        // A new list replaces whatever an earlier test left on the shared application object.
        app.transitionVideos = new ArrayList<>();
        app.transitionVideos.add(video("None", "none.webm", false));
        app.transitionVideos.add(video("Random", "random.webm", false));
        app.transitionVideos.add(video("Fade", "fade.webm", false));
        app.transitionVideos.add(video("Sparkle", "sparkle.webm", false));
        // The lower-case server name still yields the "Move Right" label and keeps its premium
        // flag.
        app.transitionVideos.add(video("move right", "right.webm", true));
        app.transitionVideos.add(video("Flip Mix", "flipmix.webm", false));
        // The label comes out as "Sideways", not the server's spelling, so the label is taken from
        // the catalog's own table.
        app.transitionVideos.add(video("Slide Ways", "sideways.webm", false));

        // The catalog reads the transition list here, so the list must be filled first.
        TransitionCatalog catalog = new TransitionCatalog(ToolType.ANIMATION);

        // One group per known name, in the server's order; the unknown "Sparkle" is left out.
        int[][] effectAndStyle = {{-5000000, 0}, {-50, 0}, {0, 0}, {1, 1}, {4, -150}, {27, 0}};
        String[] labels = {"None", "Random", "Fade", "Move Right", "Flip Mix", "Sideways"};
        int[] selectedIndex = {1, 1, 1, 4, 4, 1};
        // The catalog makes six groups from seven server entries because "Sparkle" is dropped.
        assertEquals(labels.length, catalog.groups.size());
        assertEquals(labels.length, catalog.items.size());
        for (int i = 0; i < labels.length; i++) {
            ToolGroup group = catalog.groups.get(i);
            assertEquals(1, group.items.size());
            EffectItem item = group.items.get(0);
            // The flat list and the groups hold the very same item objects, not copies.
            assertSame(item, catalog.items.get(i));
            assertEquals(ToolType.ANIMATION.code, item.key);
            assertEquals(labels[i], item.label);
            assertEquals(effectAndStyle[i][0], item.sortOrder);
            assertEquals(effectAndStyle[i][1], item.iconRes);
            assertEquals(selectedIndex[i], group.selectedIndex);
        }
        // The preview clip is fetched from the content server's storage; "None" has none.
        assertEquals("", catalog.items.get(0).extraLabel);
        assertEquals("http://content/storage/fade.webm", catalog.items.get(2).extraLabel);
        // Index 3 is "move right", not "Sparkle", because dropping the unknown name shifts later
        // entries down by one.
        assertTrue(catalog.items.get(3).premium);
    }

    @Test
    public void filtersAreTheFixedTableAndParticlesAndFramesHaveNoList() {
        // The filter catalog is built without reading the transition list.
        TransitionCatalog filters = new TransitionCatalog(ToolType.FILTER);
        assertEquals(54, filters.groups.size());
        // For filters, only groups are filled; the flat items list stays empty.
        assertEquals(0, filters.items.size());
        Set<Integer> ids = new HashSet<>();
        for (ToolGroup group : filters.groups) {
            EffectItem item = group.items.get(0);
            assertEquals(ToolType.FILTER.code, item.key);
            // A filter's id is carried in sortOrder; Set.add returns false on a repeat, which
            // fails the assertion.
            assertTrue("filter ids are unique", ids.add(item.sortOrder));
        }
        assertEquals("None", filters.groups.get(0).items.get(0).label);
        assertEquals(0, filters.groups.get(0).items.get(0).sortOrder);

        // Particle and frame tools get an empty catalog.
        assertEquals(0, new TransitionCatalog(ToolType.PARTICLE).groups.size());
        assertEquals(0, new TransitionCatalog(ToolType.FRAME).groups.size());
    }
}
