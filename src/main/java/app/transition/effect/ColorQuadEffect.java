/*
 * Sweeps five stacked squares onto the view, one after another. Each square pivots about the
 * view's bottom-left corner, starting fully off-screen to the left and ending over the view.
 * prepare builds the square, the four layer colours, the paint and a toBitmap shader, and
 * snapshots the paint's colour and shader so drawContent can restore them after each layer.
 * drawContent paints fromBitmap, then four coloured squares each with a pale circle, and last a
 * square filled with the new image, so each later layer lands over the ones before it.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class ColorQuadEffect extends ShaderEffect {

    /**
     * Fills the last layer with toBitmap; its local matrix is swapped each frame and set back to
     * baseMatrix afterwards.
     */
    public BitmapShader shader;
    public Paint paint;
    /**
     * Holds whatever local matrix createScaledShader left on the shader; tempMatrix is scratch
     * space rewritten each frame.
     */
    public Matrix baseMatrix;
    public Matrix tempMatrix;

    public Shader savedShader;
    public RectF bounds3;
    public int[] colors;
    public int savedColor;

    public final int accentColor = toColor(.4f, 1f, 1f, 1f);

    public ColorQuadEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(fromBitmap, null, bounds, paint);

        // Layers 0 to 3 use colors[i] and a circle, and layer 4 uses the image shader; later
        // layers draw over earlier ones.
        for (int i = 0; i <= 4; i++) {
            // Each layer's window starts .15 later, so layer 4 starts at .6 and spans .4.
            float staggeredProgress = computeProgress(.15f * i, .4f, progress,null);
            float rotation = (float) AppUtils.lerp(0f, 90f, Easing.easeDecelerate(staggeredProgress));

            float r = .3f;
            float anchor = .3f;
            if (i == 1) {
                r = .4f;
                anchor = .5f;
            } else if (i == 2) {
                r = .3f;
                anchor = .15f;
            } else if (i == 3) {
                r = .35f;
                anchor = .4f;
            }
            // Circle radius is a fraction r of viewWidth, with its centre left of and above the
            // pivot. Example viewWidth 1000, i = 1: radius 400, cx = -340, cy = viewHeight - 900,
            // in the square's unrotated coordinates.
            float circle_extend_top = viewWidth * r;

            float speed = .85f;
            float circle_cx = bounds3.right - circle_extend_top * speed;
            float circle_cy = (bounds3.bottom - circle_extend_top) - (viewWidth * anchor);

            canvas.save();
            // Positive degrees turn clockwise, so at 90 the square, which starts with x in
            // [-diagonal, 0], has swung to the right of the corner over the view.
            canvas.rotate(rotation, bounds3.right, bounds3.bottom);

            if (i == 4) {
                tempMatrix.set(baseMatrix);
                // Counter-rotating the shader cancels the canvas rotation, so the new image stays
                // still on screen while the square's edge sweeps across it.
                tempMatrix.postRotate(-rotation, bounds3.right, bounds3.bottom);

                shader.setLocalMatrix(tempMatrix);
                paint.setShader(shader);
                canvas.drawRect(bounds3, paint);
                paint.setShader(savedShader);

                shader.setLocalMatrix(baseMatrix);

            } else {

                // Clipping to the square keeps the circle inside this layer.
                canvas.clipRect(bounds3);
                paint.setColor(colors[i]);
                canvas.drawRect(bounds3, paint);

                paint.setColor(accentColor);
                canvas.drawCircle(circle_cx, circle_cy, circle_extend_top, paint);
                paint.setColor(savedColor);
            }

            // reset
            canvas.restore();
        }
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        try {
            // right works out to 0 and bottom to viewHeight, so this square of side diagonal sits
            // wholly left of the view, its bottom-right corner on the rotation pivot.
            bounds3 = new RectF(-diagonal, viewHeight - diagonal, -diagonal + diagonal, (float) (viewHeight - diagonal + diagonal));

            colors = new int[4];

            for (int i = 0; i < 4; i++) {
                colors[i] = toColor(1f, .871f, .126f, .322f);

                if (i == 1) {
                    colors[i] = toColor(1f, .937f, .353f, .298f);
                } else if (i == 2) {
                    colors[i] = toColor(1, .973f, .757f, .251f);
                } else if (i == 3) {
                    colors[i] = toColor(1, .341f, .702f, .792f);
                }

            }

            paint = createPaint();

            savedColor = paint.getColor();
            savedShader = paint.getShader();

            shader = createScaledShader(toBitmap);
            baseMatrix = new Matrix();
            tempMatrix = new Matrix();

            shader.getLocalMatrix(baseMatrix);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
