/*
 * Draws an image along the top edge that slides back and forth, plus a mirrored copy placed
 * symmetrically about the vertical center line. Position and direction persist in offsetX, reverse
 * and lastTime. Each frame moves the image by the real time since the previous frame. A progress
 * of at least 0.35 makes it move four times faster. The image loads once and stays until release
 * recycles it.
 */
package app.beat.effect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalsanex.video.maker.model.BeatEffect;

import app.ui.AppStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScrollingImageRenderer implements EffectRenderer {
    public float offsetX = -1.0F;
    public boolean reverse = true;
    public long lastTime = -1L;
    public Bitmap image;
    public BeatEffect effect;

    public ScrollingImageRenderer(BeatEffect effect) {
        this.effect = effect;
    }

    @Override
    public void release() {
        if (this.image != null) {
            this.image.recycle();
            this.image = null;
        }

    }

    @Override
    public void draw(Canvas c, float beatHitProgress, Context context, CopyOnWriteArrayList<Float> data) {
        if (context != null && c != null) {
            // Without an effect, the bundled asset is decoded from a stream, and a read failure
            // leaves the image null. Otherwise the path is the beats directory, then the effect's
            // name, then the first overlay name.
            if (this.image == null || this.image.isRecycled()) {
                if (this.effect == null) {
                    Resources resources = context.getResources();
                    Bitmap bitmap = null;
                    try {
                        InputStream is = resources.getAssets().open("image1.png");
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.image = bitmap;
                } else {
                    List<String> imageArrayList = this.effect.getOverlayBitmap();
                    if (imageArrayList != null && imageArrayList.size() > 0) {
                        File f = new File(AppStorage.beatsDir + this.effect.getName() + "_" + this.effect.getOverlayBitmap().get(0));
                        this.image = BitmapFactory.decodeFile(f.getPath());
                    }
                }
            }

            if (this.image != null && !this.image.isRecycled()) {
                int w = c.getWidth();
                c.getHeight();
                // Both sentinels are replaced on the first frame that has an image, so motion
                // starts at 0 from that moment.
                if (this.offsetX == -1.0F) {
                    this.offsetX = 0.0F;
                }

                if (this.lastTime == -1L) {
                    this.lastTime = System.currentTimeMillis();
                }

                float ratio = (float) this.image.getWidth() / (float) this.image.getHeight();
                float speedIndex;
                // Speed in widths per second: 0.6 on a hit, 0.15 otherwise.
                if (beatHitProgress >= 0.35F) {
                    speedIndex = 0.6F;
                } else {
                    speedIndex = 0.15F;
                }

                long elapsed = System.currentTimeMillis() - this.lastTime;
                // Sets lastTime to the current time, so the next frame measures only its own
                // interval.
                this.lastTime += elapsed;
                // swing the image between 0 and -0.2 of the width
                if (this.reverse) {
                    this.offsetX -= speedIndex * (float) elapsed / 1000.0F * (float) w;
                    if (this.offsetX < -0.2F * (float) w) {
                        this.reverse = false;
                        // Overshoot is reflected back off the -0.2w bound. At w = 1000, an offset
                        // of -210 becomes -190. If a long frame overshoots by more than the full
                        // range, the result is clamped to at most 0.
                        this.offsetX = -0.2F * (float) w * 2.0F - this.offsetX;
                        if (this.offsetX > 0.0F) {
                            this.offsetX = 0.0F;
                        }
                    }
                } else {
                    this.offsetX += speedIndex * (float) elapsed / 1000.0F * (float) w;
                    if (this.offsetX > 0.0F) {
                        this.reverse = true;
                        // Overshoot past 0 is reflected the same way and clamped to at least
                        // -0.2w.
                        this.offsetX = -this.offsetX;
                        if (this.offsetX < -0.2F * (float) w) {
                            this.offsetX = -0.2F * (float) w;
                        }
                    }
                }

                // The image is 0.75 of the canvas width wide, keeps its aspect ratio, and starts
                // at offsetX.
                c.drawBitmap(this.image, null, new RectF(this.offsetX, 0.0F, this.offsetX + 0.75F * (float) w, 0.75F * (float) w / ratio), null);
                // mirrored copy of the image, placed symmetrically on the other side
                Bitmap flipImage = Bitmap.createBitmap(this.image.getWidth(), this.image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas offCanvas = new Canvas(flipImage);
                Matrix matrix = new Matrix();
                matrix.postScale(-1.0F, 1.0F, (float) flipImage.getWidth() / 2.0F, (float) flipImage.getHeight() / 2.0F);
                offCanvas.drawBitmap(this.image, matrix, null);
                // This works out to w - offsetX, so the mirror is the reflection of the image
                // about w/2. With w = 1000 and offsetX = -100, the image spans -100..650 and the
                // mirror spans 350..1100.
                float flipOffset = this.offsetX + ((float) w / 2.0F - this.offsetX) * 2.0F;
                c.drawBitmap(flipImage, null, new RectF(flipOffset - 0.75F * (float) w, 0.0F, flipOffset, 0.75F * (float) w / ratio), null);
            }

        }
    }
}
