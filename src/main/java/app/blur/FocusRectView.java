/*
 * Shows a focus outline over the view that the user can move, scale and rotate, and reports the
 * region as fractions of the view size. setFocusType picks a circle (1), a linear band (2) or none
 * (0). onMeasure sizes both FocusBox instances and the four view edges from the measured size and
 * the default rect and rotation. Each touch event runs the scale detector, the inline two-finger
 * rotation tracking on gestureState and the scroll detector, which only store deltas. updateFocus
 * then applies them to the current box, clamps it, redraws and writes the result into the
 * listener's focusParams, and onTouchEvent zeroes the deltas.
 */
package app.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.crop.FocusOptionsFragment;
import app.ui.GestureState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.ui.dialog.DialogManager;

public class FocusRectView extends View {
    /**
     * Main-thread handler used only to delay invalidateTask; onDetachedFromWindow removes any
     * pending post.
     */
    public Handler handler;
    /**
     * Reposted 1500 ms out on every updateFocus, so it runs only after a 1.5 s pause in updates.
     */
    public Runnable invalidateTask;
    public FocusListener focusListener;
    public Paint paint;
    /**
     * Applied in onMeasure only to the box that matches focusType at that moment.
     */
    public float defaultRotation;
    /**
     * onDraw draws the outline only while this is true; updateFocus sets it true on every update.
     */
    public boolean outlineVisible;
    /**
     * 0 for no focus, 1 for circle and 2 for linear band, as chosen in setFocusType; getBounds and
     * onDraw branch on it.
     */
    public int focusType;
    /**
     * The gesture listeners write the scroll, scale and rotation deltas during one onTouchEvent,
     * updateFocus consumes them and they are reset to zero right after, so each event's movement
     * is applied once.
     */
    public float scrollDeltaX;
    public float scrollDeltaY;
    public float scaleDelta;
    public float rotationDelta;
    /**
     * setFocusType calls updateFocus only while this is true; it is false after construction.
     */
    public boolean initialized;
    public FocusBox linearFocus;
    public FocusBox circleFocus;
    /**
     * Points at circleFocus or linearFocus itself rather than a copy, so edits stay in that box
     * across type switches; null for type 0.
     */
    public FocusBox currentFocus;
    /**
     * The four view borders as segments, rebuilt on every measure; updateFocus needs at least two
     * of them.
     */
    public List<Edge> edges;
    /**
     * Normalized rect whose center and height are fractions of the view size, read in onMeasure.
     */
    public RectF defaultFocusRect;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    public GestureState gestureState;

