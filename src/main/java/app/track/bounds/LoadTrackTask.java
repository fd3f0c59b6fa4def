package app.track.bounds;

import app.track.TimelineItem;

/**
 * Renders one thumbnail of the clip on the cache's executor and hands the entry to the sink.
 * position is the 5-second slot, so the frame is taken at position * 5000 ms.
 */
public class LoadTrackTask implements Runnable {

    public final FrameCache cache;
    public final TimelineItem clip;
    public final int position;
    public final FrameCache.FrameSink sink;

    public LoadTrackTask(FrameCache cache, TimelineItem clip, int position, FrameCache.FrameSink sink) {
        this.cache = cache;
        this.clip = clip;
        this.position = position;
        this.sink = sink;
    }

    @Override
    public void run() {
        // loadFrame returns null once the cache is released or when no bitmap is free.
        FrameCache.CacheEntry entry = cache.loadFrame(clip, position * 5000L);
        if (entry != null) {
            sink.onFrameLoaded(entry);
        }
    }
}
