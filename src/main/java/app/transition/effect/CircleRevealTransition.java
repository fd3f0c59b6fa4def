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

/**
 * Canvas reveal: draws the outgoing bitmap, then two discs at one top corner: a solid colour disc,
 * and over it a disc filled from the incoming bitmap's shader.
 */
public class CircleRevealTransition extends ShaderEffect {
    // Core drawing primitives for canvas masking
    public Paint paint;
    public BitmapShader bitmapShader;

    // Circle fill colour, chosen by type in prepare()
    public int circleColor;

    // Position of current circle
    public float circleX, circleY;

    // Saved values used for resetting after draw
    public int savedColor, savedAlpha;
    public Shader savedShader;

    public CircleRevealTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        try {
            // Runs before this.type is read below, so the type chosen here picks colour and
            // corner.
            updateNextIndex(4);
            // Pick colour and circle position by type; the last block below always sets the final values
            String color = "#FF7350";
            // Types 0 and 1 use column 0, so the centre is the top-left corner. Any other type,
            // including negative ones, uses the top-right corner. Colour stays #FF7350 unless type
            // is 2, 3 or 4.
            int type = this.type;
            int column = 1;
            if (type != 0 && type != 1) {
                int row;
                if (type == 2) {
                    color = "#36E0F7";
                    row = 1;
                } else if (type == 3) {
                    color = "#FF4CBE";
                    circleColor = Color.parseColor("#FF4CBE");
                    circleX = viewWidth * 0;
                    circleY = viewHeight * 1;

                    // Setup canvas drawing primitives, and save values
                    paint = createPaint();
                    savedColor = paint.getColor();
                    savedAlpha = paint.getAlpha();
                    savedShader = paint.getShader();
                    bitmapShader = createScaledShader(toBitmap);
                    row = 1;
                } else if (type == 4) {
                    color = "#F2DC5C";
                    row = 0;
                } else {
                    row = 1;
                }
                circleColor = Color.parseColor(color);
                circleX = viewWidth * 1;
                circleY = row * viewHeight;

                // Setup canvas drawing primitives, and save values
                paint = createPaint();
                savedColor = paint.getColor();
                savedAlpha = paint.getAlpha();
                savedShader = paint.getShader();
                bitmapShader = createScaledShader(toBitmap);
            } else {
                column = 0;
            }
            // Example: type 2 on a 1080x1920 view gives colour #36E0F7 and centre (1080, 0).
            circleColor = Color.parseColor(color);
            circleX = column * viewWidth;
            circleY = viewHeight * 0;

            // Setup canvas drawing primitives, and save values
            paint = createPaint();
            // Snapshot of the fresh paint, restored by drawContent after each frame.
            savedColor = paint.getColor();
            savedAlpha = paint.getAlpha();
            savedShader = paint.getShader();
            bitmapShader = createScaledShader(toBitmap);
        } catch (Exception e) {
            // Only the stack trace is printed. Fields assigned before the failure keep their new
            // values, and the rest keep whatever they held before.
            e.printStackTrace();
        }
    }

    @Override
    public void drawContent(final Canvas canvas) {
        Bitmap fromBitmap = this.fromBitmap;
        // A null or recycled outgoing bitmap is skipped, since Canvas throws when asked to draw a
        // recycled bitmap.
        if (fromBitmap != null && !fromBitmap.isRecycled()) {
            canvas.drawBitmap(this.fromBitmap, null, bounds, this.paint);
        }
        // Current circle animation properties
        float radius = AppUtils.lerp(0, diagonal, Easing.easeFastOut(progress));
        // Radius is eased with easeFastOut, but alpha uses the raw progress.
        int alpha = (int) AppUtils.lerp(0, 255, progress);

        // Draw mask on canvas
        paint.setColor(circleColor);
        // The first pass draws a solid disc in circleColor. The shader disc then goes over it at
        // the computed alpha, so the colour shows through while alpha is low.
        canvas.drawCircle(circleX, circleY, radius, paint);
        paint.setColor(savedColor);
        paint.setAlpha(alpha);
        paint.setShader(bitmapShader);
        canvas.drawCircle(circleX, circleY, radius, paint);

        // Reset alpha and shader
        paint.setAlpha(savedAlpha);
        // Alpha and shader are restored so the next frame's drawBitmap uses the original paint.
        // Colour was already restored before the second disc.
        paint.setShader(savedShader);
    }
}
