/*
 * Turns an image URI into a cached raw I420 frame and serves it back as separate Y, U and V
 * planes. prepareFrame decodes the image, downscaled by screen width and turned upright using EXIF
 * or MediaStore orientation. It crops the image to a multiple of 16 on each side, converts it with
 * YuvUtil, and writes it to a private temp directory together with a sidecar holding
 * "width:height". fillYuv later reads both files once, keeps the bytes in memory and copies planes
 * into caller buffers. Both methods lock the instance, and checkHardwareDecoder reads the size
 * fields under the same lock.
 */
package app.timeline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import app.ui.dialog.DialogManager;
import app.util.AppUtils;

import com.jalsanex.video.maker.ThisApplication;
import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 完成图片的YUV解码  临时文件中保存YUV格式的图片文件
 */
public class ImageClip extends FrameBase {
    public String sourcePath;
    /**
     * File name of the cached frame inside getTempDir; its sidecar adds the suffix ".yuvsize".
     */
    public String cacheName;
    public int yuvWidth;
    public int yuvHeight;
    /**
     * Lazily loaded I420 bytes, Y then U then V. prepareFrame resets it so the next fillYuv reads
     * the new file.
     */
    public byte[] yuvData;

    public static String getTempDir() {

        // mkdir creates only the last directory level, and the path is returned even if creation
        // fails.
        File tmpDir = new File(ThisApplication.getInstance().getFilesDir().getPath() + "/.tmpb/");
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        return tmpDir.getAbsolutePath();
    }

