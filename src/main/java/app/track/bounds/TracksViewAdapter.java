package app.track.bounds;

import com.jalsanex.video.maker.videotracks.MultipleTracksView;

/**
 * ThumbnailLoader's listener: the tracks view to redraw when a thumbnail is ready.
 */
public class TracksViewAdapter implements ThumbnailLoader.LoadCallback {

    public final MultipleTracksView view;

    public TracksViewAdapter(MultipleTracksView view) {
        this.view = view;
    }
}
