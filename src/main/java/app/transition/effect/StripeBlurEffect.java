/*
 * Opens a diagonal band onto toBitmap in the middle of fromBitmap, with blurred, magnified bars
 * sweeping along the band. prepare builds one base matrix that scales an image to the view and
 * turns it 45 degrees about the centre. It uses that matrix for the sharp toBitmap shader and for
 * blurred copies of both images. drawContent first draws the front pass: fromBitmap with bars cut
 * from its blurred copy. It then draws the rear pass: the growing band of toBitmap, with bars from
 * its blurred copy clipped to the band. Between .45 and .67 both passes run and the rear draws on
 * top.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import app.filter.BlurHelper;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class StripeBlurEffect extends ShaderEffect {

    /**
     * Field initialisers run after the superclass constructor, so diagonal is already set here.
     */
    public float stripSize = diagonal;

    public BlurHelper blurHelper;

    public Paint paint;
    public Matrix baseMatrix;
    public Matrix stripMatrix;
    public RectF clipRect;
    public Shader plainShader;
    public BitmapShader rotatedShader;
    public BitmapShader topShader;
    public BitmapShader bottomShader;

    public StripeBlurEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
        blurHelper = new BlurHelper(context);
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawHalf(canvas, false);
        drawHalf(canvas, true);
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        try {
            clipRect = new RectF();
            paint = createPaint();
            plainShader = paint.getShader();
            baseMatrix = new Matrix();

            float xScale = (float) viewWidth / toBitmap.getWidth();
            float yScale = (float) viewHeight / toBitmap.getHeight();

            baseMatrix.postScale(xScale, yScale);
            // Since drawing happens under a canvas turned -45 degrees, this +45 turn makes the
            // images appear upright on screen.
            baseMatrix.postRotate(45f, viewWidth / 2f, viewHeight / 2f);

            rotatedShader = createShader(toBitmap, baseMatrix);

            // If blurring fails, the blurred shaders stay null and drawHalf draws only its base
            // layer.
            try {
                Bitmap blurTop = blurHelper.blurBitmap(fromBitmap, 4f);
                topShader = createShader(blurTop, baseMatrix);

                Bitmap blurBottom = blurHelper.blurBitmap(toBitmap, 4f);
                bottomShader = createShader(blurBottom, baseMatrix);

            } catch (Exception e) {
                e.printStackTrace();
            }

            stripMatrix = new Matrix();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawHalf(Canvas canvas, boolean isRear) {

        if (isRear && progress <= .45f) {
            return;
        }
        if (!isRear && progress > .66999996f) {
            return;
        }

        if (isRear) {
            RectF rect = clipRect;
            // The band opens over .45 to .67, ending as the front pass stops being drawn.
            float t = Easing.easeStandard(computeProgress(.45f, .22f, progress, null));
            float h = (float) AppUtils.lerp(0, stripSize, t);
            float ty = (viewHeight / 2f) - (h / 2f);

            // The band is stripSize wide and h tall, centred on the view, in the canvas
            // coordinates rotated -45 degrees below.
            rect.set(new RectF((viewWidth / 2f) - (float) (stripSize / 2), ty, (float) (((viewWidth / 2f) - (float) (stripSize / 2)) + stripSize), ty + h));

            canvas.save();
            canvas.rotate(-45f, viewWidth / 2f, viewHeight / 2f);

            paint.setShader(rotatedShader);

            canvas.drawRect(clipRect, paint);

            paint.setShader(plainShader);

            canvas.restore();

        } else {
            Rect rect = new Rect(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
            Bitmap bitmap = fromBitmap;
            canvas.drawBitmap(bitmap, rect, bounds, paint);
        }

        BitmapShader shader = isRear ? bottomShader : topShader;
        if (shader == null) {
            return;
        }

        paint.setShader(shader);
        RectF rect2;
        Matrix transf;

        float stripWidth = (viewWidth / 2f) - (float) (stripSize / 2);
        float stripX2 = stripWidth + (float) stripSize;
        float height = (viewHeight / 2f) - (float) (stripSize / 2);
        float height2 = (float) stripSize + height;

        for (int i = 0; i < 3; i++) {

            // Bar sets start .06 apart, each over a .88 window.
            float tragetProgress = computeProgress((float) (i * .06f), .88f, progress,null);
            float t = Easing.easeStandard(tragetProgress);

            float scaleAnim = 1.4f;
            // Sets 0 and 2 use magnification 1.4 and bar thickness .1386 of viewHeight; set 1 uses
            // 1.2 and .1188. Example viewHeight 1920: thickness about 266.1 or 228.1.
            float offset = viewHeight * .1386f;
            if (i == 1) {
                scaleAnim = 1.2f;
                offset = viewHeight * .1188f;
            }

            // y1 lies one thickness above the band square's top and y2 one thickness below its
            // bottom. Bar k = 0 travels from y1 to y2 and k = 1 the other way, so they cross.
            float y1 = height - offset;
            float y2 = height2 + offset;

            canvas.save();
            canvas.rotate(-45f, viewWidth / 2f, viewHeight / 2f);

            transf = stripMatrix;
            transf.set(baseMatrix);

            // Magnifies the blurred image about the centre; the matrix is put back to baseMatrix
            // after each set so the next set starts from it.
            transf.postScale(scaleAnim, scaleAnim, viewWidth / 2f, viewHeight / 2f);
            shader.setLocalMatrix(transf);

            for (int k = 0; k < 2; k++) {

                float top = k == 0 ? (float) AppUtils.lerp(y1, y2, t) : (float) AppUtils.lerp(y2, y1, t);
                float bottom = top + offset;

                rect2 = new RectF(stripWidth, top, stripX2, bottom);

                if (isRear) {

                    RectF clipRect2 = clipRect;
                    RectF result = new RectF();
                    // intersect already trims rect2; with no overlap, result stays empty and
                    // drawRect paints nothing.
                    if (rect2.intersect(clipRect2)) {
                        result.set(
                                Math.max(rect2.left, clipRect2.left),
                                Math.max(rect2.top, clipRect2.top),
                                Math.min(rect2.right, clipRect2.right),
                                Math.min(rect2.bottom, clipRect2.bottom)
                        );
                    }

                    canvas.drawRect(result, paint);

                } else {
                    canvas.drawRect(rect2, paint);
                }

            }

            shader.setLocalMatrix(baseMatrix);

            canvas.restore();
        }

        paint.setShader(plainShader);
    }

}
