/*
 * Cuts straight to the incoming image: setup clears the container and shows toBitmap in one
 * ImageView, keeping fromBitmap without displaying it, and onProgress only removes frameView, so
 * nothing moves with progress.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.model.MotionFrameLayout;

public class ImageSwap extends TransitionEffect {
    public ImageView imageView;
    public ImageSwap(MotionFrameLayout container, int type, int style, float scale){
        super(container, type, style, scale);
    }

    @Override
    public void  onProgress(float progress){
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index){
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        container.removeAllViews();
        imageView = new ImageView(context);
        container.addView(imageView);
        imageView.setImageBitmap(toBitmap);
    }
}
