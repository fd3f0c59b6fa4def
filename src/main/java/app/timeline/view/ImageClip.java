/*
 * Shows a sticker's bitmap as a small thumbnail near the left edge of a timeline clip, on top of
 * the body that TrackClip paints. The constructor tints the inherited paints one purple shade and
 * fixes the thumbnail height. draw lets the parent paint the clip first. Unless the clip is a
 * placeholder, it then clips the canvas, scales the bitmap and draws it.
 */
package app.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.sticker.KeyframedSticker;
import app.ui.Prefs;
import app.ui.dialog.DialogManager;

public class ImageClip extends TrackClip {


    /**
     * Must be set before a non-placeholder clip is drawn, because draw reads source.bitmap without
     * a null check.
     */
    public KeyframedSticker source;
    public Paint bitmapPaint;
    public float imageHeight;
    public Paint dimPaint;
    public Context appContext;
    public RectF drawRect;
    public RectF clipRect;

    public ImageClip() {
        super();
        appContext = Prefs.appContext;
        fillPaint.setColor(Color.parseColor("#a863e5"));
        linePaint.setColor(Color.parseColor("#a863e5"));
        handlePaint.setColor(Color.parseColor("#CCa863e5"));

        clipRect = new RectF();
        drawRect = new RectF();
        // Also used as the starting thumbnail width in draw, so a thumbnail is never wider than
        // this value.
        imageHeight = DialogManager.dpToPx(appContext, 21);

        bitmapPaint = new Paint();
        dimPaint = new Paint();
        dimPaint.setAlpha(100);
    }

    @Override
    public void updateTime() {
        super.updateTime();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (placeholder) {
            return;
        }

        Bitmap bitmap = source.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            int saveCount = canvas.save();

            int imgPadding = 8;
            float imgWidth = imageHeight;
            // Width is fixed and height follows the bitmap's aspect ratio. A 400x200 bitmap at
            // width 42 gives height 21. If that is taller than the clip minus dpToPx(2), the
            // height is capped and the width is recomputed from the same ratio.
            float imgHeight = imgWidth * ((float) bitmap.getHeight() / bitmap.getWidth());
            if (imgHeight > height - DialogManager.dpToPx(appContext, 2)) {
                imgHeight = height - DialogManager.dpToPx(appContext, 2);
                imgWidth = bitmap.getWidth() * imgHeight / bitmap.getHeight();
            }
            // Clipping stops dpToPx(5) short of the right edge, so a wide thumbnail on a short
            // clip is cut off instead of spilling past it.
            float right = bounds.right - DialogManager.dpToPx(appContext, 5);
            clipRect.set(bounds.left, bounds.top, right, bounds.bottom);
            canvas.clipRect(clipRect);

            // The drag offset applies only while selected. The x and y are truncated to whole
            // pixels before drawing.
            float dX = bounds.left + DialogManager.dpToPx(appContext, imgPadding) + (selected ? dragOffset : 0);
            float tX = (int) dX;
            float tY = bounds.top + (bounds.height() - imgHeight) / 2;

            tY = (int) tY;
            drawRect.set(tX, tY, tX + imgWidth, tY + imgHeight);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), drawRect, bitmapPaint);
            // Restoring drops the clip region, so later drawing on this canvas is not clipped to
            // this clip.
            canvas.restoreToCount(saveCount);
        }
    }
}
