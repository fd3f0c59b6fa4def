package app.timeline.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.timeline.FrameBase;
import app.ui.Prefs;

/**
 * After a handle drag the tracks view writes the clip's new start and end back through
 * setStartTime and setEndTime; the clip never gets shorter than minDuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandleDragTest {

    @Test
    public void startAndEndAreWrittenBackAndKeepTheShortestLength() {
        Prefs.initScreenSize(RuntimeEnvironment.getApplication());
        app.track.TimelineItem item = new app.track.TimelineItem(new FrameBase(), 0, 40);
        item.setOffset(1000);
        item.setTrimEnd(5000);
        TrackClip clip = new TrackClip();
        clip.timeline = item;

        clip.setStartTime(2000);
        clip.setEndTime(4000);
        assertEquals(2000, item.getTrimStart());
        assertEquals(4000, item.getDuration());

        clip.setStartTime(3800);
        assertEquals(3500, item.getTrimStart());
        clip.setEndTime(3600);
        assertEquals(4000, item.getDuration());
    }
}
