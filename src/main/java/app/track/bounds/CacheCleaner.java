package app.track.bounds;

import app.ui.AppStorage;

import java.io.File;

/**
 * Deletes the released cache's thumbnail files. Run on its own thread, since it touches the disk.
 */
public class CacheCleaner implements Runnable {

    public final FrameCache cache;

    public CacheCleaner(FrameCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        AppStorage.deleteRecursively(new File(cache.getCacheDir()));
    }
}
