/*
 * Base for effects that paint every frame on one custom view instead of moving image views. setup
 * stores the bitmaps, clears the container, lets the subclass build its paints and shaders in
 * prepare, and then adds a CanvasView. Each onProgress stores the progress and invalidates that
 * view, whose onDraw calls the subclass's drawContent. The nested StepInterpolator splits a 0..1
 * value into equal numbered steps.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import app.model.MotionFrameLayout;

public abstract class ShaderEffect extends TransitionEffect {

    public CanvasView canvasView;
    public RectF bounds;
    public float diagonal;

    public ShaderEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
        usesMotion = true;
        new Rect(0, 0, viewWidth, viewHeight);

        bounds = new RectF(0f, 0f, viewWidth, viewHeight);
        // The length of the view's diagonal, e.g. about 2202.9 for a 1080 by 1920 view.
        diagonal = (float) Math.sqrt(Math.pow(viewWidth, 2) + Math.pow(viewHeight, 2));
    }

    public abstract void prepare(Bitmap from, Bitmap to, int index);

    @Override
    public void onProgress(float rawProgress) {
        container.removeView(frameView);
        // Stores rawProgress as is. Subclasses apply easing through computeProgress when drawing.
        progress = rawProgress;
        if (canvasView != null) {
            canvasView.invalidate();
        }
    }

    @Override
    public void setup(Bitmap from, Bitmap to, int index) {
        this.toBitmap = to;
        this.fromBitmap = from;
        this.index = index;
        container.removeAllViews();
        // prepare runs before the CanvasView is created, so the paints and shaders exist before
        // the first draw.
        prepare(from, to, index);
        canvasView = new CanvasView();
        container.addView(canvasView);
    }

    public BitmapShader createScaledShader(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // The factors map the bitmap onto the view, e.g. a 540 by 960 bitmap in a 1080 by 1920
        // view scales by 2 and 2, so shader coordinates match view coordinates.
        float scaleX = (float) viewWidth / bmp.getWidth();
        float scaleY = (float) viewHeight / bmp.getHeight();
        matrix.postScale(scaleX, scaleY);
        return createShader(bmp, matrix);
    }

    public BitmapShader createShader(Bitmap bmp, Matrix matrix) {
        // CLAMP repeats the edge pixels in any area drawn outside the bitmap.
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (matrix != null) {
            shader.setLocalMatrix(matrix);
        }
        return shader;
    }

    public int toColor(float a1, float r1, float g1, float b1) {
        // Each channel is given in 0..1 and truncated to 0..255, so 0.5 becomes 127.
        return Color.argb((int) (a1 * 255f), (int) (r1 * 255f),
                (int) (g1 * 255f), (int) (b1 * 255f));
    }

    public Paint createPaint() {
        Paint frameText = new Paint();
        frameText.setAntiAlias(true);
        frameText.setFilterBitmap(true);
        frameText.setDither(true);
        return frameText;
    }

    public abstract void drawContent(Canvas canvas);


    public class CanvasView extends View {

        public CanvasView() {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Motion parameters go onto the canvas only while the container is not performing the
            // motion itself.
            if (usesMotion && !container.performingMotion) {
                container.setMotionParamsToCanvas(canvas);
            }
            drawContent(canvas);
        }
    }

      /**
       * This is an inner class rather than a static one, so it can only be created through a
       * ShaderEffect instance.
       */
      public class StepInterpolator {
        public int steps;
        public float stepSize;
        public float[] values;

        public StepInterpolator(int steps) {
            setSteps(steps);
        }

        /**
         * Two or more values give values.length - 1 equal steps, one between each pair of
         * consecutive values.
         */
        public StepInterpolator(float... values) {
            if (values.length < 2)
                throw new IllegalArgumentException("Length of values array must be greater than 1.");
            this.values = values;
            setSteps(values.length - 1);
        }

        public int stepIndex(float value) {
            // Returns the 1-based step that holds value, clamped to 1..steps. With 4 steps, 0.3
            // gives ceil(1.2) = 2, 0 gives 1 and 1.2 gives 4.
            return Math.min(Math.max(1, (int) Math.ceil(value / stepSize)), steps);
        }

        /**
         * Position within the given step, clamped to 0..1. With 4 steps, step 2 spans 0.25..0.5, so 0.3
         * gives 0.2.
         */
        public float segmentProgress(int step, float value) {
            float stepStart = (step - 1) * stepSize;
            float stepLength = (step * stepSize) - stepStart;
            return Math.min(Math.max(0.0f, (value - stepStart) / stepLength), 1.0f);
        }

        public final void setSteps(int steps) {
            // Rejects zero and negative counts, which would make stepSize infinite or negative.
            if (steps <= 0) throw new IllegalArgumentException("Fraction must be greater than 0.");
            this.steps = steps;
            stepSize = 1.0f / steps;
        }
    }
}
