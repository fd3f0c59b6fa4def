/*
 * Draws a mirrored pair of dashed gradient bar graphs along the bottom and an image swinging about
 * the bottom center. Bar heights come from the fixed spectrumLevels table, not from the spectrum
 * argument, scaled by an ease of the time since the last frame with normal 0.35 or more. The graph
 * is rendered into a temporary bitmap, drawn at 10-40% of the width, flipped for 60-90%, and both
 * temporaries are recycled every frame. The image is cached and loaded from assets or from the
 * first overlay list entry.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;
import com.jalsanex.video.maker.model.BeatEffect;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpectrumEffect implements EffectRenderer {

    public Paint paint = new Paint();
    public Bitmap image;
    public long lastBeatTime;
    public long startTime = -1;
    /**
     * Shader stops for each bar, running from its top end to its bottom end.
     */
    public int[] gradientColors = { 0xFFFDF200,0xFFFE8900,0xFFFF0000};
    public BeatEffect effect;

    /**
     * Fixed relative heights of the 24 bars; a value of 1 spans the full scaled step.
     */
    public float[] spectrumLevels = {0.1f,0.3f,0.4f,0.5f,0.3f,0.4f,0.5f,0.6f,0.7f,0.5f,0.9f,1f,0.6f,0.7f,0.3f,0.4f,0.5f,0.3f,0.4f,0.1f,0.3f,0.5f,0.4f,0.1f};
    public SpectrumEffect(BeatEffect effect) {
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
            if (canvas == null){
                return;
            }

            List<String> overlayImages = null;
            if (effect != null) {
                overlayImages = effect.getOverlayBitmap();
            }

            if (paint == null){
                return;
            }

            int height = canvas.getHeight(), width = canvas.getWidth();

            if (normal >= 0.35f) {
                lastBeatTime = System.currentTimeMillis();
            }

            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            // Clamped to 0.6..1, so the bars never shrink below 60% of their beat height.
            float expando = Easing.ease(System.currentTimeMillis() - this.lastBeatTime, 1.5f, 1000f, 1f);
            if (expando < 0.6f) expando =0.6f;
            if (expando > 1f) expando =1f;
            // The graph is w wide and 0.6w tall, where w is 20% of the width in landscape and 30%
            // in portrait; a 1000 px landscape canvas gives 200x120.
            float w = (height < width ? width * 0.2f : width * 0.3f);
            try {
                final Bitmap bmpSpectrumTmp = Bitmap.createBitmap((int) w, (int) (w / 2 * 1.2f), Bitmap.Config.ARGB_8888);
                Canvas canvasTmp = new Canvas(bmpSpectrumTmp);
                // Each of the 24 bars and each gap is bitmap width/48 wide (about 4.2 px at 200),
                // and x starts half a stroke in so the first line stays inside the bitmap.
                float width2 = (float) bmpSpectrumTmp.getWidth() / (spectrumLevels.length * 2);
                float cy = (float) bmpSpectrumTmp.getHeight() / 2;
                paint.setStrokeWidth(width2);
                float step = bmpSpectrumTmp.getHeight() * expando;
                // Dashes and gaps are each 1/30 of the graph height.
                paint.setPathEffect(new DashPathEffect(new float[] {bmpSpectrumTmp.getHeight()/30f, bmpSpectrumTmp.getHeight()/30f}, 0));
                float x = width2 / 2;
                for (float level: spectrumLevels) {
                    // Each bar is centered on the middle row and is level times step long; level
                    // 0.5 at expando 1 spans half the graph height.
                    float init = cy - level * step / 2;
                    float end = cy + level * step / 2;
                    paint.setShader(new LinearGradient(x , init, x,end, gradientColors,null, Shader.TileMode.CLAMP));
                    canvasTmp.drawLine(x , init , x ,end , paint);
                    x += 2 * width2;
                }

                // The dash effect is cleared so later uses of this paint are not dashed; the graph
                // is then stretched horizontally into 10-40% of the width and keeps its pixel
                // height.
                paint.setPathEffect(null);
                // Draw the result
                canvas.drawBitmap(bmpSpectrumTmp,null,new RectF(0.1f * width,height-bmpSpectrumTmp.getHeight(),0.4f * width,height),paint);

                //Draw the reverse Spectrum
                Matrix matrix = new Matrix();
                // The mirrored copy is drawn into 60-90% of the width with no paint.
                matrix.postScale(-1f, 1f, bmpSpectrumTmp.getWidth() / 2f, bmpSpectrumTmp.getHeight() / 2f);
                Bitmap reverseSpectrum = Bitmap.createBitmap(bmpSpectrumTmp, 0, 0, bmpSpectrumTmp.getWidth(), bmpSpectrumTmp.getHeight(), matrix, true);
                canvas.drawBitmap(reverseSpectrum,null,new RectF(0.6f * width,height-bmpSpectrumTmp.getHeight(),0.9f * width,height),null);
                reverseSpectrum.recycle();

                // Recycle
                bmpSpectrumTmp.recycle();

                // Draw the image
                if (image == null || image.isRecycled()) {
                    if (this.effect == null) {
                        image = AppUtils.loadBitmapFromAssets(context.getResources(),"image1.png");
                    } else {
                        if (overlayImages != null && overlayImages.size() > 0) {
                            image = BitmapFactory.decodeFile(new File(AppStorage.beatsDir + effect.getName() + "_" + effect.getOverlayBitmap().get(0)).getPath());
                        }
                    }
                }

                if (image != null) {
                    float imgWidth = w;
                    // The image is w wide, with its height taken from its aspect.
                    float imgHeight = imgWidth / ((float) image.getWidth() / image.getHeight());
                    // Swing the image back and forth around the bottom center
                    float time = ((System.currentTimeMillis() - startTime) / 1000f) % 4f;
                    // time is seconds modulo 4: up to 2 the angle climbs as 20t-20 from -20 to 20
                    // degrees, after that -20t+60 brings it back, so 3 s gives 0 degrees.
                    float degree =0;
                    if ((time < 0 || time > 2)){
                         degree = -20*time + 60;
                    } else {
                        degree = 20*time - 20;
                    }
                    // Rotation pivots on the canvas bottom center; save and restore keep it off
                    // later drawing on this canvas.
                    canvas.save();
                    canvas.rotate(degree,canvas.getWidth()/2f,canvas.getHeight());
                    // The image's left edge is at 40% of the width in landscape and 35% in
                    // portrait.
                    canvas.drawBitmap(image, null, new RectF(height < width ? width * 0.4f : width * 0.35f, height - imgHeight, height < width ? width * 0.4f + w : width * 0.35f + w, height), paint);
                    canvas.restore();
                }
            } catch (Exception ex) {
                // A failure while building or drawing the graph or the image is printed and ends
                // this frame's drawing.
                ex.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
