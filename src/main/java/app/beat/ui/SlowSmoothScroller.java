/*
 * Smooth scroller that aligns the target with the start edge (-1 is SNAP_TO_START) and moves at 50
 * ms per inch, half the default speed of 25 ms per inch.
 */
package app.beat.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SlowSmoothScroller extends LinearSmoothScroller {
    @Override
    public int getHorizontalSnapPreference() {
        return -1;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 50f / displayMetrics.densityDpi;
    }

    public SlowSmoothScroller(FrameCategoryAdapter lang, Context context) {
        super(context);
    }
}
