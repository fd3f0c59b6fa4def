/*
 * Models a timed visual element: a bitmap shown between startTime and endTime, with StickerState
 * keyframes whose matrices getMatrixAt blends for any time. baseState supplies the matrix when no
 * keyframes exist and receives the matrix of removed ones. draw checks the time window, applies
 * the fade alpha and draws the bitmap through the blended matrix, optionally with the overlay.
 * hitTest maps the bitmap corners through the same matrix to place the overlay handles and decide
 * whether a touch is inside. Trim and offset changes delete keyframes outside [startTime,
 * endTime), and the keyframe searches give the nearest neighbours only when the list is ordered by
 * startTime.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.crop.overlay.CropOverlay;
import app.crop.overlay.OverlayBase;
import app.text.style.ResourceKindHolder;
import app.timeline.TimelineItem;
import app.ui.dialog.DialogManager;

import app.transition.Easing;

import com.jalsanex.video.maker.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Visual elements.
 */
public class Sticker implements TimelineItem {

    public Context context;

    /**
     * Last time handled by {@link #updateAlpha(long)}.
     */
    public long lastDrawTime;
    /**
     * Paint alpha from 0 to 255 set in draw; updateAlpha keeps it between 55 and 255 inside the
     * sticker's time window.
     */
    public int alpha;
    /**
     * When false, draw uses full opacity 255 instead of the fade.
     */
    public boolean autoAlpha = true;
    public String tag;
    public long endTime;
    public OverlayBase overlay;
    public ResourceKindHolder.ResourceKind borderMode;
    /**
     * Draws the overlay controls along with the bitmap.
     */
    public boolean showControls;

    public Bitmap bitmap;
    public Paint paint;
    public int offsetX, offsetY;
    public long startTime;
    public List<StickerState> keyframes;

    /**
     * Matrix used when there are no keyframes; the removal methods store the matrix of a removed
     * keyframe here.
     */
    public StickerState baseState;

    /**
     * Size of the view the matrices were made in; export scales from it to its own canvas.
     */
    public int canvasWidth, canvasHeight;

