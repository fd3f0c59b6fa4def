package app.transition;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

import com.jalsanex.video.maker.ThisApplication;

import java.util.HashMap;

import app.ui.Prefs;

/**
 * Cubic Bezier curves from (0,0) to (1,1), sampled once into lookup tables when the class loads.
 */
public class Easing {
    public static PathEasing fastOut;
    public static PathEasing decelerate;
    public static PathEasing standard;
    public static PathEasing accelerate;
    // create interpolator

    static {
        Path fastOutPath = new Path();
        fastOutPath.moveTo(0.0f, 0.0f);
        // Both control points sit at y = 1, so the curve rises quickly and then settles slowly
        // toward 1.
        fastOutPath.cubicTo(0.23f, 1.0f, 0.32f, 1.0f, 1.0f, 1.0f);
        fastOut = new PathEasing(fastOutPath);

        Path accelPath = new Path();
        accelPath.moveTo(0.0f, 0.0f);
        accelPath.cubicTo(0.42f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        accelerate = new PathEasing(accelPath);

        Path decPath = new Path();
        decPath.moveTo(0.0f, 0.0f);
        decPath.cubicTo(0.0f, 0.0f, 0.58f, 1.0f, 1.0f, 1.0f);
        decelerate = new PathEasing(decPath);

        Path standardPath = new Path();
        standardPath.moveTo(0.0f, 0.0f);
        standardPath.cubicTo(0.42f, 0.0f, 0.58f, 1.0f, 1.0f, 1.0f);
        standard = new PathEasing(standardPath);
    }

    public static float easeFastOut(float f) {
        return fastOut.interpolate(f);
    }

    public static float easeStandard(float f) {
        return standard.interpolate(f);
    }

    public static float easeDecelerate(float f) {
        return decelerate.interpolate(f);
    }

    public static float cosineEase(float f) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1 (cos(pi) = -1, cos(1.5 pi) = 0, cos(2 pi) = 1). Input
        // is not clamped.
        double d = f + 1.0f;
        return (float) Math.cos(d * 3.141592653589793d) / 2.0f + 0.5f;
    }

    // Outlined one-line helpers that the rest of the app calls through this class.

    /**
     * end - elapsed * rate / scale: a value that falls linearly from end as elapsed grows, for
     * example 0.03 - 10 * 1.5 / 1000 = 0.015, or 500 - 1000 * 0.04 / 2 = 480.
     */
    public static float ease(float elapsed, float rate, float scale, float end) {
        return end - elapsed * rate / scale;
    }

    /**
     * (a - b) * t + c: a blend from b towards a when c = b, or one term of a dot product plus c.
     */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    /**
     * The index of column in row of a table width wide, starting at offset.
     */
    public static int index(int row, int width, int offset, int column) {
        return row * width + offset + column;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static void animateAlpha(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }

    /**
     * The stored value of key (def when unset) followed by path, e.g. "http://host/" and
     * "api/v1/frame_list".
     */
    public static String buildUrl(String key, String def, StringBuilder builder, String path) {
        return builder.append(Prefs.getString(key, def)).append(path).toString();
    }

    /**
     * The string in the app's language. ToolType resolves its names with it when first loaded,
     * which the application does right after it sets appContext.
     */
    public static String resolveString(int id) {
        return ThisApplication.appContext.getString(id);
    }

    public static HashMap<String, String> newHashMap() {
        return new HashMap<>();
    }

    public static class PathEasing {
        public final float[] xValues;
        public final float[] yValues;

        public PathEasing(Path path) {
            // Get equal steps based on path
            PathMeasure pathMeasure = new PathMeasure(path, false);
            float length = pathMeasure.getLength();
            float step = 0.002f;
            // Samples by arc length, for example length 1.5 gives 751 points. Every control
            // point's x is non-decreasing, so xValues come out sorted, which the binary search
            // needs.
            int numPoints = (int) (length / step) + 1; // Add 1 to include endpoints
            xValues = new float[numPoints];
            yValues = new float[numPoints];

            float[] pos = new float[2];
            for (int i = 0; i < numPoints; i++) {
                float f = (i * length) / (numPoints - 1); // Distribute points evenly
                pathMeasure.getPosTan(f, pos, null);
                xValues[i] = pos[0];
                yValues[i] = pos[1];
            }
        }

        public float interpolate(float x) {
            // Handle values outside of 0-1 range
            if (x <= 0) return 0;
            if (x >= 1) return 1;

            // Binary search for greater intersection under data points
            int low = 0;
            int high = xValues.length - 1;
            // Narrows to two adjacent samples with xValues[low] <= x < xValues[high].
            while (high - low > 1) {
                int mid = (low + high) / 2;
                if (x < xValues[mid]) {
                    high = mid;
                } else {
                    low = mid;
                }
            }

            // Ratio between two adjacent points
            float ratio = (x - xValues[low]) / (xValues[high] - xValues[low]);

            // Ratio is NaN when denominator = 0
            if (xValues[high] - xValues[low] == 0) {
                return yValues[low];
            }
            return (yValues[high] - yValues[low]) * ratio + yValues[low];
        }
    }
}
