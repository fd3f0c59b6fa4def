package app.timeline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sticker.Sticker;
import app.track.TimelineClip;

/**
 * The editor's project: clips follow one another, so a clip that gets longer or shorter, or one
 * put in or taken out, moves the clips after it and the texts and stickers linked to them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTimelineTest {

    private final ClipTimeline timeline = new ClipTimeline();

    /** A photo clip added at the end, as the editor adds one. */
    private TimelineClip add(double ms) {
        TimelineClip clip = new TimelineClip(new ImageClip(), ms);
        timeline.clips.add(clip);
        timeline.recalculateTimesFromClip(clip);
        return clip;
    }

    private void assertTimes(long... startEnd) {
        assertEquals(startEnd.length / 2, timeline.getClipCount());
        for (int i = 0; i < timeline.getClipCount(); i++) {
            assertEquals("start of " + i, startEnd[2 * i], timeline.getClip(i).getTrimStart());
            assertEquals("end of " + i, startEnd[2 * i + 1], timeline.getClip(i).endTime);
        }
    }

    @Test
    public void aClipOfAnotherLengthMovesTheClipsAfterItAndTheirStickers() {
        TimelineClip first = add(3000);
        add(2500);
        TimelineClip last = add(2000);
        assertTimes(0, 3000, 3000, 5500, 5500, 7500);
        assertEquals(7500, timeline.getTotalDuration());

        Sticker sticker = new Sticker(RuntimeEnvironment.getApplication());
        sticker.startTime = 6000;
        sticker.endTime = 7000;
        timeline.overlays.add(sticker);
        timeline.linkTimelineItem(sticker);
        assertEquals(1, last.linkedItems.size());

        // The first clip cut to half its frames.
        first.setFrameRange(0, first.getLength() / 2);
        timeline.recalculateTimesFromClip(first);
        assertTimes(0, 1500, 1500, 4000, 4000, 6000);
        assertEquals(4500, sticker.startTime);
        assertEquals(5500, sticker.endTime);
    }

    @Test
    public void insertingAndRemovingAClipRechainsTheTimesFromThere() {
        add(3000);
        TimelineClip second = add(2500);
        add(2000);

        TimelineClip inserted = new TimelineClip(new ImageClip(), 1000);
        timeline.clips.add(1, inserted);
        timeline.recalculateTimesFromClip(inserted);
        assertTimes(0, 3000, 3000, 4000, 4000, 6500, 6500, 8500);

        int index = timeline.clips.indexOf(second);
        timeline.clips.remove(second);
        timeline.recalculateTimesFrom(index);
        assertTimes(0, 3000, 3000, 4000, 4000, 6000);
        assertEquals(6000, timeline.getTotalDuration());
    }
}
