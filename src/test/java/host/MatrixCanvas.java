package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's canvas, where Robolectric's default (legacy) canvas falls short: a phone draws a
 * bitmap through a matrix into the bitmap under the canvas, as the timeline's thumbnails are
 * drawn. Every other call is Robolectric's own.
 */
@Implements(Canvas.class)
public class MatrixCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        super.drawBitmap(bitmap, matrix, paint);
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        Matrix inverse = new Matrix();
        if (target == null || !matrix.invert(inverse)) {
            return;
        }
        float[] point = new float[2];
        for (int y = 0; y < target.getHeight(); y++) {
            for (int x = 0; x < target.getWidth(); x++) {
                point[0] = x + 0.5f;
                point[1] = y + 0.5f;
                inverse.mapPoints(point);
                int sx = (int) Math.floor(point[0]);
                int sy = (int) Math.floor(point[1]);
                if (sx >= 0 && sy >= 0 && sx < bitmap.getWidth() && sy < bitmap.getHeight()) {
                    target.setPixel(x, y, bitmap.getPixel(sx, sy));
                }
            }
        }
    }
}
