/*
 * Draws a list of timed stickers over a video frame and turns touch input into edits of the
 * selected sticker at the current playback time. onTouchEvent stores each event, feeds a
 * hand-rolled two-finger rotation tracker, a ScaleGestureDetector and a GestureDetector, whose
 * callbacks hit-test stickers topmost first, build the working stickerMatrix for the selection and
 * then move, scale, rotate or resize it. The mode field orders the work: onDown sets LONG_TOUCH,
 * the first scroll switches to CHANGE_STICKER_LOCATION and stores a keyframe, and endGesture or
 * finishRecording return to NONE. In RECORD_ING mode finger moves and seekTo add timed path
 * points, and finishRecording closes them with a ranged keyframe. Changes are pushed to the
 * listener, which is cast to AddStickerActivity.StickerListener, often through runnables posted to
 * the handler.
 */
package app.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.crop.overlay.CropOverlay;
import app.gesture.TwoFingerGestureDetector;
import app.sticker.KeyframedSticker;
import app.sticker.Sticker;
import app.sticker.StickerState;
import app.sticker.StickerTimeComparator;
import app.sticker.text.TextSticker;
import app.timeline.ClipTimeline;
import app.ui.dialog.DialogManager;

import app.transition.Easing;

import com.jalsanex.video.maker.activity.AddStickerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class StickerView extends View {
    /**
     * Posts UpdateRunnable and PostSelectRunnable so timeline refreshes run after the current
     * touch callback returns.
     */
    public Handler handler = new Handler();
    /**
     * Last finger position in content coordinates, that is minus bounds.left and bounds.top;
     * onScroll and the recording branch measure each move from it and then overwrite it.
     */
    public PointF touchOffset = new PointF();
    /**
     * NONE is idle, LONG_TOUCH is set by onDown, and CHANGE_STICKER_LOCATION is entered on the
     * first scroll. RECORD_ING is not assigned in this class; while it holds, onDown leaves mode
     * and selection alone and finger moves add path points.
     */
    public static enum Mode {
        NONE,
        LONG_TOUCH,
        RECORD_ING,
        CHANGE_STICKER_LOCATION,
    }

    /**
     * Replaced in the constructor by the result of DialogManager.dpToPx applied to 1.
     */
    public float density = 1;
    /**
     * Touches are ignored near the end of the timeline; with a total duration of 10000 and this
     * default of 100, onDown accepts only currentTime up to 9900.
     */
    public long touchEndMargin = 100;

    public Mode mode = Mode.NONE;
    /**
     * When true, onTouchEvent hands events straight to View without any sticker handling.
     */
    public boolean lockTouch = false;

    /**
     * Copy of stickerMatrix that accumulates raw rotation without snapping, so rotateSticker can
     * decide on each call whether the total angle lies near a multiple of 90.
     */
    public Matrix startMatrix;
    public Listener listener;
    /**
     * Offset of the sticker area within the view; onDraw translates by its top-left corner and
     * every touch coordinate is shifted by it. It is created empty here, so both offsets start at
     * zero.
     */
    public Rect bounds;
    /**
     * Most recent event given to onTouchEvent; the scale and tap callbacks read its pointer count
     * and position.
     */
    public MotionEvent lastMotionEvent;
    /**
     * Set while a two-finger rotation is applied so that single-finger translation in onScroll
     * pauses; endGesture clears it.
     */
    public boolean rotating;

    // Gesture detectors
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public TwoFingerGestureDetector rotationDetector;

    // Stickers
    public List<Sticker> stickers = new ArrayList<Sticker>();
    /**
     * Current selection; every hit sticker is cast to KeyframedSticker, so the list is expected to
     * hold only that type.
     */
    public KeyframedSticker selectedSticker;
    /**
     * Working transform built by prepareSticker for the selection. Gestures edit it in place, and
     * when the sticker has no keyframes it is the same object as baseState.matrix, so those edits
     * land on the sticker directly.
     */
    public Matrix stickerMatrix;
    /**
     * Screen point that the recording branch moves with the finger and stores on the sticker's
     * path.
     */
    public PointF stickerPosition;
    public long currentTime;
    /**
     * Mapped points of the selected text sticker plus its on-screen scale in slot 8, as built by
     * getStickerLocation; the SIZE handler in onScroll reads it.
     */
    public float[] stickerLocation = new float[9];
    public ClipTimeline videoProject;
    /**
     * When set, onDraw shows only this text sticker and its overlay instead of the list.
     */
    public TextSticker previewAnimText;
    public PointF spriteCenter;

    public StickerView(Context context) {
        super(context);

        density = DialogManager.dpToPx(getContext(), density);

        // Scaling is applied in ScaleListener; rotation is read from the detector's fields by hand
        // in onTouchEvent, so its callback does nothing.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotationDetector = new TwoFingerGestureDetector(getContext(), new RotationCallback());

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Set up the gesture detector with a custom gesture listener
        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        bounds = new Rect();
    }

    /**
     * Reads the angle from MSCALE_X (index 0) and MSKEW_X (index 1) with atan2, giving degrees
     * between -180 and 180; the identity matrix gives atan2(0, 1) = 0. Translation and uniform
     * scale leave the result unchanged.
     */
    public final float computeRotationDegrees(Matrix stickerMatrix) {
        float[] values = new float[9];
        stickerMatrix.getValues(values);
        return (float) (Math.atan2(values[1], values[0]) * (180.0 / Math.PI));
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Pinch scaling applies only after a scroll has put the view in
            // CHANGE_STICKER_LOCATION and while two fingers are down; the factor is applied about
            // the sticker center so the sticker grows in place.
            if (mode == Mode.CHANGE_STICKER_LOCATION && lastMotionEvent.getPointerCount() >= 2) {
                float factor = detector.getScaleFactor();

                PointF pointF = getSpriteCenter();
                if (stickerMatrix == null) {
                    return true;
                }
                stickerMatrix.postScale(factor, factor, pointF.x, pointF.y);
            }
            return true;
        }
    }

    /**
     * Accepts no callbacks of its own; the rotation angle is computed from the detector's fields
     * in onTouchEvent.
     */
    public class RotationCallback extends TwoFingerGestureDetector.NoOpGestureListener {
        public RotationCallback() {
        }
    }

    /**
     * Adds rot degrees to startMatrix, then turns stickerMatrix to either that raw angle or a
     * multiple of 90 within 3 degrees of it. Each rotation is a correction, matrixDegree minus the
     * target, so the result is absolute rather than additive. Example: if startMatrix now reads
     * 88.5 and stickerMatrix reads 80, the loop snaps at 90 and rotates stickerMatrix by -10.
     * Returns without change when either matrix is null.
     */
    public void rotateSticker(float rot) {
        float snap = 0;
        boolean snapped = false;
        PointF pointF = getSpriteCenter();
        if (startMatrix == null || stickerMatrix == null) {
            return;
        }
        startMatrix.postRotate(rot, pointF.x, pointF.y);
        float startDegree = computeRotationDegrees(startMatrix);
        float matrixDegree = computeRotationDegrees(stickerMatrix);
        float degree;
        // Snap to multiples of 90 degrees when close enough
        for (degree = -360f; degree <= 360; degree = degree + 90) {
            snap = degree;
            if (Math.abs(snap - startDegree) < 3f) {
                snapped = true;
                stickerMatrix.postRotate(matrixDegree - snap, pointF.x, pointF.y);
            }
        }
        if (!snapped) {
            // No snap: copy the raw accumulated angle, so turning more than 3 degrees away
            // releases the snap.
            stickerMatrix.postRotate(matrixDegree - startDegree, pointF.x, pointF.y);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Builds stickerMatrix, stickerPosition and startMatrix for the sticker at currentTime; a
         * null sticker leaves all three unchanged.
         */
        public final void prepareSticker(KeyframedSticker sticker) {
            if (sticker != null) {
                long now = StickerView.this.currentTime;
                Matrix matrix;
                // Without keyframes the base matrix itself is used, not a copy.
                if (!sticker.hasKeyframes()) {
                    matrix = sticker.baseState.matrix;
                } else {
                    StickerState fromKeyframe = sticker.findKeyframeAt(now);
                    StickerState toKeyframe = sticker.findNextKeyframe(now);
                    // No keyframe at this time gives an identity matrix.
                    if (fromKeyframe == null) {
                        matrix = new Matrix();
                    } else {
                        long time = StickerView.this.currentTime;
                        // The fraction runs from the start of the current keyframe to the start of
                        // the next; for keyframes at 1000 and 3000 and a time of 1500 it is 500 /
                        // 2000 = 0.25. It stays 0 when there is no later keyframe or both lookups
                        // return the same one, which also avoids dividing by a zero span.
                        float fraction = 0f;
                        if (toKeyframe != null) {
                            // The sticker's scaleAnimator is set to the same span and position
                            // within it.
                            sticker.scaleAnimator.setDuration(toKeyframe.startTime - fromKeyframe.startTime);
                            sticker.scaleAnimator.setCurrentPlayTime(time - fromKeyframe.startTime);
                            if (toKeyframe != fromKeyframe) {
                                fraction = (time - fromKeyframe.startTime) / (float) (toKeyframe.startTime - fromKeyframe.startTime);
                            }
                        }
                        if (toKeyframe == null) {
                            toKeyframe = fromKeyframe;
                        }
                        float[] fromValues = new float[9];
                        float[] toValues = new float[9];
                        float[] finalValues = new float[9];
                        fromKeyframe.matrix.getValues(fromValues);
                        toKeyframe.matrix.getValues(toValues);
                        // Each of the nine matrix values is blended on its own through
                        // Easing.interpolate with that fraction.
                        for (int i = 0; i < 9; i++) {
                            finalValues[i] = Easing.interpolate(toValues[i], fromValues[i], fraction, fromValues[i]);
                        }
                        matrix = new Matrix();
                        matrix.setValues(finalValues);
                    }
                }
                StickerView.this.stickerMatrix = matrix;
                // A recorded path point at this time wins; otherwise the position is the bitmap
                // center mapped through the matrix.
                PointF touchPoint = sticker.getPointAt(StickerView.this.currentTime);
                if (touchPoint != null) {
                    StickerView.this.stickerPosition = new PointF(touchPoint.x, touchPoint.y);
                } else {
                    float[] p = {sticker.getBitmapWidth() / 2f, sticker.getBitmapHeight() / 2f};
                    StickerView.this.stickerMatrix.mapPoints(p);
                    StickerView.this.stickerPosition = new PointF(p[0], p[1]);
                }
                // startMatrix starts equal so rotateSticker measures rotation from the state at
                // touch-down.
                StickerView.this.startMatrix = new Matrix(StickerView.this.stickerMatrix);
            }
        }


        @Override
        public boolean onDown(MotionEvent e) {
            // Touches are accepted only with a timeline set and outside the last touchEndMargin;
            // returning false otherwise tells GestureDetector not to follow this gesture.
            if (videoProject != null && currentTime <= videoProject.getTotalDuration() - touchEndMargin) {
                touchOffset.x = e.getX() - bounds.left;
                touchOffset.y = e.getY() - bounds.top;
                // While recording, the mode and selection are left alone so the path keeps going.
                if (mode != Mode.RECORD_ING) {
                    mode = Mode.LONG_TOUCH;
                    // A selection still visible at this time keeps priority; otherwise a reversed
                    // copy of the list is searched, since onDraw paints the last entry on top.
                    if (selectedSticker == null || !selectedSticker.overlaps(currentTime)) {
                        ArrayList<Sticker> layers = new ArrayList<>(stickers);
                        Collections.reverse(layers);
                        int i = 0;
                        int n = layers.size();
                        while (true) {
                            if (i >= n) {
                                break;
                            }
                            Sticker sticker = layers.get(i);
                            if (sticker.overlaps(currentTime) && sticker.hitTest(e.getX() - bounds.left, e.getY() - bounds.top, currentTime)) {
                                // The first visible sticker whose hitTest passes is selected and
                                // shows its controls; the loop then stops.
                                selectedSticker = (KeyframedSticker) sticker;
                                if (listener != null) {
                                    ((AddStickerActivity.StickerListener) listener).onStickerTouched(selectedSticker);
                                    invalidate();
                                }
                                if (selectedSticker != null) {
                                    selectedSticker.showControls = true;
                                }
                                break;
                            }
                            ++i;
                        }
                    } else {
                        // The existing selection is hit-tested again at the new point without
                        // searching the list, so stickers drawn above it cannot take the touch.
                        selectedSticker.hitTest(e.getX() - (float) bounds.left, e.getY() - (float) bounds.top, currentTime);
                    }
                    // Runs even when nothing was hit; selectedSticker may then be null, in which
                    // case prepareSticker does nothing.
                    prepareSticker(selectedSticker);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (selectedSticker != null) {
                // Double tap raises the selection to the end of the list, which draws on top; if
                // it is already last and is a text sticker, the text input dialog opens instead.
                int i = stickers.indexOf(selectedSticker);
                if (i < stickers.size() - 1) {
                    stickers.remove(selectedSticker);
                    stickers.add(selectedSticker);
                } else if (i == stickers.size() - 1 && selectedSticker instanceof TextSticker) {
                    TextSticker sticker = (TextSticker) selectedSticker;
                    ((AddStickerActivity.StickerListener) listener).activity.showTextInputDialog(sticker);
                }
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectedSticker != null) {
                // A tap on the selected sticker keeps it selected.
                if (selectedSticker.overlaps(currentTime) && selectedSticker.hitTest(e.getX() - bounds.left, e.getY() - bounds.top, currentTime)) {
                    return true;
                }
                // Any other tap clears the selection and its gesture state, then searches again
                // topmost first at the position of lastMotionEvent, so a tap on another sticker
                // selects it in one step.
                selectedSticker.showControls = false;
                if (listener != null) {
                    AddStickerActivity.StickerListener stickerListener = (AddStickerActivity.StickerListener) listener;
                    stickerListener.activity.hideStickerMenu();
                    stickerListener.activity.hideTextEditor();
                }
                selectedSticker = null;
                stickerMatrix = null;
                startMatrix = null;
                mode = Mode.NONE;

                ArrayList<Sticker> layers = new ArrayList<>(stickers);
                Collections.reverse(layers);
                int i = 0;
                int n = layers.size();
                while (true) {
                    if (i >= n) {
                        break;
                    }
                    Sticker sticker = layers.get(i);
                    if (sticker.overlaps(currentTime) && sticker.hitTest(lastMotionEvent.getX() - bounds.left, lastMotionEvent.getY() - bounds.top, currentTime)) {
                        selectedSticker = (KeyframedSticker) sticker;
                        if (listener != null) {
                            ((AddStickerActivity.StickerListener) listener).onStickerTouched(selectedSticker);
                            invalidate();
                        }
                        if (selectedSticker != null) {
                            selectedSticker.showControls = true;
                        }
                        prepareSticker(selectedSticker);
                        break;
                    }
                    ++i;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports previous minus current position; negating gives the finger's
            // movement, so a drag 5 px right arrives as -5 and becomes +5.
            distanceX = -distanceX;
            distanceY = -distanceY;
            if (stickerPosition == null) {
                return false;
            }
            // The position moves before the selection check, so it follows the finger even while
            // nothing is selected.
            stickerPosition.x = stickerPosition.x + distanceX;
            stickerPosition.y = stickerPosition.y + distanceY;
            if (selectedSticker == null) {
                return false;
            }
            // Only the first scroll after onDown enters this block: it switches to
            // CHANGE_STICKER_LOCATION and stores a copy of the current matrix as the state being
            // edited.
            if (mode == Mode.LONG_TOUCH) {
                mode = Mode.CHANGE_STICKER_LOCATION;
                Matrix matrix = new Matrix(stickerMatrix);
                // Without keyframes the copy replaces the matrix of the keyframe found at this
                // time, if there is one.
                if (!selectedSticker.hasKeyframes()) {
                    StickerState keyframe = selectedSticker.findKeyframeAt(currentTime);
                    if (keyframe != null) {
                        keyframe.matrix = matrix;
                    }
                } else {
                    long timestamp = currentTime;
                    StickerState keyframe;
                    // With keyframes a new one is added at this time: an EditKeyframe when a path
                    // exists here, else a plain StickerState; a ranged EditKeyframe keeps its own
                    // startTime.
                    if (selectedSticker.findPathAt(timestamp) != null) {
                        keyframe = new KeyframedSticker.EditKeyframe();
                    } else {
                        keyframe = new StickerState();
                    }
                    selectedSticker.keyframes.add(keyframe);
                    if (!(keyframe instanceof KeyframedSticker.EditKeyframe)) {
                        keyframe.startTime = timestamp;
                    } else if (!((KeyframedSticker.EditKeyframe) keyframe).ranged) {
                        keyframe.startTime = timestamp;
                    }
                    keyframe.matrix = matrix;
                    selectedSticker.baseState.matrix = matrix;
                    // Sorting restores time order after the append, and the timeline refresh is
                    // posted to run after this event.
                    Collections.sort(selectedSticker.keyframes, new StickerTimeComparator(selectedSticker));
                    handler.post(new UpdateRunnable(selectedSticker));
                }
                // From here on the gesture edits the new copy, and startMatrix restarts from it.
                stickerMatrix = matrix;
                startMatrix = new Matrix(stickerMatrix);
                selectedSticker.recording = false;
                if (selectedSticker.hasKeyframes()) {
                    ((AddStickerActivity.StickerListener) listener).onStickersChanged();
                }
            }
            if (mode == Mode.CHANGE_STICKER_LOCATION && stickerMatrix != null) {
                KeyframedSticker sticker = selectedSticker;
                Sticker.StickerControl controlMode = sticker.getCurrentMode();
                // ROTATE scales by the ratio of the finger's distances from the center and rotates
                // by the change in its angle, both measured against the previous point in
                // touchOffset. Example: moving from 100 px to 120 px away gives a scale of 1.2.
                if (controlMode == Sticker.StickerControl.ROTATE) {
                    spriteCenter = getSpriteCenter();
                    if (spriteCenter != null) {
                        float sprinfOffset = distance(spriteCenter, touchOffset);
                        float scale = distance(spriteCenter, new PointF(e2.getX() - bounds.left, e2.getY() - bounds.top)) / sprinfOffset;
                        float rotation = (float) Math.toDegrees(Math.atan2((double) (e2.getY() - bounds.top) - spriteCenter.y, (double) (e2.getX() - bounds.left) - spriteCenter.x) - Math.atan2((double) touchOffset.y - spriteCenter.y, (double) touchOffset.x - spriteCenter.x));
                        stickerMatrix.postScale(scale, scale, spriteCenter.x, spriteCenter.y);
                        rotateSticker(rotation);
                    }
                } else {
                    // SIZE resizes a text sticker. In stickerLocation, topLeft holds the mapped
                    // box center, topRight the right-edge midpoint and bottomLeft the bottom-edge
                    // midpoint, so the two lines are the box's center axes. The touch point,
                    // shifted up and left by half of 15 passed through pxToDp, lies at half the
                    // width or height from them on screen; doubled and divided by the scale in
                    // slot 8 this becomes local size, e.g. 150 px at scale 1.5 gives 200, minus
                    // twice clipPadding.
                    if (controlMode == Sticker.StickerControl.SIZE) {
                        if (sticker instanceof TextSticker) {
                            TextSticker touchTextSticker = (TextSticker)sticker;
                            if (stickerLocation != null && stickerMatrix != null) {
                                float pt = 15f;
                                float pdp = DialogManager.pxToDp(getContext(), pt) / 2f;
                                PointF touchPointf = new PointF(touchOffset.x - pdp, touchOffset.y - pdp);
                                PointF topLeft = new PointF(stickerLocation[0], stickerLocation[1]);
                                PointF topRight = new PointF(stickerLocation[2], stickerLocation[3]);
                                PointF bottomLeft = new PointF(stickerLocation[6], stickerLocation[7]);
                                float scale = stickerLocation[8];
                                int padding = touchTextSticker.clipPadding * 2;
                                float width = distance(projectPointOnLine(topLeft, bottomLeft, touchPointf), touchPointf) * 2f / scale;
                                float height = distance(projectPointOnLine(topLeft, topRight, touchPointf), touchPointf) * 2f / scale;
                                touchTextSticker.setSize(Math.round(width) - padding, Math.round(height) - padding);
                                // Resizing moves the local center, so the sticker is translated
                                // until its new mapped center returns to where topLeft was,
                                // keeping the center fixed on screen.
                                float[] newStickerLocation = getStickerLocation();
                                if (newStickerLocation != null) {
                                    stickerMatrix.postTranslate(topLeft.x - newStickerLocation[0], topLeft.y - newStickerLocation[1]);
                                }
                            }
                        }
                    } else if (controlMode == Sticker.StickerControl.ANGLE) {
                        spriteCenter = getSpriteCenter();
                        if (spriteCenter != null) {
                            float rotation = (float) Math.toDegrees(Math.atan2((double) (e2.getY() - bounds.top) - spriteCenter.y, (double) (e2.getX() - bounds.left) - spriteCenter.x) - Math.atan2((double) touchOffset.y - spriteCenter.y, (double) touchOffset.x - spriteCenter.x));
                            stickerMatrix.postRotate(rotation, spriteCenter.x, spriteCenter.y);
                        }
                    } else {
                        // Any other control moves the sticker with one finger, but not while a
                        // two-finger rotation is active.
                        if (e2.getPointerCount() < 2) {
                            if (!rotating) {
                                stickerMatrix.postTranslate(distanceX, distanceY);
                            }
                        }
                    }
                }
            }
            // The current point becomes the reference for the next scroll.
            touchOffset.x = e2.getX() - bounds.left;
            touchOffset.y = e2.getY() - bounds.top;
            invalidate();
            return true;
        }
    }

    /**
     * Maps the bitmap center through the sticker's matrix at currentTime rather than through
     * stickerMatrix; the result is null unless both a gesture matrix and a selection exist.
     */
    public PointF getSpriteCenter() {
        RectF spriteBricks;
        Matrix spriteMatrix;
        float[] pts;
        PointF spriteCenter1;
        if (stickerMatrix != null && selectedSticker != null) {
            spriteBricks = new RectF(0f, 0f, (float) selectedSticker.getBitmapWidth(), (float) selectedSticker.getBitmapHeight());
            spriteMatrix = selectedSticker.getMatrixAt(currentTime);
            pts = new float[]{spriteBricks.centerX(), spriteBricks.centerY()};
            spriteMatrix.mapPoints(pts);
            spriteCenter1 = new PointF(pts[0], pts[1]);
            return spriteCenter1;
        }
        return null;
    }

    public float distance(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float)Math.sqrt((double)(dx * dx + dy * dy));
    }

    // Projects point onto the line through p0 and p1
    public PointF projectPointOnLine(PointF p0, PointF p1, PointF point) {
        // The dot term from Easing.interpolate is divided by the squared length of v0 = p0 - p1,
        // and the foot point is p0 plus v0 scaled by that ratio. p0 and p1 must differ, or the
        // division gives a non-finite result.
        PointF projection = new PointF();
        PointF v0 = new PointF(p0.x - p1.x, p0.y - p1.y);
        float dot = Easing.interpolate(point.y, p0.y, v0.y, (point.x - p0.x) * v0.x);
        float p = dot / (v0.y * v0.y + v0.x * v0.x);
        projection.x = v0.x * p + p0.x;
        projection.y = p * v0.y + p0.y;
        return projection;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Set up the coordinate system
        canvas.translate(bounds.left, bounds.top);

        // Draw the stickers
        int save = canvas.save();
        // Stickers draw in list order, so later entries cover earlier ones; a preview text
        // replaces them all.
        if (previewAnimText == null) {
            for (Sticker sticker : stickers) {
                if (sticker.overlaps(currentTime)) {
                    sticker.draw(canvas, currentTime);
                }
            }
        } else {
            previewAnimText.draw(canvas, currentTime);
        }
        // Restore the unchanged coordinate system
        canvas.restoreToCount(save);
        // Draw the overlays
        if (previewAnimText == null) {
            // Control overlays are drawn in a second pass so they sit above every sticker; the
            // translate made before save is still in effect after restoreToCount, so they share
            // the sticker coordinates.
            for (Sticker sticker : stickers) {
                if (sticker.overlaps(currentTime) && sticker.showControls) {
                    sticker.drawOverlay(canvas, currentTime);
                }
            }
            return;
        }
        // The preview overlay appears only when outlined and within the preview's own start and
        // end time.
        if (previewAnimText.outlined && previewAnimText.startTime <= currentTime && currentTime <= previewAnimText.endTime && previewAnimText.overlay != null) {
            previewAnimText.overlay.drawOverlay(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before anything else because scale and tap callbacks read it during this same
        // event.
        lastMotionEvent = event;
        float translateX;
        float translateY;
        if (lockTouch) {
            return super.onTouchEvent(event);
        }

        // Track two-finger rotation
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Two-finger rotation tracking: a second finger going down starts it unless
        // isNearScreenEdge reports the event near the edge, in which case it waits as pending and
        // starts on the first move no longer near it.
        if (!rotationDetector.inProgress) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    rotationDetector.reset();
                    rotationDetector.prevEvent = MotionEvent.obtain(event);
                    rotationDetector.updateEvents(event);
                    if (!(rotationDetector.hasPendingAction = rotationDetector.isNearScreenEdge(event))) {
                        rotationDetector.inProgress = true;
                    }
                }
            } else if (rotationDetector.hasPendingAction && !(rotationDetector.hasPendingAction = rotationDetector.isNearScreenEdge(event))) {
                rotationDetector.inProgress = true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            rotationDetector.updateEvents(event);
            // Moves count only while pressure stays above 67 percent of the previous sample. The
            // delta is the previous angle of the finger vector minus the current one; a vector
            // turning from 30 to 40 degrees gives -10, so rotateSticker receives +10.
            if (rotationDetector.currPressure / rotationDetector.prevPressure > 0.67F) {
                float rotationDelta = (float) ((Math.atan2(rotationDetector.prevDeltaY, rotationDetector.prevDeltaX) - Math.atan2(rotationDetector.currDeltaY, rotationDetector.currDeltaX)) * 180.0 / Math.PI);
                if (mode == Mode.CHANGE_STICKER_LOCATION && lastMotionEvent.getPointerCount() >= 2) {
                    rotating = true;
                    rotateSticker(-rotationDelta);
                }
                // The previous event is recycled and replaced so the next delta is measured from
                // this one.
                rotationDetector.prevEvent.recycle();
                rotationDetector.prevEvent = MotionEvent.obtain(event);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            rotationDetector.reset();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            rotationDetector.updateEvents(event);
            rotationDetector.reset();
        }
        // Every event reaches both detectors; when the gesture detector consumes it, the recording
        // code below is skipped.
        scaleDetector.onTouchEvent(event);

        // Dispatch the event for detection of tap and scroll gestures
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        KeyframedSticker selected = selectedSticker;
        if (selected == null)
        {
            return false;
        }

        // Cached for the SIZE handler in onScroll, which reads this field on a later event.
        stickerLocation = getStickerLocation();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Recording: a second finger ends it; otherwise the sticker position moves by the
            // finger's step since touchOffset and is stored as a path point at currentTime.
            if (mode == Mode.RECORD_ING) {
                if (event.getPointerCount() > 1) {
                    finishRecording();
                } else {
                    translateX = event.getX() - bounds.left - (float) touchOffset.x;
                    translateY = event.getY() - bounds.top - (float) touchOffset.y;
                    stickerPosition.x += translateX;
                    stickerPosition.y += translateY;
                    selectedSticker.addPoint(stickerPosition.x, stickerPosition.y, currentTime);
                    // A keyframe within 300 of the time is removed unless it is an EditKeyframe,
                    // which is kept.
                    StickerState keyframe = selectedSticker.findKeyframeNear(currentTime, 300);
                    if (!(keyframe instanceof KeyframedSticker.EditKeyframe)) {
                        selectedSticker.removeKeyframe(keyframe);
                    }
                    // Passing the sticker's end time sets its recording flag.
                    if (currentTime > selectedSticker.endTime) {
                        selectedSticker.recording = true;
                    }
                    ((AddStickerActivity.StickerListener) listener).onStickersChanged();
                }
            }
            touchOffset.x = event.getX() - bounds.left;
            touchOffset.y = event.getY() - bounds.top;
            invalidate();
        }
        // Lifting or cancelling always closes the gesture, through finishRecording when recording
        // and endGesture otherwise.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (selectedSticker.overlay instanceof CropOverlay) {
                ((CropOverlay) selectedSticker.overlay).useRotateIcon = false;
            }
            if (mode == Mode.RECORD_ING) {
                finishRecording();
            } else {
                endGesture();
            }
            invalidate();
            return false;
        }
        return false;
    }

    /**
     * Drops the gesture state and mode; a keyframed selection has its overlay reset to IMAGE and
     * gets a deferred refresh.
     */
    public final void endGesture() {
        KeyframedSticker selected;
        stickerMatrix = null;
        startMatrix = null;
        mode = Mode.NONE;
        rotating = false;
        if ((selected = selectedSticker) != null && selected.hasKeyframes()) {
            if (selected.overlay != null) {
                selected.overlay.mode = Sticker.StickerControl.IMAGE;
            }
            handler.post(new PostSelectRunnable(this, selected));
        }
    }

    /**
     * Runs on the handler after endGesture: enables the sticker's path, refreshes the timeline,
     * notifies the listener and redraws.
     */
    public final class PostSelectRunnable implements Runnable {
        public final StickerView view;
        public final KeyframedSticker sticker;

        public PostSelectRunnable(StickerView view, KeyframedSticker sticker) {
            this.view = view;
            this.sticker = sticker;
        }

        @Override
        public final void run() {
            StickerView view = this.view;
            KeyframedSticker sticker = this.sticker;
            sticker.pathEnabled = true;
            view.updateSticker(sticker);
            if (view.listener != null) {
                ((AddStickerActivity.StickerListener) view.listener).onStickersChanged();
            }
            view.invalidate();
        }
    }

    /**
     * Moves playback time. While recording, the finger's last position is stored as a path point
     * at the new time, so holding still while time advances records a stationary stretch; the same
     * nearby-keyframe removal as in onTouchEvent applies.
     */
    public void seekTo(long time, boolean pathEnabled) {
        if (selectedSticker!= null) {
            selectedSticker.pathEnabled = pathEnabled;
        }

        currentTime = time;

        if (videoProject != null) {
            if (selectedSticker != null) {
                if (mode == Mode.RECORD_ING && stickerPosition != null) {
                    selectedSticker.addPoint(stickerPosition.x, stickerPosition.y, time);

                    StickerState keyframe = selectedSticker.findKeyframeNear(time, 300L);
                    if (!(keyframe instanceof KeyframedSticker.EditKeyframe)) {
                        selectedSticker.removeKeyframe(keyframe);
                    }
                    if (time > selectedSticker.endTime) {
                        selectedSticker.recording = true;
                    }
                    ((AddStickerActivity.StickerListener) listener).onStickersChanged();
                }
                updateSticker(selectedSticker);
            }
        }

        invalidate();
    }

    /**
     * Tells the sticker the time, then redraws the track view only when the listener is dirty or
     * its cached visibility or path state differs; visibility is checked at the activity's own
     * currentTime. A sticker going from visible to hidden causes one redraw, after which the cache
     * holds false.
     */
    public void updateSticker(Sticker sticker) {
        sticker.onTimeChanged(currentTime);
        Listener currentListener = listener;
        if (currentListener != null) {
            AddStickerActivity.StickerListener stickerListener = (AddStickerActivity.StickerListener) currentListener;
            boolean visible = sticker.overlaps(stickerListener.activity.currentTime);
            boolean hasPath = sticker instanceof KeyframedSticker
                    && ((KeyframedSticker) sticker).selectedPath != null;

            boolean dirty = true;

            if (!stickerListener.dirty && stickerListener.hasPath == hasPath && stickerListener.visible == visible) {
                dirty = false;
            }

            if (dirty) {
                stickerListener.activity.tracksView.invalidate();
            }

            stickerListener.dirty = false;
            stickerListener.hasPath = hasPath;
            stickerListener.visible = visible;
        }
    }

    /**
     * Deferred form of updateSticker plus a stickers-changed notice, posted from onScroll.
     */
    public class UpdateRunnable implements Runnable {
        public final KeyframedSticker sticker;

        public UpdateRunnable(final KeyframedSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void run() {
            updateSticker(sticker);
            if (listener != null) {
                ((AddStickerActivity.StickerListener) listener).onStickersChanged();
            }
        }
    }

    /**
     * A null project is ignored. The view holds the project's overlays list itself rather than a
     * copy, so reordering in onDoubleTap changes the project's list too.
     */
    public void setVideoProject(ClipTimeline videoProject) {
        if (videoProject != null) {
            this.videoProject = videoProject;
            this.stickers = videoProject.overlays;
        }
    }

    public void setRecordLocation(boolean enabled) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Carries no methods; every use casts it to AddStickerActivity.StickerListener, so any other
     * implementation fails with ClassCastException at the cast.
     */
    public interface Listener {}

    /**
     * Does nothing unless recording with a selection. Adds the final point, then closes the
     * recording with a ranged EditKeyframe whose start and rangeEnd both equal currentTime and
     * whose matrix, like the base matrix, is the sticker's matrix at that time.
     */
    public void finishRecording() {
        KeyframedSticker sticker;
        if (mode == Mode.RECORD_ING && (sticker = selectedSticker) != null) {
            if (sticker.overlay instanceof CropOverlay) {
                ((CropOverlay) sticker.overlay).useRotateIcon = false;
            }
            sticker.addPoint(stickerPosition.x, stickerPosition.y, currentTime);
            long time = currentTime;
            Matrix matrix = new Matrix(stickerMatrix);
            KeyframedSticker.EditKeyframe keyframe = new KeyframedSticker.EditKeyframe();
            sticker.keyframes.add(keyframe);
            keyframe.startTime = time;
            keyframe.matrix = matrix;
            keyframe.ranged = true;
            keyframe.rangeEnd = time;
            keyframe.matrix = sticker.getMatrixAt(time);
            sticker.baseState.matrix = sticker.getMatrixAt(time);
            Collections.sort(sticker.keyframes, new StickerTimeComparator(sticker));
            LinkedHashMap<Long, PointF> path = sticker.activePath;
            // Drop a recorded path that is too short
            if (path != null && Math.abs(sticker.getPathEnd(path) - sticker.getPathStart(sticker.activePath)) < 60L) {
                sticker.removePath(sticker.activePath);
            }
            sticker.activePath = null;
            if (sticker.overlay instanceof CropOverlay) {
                ((CropOverlay) sticker.overlay).rotateIcon.setAlpha(255);
            }
            // Recording flags are cleared and lastPointTime set to -1 before the gesture ends and
            // the mode returns to NONE.
            sticker.pathPending = false;
            sticker.recording = false;
            sticker.lastPointTime = -1L;

            updateSticker(sticker);
            endGesture();
            invalidate();
        }
    }

    /**
     * Only for text stickers; any other selection gives null. Maps four local points of the padded
     * box: slots 0-1 the center, 2-3 the right-edge midpoint, 4-5 the bottom-right corner and 6-7
     * the bottom-edge midpoint. Slot 8 is the on-screen scale, twice the corner's distance to the
     * vertical center axis over the local width; a 200-wide box drawn 300 px wide gives 1.5.
     */
    public float[] getStickerLocation() {
        KeyframedSticker selected = selectedSticker;
        if (!(selected instanceof TextSticker)) {
            return null;
        }
        TextSticker selectedText = (TextSticker)selected;
        float[] locations = new float[9];
        float width = selectedText.width + selectedText.clipPadding * 2f;
        float height = selectedText.height + selectedText.clipPadding * 2f;

        float widthHalf = width / 2f;
        float heightHalf = height / 2f;

        locations[0] = widthHalf;
        locations[1] = heightHalf;
        locations[2] = width;
        locations[3] = heightHalf;
        locations[4] = width;
        locations[5] = height;
        locations[6] = widthHalf;
        locations[7] = height;

        Matrix location = selectedSticker.getMatrixAt(currentTime);
        location.mapPoints(locations);

        PointF topLeft = new PointF(locations[0], locations[1]);
        PointF bottomLeft = new PointF(locations[6], locations[7]);
        PointF bottomRight = new PointF(locations[4], locations[5]);
        PointF toRightSide = projectPointOnLine(topLeft, bottomLeft, bottomRight);
        float widthScale = distance(toRightSide, bottomRight);
        float widthRatio = 2f * widthScale / width;
        locations[8] = widthRatio;
        return locations;
    }

    public void setLockTouch(boolean lock) {
        lockTouch = lock;
    }

    public void setPreviewAnimText(TextSticker textSticker) {
        previewAnimText = textSticker;
    }

    /**
     * Only KeyframedSticker values are taken; anything else leaves the selection unchanged. Unlike
     * a touch, this does not build stickerMatrix or show controls.
     */
    public void setSelectVideoSticker(Sticker sticker) {
        if (sticker instanceof  KeyframedSticker) {
            selectedSticker = (KeyframedSticker) sticker;
            updateSticker(selectedSticker);
            if (listener != null) {
                ((AddStickerActivity.StickerListener) listener).onStickersChanged();
            }
        }
    }
}
