/*
 * Smooth scroller that moves at a fixed 50 ms per inch of screen on any density; the adapter
 * argument is never stored.
 */
package app.beat.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(MusicListAdapter musicListAdapter, Context context) {
        super(context);
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 50.0f / ((float) displayMetrics.densityDpi);
    }

    @Override
    public int getHorizontalSnapPreference() {
        // -1 is SNAP_TO_START, so the target's left edge lines up with the list's left edge.
        return -1;
    }
}
