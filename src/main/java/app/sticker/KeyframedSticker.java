/*
 * Adds recorded motion paths to a sticker: each path is an insertion-ordered map from timeline
 * time to a point. getMatrixAt blends keyframe matrices, then moves the bitmap centre onto the
 * path point for that time. addPoint builds activePath point by point, removing any other path
 * that covers the same time and, while recording, pushing the trim end forward. The first and last
 * keys of a path serve as its span for findPathAt and removal. Trim and removal overrides shift
 * path times, keep EditKeyframe states, and let a ranged EditKeyframe delete its whole path
 * together with the keyframes in that span.
 */
package app.sticker;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import app.crop.overlay.CropOverlay;

import app.transition.Easing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Visual Element with keyframes for animation.
 */
public class KeyframedSticker extends Sticker {

    /**
     * Keyframes for paths.
     */
    public final ArrayList<LinkedHashMap<Long, PointF>> paths;
    /**
     * Recorded path currently being created
     */
    public LinkedHashMap<Long, PointF> activePath;
    /**
     * Selected path(usually existing path when current time is inside range)
     */
    public LinkedHashMap<Long, PointF> selectedPath;
    /**
     * Set once a path has been started; the matrix then no longer moves toward the next keyframe.
     */
    public boolean pathPending;
    /**
     * Shows the overlay when a path exists at the current time.
     */
    public boolean pathEnabled;
    /**
     * Path recording in progress
     */
    public boolean recording;

    /**
     * Time of the last point accepted by addPoint; -1 until one is accepted, and a call with an
     * earlier time than this is ignored.
     */
    public long lastPointTime = -1;

