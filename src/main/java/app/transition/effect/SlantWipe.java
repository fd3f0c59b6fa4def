/*
 * Wipes to the incoming image with two triangles that grow from opposite corners, topped by
 * diagonal light bars. prepare builds the triangle paths, beam geometry and the shared paint,
 * matrix and clip path, so it must run before drawContent. drawContent paints the outgoing image,
 * then three passes per corner: two colored bands and finally toBitmap, each clipped to a triangle
 * scaled by its own progress window. White bars are drawn last, mirrored across the view, only
 * while progress is above 0.15 and up to about 0.7.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class SlantWipe extends ShaderEffect {
    public float triangleInset;
    public float triangleOffset;
    public float  centerX;
    public float centerY;
    public float offsetX;
    public float beamLength;
    public float beamWidth;
    public int firstColor;

    public int originalColor;
    public int originalAlpha;
    public int edgeAlpha = 80;

    public Paint paint;
    public Matrix scaleMatrix;
    public Path leftTriangle, rightTriangle, clipPath;

    public SlantWipe(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
        triangleInset = viewWidth * 0.075f;
        triangleOffset = viewHeight * 0.09f;
        firstColor = toColor(1, 0.971f, 0.757f, 0.251f);
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(fromBitmap, null, bounds, paint);
        // Pass 0 uses firstColor at edgeAlpha, pass 1 the same color at the paint's own alpha, and
        // pass 2 draws toBitmap; each pass starts later than the one before, so each band stays
        // ahead of the layer drawn over it.
        for (int i =0; i < 3; i++) {
            int color = firstColor;
            float fadeStart = 0.0f;
            float fadeEnd = 0.65f;
            int alpha = edgeAlpha;
            if (i == 1) {
                fadeStart = 0.18f;
                fadeEnd = 0.72f;
                alpha = originalAlpha;
            }
            else if (i == 2) {
                color = originalColor;
                fadeStart = 0.22f;
                fadeEnd = 0.78f;
                alpha = originalAlpha;
            }
            paint.setColor(color);
            // Alpha is set after the color because setColor also replaces the alpha.
            paint.setAlpha(alpha);
            // Despite its name, this value scales the triangles; it does not set transparency.
            float opacity = AppUtils.lerp(0, 1, computeProgress(fadeStart, fadeEnd, progress, "dec"));
            for (int j =0; j < 2; j++) {
                if (j == 0) {
                    // Scaling about the bottom-left corner keeps the left triangle anchored there,
                    // so it grows out of that corner, while the right one grows from the
                    // top-right; transform writes into clipPath, replacing its previous shape.
                    scaleMatrix.setScale(opacity, opacity, 0.0f, viewHeight);
                    leftTriangle.transform(scaleMatrix, clipPath);
                } else {
                    scaleMatrix.setScale(opacity, opacity, viewWidth, 0.0f);
                    rightTriangle.transform(scaleMatrix, clipPath);
                }
                canvas.save();
                canvas.clipPath(clipPath);

                if (i == 2) canvas.drawBitmap(toBitmap,null,  bounds, paint);
                else canvas.drawRect(bounds, paint);
                canvas.restore();
            }
        }
        float revealProgress = 0;
        float glowProgress = 0;
        float barTimeProgress = 0;
        float whiteStartX = 0;
        float whiteEndX = 0;
        float glowStartX = 0;
        float glowEndX = 0;
        float whiteStartY = 0;
        float whiteEndY = 0;
        float glowStartY = 0;
        float glowEndY = 0;
        boolean shouldDrawLightBar = false;

        // light bars grow during the first phase and shrink towards the far end in the second
        if ( this.progress > 0.15f && this.progress <= 0.4f) {
            // 0.15 plus 0.25 is 0.4, where this phase ends; the next phase pairs 0.4 with 0.3 and
            // ends at 0.7.
            barTimeProgress = computeProgress(0.15f, 0.25f, this.progress, null);
            shouldDrawLightBar = true;
            revealProgress = Easing.fastOut.interpolate(barTimeProgress);
            glowProgress = revealProgress;
            whiteStartX = 0;
            whiteEndX = this.beamLength * 0.1f;
            glowStartX = 0;
            glowEndX = this.beamLength * 0.3f;
            whiteStartY = 0;
            whiteEndY = this.beamLength * 0.65f;
            glowStartY = 0;
            glowEndY = this.beamLength * 0.45f;

        }
        else if (!(this.progress <= 0.4f) && !(this.progress > 0.70000005f)) {
            barTimeProgress = computeProgress(0.4f, 0.3f, this.progress, null);
            shouldDrawLightBar = true;
            revealProgress = Easing.easeStandard(barTimeProgress);
            glowProgress = Easing.accelerate.interpolate(barTimeProgress);
            whiteStartX = this.beamLength* 0.1f;
            whiteEndX = this.beamLength;
            glowStartX = this.beamLength* 0.3f;
            glowEndX = this.beamLength;
            whiteStartY = this.beamLength* 0.65f;
            whiteEndY = 0;
            glowStartY = this.beamLength* 0.45f;
            glowEndY = 0;
        }
        if (shouldDrawLightBar){
            // Each bar's left edge is offsetX plus the first interpolation and its width is the
            // second one, so in phase one a bar lengthens to 0.65 or 0.45 of beamLength while
            // moving little, and in phase two it slides to beamLength while shrinking to nothing.
            RectF bounds1 = new RectF(this.offsetX + AppUtils.lerp(whiteStartX, whiteEndX, revealProgress), centerY - beamWidth / 2, this.offsetX + AppUtils.lerp(whiteStartX, whiteEndX, revealProgress) + AppUtils.lerp(whiteStartY, whiteEndY, revealProgress), centerY + beamWidth / 2);
            RectF bounds2 = new RectF(this.offsetX + AppUtils.lerp(glowStartX, glowEndX, glowProgress), centerY - beamWidth / 2, this.offsetX + AppUtils.lerp(glowStartX, glowEndX, glowProgress) + AppUtils.lerp(glowStartY, glowEndY, glowProgress), centerY + beamWidth / 2);
            paint.setColor(Color.WHITE);

            for (int k = 0; k < 2; k++) {
                float startRotation = 135.0f;
                float translateX = 0;
                float translateY = 0;
                if (k == 1) {
                    startRotation = -45.0f;
                    // Translating by width minus twice centerX before rotating about (centerX,
                    // centerY) equals rotating about (width − centerX, height − centerY), so the
                    // second pair sits point-mirrored across the view centre and, at -45 rather
                    // than 135 degrees, points the other way.
                    translateX = (viewWidth - (centerX * 2));
                    translateY = (viewHeight - (centerY * 2));
                }
                canvas.save();
                canvas.translate(translateX, translateY);
                canvas.rotate(startRotation, centerX, centerY);
                paint.setAlpha(50);
                canvas.drawRoundRect(bounds1, beamWidth * 0.5f, beamWidth * 0.5f, paint);
                paint.setAlpha(originalAlpha);
                canvas.drawRoundRect(bounds2, beamWidth * 0.5f, beamWidth * 0.5f, paint);
                canvas.restore();
            }
            // Puts back the color captured in prepare; setColor also brings back its alpha.
            paint.setColor(originalColor);
        }
    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index){
        try {
            // The left triangle covers the lower-left: from the bottom-left corner along the
            // bottom to triangleInset short of the right edge, and up to triangleOffset above the
            // top. The right triangle mirrors it from the top-right corner.
            leftTriangle = new Path();
            leftTriangle.moveTo(0, viewHeight);
            leftTriangle.lineTo(viewWidth - triangleInset, viewHeight);
            leftTriangle.lineTo(0, -triangleOffset);
            leftTriangle.close();
            rightTriangle = new Path();
            rightTriangle.moveTo(viewWidth, 0);
            rightTriangle.lineTo( triangleInset, 0);
            rightTriangle.lineTo( viewWidth, viewHeight + triangleOffset);
            rightTriangle.close();
            this.centerX = viewWidth * 0.37f;
            // Both centre coordinates come from the width. With width 1000 they are 370,
            // beamLength is 0.85 × √(740² + 740²) ≈ 889.5, and offsetX ≈ 370 − 444.8 = −74.8,
            // which centres the beam on the rotation point.
            this.centerY = viewWidth * 0.37f;
            beamLength = (float) (Math.sqrt(Math.pow((this.centerX * 2), 2.0d) + Math.pow((centerY * 2), 2.0d)) * 0.85f);
            offsetX = centerX - (beamLength / 2);
            beamWidth = viewHeight * 0.01f;
            this.paint = this.createPaint();
            clipPath = new Path();
            scaleMatrix = new Matrix();
            originalColor = paint.getColor();
            originalAlpha = paint.getAlpha();
        }
        catch (Exception e){e.printStackTrace();}
    }
}