    /**
     * Expects an RGB_565 bitmap, since its pixels go to rgb565ToI420 with the bitmap's row stride.
     * Returns the full frame path, or null after any exception.
     */
    public static String saveYuvFrame(String cachePathName, Bitmap bitmap) {

        try {
            synchronized (bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int size = bitmap.getByteCount();

                ByteBuffer tmpbuf = ByteBuffer.wrap(new byte[size]);
                tmpbuf.position(0);
                bitmap.copyPixelsToBuffer(tmpbuf);

                // I420 needs one luma byte per pixel plus two quarter-size chroma planes: 640x480
                // gives 307200 + 2 x 76800 = 460800 bytes.
                byte[] byDst = new byte[Math.round((width * height) * 3f / 2f)];
                YuvUtil.rgb565ToI420(tmpbuf.array(),byDst, (int) bitmap.getRowBytes() ,  width, height);
                String tmFilename = getTempDir() + "/" + cachePathName;
                FileOutputStream fileOutputStream = new FileOutputStream(tmFilename);
                fileOutputStream.write(byDst);
                fileOutputStream.close();
                // The raw frame has no header, so this sidecar is how loadYuvFrame recovers the
                // size.
                String szValue = width + ":" + height;
                fileOutputStream = new FileOutputStream(getTempDir() + "/" + cachePathName + ".yuvsize");
                fileOutputStream.write(szValue.getBytes());
                fileOutputStream.close();
                tmpbuf.clear();
                return tmFilename;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Removes both the frame file and its size sidecar; missing files are skipped.
     */
    public static void deleteYuvFrame(String tmpFileName) {
        File yuvfile = new File(getTempDir() + "/" + tmpFileName);
        if (yuvfile.exists()) {
            yuvfile.delete();
        }
        File sizefile = new File(getTempDir() + "/" + tmpFileName + ".yuvsize");
        if (sizefile.exists()) {
            sizefile.delete();
        }
    }

    /**
     * Reads "w:h" from the sidecar, writes it into yuvSize, and returns a buffer of w*h*3/2 bytes
     * read from the frame file. A sidecar line without exactly one colon returns null and leaves
     * yuvSize untouched. Any exception, such as a missing file or a non-numeric size, also returns
     * null.
     */
    public static byte[] loadYuvFrame(String tmpFileName, Point yuvSize) {
        String tmFilename = getTempDir() + "/" + tmpFileName;
        try {
            FileReader reader = new FileReader(getTempDir() + "/" + tmpFileName + ".yuvsize");
            BufferedReader bufferedReader = new BufferedReader(reader);
            String sizeInfo = bufferedReader.readLine();
            String szValues[] = sizeInfo.split(":");
            if (szValues.length == 2) {
                int w = Integer.valueOf(szValues[0]);
                int h = Integer.valueOf(szValues[1]);
                yuvSize.x = w;
                yuvSize.y = h;
                byte[] tmpbuf = new byte[Math.round((w * h) * 3f / 2f)];
                FileInputStream fis = new FileInputStream(tmFilename);
                fis.read(tmpbuf);
                fis.close();
                bufferedReader.close();
                reader.close();
                return tmpbuf;
            }
            reader.close();
            bufferedReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes imageUri to roughly reqSize per side and turns it upright. Orientation comes from
     * EXIF for file URIs and from the MediaStore orientation column for content URIs (-1 when
     * there is no row); any other scheme gives 0. A null scheme, or an IOException in that path,
     * falls through to a second attempt with no rotation, which returns null on any exception.
     */
    public static Bitmap decodeUri(Context context, Uri imageUri, int reqSize) {
        String scheme = imageUri.getScheme();
        if(scheme!=null){
            try {
                int orientation;
                if (scheme.equalsIgnoreCase("file")) {
                    float rotation = 0.0f;
                    try {
                        ExifInterface exif = new ExifInterface(imageUri.getPath());
                        int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
                            rotation = 90.0f;
                        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
                            rotation = 180.0f;
                        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
                            rotation = 270.0f;
                        }
                    } catch (Exception e) {
                    }
                    // An EXIF failure or any other orientation tag leaves 0, so the image is not
                    // rotated.
                    orientation = (int) rotation;
                }else if(scheme.equalsIgnoreCase("content")) {
                    orientation = -1;
                    Cursor cursor;
                    try {
                        cursor = context.getContentResolver().query(imageUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
                        if(cursor!=null){
                            try {
                                if (cursor.moveToFirst()) {
                                    orientation = cursor.getInt(0);
                                }else{
                                    cursor.close();
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } catch (SQLiteException e) {
                    }
                } else {
                    orientation = 0;
                }
                // decode
                InputStream input = context.getContentResolver().openInputStream(imageUri);
                // The bounds read and the sampled decode each open their own stream of the URI;
                // decodeSampled uses the outWidth and outHeight this options object carries.
                BitmapFactory.Options boundsOptions = AppUtils.decodeImageBounds(context.getContentResolver()
                        .openInputStream(imageUri));
                input.close();
                InputStream decodeInput = context.getContentResolver().openInputStream(imageUri);
                Bitmap decoded = decodeSampled(decodeInput, boundsOptions, reqSize,
                        reqSize);
                decodeInput.close();

                // Both -1 and 0 mean no rotation. For 90, 180 or 270 a rotated copy is made, and
                // the source is recycled unless createBitmap handed back the same bitmap.
                if (orientation != -1 && orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, (float) decoded.getWidth(),
                            (float) decoded.getHeight());
                    Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                            decoded.getHeight(), matrix, true);
                    if (rotated != decoded && !decoded.isRecycled()) {
                        decoded.recycle();
                    }
                    return rotated;
                } else {
                    return decoded;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            InputStream input = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options boundsOptions = AppUtils.decodeImageBounds(context.getContentResolver()
                    .openInputStream(imageUri));
            input.close();
            InputStream decodeInput = context.getContentResolver().openInputStream(imageUri);
            Bitmap decoded = decodeSampled(decodeInput, boundsOptions, reqSize,
                    reqSize);
            decodeInput.close();

            float orientation = 0.0f;
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation, (float) decoded.getWidth(),
                    (float) decoded.getHeight());
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                    decoded.getHeight(), matrix, true);
            if (rotated != decoded && !decoded.isRecycled()) {
                decoded.recycle();
            }
            return rotated;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Picks a sample size from bounds already stored in options, then decodes as RGB_565. The
     * larger of the rounded width and height ratios wins: a 4000x3000 image with 720 requested
     * gives round(5.56)=6 and round(4.17)=4, so 6. Zero bounds leave the sample size at 1.
     */
    public static Bitmap decodeSampled(InputStream input, BitmapFactory.Options options,
                                       int reqWidth, int reqHeight) {
        options.inJustDecodeBounds = true;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final float widthRatio = (float) width / (float) reqWidth;
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.round(widthRatio);

            // Use the maximum

            if (heightRatio > inSampleSize) {
                inSampleSize = heightRatio;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(input, null, options);
    }
    /**
     * Loads the cached frame on first use. A failed load leaves yuvData null, sets both sizes to
     * 0, and is retried on the next call. The destination must hold three non-null arrays, and
     * each plane is copied only if its array is large enough.
     */
    @Override
    public synchronized void fillYuv(byte[][] yuv) {
        if (this.yuvData == null) {
            Point point = new Point();
            this.yuvData = loadYuvFrame(this.cacheName, point);
            this.yuvWidth = point.x;
            this.yuvHeight = point.y;
        }
        if (yuv==null||  yuv[0] == null || yuv[1] == null || yuv[2] == null) {
            return;
        }
        int width = this.yuvWidth;
        int height = this.yuvHeight;
        byte[] newData = this.yuvData;
        if (newData != null) {
            // Data shorter than one full frame for the stored size is not copied at all.
            if (newData.length >= ((width * height) * 3 / 2)) {
                synchronized (newData) {
                    // The planes sit back to back: for 640x480, Y is 307200 bytes from offset 0, U
                    // is 76800 bytes from 307200, and V is 76800 bytes from 384000.
                    int chromaLength = (int) ((width * height) / 4f);
                    if (!(this.yuvData == null || yuv[0].length < width * height)) {
                        System.arraycopy(this.yuvData, 0, yuv[0], 0, width * height);
                    }
                    if (!(this.yuvData == null || yuv[1].length < chromaLength)) {
                        System.arraycopy(this.yuvData, width * height, yuv[1], 0, chromaLength);
                    }
                    if (!(this.yuvData == null || yuv[2].length < chromaLength)) {
                        System.arraycopy(this.yuvData, (width * height) + chromaLength, yuv[2], 0, chromaLength);
                    }
                }
            }
        }
    }

    /**
     * Stores the URI, deletes the previous cache files, then decodes and caches the image again.
     * If the decode or the save fails, the size, name and aspect fields keep their previous
     * values.
     */
    public void prepareFrame(String videoPath) {
        this.sourcePath = videoPath;
        synchronized (this) {
            if (this.cacheName != null) {
                deleteYuvFrame(this.cacheName);
            }

            // Target size by screen width: up to 480 gives 300, up to 540 gives 400, up to 640
            // gives 480, up to 720 gives 540, 721 to 960 keeps 720, and above 960 gives 800.
            int reqSize = 720;
            if (DialogManager.getScreenWidth(ThisApplication.getInstance()) <= 480) {
                reqSize = 300;
            } else if (DialogManager.getScreenWidth(
                    ThisApplication.getInstance()) <= 540) {
                reqSize = 400;
            } else if (DialogManager.getScreenWidth(
                    ThisApplication.getInstance()) <= 640) {
                reqSize = 480;
            } else if (DialogManager.getScreenWidth(
                    ThisApplication.getInstance()) <= 720) {
                reqSize = 540;
            } else if (DialogManager.getScreenWidth(
                    ThisApplication.getInstance()) > 960) {
                reqSize = 800;
            }

            Bitmap photo = null;
            Uri uri = Uri.parse(this.sourcePath);
            try {
                photo = decodeUri(ThisApplication.getInstance(), uri, reqSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photo != null && photo.getWidth() > 0 && photo.getHeight() > 0) {
                int width = photo.getWidth();
                int height = photo.getHeight();

                // dimensions are rounded down to a multiple of 16
                if ((width % 16) > 0) {
                    width = 16 * (width / 16);
                }

                if ((height % 16) > 0) {
                    height = 16 * (height / 16);
                }
                // A side under 16 pixels rounds to 0; then nothing is cached and the size
                // fields keep their old values.
                if (height > 0 && width > 0) {
                    // Drawing the photo at 0,0 onto the smaller bitmap crops the extra right and
                    // bottom pixels, so 725x543 becomes 720x528.
                    Bitmap toYuvBitmap = Bitmap.createBitmap(
                            width, height,
                            Bitmap.Config.RGB_565);
                    if (toYuvBitmap != null && !toYuvBitmap.isRecycled()) {
                        Canvas canvas = new Canvas(toYuvBitmap);
                        canvas.drawBitmap(photo, 0, 0, null);
                    } else {
                        // The fallback copies the whole uncropped photo in its own config.
                        toYuvBitmap = photo.copy(photo.getConfig(), true);
                    }
                    if (photo != null && !photo.isRecycled()) {
                        photo.recycle();
                    }

                    // The cache name is the URI text from its last slash on, or the whole text
                    // when there is no slash. A URI of at most one character uses the bitmap's
                    // hash code instead.
                    String szUrl = uri.toString();
                    String name;
                    if (szUrl == null || szUrl.length() <= 1) {
                        name = String.valueOf(toYuvBitmap.hashCode());
                    } else {
                        int pos = szUrl.lastIndexOf("/");
                        if (pos < 0) {
                            pos = 0;
                        }
                        name = szUrl.substring(pos, szUrl.length());
                    }
                    if (saveYuvFrame(name, toYuvBitmap) == null) {
                        return;
                    }

                    // Sizes come from the cropped bitmap, so aspectRatio reflects the crop.
                    // yuvData is cleared so that fillYuv reloads from the new file.
                    this.width = toYuvBitmap.getWidth();
                    this.height = toYuvBitmap.getHeight();
                    this.yuvWidth = this.width;
                    this.yuvHeight = this.height;
                    this.cacheName = name;
                    this.aspectRatio = toYuvBitmap.getWidth() / (float) toYuvBitmap.getHeight();
                    this.yuvData = null;
                }
            }
        }
    }

}
