/*
 * Produces small thumbnails from image clips and caches them as I420 files. loadFrame is the entry
 * point. When the clip changes it calls setSource, which sizes the YUV planes, the scaled buffers
 * and frameBitmap from the clip's dimensions. It then fills the planes from the clip, scales them
 * and converts them to RGB565 in frameBitmap, draws that through an orientation matrix onto a
 * pooled thumbnail bitmap, and writes the thumbnail back out as I420. obtainBitmap hands out
 * pooled bitmaps and tracks them in inUse, and ThumbnailLoader reads the same scratch buffers
 * under the same locks.
 */
package app.track.bounds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import app.timeline.FrameBase;
import app.timeline.ImageClip;
import app.track.TimelineItem;
import app.ui.AppStorage;
import app.ui.BitmapUtils;
import app.ui.Prefs;

import com.libyuv.util.YuvUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把帧缩放成缩略图, 以I420格式缓存到文件中
 */
public class FrameCache {

    public interface FrameSink {
        void onFrameLoaded(CacheEntry entry);
    }

    public final List<CacheEntry> entries;
    /**
     * Both lists are synchronized wrappers, so single add, remove and contains calls lock the list
     * itself. Iterating still needs an explicit lock on the list, which obtainBitmap takes on
     * bitmapPool.
     */
    public final List<Bitmap> bitmapPool;
    /**
     * Bitmaps from bitmapPool that are currently handed out. obtainBitmap skips any bitmap listed
     * here, and loadFrame removes its bitmap again on its early returns.
     */
    public final List<Bitmap> inUse;
    /**
     * The constructor replaces these defaults with Prefs sizes. Every pooled thumbnail bitmap and
     * the four scratch buffers below are sized from them.
     */
    public int thumbWidth = 63, thumbHeight = 53;

    public FrameBase source;
    public ExecutorService executor;

    /**
     * Scratch buffers at thumbnail size. The I420 ones hold w*h*3/2 bytes, a full Y plane plus
     * quarter-size U and V planes, and the RGB ones hold w*h*4 bytes. loadFrame and
     * ThumbnailLoader.LoadTask share them and lock yuvBuffer, rgbBuffer and scaledRgbBuffer around
     * their use.
     */
    public byte[] i420Buffer;//临时的
    public byte[] rgbBuffer;//临时的
    public byte[] yuvBuffer;//临时的
    public byte[] scaledRgbBuffer;//临时的

    public static FrameCache instance;

    public FrameCache() {
        thumbWidth = Prefs.largeIconSize;
        thumbHeight = Prefs.smallIconSize;
        executor = Executors.newSingleThreadExecutor();
        entries = Collections.synchronizedList(new ArrayList<CacheEntry>());
        bitmapPool = Collections.synchronizedList(new ArrayList<Bitmap>());
        inUse = Collections.synchronizedList(new ArrayList<Bitmap>());

        // Example: a 63x53 thumbnail has 3339 pixels, so the I420 buffers get round(5008.5) = 5009
        // bytes and the RGB buffers 13356 bytes.
        i420Buffer = new byte[Math.round(thumbWidth * thumbHeight * 3.0f / 2.0f)];
        rgbBuffer = new byte[thumbWidth * thumbHeight * 4];
        yuvBuffer = new byte[Math.round(thumbWidth * thumbHeight * 3.0f / 2.0f)];
        scaledRgbBuffer = new byte[thumbWidth * thumbHeight * 4];
    }

    /**
     * Creates the shared instance on the first call, which also starts the single-thread executor
     * and allocates the scratch buffers. Every later call returns that same object.
     */
    static public FrameCache getInstance() {
        if (instance == null) {
            instance = new FrameCache();
        }
        return instance;
    }

    /**
     * Result of loadFrame. bucket is a time slot derived from the target position. fileName is the
     * MD5 hex of path plus position, and also the name of the cache file under getCacheDir. When
     * bitmap is null, LoadTask reads that file instead.
     */
    public class CacheEntry {
        public int bucket;
        public Bitmap bitmap;
        public String videoPath;
        public String fileName;

