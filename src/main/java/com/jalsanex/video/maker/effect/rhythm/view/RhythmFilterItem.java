/*
 * Draws a bitmap as a circular thumbnail that spans the view's width minus an inset, optionally in
 * grayscale and optionally scaled. The type field decides both whether setScale takes effect and
 * whether the grayscale filter is applied. setBitmap and setScale only store values and never call
 * invalidate, so a redraw has to be triggered by the caller. Exceptions thrown while drawing are
 * caught and printed, not propagated.
 */
package com.jalsanex.video.maker.effect.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import app.ui.dialog.DialogManager;


public class RhythmFilterItem extends View {

    /**
     * Display mode. Only 2, 3 and 4 accept a new scale, and types 1 and 3 are always drawn in
     * grayscale.
     */
    public int type = 0;
    public Paint paint = new Paint();
    /**
     * Factor applied to the bitmap's size before it becomes the shader. At 1 the bitmap is used as
     * is; any other value builds a scaled copy on every draw.
     */
    public float scale = 1.0f;
    public ColorMatrixColorFilter colorFilter;
    public Bitmap bitmap;
    public int inset = 4;

    public RhythmFilterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setDither(true);
        paint.setAntiAlias(true);

        // Every color channel becomes 0.30·R + 0.59·G + 0.11·B and alpha is kept, a
        // luminance-weighted grayscale. For example, pure red (255,0,0) becomes about (77,77,77).
        colorFilter = new ColorMatrixColorFilter(new float[]{
                0.30f, 0.59f, 0.11f, 0, 0,
                0.30f, 0.59f, 0.11f, 0, 0,
                0.30f, 0.59f, 0.11f, 0, 0,
                0, 0, 0, 1, 0});
        // Replaces the default of 4 with 2 dp converted to pixels, so the margin between circle
        // and view edge is the same physical size on any screen density.
        inset = DialogManager.dpToPx(context, 2.0F);
    }

    public int getType() {
        return type;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        try {
            // The radius comes from the width only. On a 100-pixel-wide view with a 6-pixel inset,
            // the circle has radius 44 and is centred in the view whatever its height.
            int size = getWidth();
            if (size > 0
                    && bitmap != null
                    && !bitmap.isRecycled()) {
                // Types 1 and 3 are drawn in grayscale, type 4 only at scale 1, all others in color
                switch (type) {
                    case 1:
                        this.paint.setColorFilter(colorFilter);
                        if (scale == 1) {
                            this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        } else {
                            // Scaling resizes the shader source, not the circle. At scale 0.5 a
                            // 400×400 bitmap becomes 200×200, and with CLAMP its edge pixels are
                            // stretched across any part of the circle it no longer covers.
                            this.paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        }
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size / 2f) - inset, this.paint);
                        // Shader and filter are reset after each draw, so the shared paint carries
                        // no settings from the previous type into the next frame.
                        this.paint.setShader(null);
                        this.paint.setColorFilter(null);
                        break;
                    case 3:
                        this.paint.setColorFilter(colorFilter);
                        if (scale == 1) {
                            this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        } else {
                            this.paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        }
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size / 2f) - inset, this.paint);
                        this.paint.setShader(null);
                        this.paint.setColorFilter(null);
                        break;
                    default:
                        if (type == 4 && scale == 1) {
                            this.paint.setColorFilter(colorFilter);
                        }
                        if (scale == 1) {
                            this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        } else {
                            this.paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        }
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size / 2f) - inset, this.paint);
                        this.paint.setShader(null);
                        this.paint.setColorFilter(null);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setScale(float scale) {
        // For any other type the call is ignored, and the item keeps its existing scale, which is
        // 1.0 by default.
        if (type == 2
                || type == 3
                || type == 4
        ) {
            this.scale = scale;
        }
    }

    public void setType(int type) {
        this.type = type;
    }
}
