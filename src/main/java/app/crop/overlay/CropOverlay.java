/*
 * Draws a rounded outline around a view mapped through a matrix, pushed outward by a fixed gap,
 * with one icon at its top-right corner, and turns touches on handle rectangles into a control
 * mode. Each frame, transformOverlay runs first: it maps the view corners into pointBuffer,
 * rebuilds outlinePath and iconBounds, strokes the outline and sets rotateHandleRect. drawOverlay
 * then redraws that path with the shadow paint and draws the icon chosen by useRotateIcon.
 */
package app.crop.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.sticker.Sticker;
import app.ui.dialog.DialogManager;

public class CropOverlay extends OverlayBase {
    public Drawable rotateIcon;
    public Drawable sizeIcon;
    /**
     * Only rotateHandleRect is updated in this class, from iconBounds; the others stay empty as
     * created, and an empty RectF contains no point.
     */
    public RectF topHandleRect;
    public RectF sideHandleRect;
    public RectF rotateHandleRect;
    public RectF cornerHandleRect;
    public Rect iconBounds;
    public int iconHalfSize;
    public float iconRadius;
    public float cornerRadius;
    public boolean overlayVisible;
    public boolean useRotateIcon;
    public Paint strokePaint;
    public Paint shadowPaint;
    /**
     * After transformOverlay, holds the mapped corners as x,y pairs: top-left, top-right,
     * bottom-right, bottom-left. ResizableCropOverlay reads it right after calling super.
     */
    public float[] pointBuffer;
    public float handleOffset;
    public Path outlinePath;

    public CropOverlay(Context context, Sticker editor) {
        super(context, editor);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DialogManager.dpToPx(context, 2.5f));
        strokePaint.setColor(Color.parseColor("#d11d3b"));
        strokePaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(DialogManager.dpToPx(context, 2.5f));
        shadowPaint.setColor(Color.parseColor("#33d44545"));
        shadowPaint.setAntiAlias(true);

