package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.exifinterface.media.ExifInterface;

public class BitmapUtils {
    public Context context;
    public Options decodeOptions;

    public BitmapUtils(Context context) {
        this.context = context;
        // decodeFileSampled changes these shared options, so one instance should run one decode at
        // a time.
        decodeOptions = new Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inScaled = false;
        decodeOptions.inDither = true;
    }

    /**
     * Returns a same-size copy with color behind the pixels, or the input itself if allocation
     * fails.
     */
    public static Bitmap withBackgroundColor(Bitmap bitmap, int color) {
        Bitmap bitmapWithColor = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());

        if (bitmapWithColor == null || bitmapWithColor.isRecycled()) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmapWithColor);
        canvas.drawColor(color);
        // Drawn after the fill so transparent pixels show the color.
        canvas.drawBitmap(bitmap, 0, 0, null);

        return bitmapWithColor;
    }

    /**
     * Scales the bitmap so that its longer side equals size.
     */
    public static Bitmap scaleToFit(Bitmap background, int size) {
        // The longer side sets the scale; for example 400x300 with size 200 gives 0.5 and 200x150.
        // Square images use the width.
        float scale;
        if (background.getHeight() > background.getWidth()) {
            scale = size / (float) background.getHeight();
        } else {
            scale = size / (float) background.getWidth();
        }

        return Bitmap.createScaledBitmap(background, (int) (background.getWidth() * scale),
                (int) (background.getHeight() * scale), true);
    }

    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        // Returns source itself, not a copy, when width - x and height - y match its size, such as
        // x=0, y=0 at full size.
        if (source.getWidth() == width - x && source.getHeight() == height - y)
            return source;
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    /**
     * Decodes reg, corrects EXIF orientation, scales to rw x rh, rotates by angle and mirrors
     * about the center, then puts the result on white. Any exception gives null.
     */
    public static Bitmap decodeRegionTransformed(String filename, Rect reg, float angle,
                                                 boolean mirrorX, boolean mirrorY, int rw, int rh) {
        try {
            Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;
            options.inDither = false;
            options.inJustDecodeBounds = false;

            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(filename, false);

            // calculate & set scaling
            if (rw > 0 && rh > 0) {
                // Sampling is applied only when both targets are positive; otherwise the region
                // decodes at full size.
                options.inSampleSize = calculateInSampleSize(reg.width(), reg.height(), rw, rh);
            }

            // decode bitmap
            Bitmap origbitmap = regionDecoder.decodeRegion(reg, options);
            regionDecoder.recycle();
            Bitmap portrait = correctOrientation(filename, origbitmap);

            // recycle original bitmap
            if (origbitmap != portrait) {
                origbitmap.recycle();
            }

            // scale bitmap as our requirement
            Bitmap bitmap = Bitmap.createScaledBitmap(portrait, rw, rh, true);

            if (bitmap != null) {
                // recycle portrait bitmap
                if (portrait != bitmap) {
                    portrait.recycle();
                }

                Bitmap resized = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);

                if (resized == null || resized.isRecycled()) {
                    return null;
                }

                // Rotate Bound
                Canvas canvas = new Canvas(resized);
                // This is the canvas rect mapped to its rotated bounds; for 200x100 at 90 degrees
                // it becomes (50,-50,150,150).
                RectF targetRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

                Matrix RotateMatrix = new Matrix();
                RotateMatrix.setRotate(angle, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
                RotateMatrix.mapRect(targetRect);

                // Rotate
                canvas.rotate(angle, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

                // Flip and Set Location
                canvas.scale(mirrorX ? -1 : 1, mirrorY ? -1 : 1, canvas.getWidth() / 2f,
                        canvas.getHeight() / 2f);

                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), targetRect,
                        paint);

                // recycle scaled bitmap
                if (bitmap != resized) {
                    bitmap.recycle();
                }

                // Rotation leaves transparent corners, which the white background fills.
                Bitmap temp = BitmapUtils.withBackgroundColor(resized, Color.WHITE);

                // recycle resized bitmap
                if (resized != temp) {
                    resized.recycle();
                }

                return temp;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Returns ORIENTATION_NORMAL when the tag is missing and 0 when the file cannot be read;
     * correctOrientation treats both as no change.
     */
    public static int readExifOrientation(String filename) {
        try {
            ExifInterface exif = new ExifInterface(filename);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The 180 degree turn combined with the scale gives a left-right mirror for "x" and a
     * top-bottom mirror for "y". Any other type leaves a plain 180 degree turn. A null src gives
     * null.
     */
    public static Bitmap flip(Bitmap src, String type) {
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        Bitmap dst = null;
        if (src != null) {
            if (type.equals("x")) {
                matrix.postScale((float) 1.0, (float) -1.0, src.getWidth() / 2, src.getHeight() / 2);
            } else if (type.equals("y")) {
                matrix.postScale((float) -1.0, (float) 1.0, src.getWidth() / 2, src.getHeight() / 2);
            }
            dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return dst;
    }

    /**
     * Returns a power of two, or 1 when the source already fits. For example 4000x3000 with
     * 1000x750 halves to 2000x1500, then doubles to 4, which decodes to 1000x750.
     */
    public static int calculateInSampleSize(int width, int height, int requiredWidth, int requiredHeight) {
        int inSampleSize = 1;
        if (height > requiredHeight || width > requiredWidth) {
            height = height / 2;
            width = width / 2;
            while ((height / inSampleSize) >= requiredHeight
                    && (width / inSampleSize) >= requiredWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * To apply clipping to a bitmap
     */
    public static Bitmap applyMask(Bitmap bmp, Bitmap clip) {
        return applyMaskRotated(bmp, clip, 0);
    }

    /**
     * Keeps bmp pixels only where clip is opaque. clip is stretched to bmp's size and rotated by
     * degree about the center. Null input or out of memory gives null.
     */
    public static Bitmap applyMaskRotated(Bitmap bmp, Bitmap clip, float degree) {
        if (bmp == null || clip == null) {
            return null;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // bmp must be drawn first, because DST_IN multiplies what is already on the canvas by
            // the clip's alpha.
            canvas.drawBitmap(bmp, 0f, 0f, null);
            // save/restore limits the rotation to the clip drawing.
            canvas.save();
            canvas.rotate(degree, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(clip, new Rect(0, 0, clip.getWidth(), clip.getHeight()), new RectF(0, 0,
                    canvas.getWidth(), canvas.getHeight()), paint);
            canvas.restore();
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps an EXIF orientation to a matrix about the origin; unknown values give identity.
     * createBitmap with a matrix shifts the result back to the origin.
     */
    public static Matrix exifOrientationMatrix(int orientation) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return m;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                return m;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                return m;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                return m;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                return m;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                return m;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                return m;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                return m;
            default:
                return m;
        }
    }

    /**
     * Returns src unchanged when no correction applies, when src is null, or on out of memory.
     * Callers compare references before recycling.
     */
    public static Bitmap correctOrientation(String filename, Bitmap src) {
        Bitmap result = src;
        try {
            int orientation = readExifOrientation(filename);
            if (orientation != 0 && orientation != ExifInterface.ORIENTATION_NORMAL
                    && src != null) {
                int w = src.getWidth();
                int h = src.getHeight();
                Matrix m = exifOrientationMatrix(orientation);
                try {
                    result = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public Bitmap decodeFileSampled(String filename, int requiredWidth, int requiredHeight) {
        decodeOptions.inJustDecodeBounds = false;
        // This first pass only fills outWidth and outHeight; no pixels are allocated.
        decodeOptions.inJustDecodeBounds = true;
        if (filename == null) {
            context.getResources();
            throw new NullPointerException();
        }
        BitmapFactory.decodeFile(filename, decodeOptions);
        int height = decodeOptions.outHeight;
        int width = decodeOptions.outWidth;

        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = calculateInSampleSize(width, height, requiredWidth, requiredHeight);

        Bitmap b = BitmapFactory.decodeFile(filename, decodeOptions);
        // Reset so the shared options do not carry this sample size into later decodes.
        decodeOptions.inSampleSize = 1;
        return b;
    }

    public Bitmap decodeResourceSampled(int resId) {
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions);
    }
}
