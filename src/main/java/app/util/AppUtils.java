package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.jalsanex.video.maker.R;

import java.io.File;
import androidx.appcompat.app.AlertDialog;

import app.listener.ChoiceCallback;
import app.listener.ChoiceOneListener;
import app.listener.ChoiceZeroListener;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.ui.TouchPressListener;
import c.d.a.a.dialogclose.DismissClickListener;
import c.d.a.a.dialogclose.DoneCallback;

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
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The offline dialog, not yet shown: its retry button closes it and then calls the callback.
     */
    public static Dialog createNoInternetDialog(Activity activity, DoneCallback callback) {
        Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button retryButton = dialog.findViewById(R.id.btn_ok);
        retryButton.setOnTouchListener(new TouchPressListener(activity));
        retryButton.setOnClickListener(new DismissClickListener(activity, dialog, callback));
        return dialog;
    }

    /**
     * Gives the view the press animation on touch.
     */
    public static void attachTouchListener(Activity activity, View view) {
        view.setOnTouchListener(new TouchPressListener(activity));
    }

    public static boolean hasStoragePermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * A file (not a folder) with a video file name extension.
     */
    public static boolean isVideoFile(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv")
                || name.endsWith(".webm") || name.endsWith(".mov"));
    }

    /**
     * Uploads the bitmap to a new GL texture and returns its id, 0 when it is null or recycled.
     * Needs a current GL context.
     */
    public static int createTextureFromBitmap(Bitmap bitmap, boolean recycle) {
        return ads.RxGlUtils.loadTexture(bitmap, -1, recycle);
    }

    /**
     * Decodes a drawable at its own pixel size and uploads it to a new GL texture; 0 when the
     * resource can't be decoded.
     */
    public static int loadGlTexture(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return createTextureFromBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options), true);
    }

    /**
     * The seconds of a segment list, each point's x (image) plus y (transition).
     */
    public static float sumPointCoordinates(java.util.List<android.graphics.PointF> points) {
        float sum = 0;
        for (android.graphics.PointF point : points) {
            sum += point.x + point.y;
        }
        return sum;
    }

    /**
     * Two-button question: the first button reports choice 1, the second choice 0.
     */
    public static void showChoiceDialog(Context context, String title, String message,
                                        String firstButton, String secondButton, ChoiceCallback callback) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(firstButton, new ChoiceOneListener(callback))
                .setNegativeButton(secondButton, new ChoiceZeroListener(callback))
                .show();
    }

    /**
     * Shows the view at full opacity, then fades it out.
     */
    public static void animateFadeOut(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(1000);
    }

    /**
     * Reads only the image's size into the options (outWidth, outHeight); no pixels are decoded.
     * The stream is closed.
     */
    public static BitmapFactory.Options decodeImageBounds(InputStream in) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return options;
    }

    /**
     * Text sizes for preset auto-sizing, in px: every whole size from half of largest up to
     * largest, ascending.
     */
    public static int[] textSizePresets(int largest) {
        int smallest = Math.max(1, largest / 2);
        int[] sizes = new int[largest - smallest + 1];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = smallest + i;
        }
        return sizes;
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