        this.topHandleRect = new RectF();
        this.sideHandleRect = new RectF();
        this.rotateHandleRect = new RectF();
        this.cornerHandleRect = new RectF();
        this.outlinePath = new Path();
        this.pointBuffer = new float[8];
        this.cornerRadius = DialogManager.dpToPx(context, 12.0f);
        this.handleOffset = DialogManager.dpToPx(context, 15.0f);
        this.iconRadius = DialogManager.dpToPx(context, 11.0f);
        this.iconHalfSize = DialogManager.dpToPx(context, 12.0f);
        this.iconBounds = new Rect();
    }

    /**
     * Before any transformOverlay call the path is empty and iconBounds zero-sized; a null
     * selected icon is skipped.
     */
    @Override
    public void drawOverlay(Canvas canvas) {

        canvas.drawPath(this.outlinePath, shadowPaint);

        if (overlayVisible) {
            if (useRotateIcon) {
                if (this.rotateIcon != null) {
                    rotateIcon.setBounds(iconBounds);
                    rotateIcon.draw(canvas);
                }
            } else if (this.sizeIcon != null) {
                sizeIcon.setBounds(iconBounds);
                sizeIcon.draw(canvas);
            }
        }
    }

    /**
     * Inflates the view rectangle so each mapped edge grows by handleOffset at both ends. Example:
     * a top edge mapped to 200 px with handleOffset 30 px gives scaleX = (60 + 200) / 200 = 1.3.
     * Scaling about the centre keeps the outline centred.
     */
    @Override
    public void transformOverlay(Canvas canvas, Matrix matrix, float viewWidth, float viewHeight) {

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // Transform corners
        pointBuffer[0] = 0;
        pointBuffer[1] = 0;
        pointBuffer[2] = viewWidth;
        pointBuffer[3] = 0;
        pointBuffer[4] = viewWidth;
        pointBuffer[5] = viewHeight;
        pointBuffer[6] = 0;
        pointBuffer[7] = viewHeight;

        matrix.mapPoints(pointBuffer);

        // Scale the outline outward by the handle offset on each side
        double topLength = segmentLength(new float[]{pointBuffer[0], pointBuffer[1], pointBuffer[2], pointBuffer[3]});
        double rightLength = segmentLength(new float[]{pointBuffer[2], pointBuffer[3], pointBuffer[4], pointBuffer[5]});
        double topDelta = handleOffset * 2;
        // With no scaling this is 2, not 1: viewWidth 400 mapped to a 400 px edge gives 400 / 200.
        double viewScale = topLength / (double) (viewWidth / 2f);
        float mappedRadius = cornerRadius;
        float scaleX = (float) ((topDelta + topLength) / topLength);
        float scaleY = (float) ((topDelta + rightLength) / rightLength);

        RectF overlayRect = new RectF(0, 0, viewWidth, viewHeight);
        Matrix overlayMatrix = new Matrix();
        overlayMatrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);

        outlinePath.reset();
        // For a matrix without skew, the on-screen x radius comes to cornerRadius / 2, because
        // overlayMatrix then multiplies it by scaleX and matrix by topLength / viewWidth, which is
        // viewScale / 2.
        outlinePath.addRoundRect(overlayRect, (float) (mappedRadius / scaleX / viewScale),
                (float) (mappedRadius / scaleY / viewScale), Path.Direction.CCW);
        // overlayMatrix works in unmapped view coordinates, so it must be applied before matrix.
        outlinePath.transform(overlayMatrix);
        outlinePath.transform(matrix);

        // Calling both transformOverlay and drawOverlay strokes the path once with each paint.
        canvas.drawPath(outlinePath, strokePaint);

        // Transform icon coordinate
        float[] iconPoint = {viewWidth, 0};
        overlayMatrix.mapPoints(iconPoint);
        matrix.mapPoints(iconPoint);
        // Square of side 2 * iconHalfSize centred on the mapped corner; the int casts truncate
        // toward zero.
        iconBounds.set(
                (int) (iconPoint[0] - iconHalfSize),
                (int) (iconPoint[1] - iconHalfSize),
                (int) (iconPoint[0] + iconHalfSize),
                (int) (iconPoint[1] + iconHalfSize));
        rotateHandleRect.set(iconBounds);
    }

    /**
     * Euclidean distance from (pts[0], pts[1]) to (pts[2], pts[3]); (0,0) to (3,4) gives 5.
     */
    public double segmentLength(float[] pts) {
        double xDiff = (double) pts[0] - pts[2];
        double yDiff = (double) pts[1] - pts[3];

        return Math.sqrt(yDiff * yDiff + xDiff * xDiff);
    }

    /**
     * Stops at the first rectangle containing the point; every hit sets mode to ROTATE, and a miss
     * returns false with mode unchanged.
     */
    public boolean hitTest(float x, float y) {
        if (this.topHandleRect.contains(x, y)) {
            this.mode = Sticker.StickerControl.ROTATE;
            return true;
        }
        if (this.sideHandleRect.contains(x, y)) {
            this.mode = Sticker.StickerControl.ROTATE;
            return true;
        }
        if (this.cornerHandleRect.contains(x, y)) {
            this.mode = Sticker.StickerControl.ROTATE;
            return true;
        }
        if (this.rotateHandleRect.contains(x, y)) {
            this.mode = Sticker.StickerControl.ROTATE;
            return true;
        }

        return false;
    }

    /**
     * Shoelace formula. Example: (0,0), (4,0), (0,3) leaves only 4 * 3 = 12, giving 6.
     */
    public final double triangleArea(Point p1, Point p2, Point p3) {
        long area = (p1.x * p2.y) + (p2.x * p3.y) + (p3.x * p1.y) - (p2.x * p1.y) - (p3.x * p2.y) - (p1.x * p3.y);
        return Math.abs((double) area / 2);
    }
}
