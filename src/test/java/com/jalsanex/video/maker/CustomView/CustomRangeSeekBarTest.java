package com.jalsanex.video.maker.CustomView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The music cutter's range bar over a 90 s song: the duration presets fix the range's length, the
 * beat screen limits long songs to 60 s, and the thumbs report each move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomRangeSeekBarTest {

    private CustomRangeSeekBar bar;
    private final List<double[]> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // In the cutter dialog the bar sits in a layout, 1000 px of track between its thumbs' radii.
        FrameLayout dialog = new FrameLayout(RuntimeEnvironment.getApplication());
        bar = new CustomRangeSeekBar(RuntimeEnvironment.getApplication(), null);
        dialog.addView(bar, new FrameLayout.LayoutParams(1020, 80));
        dialog.measure(View.MeasureSpec.makeMeasureSpec(1020, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 1020, 80);
        bar.setRangeValues(0.0f, 90000.0f);
        bar.setNotifyWhileDragging(true);
        bar.setOnRangeSeekBarChangeListener((b, min, max) ->
                reported.add(new double[]{((Number) min).doubleValue(), ((Number) max).doubleValue()}));
    }

    private void drag(double fromValue, double toValue) {
        long t = SystemClock.uptimeMillis();
        float y = 40;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.valueToX(fromValue), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.valueToX(toValue), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.valueToX(toValue), y, 0));
    }

    private void assertRange(double min, double max) {
        assertEquals(min, bar.getSelectedMinValue().doubleValue(), 1.0);
        assertEquals(max, bar.getSelectedMaxValue().doubleValue(), 1.0);
    }

    @Test
    public void aPresetFixesTheLengthAndStartsOverWhenItWouldPassTheEnd() {
        drag(0, 70000);
        assertRange(70000, 90000);
        assertEquals(70000, reported.get(reported.size() - 1)[0], 1.0);

        // 30 s from 70 s would pass the end, so the window starts at 0.
        bar.setDifferenceInrange(30000);
        assertRange(0, 30000);
        // Either thumb moves the whole window, which stays inside the song.
        drag(0, 40000);
        assertRange(40000, 70000);
        drag(70000, 90000);
        assertRange(60000, 90000);
        double[] last = reported.get(reported.size() - 1);
        assertEquals(60000, last[0], 1.0);
        assertEquals(90000, last[1], 1.0);

        // Free style lets the thumbs apart again.
        bar.setDifferenceInrange(null);
        drag(60000, 10000);
        assertRange(10000, 90000);
    }

    @Test
    public void aMaximumDifferenceKeepsTheThumbsThatClose() {
        bar.setmaxDifferenceInrange(60000);
        assertRange(0, 60000);
        // The dragged end thumb pushes the start thumb along.
        drag(60000, 90000);
        assertRange(30000, 90000);
        drag(30000, 50000);
        assertRange(50000, 90000);
    }
}
