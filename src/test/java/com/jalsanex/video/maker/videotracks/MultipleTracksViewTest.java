package com.jalsanex.video.maker.videotracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.timeline.ClipTimeline;
import app.timeline.ImageClip;
import app.timeline.view.VideoClipView;
import app.track.TimelineClip;

import host.PhoneBitmap;

/**
 * The timeline strip under the preview: a scroll offset is a time in the clips (the playhead's
 * time), and a time is the offset the strip scrolls to as the video plays or renders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBitmap.class)
public class MultipleTracksViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The strip of three photo clips of 3, 2 and 4 s, laid out 1080 pixels wide. */
    private MultipleTracksView threePhotoStrip() throws Exception {
        File photo = folder.newFile("photo.png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", photo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultipleTracksView tracks = new MultipleTracksView(activity, null);
        activity.setContentView(tracks, new FrameLayout.LayoutParams(1080, 400));
        ClipTimeline timeline = new ClipTimeline();
        for (double ms : new double[]{3000, 2000, 4000}) {
            // A photo clip as the editor adds one.
            ImageClip frame = new ImageClip();
            frame.prepareFrame("file://" + photo.getAbsolutePath());
            TimelineClip clip = new TimelineClip(frame, ms);
            timeline.clips.add(clip);
            timeline.recalculateTimesFromClip(clip);
        }
        tracks.setTimeline(timeline);
        shadowOf(Looper.getMainLooper()).idle();
        return tracks;
    }

    @Test
    public void aScrollOffsetMapsToATimeAndBack() throws Exception {
        MultipleTracksView tracks = threePhotoStrip();
        VideoClipView first = tracks.videoTracks.get(0);
        VideoClipView second = tracks.videoTracks.get(1);
        // Each clip is its handle inset plus its width; a time inside a clip is that share of
        // the width past the inset, and a clip's end is the start of the next one.
        assertEquals(first.leftInset, tracks.timeToPixel(0), 1e-6);
        assertEquals(first.leftInset + first.width / 2, tracks.timeToPixel(1500), 1e-6);
        assertEquals(first.totalWidth + second.leftInset, tracks.timeToPixel(3000), 1e-6);
        assertEquals(tracks.contentWidth, tracks.timeToPixel(9000), 1e-3);
        for (long ms : new long[]{0, 1500, 2999, 3000, 4200, 5000, 8000}) {
            assertEquals(ms, tracks.positionToTime(tracks.timeToPixel(ms)), 1);
        }
        assertEquals(9000, tracks.positionToTime(tracks.contentWidth));

        // Playing or rendering moves the strip so that the playhead shows the time.
        tracks.setProgress(4200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(tracks.timeToPixel(4200), tracks.getScrollPosition(), 0.5);
        assertEquals(4200, tracks.positionToTime(tracks.getScrollPosition()), 1);
    }

    /**
     * The preview plays to its end, which brings the strip to its very end; a finger then pushes
     * the strip on: the preview is sent to the last photo, where the playhead stands, not the first.
     */
    @Test
    public void pushingTheStripPastItsEndKeepsTheLastPhoto() throws Exception {
        MultipleTracksView tracks = threePhotoStrip();
        long[] seek = new long[2];
        tracks.setTracksListener(new MultipleTracksView.TracksListener() {
            @Override public void onTimeChanged(int videoIndex, long frameIndex, long currentTime) {
                seek[0] = videoIndex;
                seek[1] = currentTime;
            }
            @Override public void onCanScrollChanged(boolean scrollable) { }
            @Override public void onSeek(long time) { }
            @Override public void onScrollToTime(long time) { }
            @Override public void onVideoClipTapped(app.track.TimelineItem clip, int position) { }
            @Override public void onAttachedClipTapped(app.track.TimelineItem clip, int position) { }
            @Override public void onTimelineClipTapped(app.timeline.TimelineItem material) { }
            @Override public void onPreviewTapped() { }
            @Override public void onBlankAreaTapped() { }
            @Override public void onTouchDown() { }
        });
        // The playing preview moves the strip along; its last frame brings it to the very end.
        tracks.setProgress(8900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tracks.setProgress(9000);

        // A finger drags the strip further left.
        long now = SystemClock.uptimeMillis();
        tracks.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 200, 0));
        tracks.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, 500, 200, 0));
        tracks.dispatchTouchEvent(MotionEvent.obtain(now, now + 32, MotionEvent.ACTION_UP, 500, 200, 0));
        // The preview is sent to the end of the clips, in the third clip.
        assertEquals(9000, seek[1]);
        assertEquals(2, seek[0]);
    }
}
