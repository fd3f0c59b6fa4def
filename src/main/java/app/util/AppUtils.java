package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listener.ChoiceCallback;
import app.listener.ChoiceOneListener;
import app.listener.ChoiceZeroListener;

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
}