    /**
     * Runs from 0 to 1 on the property "changeNextScale"; getMatrixAt sets its duration to the gap
     * between the surrounding keyframes and its play time to the elapsed part of that gap.
     */
    public ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, "changeNextScale", 0, 1);

    /**
     * Appends cloned keyframes to the clone's list and rebuilds each path as a new map in the same
     * order; the PointF values are put in as the same objects, so both stickers share them.
     */
    public void copyTo(KeyframedSticker clone) {
        clone.baseState = baseState.clone();
        clone.canvasWidth = canvasWidth;
        clone.canvasHeight = canvasHeight;
        for (StickerState k : keyframes) {
            clone.keyframes.add(k.clone());
        }

        if (paths != null) {
            Iterator<LinkedHashMap<Long, PointF>> pi = paths.iterator();
            while (pi.hasNext()) {
                LinkedHashMap<Long, PointF> p = pi.next();
                LinkedHashMap<Long, PointF> pc = new LinkedHashMap<>();
                Iterator<Map.Entry<Long, PointF>> es = p.entrySet().iterator();
                while (es.hasNext()) {
                    Map.Entry<Long, PointF> ep = es.next();
                    pc.put(ep.getKey(), ep.getValue());
                }
                clone.paths.add(pc);
            }
        }
    }

    public KeyframedSticker(Context context) {
        super(context);
        paths = new ArrayList<>();
        // A repeat count of 1 makes the animation play twice when started.
        scaleAnimator.setRepeatCount(1);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * @return path that is currently selected at same scrubber time
     */
    public LinkedHashMap<Long, PointF> findPathAt(long time) {
        // Stored paths are checked first with an inclusive [first key, last key] test; activePath
        // also counts when its last key is under 300 ms from time on either side, e.g. a last key
        // of 1000 matches times 701 through 1299.
        Iterator<LinkedHashMap<Long, PointF>> iter = paths.iterator();
        while (iter.hasNext()) {
            LinkedHashMap<Long, PointF> p = iter.next();
            if (p == null) continue;
            long startTime = getPathStart(p);
            long endTime = getPathEnd(p);

            if (startTime <= time && time <= endTime) {
                return p;
            }
        }
        if (activePath != null) {
            long endTime = getPathEnd(activePath);
            if (Math.abs(endTime - time) < 300) {
                return activePath;
            }
        }
        return null;
    }

    public LinkedHashMap<Long, PointF> findOtherPath(long time, LinkedHashMap<Long, PointF> activePath) {
        Iterator<LinkedHashMap<Long, PointF>> iter = paths.iterator();
        while (iter.hasNext()) {
            LinkedHashMap<Long, PointF> path = iter.next();
            // Skipping the given path by identity lets addPoint find only other paths that cover
            // the same time.
            if (path == null || path == activePath) continue;
            long startTime = getPathStart(path);
            long endTime = getPathEnd(path);

            if (startTime <= time && time <= endTime) {
                return path;
            }
        }
        return null;
    }

    public void removePath(LinkedHashMap<Long, PointF> path) {
        if (path == null) return;
        long time1 = getPathStart(path);
        long time2 = getPathEnd(path);
        // Min and max keep the span ordered even if the first key is larger than the last; an
        // empty path gives -1 for both.
        long start = Math.min(time1, time2);
        long end = Math.max(time1, time2);
        ArrayList<StickerState> toDelete = new ArrayList<>();
        for (StickerState state : keyframes) {
            if (start <= state.startTime && state.startTime <= end) {
                toDelete.add(state);
            }
        }
        for (StickerState state : toDelete) {
            // The superclass method is called directly so ranged EditKeyframes in the span do not
            // trigger the path lookup of the override.
            super.removeKeyframe(state);
        }
        paths.remove(path);
    }

    public long getPathEnd(LinkedHashMap<Long, PointF> path) {
        if (path == null) return -1;
        // The entries are copied to a list only to reach the last one; it is the latest time
        // because addPoint drops earlier times.
        ArrayList<Map.Entry<Long, PointF>> array = new ArrayList<Map.Entry<Long, PointF>>(path.entrySet());
        if (array.size() > 0) {
            Map.Entry<Long, PointF> e = array.get(array.size() - 1);
            return e.getKey();
        }
        return -1;
    }

    public PointF getPointAt(long time) {
        LinkedHashMap<Long, PointF> path = findPathAt(time);
        if (path == null) return null;
        PointF v = null;
        PointF last = null;
        for (Map.Entry<Long, PointF> entry : path.entrySet()) {
            // Takes the first point in insertion order at or after time, so the position snaps
            // forward instead of interpolating: keys 100, 200 and 300 give the point at 200 for
            // time 150. A time past every key, reachable through the 300 ms activePath window,
            // gets the last point, and so does a negative time.
            if (0 <= time && time <= entry.getKey()) {
                v = entry.getValue();
                break;
            }
            last = entry.getValue();
        }
        if (v != null) return v;
        if (last != null) return last;
        return null;
    }

    public long getPathStart(LinkedHashMap<Long, PointF> path) {
        if (path == null) return -1;
        // Returns the first inserted key, or -1 for a null or empty path.
        ArrayList<Map.Entry<Long, PointF>> array = new ArrayList<Map.Entry<Long, PointF>>(path.entrySet());
        if (array.size() > 0) {
            Map.Entry<Long, PointF> e = array.get(0);
            return e.getKey();
        }
        return -1;
    }

    @Override
    public void setTrimStart(long trimStart) {
        // The superclass shifts keyframe startTimes and calls the overridden setOffset and
        // setTrimEnd, so EditKeyframes survive the cut; their anchors and range ends and every
        // path key are then shifted by the same amount, e.g. trimStart 500 turns a path key of
        // 1000 into 1500.
        super.setTrimStart(trimStart);
        if (hasKeyframes()) {
            for (StickerState state : keyframes) {
                {
                    if (state instanceof EditKeyframe) {
                        EditKeyframe ek = (EditKeyframe) state;
                        ek.anchorTime += trimStart;
                        ek.rangeEnd += trimStart;
                    }
                }
            }
        }
        if (paths.size() > 0) {
            Iterator<LinkedHashMap<Long, PointF>> iter = paths.iterator();
            while (iter.hasNext()) {
                LinkedHashMap<Long, PointF> p = iter.next();
                // Shifted keys go into a temporary map and are copied back because rewriting keys
                // while iterating the same map would throw ConcurrentModificationException;
                // keeping the same map object keeps activePath and selectedPath pointing at it.
                LinkedHashMap<Long, PointF> clone = new LinkedHashMap<>();
                Iterator<Map.Entry<Long, PointF>> pi = p.entrySet().iterator();
                while (pi.hasNext()) {
                    Map.Entry<Long, PointF> entry = pi.next();
                    clone.put(entry.getKey() + trimStart, entry.getValue());
                }
                p.clear();
                p.putAll(clone);
            }
        }
    }

    @Override
    public void setTrimEnd(long trimEnd) {
        this.endTime = trimEnd;
        // Same as the superclass version, but the overridden removeFrom keeps EditKeyframe states
        // past the cut.
        this.removeFrom((long) trimEnd);
    }

    @Override
    public void setOffset(long startTime) {
        this.startTime = startTime;
        this.removeBefore((long) startTime);
    }

    @Override
    public boolean removeBefore(long ms) {
        boolean changed = false;
        Iterator<StickerState> iter = keyframes.iterator();
        while (iter.hasNext()) {
            StickerState state = iter.next();
            if (state.startTime < ms) {
                // EditKeyframe states before ms are kept; for the others baseState takes the
                // matrix of the last one removed in list order.
                if (!(state instanceof EditKeyframe)) {
                    iter.remove();
                    // Save matrix as base state
                    baseState.matrix = state.matrix;
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public void removeFrom(long ms) {
        Iterator<StickerState> iter = keyframes.iterator();
        while (iter.hasNext()) {
            StickerState state = iter.next();
            if (state.startTime >= ms) {
                if (!(state instanceof EditKeyframe)) {
                    iter.remove();
                    // Save matrix as base state
                    baseState.matrix = state.matrix;
                }
            }
        }
    }

    @Override
    public void removeKeyframe(StickerState keyframeState) {
        if (keyframeState instanceof EditKeyframe) {
            EditKeyframe eKeyframe = (EditKeyframe) keyframeState;
            if (eKeyframe.ranged) {
                // A ranged EditKeyframe removes the path covering its anchorTime together with
                // every keyframe inside that path's span, which includes this keyframe when its
                // startTime lies in the span.
                LinkedHashMap<Long, PointF> p = findPathAt(eKeyframe.anchorTime);
                long start = getPathStart(p);
                long end = getPathEnd(p);
                ArrayList<StickerState> toDelete = new ArrayList<>();
                for (StickerState state : keyframes) {
                    if (start <= state.startTime && state.startTime <= end) {
                        toDelete.add(state);
                    }
                }
                for (StickerState state : toDelete) {
                    super.removeKeyframe(state);
                }
                if (p != null) {
                    paths.remove(p);
                }
            } else {
                super.removeKeyframe(keyframeState);
            }
        } else {
            super.removeKeyframe(keyframeState);
        }
    }

    /**
     * @return Matrix for {@code time}, moved onto the path point at that time.
     */
    @Override
    public Matrix getMatrixAt(long time) {
        if (paths.size() <= 0) {
            return super.getMatrixAt(time);
        }
        StickerState k1 = findKeyframeAt(time);
        StickerState k2 = null;
        // Once pathPending is set k2 stays null, the factor stays 0 and k2_ falls back to k1, so
        // the result is k1's matrix moved onto the path.
        if (!pathPending) {
            k2 = findNextKeyframe(time);
        }

        if (k1 == null) {
            return new Matrix();
        }
        float interpolationFactor = 0;
        if (k2 != null) {
            scaleAnimator.setDuration(k2.startTime - k1.startTime);
            scaleAnimator.setCurrentPlayTime(time - k1.startTime);
            if (k2 != k1) {
                // Example: k1 at 1000 ms, k2 at 2000 ms and time 1250 give a factor of 0.25.
                interpolationFactor = (float) (time - k1.startTime) / (k2.startTime - k1.startTime);
            }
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
        PointF point = getPointAt(time);
        Matrix m = new Matrix();

        m.setValues(valuesBetween);
        // The bitmap centre is mapped through the blended matrix and postTranslate moves it onto
        // the path point, keeping scale and rotation; a centre mapped to (120, 80) and a point at
        // (200, 100) give a shift of (80, 20).
        float[] origin = new float[]{getBitmapWidth() / 2.0F, getBitmapHeight() / 2.0F};
        m.mapPoints(origin);
        if (point != null) {
            m.postTranslate(point.x - origin[0], point.y - origin[1]);
        }
        return m;
    }

    @Override
    public void onTimeChanged(long newTime) {
        super.onTimeChanged(newTime);
        // selectedPath becomes null when no path covers newTime; the crop overlay is shown only
        // when pathEnabled is set and a path exists.
        LinkedHashMap<Long, PointF> path = findPathAt(newTime);
        selectedPath = path;
        if (overlay instanceof CropOverlay) {
            CropOverlay cropOverlay = (CropOverlay) overlay;
            if (!pathEnabled) {
                cropOverlay.overlayVisible = false;
            } else {
                if (path == null) {
                    cropOverlay.overlayVisible = false;
                } else {
                    cropOverlay.overlayVisible = true;
                }
            }
        }
    }

    public void addPoint(float x, float y, long now) {
        // The first call starts a new path, adds it to paths at once and sets pathPending; later
        // calls extend the same map while activePath stays set.
        if (activePath == null) {
            activePath = new LinkedHashMap<>();
            paths.add(activePath);
            pathPending = true;
            lastPointTime = -1;
        }
        // A point earlier than the last accepted one is dropped; an equal time replaces that point
        // without changing its place in the order.
        if (lastPointTime > now) {
            return;
        }
        lastPointTime = now;
        LinkedHashMap<Long, PointF> nodeAt = findOtherPath(now, activePath);
        // Another path covering now is removed with all keyframes in its span, so recorded paths
        // do not overlap in time.
        if (nodeAt != null) {
            removePath(findOtherPath(now, activePath));
        }

        selectedPath = activePath;
        synchronized (activePath) {
            activePath.put(now, new PointF(x, y));
        }
        if (recording) {
            // While recording, the trim end stays 300 ms past the newest point, matching the 300
            // ms window findPathAt gives activePath; setTrimEnd also drops non-edit keyframes from
            // that time on.
            setTrimEnd(now + 300);
        }
    }

    @Override
    public KeyframedSticker clone() {
        // Copies timing, offsets, border mode and an immutable ARGB_8888 copy of the bitmap, then
        // copyTo adds states and paths; "" + tag turns a null tag into the text "null".
        KeyframedSticker sticker = new KeyframedSticker(context);
        sticker.startTime = this.startTime;
        sticker.endTime = this.endTime;
        sticker.offsetY = this.offsetY;
        sticker.offsetX = this.offsetX;
        sticker.borderMode = this.borderMode;
        sticker.tag = "" + this.tag;
        sticker.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        sticker.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, false);

        this.copyTo(sticker);
        return sticker;
    }

    /**
     * Keyframe kept by the trim and removal overrides; a ranged one is tied to the path at
     * anchorTime, and setTrimStart shifts anchorTime and rangeEnd with the timeline.
     */
    public static class EditKeyframe extends StickerState {

        public boolean ranged;
        public long anchorTime;
        public long rangeEnd;

        @Override
        public EditKeyframe clone() {
            EditKeyframe k = new EditKeyframe();
            // A new Matrix is made so edits to the clone do not reach the original.
            k.matrix = new Matrix(matrix);
            k.startTime = startTime;
            k.ranged = ranged;
            k.anchorTime = anchorTime;
            k.rangeEnd = rangeEnd;
            return k;
        }
    }

}