    /**
     * Rotates point by the given degrees about pivot and returns a new point, leaving the input
     * point unchanged.
     */
    public static PointF rotatePoint(PointF point, float degrees, PointF pivot) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, pivot.x, pivot.y);
        float[] coords = {point.x, point.y};
        matrix.mapPoints(coords);
        return new PointF(coords[0], coords[1]);
    }

    /**
     * Applies the pending deltas to the current box in this order: move, clamp the center,
     * recentre a linear band along its line, add and clamp the scale, then rotate. It finally
     * redraws and reports. With no current box only the redraw and a report of zero bounds and
     * zero rotation happen.
     */
    public final void updateFocus() {
        // Removing before posting keeps a single pending invalidateTask, pushed 1.5 s past the
        // latest update.
        this.handler.removeCallbacks(this.invalidateTask);
        this.handler.postDelayed(this.invalidateTask, 1500L);
        this.outlineVisible = true;
        FocusBox focusBox = this.currentFocus;
        if (focusBox != null) {
            PointF center = focusBox.center;
            // The scroll deltas already follow the finger, because ScrollListener negates the
            // detector's distances.
            center.x += this.scrollDeltaX;
            center.y += this.scrollDeltaY;
            float width = (float) getWidth();
            float height = (float) getHeight();
            float minX;
            float minY;
            if (this.focusType == 1) {
                float size = this.currentFocus.baseWidth * this.currentFocus.scale;
                // the circle may leave the view by up to 20% of its size
                float overflow = (size / 2.0f) - (size * 0.3f);
                // Example: baseWidth 378 at scale 1 gives size 378 and overflow 189 - 113.4 =
                // 75.6, so the center may range from -75.6 to width + 75.6, and likewise
                // vertically.
                minX = -overflow;
                width = ((float) getWidth()) + overflow;
                height = overflow + ((float) getHeight());
                minY = minX;
            } else {
                // A linear band keeps its center inside the view rectangle.
                minX = 0.0f;
                minY = 0.0f;
            }
            FocusBox clampedBox = this.currentFocus;
            PointF clampedCenter = clampedBox.center;
            if (clampedCenter.x < minX) {
                clampedCenter.x = minX;
            }
            if (clampedCenter.x > width) {
                clampedCenter.x = width;
            }
            if (clampedCenter.y < minY) {
                clampedCenter.y = minY;
            }
            if (clampedCenter.y > height) {
                clampedCenter.y = height;
            }
            if (this.focusType == 2) {
                float centerX = clampedCenter.x;
                // A 60 px segment through the center at the box rotation gives only the direction
                // of the band's line; its length does not matter.
                float leftX = centerX - 30.0f;
                float centerY = clampedCenter.y;
                float rightX = centerX + 30.0f;
                float rotation = clampedBox.rotation;
                // This pivot is the center itself, so the rotated segment still passes through it.
                PointF pivot = new PointF((leftX + rightX) / 2.0f, (centerY + centerY) / 2.0f);
                PointF lineStart = rotatePoint(new PointF(leftX, centerY), rotation, pivot);
                PointF lineEnd = rotatePoint(new PointF(rightX, centerY), rotation, pivot);
                float startX = lineStart.x;
                float startY = lineStart.y;
                float endX = lineEnd.x;
                float endY = lineEnd.y;
                // intersections of the rotated focus line with every view edge
                ArrayList<PointF> intersections = new ArrayList<>();
                for (int edgeIndex = 0; edgeIndex < this.edges.size(); edgeIndex++) {
                    Edge edge = this.edges.get(edgeIndex);
                    PointF focusStart = new PointF(startX, startY);
                    PointF focusEnd = new PointF(endX, endY);
                    PointF edgeStart = new PointF(edge.startX, edge.startY);
                    PointF edgeEnd = new PointF(edge.endX, edge.endY);
                    // Each line is written as a*x + b*y = c and solved by Cramer's rule. A zero
                    // determinant means the lines are parallel, and such a pair gets a far-off
                    // point so it sorts last. Edges are treated as infinite lines, not segments.
                    float a1 = focusEnd.y - focusStart.y;
                    float b1 = focusStart.x - focusEnd.x;
                    float c1 = focusStart.y * b1 + focusStart.x * a1;
                    float a2 = edgeEnd.y - edgeStart.y;
                    float b2 = edgeStart.x - edgeEnd.x;
                    float c2 = edgeStart.y * b2 + edgeStart.x * a2;
                    float determinant = a1 * b2 - a2 * b1;
                    intersections.add(determinant == 0.0f ? new PointF(Float.MAX_VALUE, Float.MAX_VALUE)
                            : new PointF((b2 * c1 - b1 * c2) / determinant, (a1 * c2 - a2 * c1) / determinant));
                }
                // sort by distance to the view center
                for (int pass = 0; pass < intersections.size(); pass++) {
                    for (int j = 1; j < intersections.size() - pass; j++) {
                        int previous = j - 1;
                        PointF first = intersections.get(previous);
                        PointF second = intersections.get(j);
                        double firstDx = Math.pow((double) ((((float) getWidth()) / 2.0f) - first.x), 2.0d);
                        float firstDistance = (float) Math.sqrt(Math.pow((double) ((((float) getHeight()) / 2.0f) - first.y), 2.0d) + firstDx);
                        double secondDx = Math.pow((double) ((((float) getWidth()) / 2.0f) - second.x), 2.0d);
                        if (firstDistance > (float) Math.sqrt(Math.pow((double) ((((float) getHeight()) / 2.0f) - second.y), 2.0d) + secondDx)) {
                            Collections.swap(intersections, previous, j);
                        }
                    }
                }
                float nearestX = intersections.get(0).x;
                float nearestY = intersections.get(0).y;
                float secondX = intersections.get(1).x;
                float secondY = intersections.get(1).y;
                // The midpoint lies on the same line, so the band keeps its offset across the line
                // and only slides along it. A new PointF replaces the box's center object.
                clampedBox.center = new PointF((nearestX + secondX) / 2.0f, (nearestY + secondY) / 2.0f);
            }
            FocusBox scaledBox = this.currentFocus;
            // Scale grows additively: at 1.0, a pinch factor of 1.1 gives a delta of 0.3 and a
            // scale of 1.3 before clamping.
            float scale = scaledBox.scale += this.scaleDelta;
            float minScale = scaledBox.minScale;
            if (scale < minScale) {
                scaledBox.scale = minScale;
            }
            float currentScale = scaledBox.scale;
            float maxScale = scaledBox.maxScale;
            if (currentScale > maxScale) {
                scaledBox.scale = maxScale;
            }
            // Java's % keeps the sign, so rotation stays between -360 and 360; for example -370
            // becomes -10.
            scaledBox.rotation = (scaledBox.rotation - this.rotationDelta) % 360.0f;
        }
        invalidate();
        // With no current box this empty RectF reports 0 for all four fractions.
        RectF bounds = new RectF();
        float reportedRotation;
        if (this.currentFocus != null) {
            bounds = this.currentFocus.getBounds();
            reportedRotation = this.currentFocus.rotation;
        } else {
            reportedRotation = 0.0f;
        }
        FocusListener listener = this.focusListener;
        if (listener != null) {
            int type = this.focusType;
            // Bounds are unrotated; the rotation goes out separately in slot 5.
            float leftFraction = bounds.left / ((float) getWidth());
            float topFraction = bounds.top / ((float) getHeight());
            float rightFraction = bounds.right / ((float) getWidth());
            float bottomFraction = bounds.bottom / ((float) getHeight());
            // The listener must be a FocusOptionsFragment; any other FocusListener implementation
            // throws ClassCastException here.
            FocusOptionsFragment focusOptionsFragment = (FocusOptionsFragment) listener;
            // Slots 0 to 5 hold type, left, top, right, bottom and rotation as strings, all
            // written before refreshPreview is called.
            focusOptionsFragment.focusParams[0] = Integer.toString(type);
            focusOptionsFragment.focusParams[1] = Float.toString(leftFraction);
            focusOptionsFragment.focusParams[2] = Float.toString(topFraction);
            focusOptionsFragment.focusParams[3] = Float.toString(rightFraction);
            focusOptionsFragment.focusParams[4] = Float.toString(bottomFraction);
            focusOptionsFragment.focusParams[5] = Float.toString(reportedRotation);
            focusOptionsFragment.refreshPreview();
        }
    }

    public FocusRectView(Context context) {
        super(context);
        this.defaultRotation = 0.0f;
        this.outlineVisible = true;
        this.focusType = 0;
        this.rotationDelta = 0.0f;
        this.scaleDelta = 0.0f;
        this.scrollDeltaX = 0.0f;
        this.scrollDeltaY = 0.0f;
        this.initialized = false;
        this.circleFocus = new FocusBox();
        this.linearFocus = new FocusBox();
        this.edges = new ArrayList<>();
        this.defaultFocusRect = new RectF();
        // The detectors only record deltas; the rotation callback goes through gestureState and is
        // driven from onTouchEvent.
        this.gestureDetector = new GestureDetector(getContext(), new ScrollListener());
        this.scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        this.gestureState = new GestureState(new RotationCallback());
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(DialogManager.dpToPx(getContext(), 2.0f));
        this.paint.setAntiAlias(true);
        this.handler = new Handler();
        this.invalidateTask = new BlurRefreshRunnable(this);
        // post queues the runnable on the view's message queue, to run once the view is attached
        // if it is not yet.
        post(new BlurFocusRunnable(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending invalidateTask from running after the view leaves the window.
        this.handler.removeCallbacks(this.invalidateTask);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is rotated about the box center, so the unrotated bounds from getBounds are
        // drawn at the box rotation. Type 1 draws a circle whose diameter is the bounds' width,
        // and type 2 draws the band rectangle.
        if (this.currentFocus != null && this.outlineVisible) {
            RectF bounds = this.currentFocus.getBounds();
            canvas.save();
            FocusBox focusBox = this.currentFocus;
            canvas.rotate(focusBox.rotation, focusBox.center.x, focusBox.center.y);
            int type = this.focusType;
            if (type == 1) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2.0f, this.paint);
            } else if (type == 2) {
                canvas.drawRect(bounds, this.paint);
            }
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Example: 1080 by 1920 gives diagonal ceil(2202.9) = 2203 and shorter side 1080. The
        // circle base is then 378, maxSize is 2092.85 and the circle's maxScale is about 5.54.
        int diagonal = (int) Math.ceil(Math.sqrt(Math.pow((double) measuredWidth, 2.0d) + Math.pow((double) measuredHeight, 2.0d)));
        int shorterSide = measuredWidth > measuredHeight ? measuredHeight : measuredWidth;
        this.circleFocus.baseWidth = Math.round(((float) shorterSide) * 0.35f);
        FocusBox focusBox = this.circleFocus;
        focusBox.baseHeight = focusBox.baseWidth;
        float maxSize = ((float) diagonal) - (((float) diagonal) * 0.05f);
        this.circleFocus.maxScale = maxSize / ((float) this.circleFocus.baseHeight);
        this.circleFocus.minScale = 0.3f;
        // Every measure pass resets both boxes, discarding changes made by gestures.
        this.circleFocus.scale = 1.0f;
        this.circleFocus.center = new PointF(((float) measuredWidth) / 2.0f, ((float) measuredHeight) / 2.0f);
        this.circleFocus.rotation = 0.0f;
        if (this.focusType == 1) {
            // Scale is chosen so the box height equals the default rect's height fraction of the
            // view: 0.25 of 1920 is 480 px, and 480 over a base of 378 gives about 1.27.
            this.circleFocus.scale = (this.defaultFocusRect.height() * ((float) measuredHeight)) / ((float) this.circleFocus.baseHeight);
            this.circleFocus.center = new PointF(this.defaultFocusRect.centerX() * ((float) measuredWidth), this.defaultFocusRect.centerY() * ((float) measuredHeight));
            this.circleFocus.rotation = this.defaultRotation;
        }
        // The band is twice the diagonal long, so with its center clamped inside the view both
        // ends lie outside it at any rotation; getBounds leaves this width unscaled. For a
        // diagonal of 2203 the base is 4406 by 881, with maxScale about 2.38.
        this.linearFocus.baseWidth = Math.round((float) (diagonal * 2));
        this.linearFocus.baseHeight = Math.round(((float) this.linearFocus.baseWidth) * 0.2f);
        this.linearFocus.maxScale = maxSize / ((float) this.linearFocus.baseHeight);
        this.linearFocus.minScale = 0.3f;
        this.linearFocus.scale = 1.0f;
        this.linearFocus.center = new PointF(((float) measuredWidth) / 2.0f, ((float) measuredHeight) / 2.0f);
        this.linearFocus.rotation = 0.0f;
        if (this.focusType == 2) {
            this.linearFocus.scale = (this.defaultFocusRect.height() * ((float) measuredHeight)) / ((float) this.linearFocus.baseHeight);
            this.linearFocus.center = new PointF(this.defaultFocusRect.centerX() * ((float) measuredWidth), this.defaultFocusRect.centerY() * ((float) measuredHeight));
            this.linearFocus.rotation = this.defaultRotation;
        }
        List<Edge> list = this.edges;
        if (list != null) {
            list.clear();
        }
        // Top, right, bottom and left edges, each starting where the previous one ends.
        this.edges.add(new Edge(0.0f, 0.0f, (float) measuredWidth, 0.0f));
        this.edges.add(new Edge((float) measuredWidth, 0.0f, (float) measuredWidth, (float) measuredHeight));
        this.edges.add(new Edge((float) measuredWidth, (float) measuredHeight, 0.0f, (float) measuredHeight));
        this.edges.add(new Edge(0.0f, (float) measuredHeight, 0.0f, 0.0f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The scale detector runs first, then the inline rotation tracking, then the scroll
        // detector, so updateFocus sees all three deltas from this one event.
        this.scaleGestureDetector.onTouchEvent(motionEvent);
        GestureState state = this.gestureState;
        int actionMasked = motionEvent.getActionMasked();
        // The first finger down starts tracking. A second finger down records both start
        // positions, and each later move reports the change in angle.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            state.firstPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            state.firstPointerId = -1;
            state.angle = 0.0f;
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            int firstPointerId = state.firstPointerId;
            if (firstPointerId != -1 && state.secondPointerId != -1) {
                float firstX = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
                float firstY = motionEvent.getY(motionEvent.findPointerIndex(state.firstPointerId));
                float secondX = motionEvent.getX(motionEvent.findPointerIndex(state.secondPointerId));
                float secondY = motionEvent.getY(motionEvent.findPointerIndex(state.secondPointerId));
                float previousAngle = state.angle;
                // angle between the two-finger line at pointer-down and now
                float angle = state.angle = (float) Math.toDegrees((float) Math.atan2(state.secondStartY - state.firstStartY, state.secondStartX - state.firstStartX)
                        - (float) Math.atan2(secondY - firstY, secondX - firstX));
                GestureState.OnRotationListener listener = state.rotationListener;
                // Only the change since the previous move is forwarded, so rotationDelta is
                // incremental.
                if (listener != null) {
                    ((RotationCallback) listener).onRotation(angle - previousAngle);
                }
            }
        } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
            state.firstPointerId = -1;
            state.secondPointerId = -1;
            state.angle = 0.0f;
        } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            state.secondPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
            state.firstStartX = motionEvent.getX(motionEvent.findPointerIndex(state.firstPointerId));
            state.firstStartY = motionEvent.getY(motionEvent.findPointerIndex(state.firstPointerId));
            state.secondStartX = motionEvent.getX(motionEvent.findPointerIndex(state.secondPointerId));
            state.secondStartY = motionEvent.getY(motionEvent.findPointerIndex(state.secondPointerId));
            state.angle = 0.0f;
        } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
            // Lifting any extra finger stops rotation until another second finger goes down; the
            // first finger's id is kept.
            state.secondPointerId = -1;
            state.angle = 0.0f;
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        updateFocus();
        // Cleared after updateFocus, so this event's gesture values are not applied again by the
        // next event or by setFocusType.
        this.scrollDeltaX = 0.0f;
        this.scrollDeltaY = 0.0f;
        this.scaleDelta = 0.0f;
        this.rotationDelta = 0.0f;
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setDefaultNormalizedFocusRect(RectF rectF) {
        this.defaultFocusRect = rectF;
    }

    public void setDefaultRotation(float rotation) {
        this.defaultRotation = rotation;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Values other than 0, 1 and 2 change focusType but keep the previous currentFocus.
     */
    public void setFocusType(int type) {
        this.focusType = type;
        if (type == 0) {
            this.currentFocus = null;
        } else if (type == 1) {
            this.currentFocus = this.circleFocus;
        } else if (type == 2) {
            this.currentFocus = this.linearFocus;
        }
        if (this.initialized) {
            updateFocus();
        }
    }

    public class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        public ScrollListener() {
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            // The detector reports previous minus current position, so negating gives the finger's
            // movement; a later onScroll in the same event overwrites it.
            FocusRectView.this.scrollDeltaX = -distanceX;
            FocusRectView.this.scrollDeltaY = -distanceY;
            return true;
        }
    }

    public static class Edge {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public Edge() {
        }

        public Edge(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Turns the per-event scale factor into a tripled additive delta: 1.05 gives 0.15 and
            // 0.95 gives -0.15.
            FocusRectView.this.scaleDelta = (scaleGestureDetector.getScaleFactor() - 1.0f) * 3.0f;
            return true;
        }
    }

    public class RotationCallback implements GestureState.OnRotationListener {
        public RotationCallback() {
        }

        public void onRotation(float angleDelta) {
            FocusRectView.this.rotationDelta = angleDelta;
        }
    }

    /**
     * Holds a focus region's center, unscaled pixel size, scale limits and rotation; the shape
     * drawn depends on the outer view's focusType, not on which box this is.
     */
    public class FocusBox {
        public PointF center = new PointF();
        public int baseWidth;
        public int baseHeight;
        public float scale;
        public float minScale;
        public float maxScale;
        public float rotation;

        public FocusBox() {
        }

        /**
         * Type 1 scales both sides and type 2 scales only the height; any other type gives a
         * zero-size rect at the center. Rotation is not applied here.
         */
        public RectF getBounds() {
            int type = FocusRectView.this.focusType;
            float height = 0.0f;
            float width = 0.0f;
            if (type == 1) {
                width = ((float) this.baseWidth) * this.scale;
                height = this.scale * ((float) this.baseHeight);
            }
            if (type == 2) {
                width = (float) this.baseWidth;
                height = this.scale * ((float) this.baseHeight);
            }
            float left = this.center.x - width / 2.0f;
            float top = this.center.y - height / 2.0f;
            return new RectF(left, top, width + left, height + top);
        }
    }

    public interface FocusListener {
    }
}
