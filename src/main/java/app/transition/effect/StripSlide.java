/*
 * Splits the outgoing image into eight vertical strips that each slide their slice one strip width
 * to the right and then fade, uncovering the incoming image behind them. The incoming image itself
 * shifts right by one strip width into place. setup must run before onProgress, since it builds
 * the base view and every strip frame that onProgress moves.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class StripSlide extends TransitionEffect {
    public int stripCount = 8;
    public ImageView baseView;
    public ImageView[] stripImages;
    public FrameLayout[] strips;
    public StripSlide(MotionFrameLayout container, int type, int style, float scale){
        super(container, type, style, scale);
    }

    @Override
    public void  onProgress(float progress){

        float eased =  Easing.easeFastOut(progress);
        this.progress = eased;
        baseView.setX(AppUtils.lerp(-viewWidth/stripCount, 0, eased));
        // If setup failed partway, some entries here are null; the catch lets the frameView
        // removal after the loop still run.
        try {
            for(int i =0; i < stripCount; i++) {
                this.progress = eased;
                // The image moves inside its own frame, which clips it, so the slice is cut off at
                // the strip's right edge as it slides.
                stripImages[i].setX(AppUtils.lerp(0, (viewWidth/stripCount), eased));
                // strips fade out during the second half, timed on the raw progress
                if (progress > 0.5) {
                    this.progress = computeProgress( 0.5f, 0.3f, progress, "accdec");
                    stripImages[i].setAlpha(AppUtils.lerp(1f, 0f, this.progress));
                }

            }
        }
        catch (Exception e){e.printStackTrace();}
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index){
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        container.removeAllViews();

        baseView = new ImageView(context);
        container.addView(baseView);
        baseView.setImageBitmap(toBitmap);

        stripImages = new ImageView[stripCount];
        strips = new FrameLayout[stripCount];

        try {
            for(int i =0; i < stripCount; i++) {
                strips[i] = new FrameLayout(context);
                container.addView(strips[i]);
                // Each frame is one eighth of the width and sits at its own slot; with width 1080,
                // strip 3 is 135 wide at x 405.
                resizeView(strips[i],viewWidth/stripCount, viewHeight);
                strips[i].setX((viewWidth/stripCount) * i);
                stripImages[i] = new ImageView(context);
                strips[i].addView(stripImages[i]);
                resizeView(stripImages[i],viewWidth/stripCount, viewHeight);
                Matrix m = new Matrix();
                // The bitmap is scaled to fill the whole view and then shifted left by the strip's
                // x, so each frame shows exactly its own slice. A null fromBitmap throws here, and
                // the catch leaves the remaining strips unbuilt.
                m.postScale((float) viewWidth/fromBitmap.getWidth() , (float) viewHeight/fromBitmap.getHeight());
                m.postTranslate(-(viewWidth/stripCount) * i, 0);
                stripImages[i].setScaleType(ImageView.ScaleType.MATRIX);
                stripImages[i].setImageMatrix(m);
                stripImages[i].setImageBitmap(fromBitmap);
            }
        }
        catch (Exception e){e.printStackTrace();}
    }
}