        public CacheEntry(String videoPath, String fileName, int bucket) {
            this.bucket = bucket;
            this.videoPath = videoPath;
            this.fileName = fileName;
        }
    }

    /**
     * While this is true, loadFrame does nothing and returns null.
     */
    public boolean ready;

    //原始帧的尺寸
    public int sourceWidth, sourceHeight;
    //YUV原始数据的宽或跨度
    public int yuvWidth;
    /**
     * Holds one Y plane of yuvWidth*sourceHeight bytes plus U and V planes of a quarter of that
     * each. The entries stay null when that product is not positive, and loadFrame then gives up.
     */
    public byte[][] yuvPlanes;
    //缩放后的尺寸
    public int scaledWidth, scaledHeight;
    //用于存储接收缩放后的YUV帧数据
    public byte[] scaledYuv;
    //用于存储接收缩放后的RGB帧数据
    public byte[] scaledRgb;
    //缩放后的尺寸的bitmap
    public Bitmap frameBitmap;

    /**
     * Casts the source to ImageClip without checking, so callers must pass an ImageClip, as
     * loadFrame does after its instanceof test. The method is synchronized with loadFrame, so the
     * buffers are never resized during a frame.
     */
    public final synchronized void setSource(FrameBase source) {
        this.source = source;
        synchronized ((ImageClip) source) {
            sourceWidth = ((ImageClip) source).width;
        }
        synchronized ((ImageClip) this.source) {
            sourceHeight = ((ImageClip) this.source).height;
        }
        yuvWidth = ((ImageClip) this.source).width;
        yuvPlanes = new byte[3][];
        try {
            if (yuvWidth * sourceHeight > 0) {
                yuvPlanes[0] = new byte[yuvWidth * sourceHeight];
                yuvPlanes[1] = new byte[Math.round(yuvWidth * sourceHeight / 4f)];
                yuvPlanes[2] = new byte[Math.round(yuvWidth * sourceHeight / 4f)];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The previous frameBitmap is recycled here, and a new one at the new scaled size replaces
        // it at the end.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        // Example with thumbWidth 60 and a 1920x1080 clip: 1080/60 gives scale 18, so the scaled
        // frame is 106x60 by integer division. On a medium screen the 0.7 factor makes it 74x42.
        // scale falls back to 1 when the short side is below thumbWidth, and each side is raised
        // to at least 20.
        int scale = 1;
        int low = Math.min(sourceWidth, sourceHeight);
        scale = low / thumbWidth;
        if (scale <= 0) {
            scale = 1;
        }

        scaledWidth = sourceWidth / scale;
        scaledHeight = sourceHeight / scale;
        if (Prefs.isMediumScreen) {
            scaledWidth = (int) (scaledWidth * 0.7f);
            scaledHeight = (int) (scaledHeight * 0.7f);
        }else if(Prefs.isSmallScreen){
            scaledWidth = (int) (scaledWidth * 0.5f);
            scaledHeight = (int) (scaledHeight * 0.5f);
        }
        if(scaledWidth < 20){
            scaledWidth = 20;
        }
        if(scaledHeight < 20){
            scaledHeight = 20;
        }

        // These buffers receive the scaled I420 output and its RGB565 conversion in loadFrame, so
        // they must match scaledWidth x scaledHeight.
        scaledYuv = new byte[Math.round(scaledWidth * scaledHeight * 3.0f / 2.0f)];
        scaledRgb = new byte[scaledWidth * scaledHeight * 4];

        frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
    }

    /**
     * 池未满时新建一个bitmap, 否则从池中取一个未被占用的bitmap
     */
    public Bitmap obtainBitmap() {

        // A new bitmap is created whenever the pool holds 30 or fewer, so reuse starts only once
        // the pool holds 31. From then on, the first pooled bitmap that is not null, recycled or
        // in inUse is marked in use and returned. When none qualifies, null comes back.
        if (bitmapPool.size() <= 30) {
            Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
            bitmapPool.add(bitmap);
            inUse.add(bitmap);
            return bitmap;
        } else {
            // Locks are taken in the order pool, then inUse, so the contains check and the add
            // form one step for each bitmap.
            synchronized (bitmapPool) {
                for (Bitmap bitmap : bitmapPool) {
                    synchronized (inUse) {
                        // Recycled, or still in use as another thumbnail: skipped
                        if (bitmap == null || bitmap.isRecycled() || inUse.contains(bitmap)) {
                            continue;
                        }
                        inUse.add(bitmap);
                    }
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Directory holding the cache files that loadFrame writes and LoadTask reads, named by md5Hex.
     * It is created on first use.
     */
    public String getCacheDir() {
        File tempDir = new File(AppStorage.getPictureDirectory() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, padding each byte to two digits, so 0x0a becomes "0a". Empty or null input, or a
     * missing MD5 provider, yields an empty string.
     */
    public String md5Hex(String str) {
        if (TextUtils.isEmpty(str)) {//无数据
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                int v = b & 0xFF;
                if (v < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null in each of these cases: ready is set, the item's timeline is not an ImageClip,
     * frameBitmap is missing, no pooled bitmap is free, the image has a 180 degree orientation, or
     * the YUV planes were never allocated. In the last two cases bmp is first removed from inUse.
     * On success bmp stays in inUse and goes to the caller inside the entry.
     */
    public final synchronized CacheEntry loadFrame(TimelineItem item, long targetPosUs) {

        if (!ready) {
            if (!(item.getTimeline() instanceof ImageClip)) {
                return null;
            }
            if (source != item.getTimeline()) {
                setSource(item.getTimeline());
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                int w = frameBitmap.getWidth();
                int h = frameBitmap.getHeight();
                int degree = 0;
                if(source instanceof ImageClip){

                    try {
                        String path = ((ImageClip)item.getTimeline()).sourcePath.replace("file://","");
                        degree = BitmapUtils.readExifOrientation(path);
                        // Maps the orientation values 3, 6 and 8 to 180, 90 and 270 degrees. Any
                        // other value, or an exception while reading, means no rotation.
                        if(degree == 3 ){
                            degree = 180;
                        }else if(degree == 6 ){
                            degree = 90;
                        }else if(degree == 8 ){
                            degree = 270;
                        }else{
                            degree = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        degree = 0;
                    }
                }else{
                    return null;
                }

                Bitmap bmp = obtainBitmap();
                if (bmp == null) {
                    return null;
                }
                synchronized (bmp) {
                    if (bmp.isRecycled()) {
                        return null;
                    }
                    Canvas canvas = new Canvas(bmp);
                    RectF dst = new RectF(0, 0, thumbWidth, thumbHeight);
                    Matrix matrix = new Matrix();
                    //按短边缩放到缩略图的长边
                    float sx = Math.max(thumbWidth, thumbHeight) / (float) Math.min(w, h);
                    float sy = sx;
                    RectF tempSrc = new RectF(0, 0, w, h);
                    //按缩放比缩放后的rect
                    tempSrc.left *= sx;
                    tempSrc.right *= sx;
                    tempSrc.top *= sy;
                    tempSrc.bottom *= sy;

                    //按缩放比缩放后的frame bitmap尺寸
                    RectF src = new RectF(0, 0, frameBitmap.getWidth() * sx, frameBitmap.getHeight() * sy);

                    matrix.setScale(sx,sy);

                    int bucket;
                    // For 90 and 270 degrees the rotation pivots on the scaled frame's centre. The
                    // result is then shifted so the swapped width and height sit centred in the
                    // thumbnail.
                    if(degree == 90 || degree == 270){
                        matrix.postRotate(degree,src.width() / 2f,src.height() / 2f);
                        //横着放的，尺寸变了，需要校正
                        matrix.postTranslate(-(src.width() / 2f - src.height() / 2f),-(src.height() - dst.height()) / 2f);
                        bucket = Math.round(targetPosUs / 2400L);
                    }else if(degree == 180){
                        // A 180 degree orientation yields no thumbnail. Removing bmp from inUse
                        // lets obtainBitmap hand it out again.
                        inUse.remove(bmp);
                        return null;
                    }else{
                        matrix.postRotate(degree,dst.width() / 2f,dst.height() / 2f);
                        matrix.postTranslate((dst.width() - tempSrc.width()) / 2f,(dst.height() - tempSrc.height()) / 2f);
                        // Example: targetPosUs 12,000,000 gives 12,000,000/1000/5 = 2400, the same
                        // value ThumbnailLoader.findEntry computes for that time. The rotated
                        // branch turns the same position into 12,000,000/2400 = 5000.
                        bucket = Math.round(targetPosUs / 1000L / 5L);
                    }

                    // Planes stay null when setSource saw a non-positive size, so the bitmap is
                    // released before giving up.
                    if(yuvPlanes[0] == null || yuvPlanes[1] == null || yuvPlanes[2] == null){
                        inUse.remove(bmp);
                        return null;
                    }
                    if(source instanceof ImageClip){
                        source.fillYuv(yuvPlanes);
                    }
                    String videoPath = ((ImageClip) item.getTimeline()).sourcePath;
                    // The file name depends on the path and the exact position, so each distinct
                    // targetPosUs gets its own cache file, while bucket groups nearby positions.
                    String fileMd5 = md5Hex(videoPath + targetPosUs);
                    CacheEntry entry = new CacheEntry(videoPath, fileMd5, bucket);
                    // Passes the source planes at yuvWidth x sourceHeight and receives the scaled
                    // frame at scaledWidth x scaledHeight in scaledYuv. Its bytes then go through
                    // scaledRgb into frameBitmap unchanged.
                    YuvUtil.compressI420(yuvPlanes[0], yuvPlanes[1], yuvPlanes[2], yuvWidth, sourceHeight, scaledYuv, scaledWidth, scaledHeight, 0);
                    //yuv转RGB565
                    YuvUtil.I420Torgb565(scaledYuv,scaledRgb,scaledWidth,scaledHeight);
                    ByteBuffer gfxBuffer = ByteBuffer.wrap(scaledRgb);
                    if (frameBitmap != null && !frameBitmap.isRecycled()) {
                        synchronized (frameBitmap) {
                            frameBitmap.copyPixelsFromBuffer(gfxBuffer);
                            // Drawing through the matrix scales, rotates and centres frameBitmap
                            // onto bmp. bmp's pixels are then read back and converted to I420 at
                            // thumbnail size for the cache file.
                            canvas.drawBitmap(frameBitmap, matrix, null);
                            //读取像素并转为I420
                            synchronized (yuvBuffer) {
                                synchronized (rgbBuffer) {
                                    bmp.copyPixelsToBuffer(ByteBuffer.wrap(rgbBuffer));
                                    // bmp.getRowBytes is given as the row stride of rgbBuffer,
                                    // matching how copyPixelsToBuffer laid out the rows.
                                    YuvUtil.rgb565ToI420(rgbBuffer,i420Buffer,bmp.getRowBytes(),thumbWidth,thumbHeight);
                                    //存到文件
                                    String fileName = getCacheDir() + "/" + fileMd5;
                                    // A failed write is only logged, and the entry is still
                                    // returned with its in-memory bitmap.
                                    try {
                                        FileOutputStream out = new FileOutputStream(fileName);
                                        try {
                                            out.write(i420Buffer);
                                        } finally {
                                            out.close();
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    entry.bitmap = bmp;
                    return entry;
                }
            }
        }
        return null;
    }
}
