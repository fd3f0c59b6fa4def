/*
 * Draws six groups of gradient-filled equalizer bars near the bottom, plus two overlay images
 * standing on the same baseline. A beat progress of at least 0.35 restarts startTime. Bar height
 * and the second image's growth both come from the time since that restart, so bars are tallest
 * right after a hit and shrink over half a second. The images load the first time they are needed
 * and stay loaded until release recycles them. Any exception is printed and the rest of that frame
 * is skipped.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.jalsanex.video.maker.model.BeatEffect;

import app.transition.Easing;
import app.ui.AppStorage;
import app.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EqualizerRenderer implements EffectRenderer {
    public Paint rectPaint = new Paint();
    public Bitmap image1;
    public Bitmap image2;
    public long startTime;
    /**
     * Packed ARGB stops for the vertical bar gradient, spaced evenly from top to bottom.
     */
    public int[] gradientColors = new int[]{-98130, -4551229, -8807720, -16598297, -16652944};
    public BeatEffect effect;

    public EqualizerRenderer(BeatEffect effect) {
        this.effect = effect;
        this.rectPaint.setDither(true);
        this.rectPaint.setAntiAlias(true);
        this.rectPaint.setColor(Color.RED);
    }

    @Override
    public void release() {
        // Recycling and then nulling lets the next draw reload each image.
        if (this.image1 != null && !this.image1.isRecycled()) {
            this.image1.recycle();
            this.image1 = null;
        }

        if (this.image2 != null && !this.image2.isRecycled()) {
            this.image2.recycle();
            this.image2 = null;
        }

    }

    @Override
    public void draw(Canvas c, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data) {
        if (c != null) {
            try {
                List<String> imageArrayList = null;
                if (this.effect != null) {
                    imageArrayList = this.effect.getOverlayBitmap();
                }

                if (this.rectPaint == null) {
                    return;
                }

                if (context == null) {
                    return;
                }

                int h = c.getHeight();
                int w = c.getWidth();
                if (beatHitProgress >= 0.35F) {
                    this.startTime = System.currentTimeMillis();
                }

                // The divisor grows from 8 to 16 over the 500 ms after a hit, and size then
                // becomes h divided by it. At 250 ms the divisor is 12, so the middle bar is h/12
                // tall. Before any hit startTime is 0, so the divisor stays at 16.
                float size = (float) (System.currentTimeMillis() - this.startTime) * 16.0F / 1000.0F + 8.0F;
                if (size < 8.0F) {
                    size = 8.0F;
                }

                if (size > 16.0F) {
                    size = 16.0F;
                }

                // Baseline for both the bars and the images, h/16 above the bottom edge.
                float centerLine = (float) h - (float) h / 8.0F / 2.0F;
                float left = (float) w * 0.1F;
                float curLeft = left;
                // 66 bars spaced 0.8w/66 apart fill 0.8 of the width, from 0.1w to 0.9w. Each bar
                // is three quarters of that spacing wide.
                float lineWidth = 0.8F * (float) w / 88.0F;
                float padding = 0.8F * (float) w / 66.0F;
                size = (float) h / size;
                int i = 0;

                int j;
                RectF rect;
                // six groups of eleven bars, tallest in the middle of each group
                while (i < 6) {
                    for (j = 0; j < 11; ++j) {
                        // Bar height scales by 1 - |j - 5| * 0.15, from 0.25 at the group edges to
                        // 1 at j = 5. Each bar gets its own gradient spanning its own height.
                        if (j < 5) {
                            rect = new RectF(curLeft, centerLine - (1.0F - (float) (5 - j) * 0.15F) * size / 2.0F, curLeft + lineWidth, centerLine + (1.0F - (float) (5 - j) * 0.15F) * size / 2.0F);
                            this.rectPaint.setShader(new LinearGradient(rect.centerX(), rect.top, rect.centerX(), rect.bottom, this.gradientColors, null, Shader.TileMode.CLAMP));
                            c.drawRect(rect, this.rectPaint);
                        } else if (j == 5) {
                            rect = new RectF(curLeft, centerLine - 1.0F * size / 2.0F, curLeft + lineWidth, centerLine + 1.0F * size / 2.0F);
                            this.rectPaint.setShader(new LinearGradient(rect.centerX(), rect.top, rect.centerX(), rect.bottom, this.gradientColors, null, Shader.TileMode.CLAMP));
                            c.drawRect(rect, this.rectPaint);
                        } else {
                            rect = new RectF(curLeft, centerLine - (1.0F - (float) (j - 5) * 0.15F) * size / 2.0F, curLeft + lineWidth, centerLine + (1.0F - (float) (j - 5) * 0.15F) * size / 2.0F);
                            this.rectPaint.setShader(new LinearGradient(rect.centerX(), rect.top, rect.centerX(), rect.bottom, this.gradientColors, null, Shader.TileMode.CLAMP));
                            c.drawRect(rect, this.rectPaint);
                        }

                        curLeft += padding;
                    }

                    ++i;
                }

                // With no effect, the bundled asset is used. Otherwise the path is the beats
                // directory, then the effect's name, then the first overlay name. If the list is
                // too short, the image stays null, is not drawn, and loading is tried again on the
                // next frame.
                if (this.image1 == null || this.image1.isRecycled()) {
                    if (this.effect == null) {
                        this.image1 = AppUtils.loadBitmapFromAssets(context.getResources(), "image1.png");
                    } else if (imageArrayList != null && imageArrayList.size() > 0) {
                        File image1File = new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0));
                        this.image1 = BitmapFactory.decodeFile(image1File.getPath());
                    }
                }

                // Separate values for landscape (h < w) and portrait: size is the first image's
                // width, padding is the second image's width, and space is the left edge of both.
                size = h < w ? 0.3F * (float) w : 0.5F * (float) w;
                padding = h < w ? 0.15F * (float) w : 0.25F * (float) w;
                float space = h < w ? 0.35F * (float) w : 0.25F * (float) w;
                if (this.image1 != null) {
                    float imageRatio1 = (float) this.image1.getWidth() / (float) this.image1.getHeight();
                    // The image's bottom rests on the baseline, and its height follows the
                    // bitmap's aspect ratio.
                    float top = centerLine - size / imageRatio1;
                    c.drawBitmap(this.image1, null, new RectF(space, top, space + size, centerLine), this.rectPaint);
                }

                if (this.image2 == null || this.image2.isRecycled()) {
                    if (this.effect == null) {
                        this.image2 = AppUtils.loadBitmapFromAssets(context.getResources(), "image2.png");
                    } else if (imageArrayList != null && imageArrayList.size() > 1) {
                        File image2File = new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(1));
                        this.image2 = BitmapFactory.decodeFile(image2File.getPath());
                    }
                }

                // Easing output for the time since the hit, clamped to 0..0.05 and turned into
                // whole pixels of width. The second image grows by this amount on every side.
                float offsetX = Easing.ease(System.currentTimeMillis() - this.startTime, 1.5F, 1000.0F, 0.03F);
                if (offsetX < 0.0F) {
                    offsetX = 0.0F;
                }

                if (offsetX > 0.05F) {
                    offsetX = 0.05F;
                }

                offsetX = (float) ((int) (offsetX * (float) w));
                if (this.image2 != null) {
                    float imageRatio = (float) this.image2.getWidth() / (float) this.image2.getHeight();
                    float height = padding / imageRatio;
                    float px = space - offsetX;
                    float py = centerLine - height - offsetX;
                    float pw = padding + space + offsetX;
                    float ph = centerLine + offsetX;
                    // Drawn with no paint, so the dither and anti-alias set on rectPaint do not
                    // apply.
                    c.drawBitmap(this.image2, null, new RectF(px, py, pw, ph), null);
                }

                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
