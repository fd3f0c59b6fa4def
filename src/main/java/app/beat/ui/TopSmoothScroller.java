/*
 * Smooth scroller that brings the target item to the list's start edge at a fixed physical speed.
 */
package app.beat.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import androidx.recyclerview.widget.LinearSmoothScroller;


public class TopSmoothScroller extends LinearSmoothScroller {

        public TopSmoothScroller(MusicFeatureAdapter adapter, Context context) {
            super(context);
        }

        @Override
        public int getHorizontalSnapPreference() {
            // -1 is LinearSmoothScroller.SNAP_TO_START, which aligns the item's start with the
            // parent's start.
            return -1;
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, i.e. 50 ms per inch; at 480 dpi this is about 0.104 ms per
            // pixel.
            return 50f / displayMetrics.densityDpi;
        }
    }