    public Sticker(Context context) {
        // context is assigned first because createOverlay, called below and overridable, reads it
        // to load resources.
        this.context = context;
        keyframes = new ArrayList<>();
        long now = System.currentTimeMillis();
        this.overlay = createOverlay();
        baseState = new StickerState();
        baseState.matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    public void setTrimStart(long newStartTime) {
        // Shifts every keyframe by newStartTime, then moves startTime and endTime by the same
        // amount through the overridable setOffset and setTrimEnd, which drop keyframes outside
        // the new window: start 1000, end 3000 and newStartTime 500 give 1500 and 3500.
        if (hasKeyframes()) {
            for (StickerState state : keyframes) {
                state.startTime += newStartTime;
            }
        }
        this.setOffset(startTime + newStartTime);
        this.setTrimEnd(endTime + newStartTime);
    }

    @Override
    public long getTrimStart() {
        return startTime;
    }

    @Override
    public boolean overlaps(long time) {
        // Half-open, so at time == endTime this is false while draw, which tests both ends
        // inclusively, still draws.
        return startTime <= time && time < endTime;
    }

    @Override
    public void setTrimEnd(long newEndTime) {
        this.endTime = newEndTime;
        this.removeFrom((long) newEndTime);
    }



    @Override
    public void setOffset(long startTime) {
        this.startTime = startTime;
        this.removeBefore((long) startTime);
    }

    @Override
    public long getDuration() {
        // Returns endTime itself, an absolute timeline time, not endTime minus startTime.
        return endTime;
    }


    public boolean hitTest(float x, float y, long time) {
        // Maps the bitmap corners through the editor's matrix at time, pads the box by twice 10 dp
        // on each axis, places the four handle rectangles on the padded corners and, for a touch
        // that misses every handle, tests whether it lies inside the padded quad; without an
        // overlay the result is false.
        if (overlay != null) {
            // The cast requires a CropOverlay; any other OverlayBase subtype throws
            // ClassCastException.
            CropOverlay ov = (CropOverlay) overlay;
            Matrix matrix = ov.editor.getMatrixAt(time);
            float w = ov.editor.getBitmapWidth();
            float h = ov.editor.getBitmapHeight();
            float[] points = new float[]{
                    0, 0, w, 0, w, h, 0, h
            };

            matrix.mapPoints(points);
            float[] line1 = new float[]{points[0], points[1], points[2], points[3]};
            double lenLine1 = ov.segmentLength(line1);

            float[] line2 = new float[]{points[2], points[3], points[4], points[5]};
            double lenLine2 = ov.segmentLength(line2);
            //add padding to increase triangle area
            double border = DialogManager.dpToPx(ov.context, 10) * 2f;
            // Each scale is the padded edge over the mapped edge: a 100 px edge with a 60 px
            // border gives 1.6.
            float scaleW = (float) ((lenLine1 + border) / lenLine1);
            float scaleH = (float) ((lenLine2 + border) / lenLine2);
            Matrix scale = new Matrix();
            scale.setScale(scaleW, scaleH, w / 2, h / 2);

            points[0] = 0;
            points[1] = 0;
            points[2] = w;
            points[3] = 0;
            points[4] = w;
            points[5] = h;
            points[6] = 0;
            points[7] = h;
            // The padding scale is applied in bitmap space before the sticker matrix, so the box
            // grows about the bitmap centre and then rotates and moves with the sticker.
            scale.mapPoints(points);
            matrix.mapPoints(points);
            Point a = new Point((int) points[0], (int) points[1]);
            Point b = new Point((int) points[2], (int) points[3]);
            Point c = new Point((int) points[4], (int) points[5]);
            Point d = new Point((int) points[6], (int) points[7]);

            // Each handle is a square of side 2 × iconRadius centred on a padded corner: top on
            // the first, side on the second, corner on the third and rotate on the fourth.
            ov.topHandleRect.set(
                    points[0] - ov.iconRadius,
                    points[1] - ov.iconRadius,
                    points[0] + ov.iconRadius,
                    points[1] + ov.iconRadius);

            ov.sideHandleRect.set(
                    points[2] - ov.iconRadius,
                    points[3] - ov.iconRadius,
                    points[2] + ov.iconRadius,
                    points[3] + ov.iconRadius);
            ov.cornerHandleRect.set(
                    points[4] - ov.iconRadius,
                    points[5] - ov.iconRadius,
                    points[4] + ov.iconRadius,
                    points[5] + ov.iconRadius);
            ov.rotateHandleRect.set(
                    points[6] - ov.iconRadius,
                    points[7] - ov.iconRadius,
                    points[6] + ov.iconRadius,
                    points[7] + ov.iconRadius);

            // A touch is inside a convex quad exactly when the four triangles it forms with the
            // edges add up to the quad's area; points are truncated to ints, and a handle hit
            // returns true without setting mode here.
            if (!ov.hitTest(x, y)) {
                Point touch = new Point((int) x, (int) y);

                double tri1 = ov.triangleArea(a, b, touch);
                double tri2 = ov.triangleArea(b, c, touch);
                double tri3 = ov.triangleArea(c, d, touch);
                double tri4 = ov.triangleArea(d, a, touch);

                double boxArea = tri1 + tri2 + tri3 + tri4;
                double tri5 = ov.triangleArea(a, b, c);
                double tri6 = ov.triangleArea(c, d, a);
                double shapeArea = tri5 + tri6;

                if (boxArea == shapeArea) {
                    ov.mode = StickerControl.IMAGE;
                } else {
                    ov.mode = null;
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public OverlayBase createOverlay() {

        CropOverlay overlay = new CropOverlay(context, this);
        // Both icons are loaded from the same drawable resource.
        Drawable iconSize = context.getResources().getDrawable(R.drawable.img_sticker_pin);
        Drawable iconRotate = context.getResources().getDrawable(R.drawable.img_sticker_pin);

        overlay.sizeIcon = iconSize;
        overlay.rotateIcon = iconRotate;
        return overlay;
    }

    /**
     * Removes state before {@code ms}, and stores latest valued state as {@link #baseState}.
     *
     * @param ms Offset from start of timeline.
     * @return True if removed.
     */
    public boolean removeBefore(long ms) {
        boolean changed = false;
        Iterator<StickerState> iter = keyframes.iterator();
        while (iter.hasNext()) {
            StickerState state = iter.next();
            if (state.startTime < ms) {
                iter.remove();
                // With the list sorted by startTime, the last state removed, and so the one
                // stored, is the latest keyframe before ms.
                baseState.matrix = state.matrix;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Removes state at or after {@code cutMs}
     *
     * @param cutMs Offset from start of timeline.
     */
    public void removeFrom(long cutMs) {
        Iterator<StickerState> iter = keyframes.iterator();
        while (iter.hasNext()) {
            StickerState state = iter.next();
            // baseState ends with the last removed state in list order: keyframes at 1000, 2000
            // and 3000 cut at 1500 leave baseState with the matrix of the one at 3000.
            if (state.startTime >= cutMs) {
                iter.remove();
                baseState.matrix = state.matrix;
            }
        }
    }

    public void removeKeyframe(StickerState keyframeState) {
        if (keyframeState != null) {
            if (keyframes.size() > 0) {
                // baseState takes the given state's matrix whenever the list is not empty, whether
                // or not the state was in it.
                keyframes.remove(keyframeState);
                baseState.matrix = keyframeState.matrix;
            }
        }
        int size = keyframes.size();
    }

    /**
     * Draw based on state matrix at current position.
     */
    public void draw(Canvas canvas, long time) {
        if (this.startTime <= time && time <= this.endTime) {
            if (autoAlpha) {
                updateAlpha(time);
            } else {
                alpha = 255;
            }
            paint.setAlpha(alpha);

            Matrix matrix = getMatrixAt(time);
            if (bitmap != null && !bitmap.isRecycled() && matrix != null) {
                canvas.drawBitmap(bitmap, matrix, paint);
                if (showControls && overlay != null) {
                    overlay.transformOverlay(canvas, matrix, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }

    public void drawOverlay(Canvas canvas, long time) {
        if (this.startTime <= time && time <= this.endTime) {
            if (bitmap != null && !bitmap.isRecycled()) {
                if (overlay != null) {
                    overlay.drawOverlay(canvas);
                }
            }
        }
    }

    /**
     * Fade in over 300 ms at start
     * Fade out over 300 ms at end
     */
    public void updateAlpha(long time) {
        // Runs once per distinct time; alpha rises linearly from 55 to 255 over the first 300 ms
        // and falls back over the last 300 ms, e.g. 150 ms after start gives 150 / 300 × 200 + 55
        // = 155.
        if (lastDrawTime != time) {
            lastDrawTime = time;

            long timeFromStart = time - startTime;
            if (timeFromStart <= 300) {
                {
                    double d = timeFromStart;
                    double maxD = 300;
                    alpha = (int) ((d / maxD) * 200) + 55;
                }
                return;
            }
            long timeTillEnd = endTime - time;
            if (timeTillEnd <= 300) {
                {
                    double d = timeTillEnd;
                    double maxD = 300;
                    alpha = (int) ((d / maxD) * 200) + 55;
                }
                return;
            }
            alpha = 255;
        }
    }

    public int getBitmapHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        }
        return 0;
    }

    public StickerState findNextKeyframe(long query) {
        Iterator<StickerState> iter = keyframes.iterator();
        while (iter.hasNext()) {
            StickerState state = iter.next();
            // Returns the first keyframe in list order strictly after query, which is the nearest
            // one only when the list is sorted.
            if (query < state.startTime) {
                return state;
            }
        }
        return null;
    }

    public StickerState findKeyframeNear(long query, long delta) {
        Iterator<StickerState> iter = keyframes.iterator();
        while (iter.hasNext()) {
            StickerState state = iter.next();
            // Looks only forward: with query 1000 and delta 100 a keyframe at 1050 matches but one
            // at 950 does not.
            if (query <= state.startTime && Math.abs(query - state.startTime) < delta) {
                return state;
            }
        }
        return null;
    }

    public StickerState findKeyframeAt(long query) {
        // With no keyframes baseState is returned; otherwise the last keyframe at or before query,
        // or the first keyframe when query precedes them all.
        if (!hasKeyframes()) return baseState;
        StickerState p = null;
        Iterator<StickerState> iter = keyframes.iterator();

        while (iter.hasNext()) {
            StickerState state = iter.next();
            if (query >= state.startTime) {
                p = state;
            }
        }
        if (p == null && keyframes.size() > 0) {
            p = keyframes.get(0);
        }
        return p;
    }

    public Matrix getMatrixAt(long time) {
        if (!hasKeyframes()) {
            // Returns baseState's own Matrix, not a copy, so a caller changing it changes
            // baseState.
            return baseState.matrix;
        }
        StickerState k1 = findKeyframeAt(time);
        StickerState k2 = findNextKeyframe(time);
        // Stays 1 when no later keyframe exists; k2_ then falls back to k1, so the result equals
        // k1's matrix.
        float interpolationFactor = 1.0F;

        if (k1 == null) {
            return new Matrix();
        }
        if (k2 != null && k2 != k1) {
            // Example: keyframes at 0 and 1000 with time 400 give 0.4; k2 equals k1 only when time
            // precedes the first keyframe.
            interpolationFactor = (float) (time - k1.startTime) / (k2.startTime - k1.startTime);
        }
        StickerState k2_ = k2 != null ? k2 : k1;

        float[] values1 = new float[9];
        float[] values2 = new float[9];
        float[] valuesBetween = new float[9];
        // Interpolate matrix values
        k1.matrix.getValues(values1);
        k2_.matrix.getValues(values2);

        for (int i = 0; i < values1.length; i++) {
            float v = values1[i];
            valuesBetween[i] = Easing.interpolate(values2[i], values1[i], interpolationFactor, v);
        }
        Matrix m = new Matrix();
        m.setValues(valuesBetween);
        return m;
    }

    public StickerControl getCurrentMode() {
        if (overlay != null) {
            return overlay.mode;
        }
        return null;
    }

    public int getBitmapWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        }
        return 0;
    }

    public boolean hasKeyframes() {
        return keyframes.size() > 0 ? true : false;
    }

    public void onTimeChanged(long newTime) {
        if (!hasKeyframes()) {
            return;
        }
    }

    @Override
    public TimelineItem clone() {
        return null;
    }


    /**
     * Overlay part that a touch selects.
     */
    public enum StickerControl {
        /**
         * Set by hitTest when a touch lands inside the padded body rather than on a handle.
         */
        IMAGE,
        ROTATE,
        EDIT,
        CLOSE,
        ANGLE,
        SIZE
    }

}
