/*
 * Draws a three-part overlay near the bottom of each frame: a fixed background image, a second
 * image that circles the bottom centre while rotating, and a border image shown in whichever
 * bottom corner the circling image is near. Bitmaps load lazily during draw, from assets when no
 * effect is set or otherwise from files named after the effect, and stay cached until release
 * recycles them. All motion follows wall-clock time since the first draw.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ui.AppStorage;
import app.util.AppUtils;

import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpinningOverlayRenderer implements EffectRenderer {

    public BeatEffect effect;
    public Paint paint = new Paint();

    /**
     * Zero until the first draw stamps it; the orbit angle is measured from this moment.
     */
    public long startTime;

    public Bitmap borderBitmap;
    public Bitmap orbitBitmap;
    public Bitmap backgroundBitmap;

    public SpinningOverlayRenderer(BeatEffect item) {
        this.effect = item;
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        // Recycles and clears each cached bitmap so the next draw reloads it.
        if (orbitBitmap != null && !orbitBitmap.isRecycled()) {
            orbitBitmap.recycle();
            orbitBitmap = null;
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
            borderBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> fftArray) {
        if (canvas == null || paint == null || context == null) {
            return;
        }

        try {
            List<String> overlayItem = null;
            if (effect != null) {
                overlayItem = effect.getOverlayBitmap();
            }

            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }

            int height = canvas.getHeight();
            int width = canvas.getWidth();

            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                if (effect == null) {
                    backgroundBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                } else if (overlayItem != null && overlayItem.size() > 0) {
                    backgroundBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                }
            }


            // draw bg
            float dstW = 0;
            // Orientation picks the sizes: on a 1920x1080 landscape canvas dstW is 768 and distH
            // is 384, while on a 1080x1920 portrait canvas they are 378 and 324.
            if (height < width) {
                dstW = width * 0.4f;
            } else {
                dstW = width * 0.35f;
            }
            float distH = 0;
            if (height < width) {
                distH = width * 0.2f;
            } else {
                distH = width * 0.3f;
            }
            // The background starts at x = dstW and is distH wide, with its height from the aspect
            // ratio and its bottom one twentieth of the height above the canvas bottom.
            float dstHW = height - (height / 20f);
            if (backgroundBitmap != null) {
                canvas.drawBitmap(backgroundBitmap, null, new RectF(dstW, dstHW - (distH / (backgroundBitmap.getWidth() / (float) backgroundBitmap.getHeight())), dstW + distH, dstHW), paint);
            }

            // draw orbit
            if (orbitBitmap == null || orbitBitmap.isRecycled()) {
                if (effect == null) {
                    orbitBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                } else if (overlayItem != null && overlayItem.size() > 1) {
                    orbitBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(1)).getPath());
                }
            }

            float imageSizeOrbit = width;
            if (height < width) {
                imageSizeOrbit *= 0.2f;
            } else {
                imageSizeOrbit *= 0.4f;
            }


            // Turns at 90 degrees per second, so a full lap takes four seconds; after 1.5 s the
            // angle is 135.
            float degree = 90 * ((System.currentTimeMillis() - startTime) / 1000f);
            degree = degree % 360;
            float x = (float) ((width / 2f) + (distH * Math.cos(Math.toRadians(degree))));
            // distH doubles as the orbit radius around the bottom centre. Because y subtracts the
            // sine, angles 0 to 180 run above the bottom edge and 180 to 360 below it; at 90
            // degrees the image is at (width/2, height - distH).
            float y = (float) (height - (distH * Math.sin(Math.toRadians(degree))));

            if (orbitBitmap != null) {
                Matrix matrix = new Matrix();
                // Rotating by the negative angle turns the image in step with its position on the
                // orbit.
                matrix.postRotate(-degree, orbitBitmap.getWidth() / 2f, orbitBitmap.getHeight() / 2f);

                // "RECREATE" THE NEW BITMAP
                Bitmap resizedBitmap = Bitmap.createBitmap(orbitBitmap, 0, 0, orbitBitmap.getWidth(), orbitBitmap.getHeight(), matrix, true);

                // The rotated copy is stretched into a square of side 2 * imageSizeOrbit centred
                // on the orbit point, then recycled straight away.
                canvas.drawBitmap(resizedBitmap, null, new RectF(x - imageSizeOrbit, y - imageSizeOrbit, x + imageSizeOrbit, y + imageSizeOrbit), paint);
                resizedBitmap.recycle();
            }

            // border
            if (borderBitmap == null || borderBitmap.isRecycled()) {
                if (effect == null) {
                    borderBitmap = AppUtils.loadBitmapFromAssets(context.getResources(), "image3.png");
                } else if (overlayItem != null && overlayItem.size() > 2) {
                    borderBitmap = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(2)).getPath());
                }
            }

            if (borderBitmap != null) {
                // bottom right
                if ((degree >= 0 && degree <= 45) || (degree >= 315 && degree <= 360)) {
                    canvas.drawBitmap(borderBitmap, null, new RectF(width - distH, height - (distH / (borderBitmap.getWidth() / (float) borderBitmap.getHeight())), width, height), paint);
                }

                // bottom left
                if (degree >= 135 && degree < 225) {
                    canvas.drawBitmap(borderBitmap, null, new RectF(0, height - (distH / (borderBitmap.getWidth() / (float) borderBitmap.getHeight())), distH, height), paint);
                }
            }
        } catch (Exception e) {
            // An exception abandons the rest of the frame; the next draw starts again.
            e.printStackTrace();
        }
    }

}
