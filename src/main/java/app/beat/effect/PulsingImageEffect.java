/*
 * Draws one cached image near the bottom center that swells on each beat: a frame with normal 0.35
 * or more stamps lastBeatTime, and the eased time since then, clamped to 0..0.3, widens the image.
 * The image loads on first use from assets when no effect is set, otherwise from the first overlay
 * list entry in AppStorage.beatsDir.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;
import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PulsingImageEffect implements EffectRenderer {

    public Paint paint = new Paint();
    public Bitmap image;
    public BeatEffect effect;
    public long lastBeatTime;

    public PulsingImageEffect(BeatEffect effect) {
        this.effect = effect;
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
            image = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float normal, Context context, CopyOnWriteArrayList<Float> spectrum) {
        try {
            if (canvas == null || this.paint == null){
                return;
            }

            if (normal >= 0.35f) {
                lastBeatTime = System.currentTimeMillis();
            }

            float expando = Easing.ease(System.currentTimeMillis() - this.lastBeatTime, 1.5f, 1000f, 0.3f);

            if (expando < 0) expando = 0;
            expando = expando > 0.3f ? 0.3f : expando;

            float h = canvas.getHeight();

            // The center sits a quarter of the canvas width above the bottom and the resting
            // half-size is an eighth of it, so the resting image ends width/8 above the canvas
            // bottom.
            float cx = canvas.getWidth() / 2f, cy = h - ((float) canvas.getWidth() / 8 * 2);
            if (image == null || image.isRecycled()) {
                if (this.effect == null) {
                    image = AppUtils.loadBitmapFromAssets(context.getResources(),"image1.png");
                } else {
                    List<String> overlayImages = effect.getOverlayBitmap();
                    if (overlayImages != null && overlayImages.size() > 0) {
                        image = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                    }
                }
            }
            if (image != null && !image.isRecycled()) {
                // Draw the image
                float width = (float) canvas.getWidth() / 8;
                float radius = width;
                float e = width * expando;
                // The rect is square, so the bitmap is stretched to fit; at width 800 the radius
                // is 100 and full expando 0.3 adds 30, giving a 260 px square.
                canvas.drawBitmap(image, null, new RectF(cx-radius-e, cy-radius-e, cx+radius+e, cy+radius+e), paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
