/*
 * Draws the outgoing slide, then reveals the incoming one through three centred squares that grow
 * in turn, each filled with a shader of the incoming bitmap. prepare builds the paint, reusable
 * paths, rotation matrix and shaders, and it must run before drawContent. On each drawContent
 * call, the first square is a hollow frame turning from -75 to 45 degrees and the second is a
 * smaller filled square turning from 65 to -45. The last is a full-width square growing from half
 * size without rotation, and each square uses its own slice of progress.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class RotatingSquareTransition extends ShaderEffect {
    /**
     * The paint's shader as created. It is restored after each pass, so later draws with paint use
     * it again instead of nextShader.
     */
    public Shader defaultShader;
    public BitmapShader nextShader;
    public Paint paint;
    public Path path;
    public Path path2;
    public Matrix transformation;

    public RotatingSquareTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(this.fromBitmap, null, this.bounds, this.paint);
        // Three layers: a hollow square frame first, then two filled squares
        char pass = 0;
        while (pass < 3) {
            try {
                // The base side gives a square with half the view's area, so 1080 x 1920 gives
                // about 1018 px.
                float side = (float) Math.sqrt((((double) this.viewWidth) * ((double) this.viewHeight)) / 2.0d);
                float windowDuration = 0.35f;
                float appliedScale = 0.0f;
                float endAngle;
                float startScale;
                float startAngle;
                float windowStart;
                if (pass == 1) {
                    float trim = side * 0.15f;
                    endAngle = -45.0f;
                    // The second square loses 15% of the side on each edge and gets 1.5% back,
                    // leaving 71.5% of the base, about 728 px in that example.
                    side = (side - (trim * 2.0f)) + (trim * 0.1f);
                    startScale = 0.0f;
                    startAngle = 65.0f;
                    windowStart = 0.35f;
                } else if (pass == 2) {
                    startScale = 0.5f;
                    side = (float) this.viewWidth;
                    endAngle = 0.0f;
                    startAngle = 0.0f;
                    windowDuration = 0.3f;
                    windowStart = 0.7f;
                } else {
                    startAngle = -75.0f;
                    startScale = 0.0f;
                    endAngle = 45.0f;
                    windowDuration = 0.4f;
                    windowStart = 0.0f;
                }
                // The pass windows start at 0, 0.35 and 0.7, with lengths 0.4, 0.35 and 0.3.
                float eased = Easing.easeDecelerate(computeProgress(windowStart, windowDuration, this.progress, null));
                float scale = AppUtils.lerp(startScale, 1.0f, eased);
                float angle = AppUtils.lerp(startAngle, endAngle, eased);
                // Until progress passes the window start, appliedScale stays 0, so the square has no area
                // and no rotation.
                if (this.progress <= windowStart) {
                    angle = 0.0f;
                } else {
                    appliedScale = scale;
                }
                float squareSide = side * appliedScale;
                float halfSide = squareSide / 2.0f;
                float left = (((float) this.viewWidth) / 2.0f) - halfSide;
                float top = (((float) this.viewHeight) / 2.0f) - halfSide;
                float right = left + squareSide;
                float bottom = top + squareSide;
                this.path.reset();
                this.path.addRect(left, top, right, bottom, Path.Direction.CW);
                if (pass == 0) {
                    this.path2.reset();
                    // The frame's hole is inset by 15% of the current side on each edge, which
                    // leaves a border 15% wide.
                    float inset = squareSide * 0.15f;
                    this.path2.addRect(left + inset, top + inset, right - inset, bottom - inset, Path.Direction.CW);
                    this.path.op(this.path2, Path.Op.DIFFERENCE);
                }
                // Rotation pivots on the view centre, which is also the square's centre.
                this.transformation.setRotate(angle, ((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f);
                this.path.transform(this.transformation);
                this.paint.setShader(this.nextShader);
                canvas.drawPath(this.path, this.paint);
                this.paint.setShader(this.defaultShader);
                pass = (char) (pass + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        try {
            this.paint = createPaint();
            this.path = new Path();
            this.path2 = new Path();
            this.transformation = new Matrix();
            this.defaultShader = this.paint.getShader();
            this.nextShader = createScaledShader(toBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
