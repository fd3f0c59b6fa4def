/*
 * Checks LineLayout, which stacks TrackClips into rows gap pixels high, starting offset pixels
 * down. A clip goes to the first row it overlaps nothing in, else to a new row, and is centred
 * vertically in it. A layout with a parent pushes that parent's offset below its own last row and
 * moves the parent's clips with it.
 */
package c.d.a.a.p0.layout;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.timeline.view.TimelineItem;
import app.timeline.view.TrackClip;
import app.ui.Prefs;

/** How the tracks view stacks text and sticker clips into rows under the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RowPackingTest {

    @Before
    public void setUp() {
        // Runs before each test, so the screen size is known when TrackClips are built.
        Prefs.initScreenSize(RuntimeEnvironment.getApplication());
    }

    /**
     * Only the horizontal extent matters for packing; the layout replaces the top.
     */
    private static TrackClip clip(float left, float right) {
        TrackClip clip = new TrackClip();
        clip.bounds.set(left, 0, right, clip.height);
        return clip;
    }

    @Test
    public void clipsThatOverlapGoToNewRowsAndTheRestShareTheFirstFreeOne() {
        TrackClip first = clip(0, 100);
        // Sharing the edge at 100 with first counts as an overlap, so this clip opens a second
        // row.
        TrackClip touching = clip(100, 200);
        TrackClip later = clip(250, 300);
        // Overlaps first in row 0 but not touching at 100 to 200, so it joins row 1 rather than
        // opening a third.
        TrackClip inside = clip(20, 40);
        List<TimelineItem> items = new ArrayList<>(Arrays.asList(first, touching, later, inside));
        LineLayout layout = new LineLayout(items);
        layout.gap = 40;
        layout.offset = 10;
        layout.layout();

        assertEquals(2, layout.lines.size());
        assertEquals(Arrays.asList(first, later), layout.lines.get(0));
        assertEquals(Arrays.asList(touching, inside), layout.lines.get(1));
        // Two rows of 40 make 80.
        assertEquals(80f, layout.size, 0f);
        // Each clip is centred in its 40 pixel row by half the spare height.
        float inset = (40 - first.height) / 2;
        assertEquals(10 + inset, first.bounds.top, 0.01f);
        // Row 1 starts one gap lower: 10 + 40 = 50.
        assertEquals(50 + inset, touching.bounds.top, 0.01f);
        assertEquals(50 + inset, inside.bounds.top, 0.01f);
    }

    @Test
    public void aLayoutMovesTheNextOneBelowItsLastRow() {
        // a and b overlap from 50 to 100, so they take two rows.
        TrackClip a = clip(0, 100);
        TrackClip b = clip(50, 150);
        LineLayout texts = new WrapLayout(new ArrayList<>(Arrays.asList(a, b)));
        TrackClip sticker = clip(0, 100);
        LineLayout stickers = new LineLayout(new ArrayList<>(Arrays.asList(sticker)));
        texts.gap = stickers.gap = 40;
        texts.parent = stickers;
        stickers.layout();
        // The sticker's top before the text layout pushes it down.
        float before = sticker.bounds.top;

        texts.layout();

        // Two text rows of 40 push the sticker layout's offset to 80.
        assertEquals(80f, stickers.offset, 0f);
        assertEquals(before + 80, sticker.bounds.top, 0.01f);
        assertEquals(Arrays.asList(a), texts.lines.get(0));
        assertEquals(Arrays.asList(b), texts.lines.get(1));
    }
}
