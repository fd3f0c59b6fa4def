package app.editor.feature;

import android.content.Context;
import android.util.DisplayMetrics;

import b.s.c.o;

public class SmoothScroller extends o
{
    public SmoothScroller(FeatureAdapter adapter, Context context)
    {
        super(context);
    }

    @Override
    public int h()
    {
        // snap to start
        return -1;
    }

    /**
     * Value is inversely proportional to screen density: 50 / 160 dpi gives 0.3125, and 50 / 480
     * dpi gives about 0.104.
     */
    @Override
    public float f(DisplayMetrics displayMetrics)
    {
        return 50f / displayMetrics.densityDpi;
    }
}
