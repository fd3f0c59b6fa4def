package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The app's shared helpers. Callers in the decompiled code reach them as b.s.a_2 and
 * app.util.a_2 too; those names stand for this class.
 */
public class AppUtils {

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Maps value from [fromMin, fromMax] onto [toMin, toMax], without clamping.
     */
    public static float mapRange(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return toMin + (value - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }

    /**
     * Milliseconds as minutes and seconds, "mm:ss"; the part under a second is dropped.
     */
    public static String formatDurationMillis(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static Point getScreenSize(Context context) {
        return new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getViewScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    /**
     * Decodes an image from the app's assets; null when it can't be read.
     */
    public static Bitmap loadBitmapFromAssets(Resources resources, String name) {
        try (InputStream in = resources.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new bitmap of base's size: base, with layer drawn over it at the given opacity (0..1) in
     * the given blend mode (plain source-over when mode is null).
     */
    public static Bitmap blendBitmaps(Bitmap base, Bitmap layer, PorterDuff.Mode mode, float alpha) {
        Bitmap out = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, 0, 0, null);
        Paint paint = new Paint();
        paint.setAlpha(Math.round(alpha * 255));
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        canvas.drawBitmap(layer, 0, 0, paint);
        return out;
    }

    /**
     * Writes keys[i] to values[i] as one JSON object into file, replacing its contents.
     */
    public static void writeJson(String[] keys, String[] values, java.io.File file) {
        try (java.io.FileWriter writer = new java.io.FileWriter(file)) {
            org.json.JSONObject json = new org.json.JSONObject();
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
            writer.write(json.toString());
        } catch (IOException | org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder of the app's music (downloaded tracks and the cut temp.mp3), created when missing.
     */
    public static File getMusicDirectory(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "Music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A started Volley queue with a disk cache and the HttpURLConnection stack: what
     * Volley.newRequestQueue builds, without its class that also names Apache's HTTP client.
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
