/*
 * Adds an optional resize handle at the bottom-right corner of the inflated outline. When
 * resizeEnabled is true, transformOverlay positions resizeBounds from the corners the superclass
 * has just mapped, drawOverlay draws resizeIcon there and hitTest maps it to SIZE; when false,
 * each call behaves as in the superclass.
 */
package app.crop.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.sticker.Sticker;
import app.ui.dialog.DialogManager;

public class ResizableCropOverlay extends CropOverlay {
    /**
     * Must be non-null before drawOverlay runs with resizeEnabled true; it is drawn without a null
     * check.
     */
    public Drawable resizeIcon;
    public Rect resizeBounds;
    public RectF resizeRect;
    public int resizeHalfSize;
    public boolean resizeEnabled;

    public ResizableCropOverlay(Context context, Sticker stickerView) {
        super(context,stickerView);
        resizeBounds = new Rect();
        resizeRect = new RectF();
        resizeEnabled = false;

        resizeHalfSize = DialogManager.dpToPx(context, 12f);

    }

    @Override
    public void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);

        if (resizeEnabled) {
            resizeIcon.setBounds(resizeBounds);
            resizeIcon.draw(canvas);
        }
    }

    @Override
    public void transformOverlay(Canvas canvas, Matrix matrix, float width, float height) {
        // Must run first: it fills pointBuffer with the mapped corners read below.
        super.transformOverlay(canvas, matrix, width, height);

        if (resizeEnabled) {
            // Same formula as the superclass, so the resize point lands on the same inflated
            // outline.
            float scaleX = (float) ((segmentLength(new float[]{pointBuffer[0], pointBuffer[1], pointBuffer[2], pointBuffer[3]}) + handleOffset * 2) / segmentLength(new float[]{pointBuffer[0], pointBuffer[1], pointBuffer[2], pointBuffer[3]}));

            float scaleY = (float) ((segmentLength(new float[]{pointBuffer[2], pointBuffer[3], pointBuffer[4], pointBuffer[5]}) + handleOffset * 2) / segmentLength(new float[]{pointBuffer[2], pointBuffer[3], pointBuffer[4], pointBuffer[5]}));

            Matrix expandMatrix = new Matrix();
            float px = width * 0.5f;
            float py = height * 0.5f;
            expandMatrix.setScale(scaleX, scaleY, px, py);

            float[] resizePoint = {width, height};

            expandMatrix.mapPoints(resizePoint);
            matrix.mapPoints(resizePoint);

            resizeBounds.set(
                    (int) (resizePoint[0] - resizeHalfSize),
                    (int) (resizePoint[1] - resizeHalfSize),
                    (int) (resizePoint[0] + resizeHalfSize),
                    (int) (resizePoint[1] + resizeHalfSize));
            // The hit area matches the drawn resize icon.
            resizeRect.set(resizeBounds);
        }
    }

    /**
     * With resizing on, the order is top, side, resize, rotate; the corner rectangle is not
     * checked, and only the resize rectangle gives SIZE.
     */
    @Override
    public boolean hitTest(float x, float y) {
        if (resizeEnabled == false) {
            return super.hitTest(x, y);
        } else {
            if (this.topHandleRect.contains(x, y)) {
                this.mode = Sticker.StickerControl.ROTATE;
                return true;
            }
            if (this.sideHandleRect.contains(x, y)) {
                this.mode = Sticker.StickerControl.ROTATE;
                return true;
            }
            if (this.resizeRect.contains(x, y)) {
                this.mode = Sticker.StickerControl.SIZE;
                return true;
            }
            if (this.rotateHandleRect.contains(x, y)) {
                this.mode = Sticker.StickerControl.ROTATE;
                return true;
            }

            return false;
        }
    }
}
