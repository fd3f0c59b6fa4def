/*
 * Keeps a list of thumbnail keys, each a video path plus a time slot, and fills their bitmaps on
 * demand. findEntry looks a key up by path and time. LoadTask turns a FrameCache.CacheEntry into
 * the key's bitmap, either taking the bitmap the entry already carries or decoding the I420 file
 * FrameCache wrote. It then asks the tracks view to redraw on its handler. Decoding shares
 * FrameCache's singleton scratch buffers and bitmap pool, locking yuvBuffer first and then
 * scaledRgbBuffer.
 */
package app.track.bounds;

import android.graphics.Bitmap;

import com.jalsanex.video.maker.videotracks.MultipleTracksView;
import com.libyuv.util.YuvUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {

    public interface LoadCallback {
    }

    public static ThumbnailLoader instance;
    public LoadCallback listener;

    /**
     * Two keys are equal when both path and framePosition match. bitmap plays no part in equality.
     */
    public static class ThumbnailKey {
        public String videoPath;
        public Bitmap bitmap;
        public int framePosition;//按5秒分段的序号
        public ThumbnailKey(String videoPath, int framePosition) {
            this.videoPath = videoPath;
            this.framePosition = framePosition;
        }
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ThumbnailKey)) {
                return false;
            }
            return videoPath.equals(((ThumbnailKey) obj).videoPath) && framePosition == ((ThumbnailKey) obj).framePosition;
        }
        @Override
        public String toString() {
            return " videoPath:" + videoPath + " position:" + framePosition;
        }

    }

    public ArrayList<ThumbnailKey> entries = new ArrayList<ThumbnailKey>();
    public ExecutorService loadExecutor = Executors.newFixedThreadPool(2);

    static public ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }


    /**
     * Reads the size once, then rechecks each index before get, so a list that is shorter at that
     * point leaves pair null and the slot is skipped. Example: timeUs 12,000,000 matches
     * framePosition 12,000,000/1000/5.0 = 2400. Returns the first match, or null when none
     * matches.
     */
    public synchronized ThumbnailKey findEntry(String videoPath, long timeUs) {
        int k = entries.size();
        for (int i = 0; i < k; i++) {
            ThumbnailKey pair = null;
            synchronized (entries) {
                if (i < entries.size()) {
                    pair = entries.get(i);
                }
            }
            if (pair != null && pair.videoPath.equals(videoPath) && pair.framePosition == Math.round(timeUs / 1000L / 5.0F)) {
                return pair;
            }
        }

        return null;
    }

    /**
     * Uses the entry's bitmap when present. Otherwise it reads the cached file into yuvBuffer,
     * converts it at thumbnail size to RGB565 in scaledRgbBuffer, and copies that into a bitmap
     * from FrameCache.obtainBitmap. key.bitmap is assigned in every case, and it is null when the
     * file could not be opened or read or when the pool had no free bitmap.
     */
    public class LoadTask implements Runnable {

        public final FrameCache.CacheEntry entry;
        public final ThumbnailKey key;

        public LoadTask(ThumbnailKey key, FrameCache.CacheEntry entry) {
            this.key = key;
            this.entry = entry;
        }

        @Override
        public void run() {
            ThumbnailKey key = this.key;
            FrameCache.CacheEntry entry = this.entry;
            FrameCache fc = FrameCache.getInstance();
            Bitmap bitmap = entry.bitmap;
            if(bitmap == null) {
                String fileName = fc.getCacheDir() + "/" + entry.fileName;
                synchronized (fc.yuvBuffer) {
                    boolean loaded = false;
                    try (FileInputStream in = new FileInputStream(fileName)) {
                        // A missing or unreadable file is logged and no bitmap is produced; a
                        // short file leaves the rest of yuvBuffer as it was.
                        in.read(fc.yuvBuffer);
                        loaded = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (loaded) {
                        synchronized (fc.scaledRgbBuffer) {
                            YuvUtil.I420Torgb565(fc.yuvBuffer, fc.scaledRgbBuffer, fc.thumbWidth, fc.thumbHeight);
                            ByteBuffer gfxBuffer = ByteBuffer.wrap(fc.scaledRgbBuffer);
                            bitmap = fc.obtainBitmap();
                            if (bitmap != null) {
                                synchronized (bitmap) {
                                    if (!bitmap.isRecycled()) {
                                        bitmap.copyPixelsFromBuffer(gfxBuffer);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            key.bitmap = bitmap;
            // The listener must be a TracksViewAdapter, because it is cast to one here. The redraw
            // is posted to the view's handler rather than run on this worker thread.
            LoadCallback listener = ThumbnailLoader.this.listener;
            if (listener != null) {
                MultipleTracksView view = ((TracksViewAdapter) listener).view;
                view.handler.post(new ViewInvalidator(view));
            }
        }
    }
}
