/*
 * Scroller that brings a target to the list's start edge. Its speed is 50 ms per inch, because 50
 * divided by pixels per inch gives milliseconds per pixel.
 */
package app.editor.feature;

import android.content.Context;
import android.util.DisplayMetrics;
import androidx.recyclerview.widget.LinearSmoothScroller;


public class SmoothScroller extends LinearSmoothScroller
{
    public SmoothScroller(FeatureAdapter adapter, Context context)
    {
        super(context);
    }

    @Override
    public int getHorizontalSnapPreference()
    {
        // snap to start
        return -1;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
    {
        return 50f / displayMetrics.densityDpi;
    }
}
