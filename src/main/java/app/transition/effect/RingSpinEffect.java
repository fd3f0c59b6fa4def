/*
 * Grows three concentric discs from the view's centre over fromBitmap: a translucent disc and an
 * opaque disc in a fixed colour, then one filled with toBitmap. For part of the run, eight white
 * bars also burst outward like spokes. Radius, bar thickness and centre offset come from the view
 * size in the constructor. prepare makes the paint, records its alpha, colour and shader, and
 * builds the toBitmap shader. drawContent changes the paint per disc and for the bars, restoring
 * it from those saved values each time.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class RingSpinEffect extends ShaderEffect {
    public float centerOffset;
    public float dotSize;
    public float radius;

    public Shader savedShader;
    public int savedAlpha;
    public int savedColor;

    public final int dotColor = toColor(1.0f, 0.341f, 0.702f, 0.792f);

    public BitmapShader bitmapShader;

    public Paint paint;

    public RingSpinEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style,scale);

        // Uses viewWidth and viewHeight, which must already be set by the superclass constructor.
        radius = this.viewWidth * .43f;
        dotSize = this.viewHeight * .0167f;
        centerOffset = this.viewWidth / 2f;
    }

    @Override
    public void drawContent(Canvas canvas) {

        canvas.drawBitmap(fromBitmap, null, bounds, paint);

        for (int i = 0; i < 3; i++) {
            // Windows: disc 0 from 0 over .65, disc 1 from .15 over .7, disc 2 from .25 over .75;
            // each later disc is drawn over the earlier ones.
            float ct = i == 0 ? 0 : (.1f * i + .05f);
            float et = .65f + .05f * i;
            float progress = computeProgress(ct, et, this.progress,null);
            float dotAnim = AppUtils.lerp(0, 1, Easing.easeStandard(progress));

            if (i < 2) {
                paint.setColor(dotColor);
            }

            if (i == 0) {
                // Set after setColor, since setColor also replaces the alpha.
                paint.setAlpha(80);
            }

            if (i >= 2) {
                paint.setShader(bitmapShader);
            }

            // Draw centered dot
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, diagonal / 2f * dotAnim, paint);

            // Reset paint state
            paint.setShader(savedShader);
            paint.setColor(savedColor);
            paint.setAlpha(savedAlpha);
        }

        float startX = 0;
        float endX = 0;
        float startLength = 0;
        float endLength = 0;
        float localProgress = 0;
        boolean reveal = true;

        // Two bar phases: over (.1, .3] the bars grow from length 0 to .3 of radius while their
        // start moves from .15 to .65 of radius. Over (.3, .6] they move on to the full radius
        // while shrinking back to 0. Outside both, no bars are drawn.
        if (progress > .1f && progress <= .3f) {
            float dp = computeProgress(.1f, .2f, progress,null);
            localProgress = Easing.accelerate.interpolate(dp);
            startX = radius * .15f;
            endX = radius * .65f;
            endLength = radius * .3f;
        } else if (progress > .3f && progress <= .6f) {
            float dp = computeProgress(.3f, .3f, progress,null);
            dp = Easing.easeDecelerate(dp);
            localProgress = dp;
            startX = radius * .65f;
            endX = radius;
            startLength = radius * .3f;
        } else {
            reveal = false;
        }

        if (reveal) {
            // Line Parameters
            float lStart = centerOffset + AppUtils.lerp(startX, endX, localProgress);
            float lEnd = lStart + AppUtils.lerp(startLength, endLength, localProgress);

            float top = (viewHeight / 2f) - (dotSize / 2f);
            float bottom = top + dotSize;
            // This local shadows the radius field for the rest of the block; the offsets above
            // already used the field.
            float radius = dotSize * 0.5f; // Corner radius

            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i++) {
                canvas.save();
                // Eight copies 45 degrees apart around the view centre.
                canvas.rotate(i * 45f, viewWidth / 2f, viewHeight / 2f);
                canvas.drawRoundRect(lStart, top, lEnd, bottom, radius, radius, paint);
                canvas.restore();
            }

            paint.setColor(savedColor);
        }
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        try {
            this.paint = createPaint();
            savedAlpha = paint.getAlpha();
            savedColor = paint.getColor();
            savedShader = paint.getShader();

            bitmapShader = createScaledShader(toBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
