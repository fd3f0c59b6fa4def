/*
 * Track-view listener for the rendering screen. Time changes are forwarded to the animation view's
 * seekTo, while scroll and seek events move the tracks view and store renderPosition. Tap, touch
 * and scroll-ability callbacks do nothing here.
 */
package app.editor.feature;

import app.track.TimelineItem;

import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;

public class RenderProgressListener implements MultipleTracksView.TracksListener {
    public final VideoRenderingActivity activity;

    public RenderProgressListener(VideoRenderingActivity act) {
        this.activity = act;
    }

    @Override public void onTimeChanged(int trackID, long currentTime, long remaining) {
        activity.animationView.seekTo(trackID, currentTime, remaining);
    }

    @Override public void onScrollToTime(long time) {
        // With no project loaded the event is ignored, so renderPosition keeps its last value.
        if (activity.project != null) {
            activity.tracksView.setProgress(time);
            activity.renderPosition = time;
        }
    }

    @Override public void onSeek(long time) {
        // Same handling as onScrollToTime; both routes keep the tracks view and renderPosition
        // equal.
        if (activity.project != null) {
            activity.tracksView.setProgress(time);
            activity.renderPosition = time;
        }
    }

    @Override public void onTimelineClipTapped(app.timeline.TimelineItem clip) {
    }

    @Override public void onPreviewTapped() {
    }

    @Override public void onVideoClipTapped(TimelineItem clip, int trackID) {
    }

    @Override public void onAttachedClipTapped(TimelineItem clip, int trackID) {
    }

    @Override public void onBlankAreaTapped() {
    }

    @Override public void onTouchDown() {
    }

    @Override public void onCanScrollChanged(boolean canScroll) {
    }
}
