/*
 * Reveals the incoming image through five horizontal brush strokes stacked down the view, odd
 * strokes growing from the left and even ones from the right. prepare builds the paint and
 * transfer modes that drawContent uses, so it must run first. drawContent draws toBitmap, then
 * paints the strokes into a layer that is merged back with DST_IN, so the image survives only
 * under brush pixels.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.jalsanex.video.maker.R;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.ui.BitmapUtils;
import app.util.AppUtils;

public class BrushMask extends ShaderEffect {
    public float stripHeight;
    public float stripOverlap;
    public final StepInterpolator stepCounter = new StepInterpolator(5);
    public Bitmap brushBitmap;
    public Bitmap brushMask;

    public Paint brushPaint;
    public Xfermode savedXfermode;
    public Xfermode dstInXfermode;
    public Bitmap maskBitmap;
    public BrushMask(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);

        // One fifth of the height, so five strips span the view; with a height of 1000 each strip
        // is 200 tall and the overlap set below is 40.
        stripHeight = viewHeight / 5.0f;
        brushBitmap = imageUtils.decodeResourceSampled(R.drawable.mask_paintbrush_1);
        brushMask = BitmapUtils.flip(brushBitmap, "x");
        this.stripOverlap = stripHeight/5;
    }
    @Override
    public void drawContent(Canvas canvas) {

        canvas.drawBitmap(toBitmap,null,  bounds, brushPaint);
        brushPaint.setXfermode(dstInXfermode);
        // The layer keeps a copy of the paint taken at this call and applies its DST_IN mode at
        // restore, so toBitmap stays only where the strips are opaque; the xfermode is put back
        // right after so the strips themselves draw normally inside the layer.
        canvas.saveLayer(bounds, brushPaint);
        brushPaint.setXfermode(savedXfermode);
        int numSteps = stepCounter.stepIndex(progress);

        for(int i =1; i <= numSteps; i++) {
            float drawWidth = viewWidth *1.12f;
            float stripProgress = Easing.cosineEase(stepCounter.segmentProgress(i, progress));
            float leftBoundX = 0;
            float rightBoundX = AppUtils.lerp(leftBoundX, drawWidth, stripProgress);
            Bitmap drawBitmap = brushBitmap;
            // even strips grow from the right edge with the mirrored brush
            if (i %2 == 0){
                rightBoundX = viewWidth;
                leftBoundX = rightBoundX - AppUtils.lerp(leftBoundX, drawWidth, stripProgress);
                drawBitmap = brushMask;
            }
            // Each strip starts 0.4 of the overlap above its slot and reaches a full overlap
            // further down; with 200 and 40, strip 1 spans -16 to 224 and strip 2 spans 184 to
            // 424, so neighbours share 40 pixels and no gap shows between strokes.
            float top = (i-1) * stripHeight - 0.4f *stripOverlap;
            RectF stripBounds = new RectF(leftBoundX, top, rightBoundX, top + stripHeight + stripOverlap);

            if (drawBitmap != null) canvas.drawBitmap(drawBitmap, new Rect(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight()), stripBounds, brushPaint);
        }
        canvas.restore();
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index){
        try {
            this.brushPaint = createPaint();
            this.savedXfermode = brushPaint.getXfermode();
            this.dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            // Recycles the bitmap from an earlier prepare call before a new one is allocated.
            if (maskBitmap != null) maskBitmap.recycle();
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            new Canvas(maskBitmap);

        }
        catch (Exception e){e.printStackTrace();}
    }
}
