/*
 * Draws two beat renderers onto a RecordingCanvas, then checks the recorded shapes. Its overrides
 * keep each rounded rectangle with its paint colour and each path, and paint nothing. The bar test
 * draws the same renderer at levels 0 and 0.3 on a 730x1000 canvas and compares bar sizes and
 * places. The line test reads the points of the first recorded path on a 1000x500 canvas.
 */
package app.beat.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A beat renderer draws its bars taller as the beat level rises.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeatRendererTest {

    /**
     * Keeps the rounded rectangles and the paths drawn on it.
     */
    static class RecordingCanvas extends Canvas {
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<Path> paths = new ArrayList<>();

        RecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // A copy keeps the bar as it was at this call, even if the caller later changes the
            // same RectF.
            rects.add(new RectF(rect));
            colors.add(paint.getColor());
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // Kept by reference; its points are read through Robolectric's ShadowPath after the
            // draw returns.
            paths.add(path);
        }
    }

    private RecordingCanvas draw(float beat) {
        // 730 wide gives bars 10 px wide; their centre line is 1000 - 70 = 930.
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(730, 1000, Bitmap.Config.ARGB_8888));
        // A fresh canvas and renderer per call keep the bars of the two levels apart.
        new BeatBarsRenderer(null).draw(canvas, beat, RuntimeEnvironment.getApplication(), new CopyOnWriteArrayList<>());
        return canvas;
    }

    @Test
    public void barsGrowWithTheBeatMostInTheMiddle() {
        RecordingCanvas quiet = draw(0f);
        assertEquals(21, quiet.rects.size());
        for (RectF bar : quiet.rects) {
            assertEquals(10f, bar.height(), 1e-3f);
            assertEquals(930f, bar.centerY(), 1e-3f);
        }
        // Bars start 30 px apart, so with 10 px bars the gaps are 20 px. The last of 21 ends at 60
        // + 20 * 30 + 10 = 670, leaving 60 px on each side of 730.
        assertEquals(60f, quiet.rects.get(0).left, 1e-3f);
        assertEquals(90f, quiet.rects.get(1).left, 1e-3f);

        RecordingCanvas beat = draw(0.3f);
        // The middle bar reaches the 10-unit cap, the outer ones 0.3 / 1.0 * 10 = 3 units.
        assertEquals(100f, beat.rects.get(10).height(), 1e-3f);
        assertEquals(30f, beat.rects.get(0).height(), 1e-3f);
        // Bars 0 and 20 are mirror places around the middle bar 10, so their heights match.
        assertEquals(beat.rects.get(0).height(), beat.rects.get(20).height(), 1e-3f);
        // Bars 0 and 5 come out the same colour at this level.
        assertEquals(beat.colors.get(0), beat.colors.get(5));
    }

    @Test
    public void theLineBeatsZigzagRunsLeftToRightOnALandscapeCanvas() {
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
        new LineBeatRenderer(null).draw(canvas, 0.6f, RuntimeEnvironment.getApplication(), new CopyOnWriteArrayList<>());
        // x starts at 0, so no point of the zigzag may step back leftwards from the one before it.
        float x = 0;
        for (ShadowPath.Point point : shadowOf(canvas.paths.get(0)).getPoints()) {
            assertTrue(point + " after x " + x, point.getX() >= x);
            x = point.getX();
        }
        // The last point reaches the canvas's right edge.
        assertEquals(1000f, x, 1e-3f);
    }
}
