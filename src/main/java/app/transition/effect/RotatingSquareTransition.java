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

/**
 * Draws the outgoing bitmap, then three centered squares filled with the incoming bitmap's shader.
 * Each square grows and rotates in its own staggered window.
 */
public class RotatingSquareTransition extends ShaderEffect {
    public Shader defaultShader;
    public BitmapShader nextShader;
    public Paint paint;
    public Path path;
    public Path path2;
    public Matrix transformation;

    public RotatingSquareTransition(MotionFrameLayout motionFrameLayout, int i, int i2, float f) {
        super(motionFrameLayout, i, i2, f);
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(this.fromBitmap, null, this.bounds, this.paint);
        // Three layers: a hollow square frame first, then two filled squares
        char c = 0;
        while (c < 3) {
            try {
                // The base side is the square root of half the view area: a 1080 x 1920 view gives
                // about 1018 px.
                float sqrt = (float) Math.sqrt((((double) this.viewWidth) * ((double) this.viewHeight)) / 2.0d);
                float f = 0.35f;
                float f2 = 0.0f;
                float f3;
                float f4;
                float f5;
                float f6;
                if (c == 1) {
                    float f7 = sqrt * 0.15f;
                    f3 = -45.0f;
                    // Pass 1 trims the side to 0.715 of the base, so 1018 becomes about 728 px.
                    sqrt = (sqrt - (f7 * 2.0f)) + (f7 * 0.1f);
                    f4 = 0.0f;
                    f5 = 65.0f;
                    f6 = 0.35f;
                } else if (c == 2) {
                    f4 = 0.5f;
                    sqrt = (float) this.viewWidth;
                    f3 = 0.0f;
                    f5 = 0.0f;
                    f = 0.3f;
                    f6 = 0.7f;
                } else {
                    f5 = -75.0f;
                    f4 = 0.0f;
                    f3 = 45.0f;
                    f = 0.4f;
                    f6 = 0.0f;
                }
                // The windows start at 0, 0.35 and 0.7 for passes 0, 1 and 2.
                float easeDecelerate = Easing.easeDecelerate(computeProgress(f6, f, this.progress, null));
                float lerp = AppUtils.lerp(f4, 1.0f, easeDecelerate);
                float lerp2 = AppUtils.lerp(f5, f3, easeDecelerate);
                // Until progress passes the window start, f2 stays 0, so the square has no area
                // and no rotation.
                if (this.progress <= f6) {
                    lerp2 = 0.0f;
                } else {
                    f2 = lerp;
                }
                float f9 = sqrt * f2;
                float f10 = f9 / 2.0f;
                float f11 = (((float) this.viewWidth) / 2.0f) - f10;
                float f12 = (((float) this.viewHeight) / 2.0f) - f10;
                float f13 = f11 + f9;
                float f14 = f12 + f9;
                this.path.reset();
                this.path.addRect(f11, f12, f13, f14, Path.Direction.CW);
                // Pass 0 subtracts an inner square inset 15% of the side on every edge. This
                // leaves a frame 0.15 of the side wide.
                if (c == 0) {
                    this.path2.reset();
                    float f15 = f9 * 0.15f;
                    this.path2.addRect(f11 + f15, f12 + f15, f13 - f15, f14 - f15, Path.Direction.CW);
                    this.path.op(this.path2, Path.Op.DIFFERENCE);
                }
                // The rotation turns about the view center and is applied after the rectangle is
                // built.
                this.transformation.setRotate(lerp2, ((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f);
                this.path.transform(this.transformation);
                this.paint.setShader(this.nextShader);
                canvas.drawPath(this.path, this.paint);
                // Restoring the captured shader keeps the next frame's drawBitmap from painting
                // with the incoming shader.
                this.paint.setShader(this.defaultShader);
                c = (char) (c + 1);
            } catch (Exception e) {
                // An exception ends the whole draw and skips any remaining passes.
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void prepare(Bitmap bitmap, Bitmap bitmap2, int i) {
        try {
            this.paint = createPaint();
            this.path = new Path();
            this.path2 = new Path();
            this.transformation = new Matrix();
            // Captured before any swap, so drawContent can restore it.
            this.defaultShader = this.paint.getShader();
            this.nextShader = createScaledShader(bitmap2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
