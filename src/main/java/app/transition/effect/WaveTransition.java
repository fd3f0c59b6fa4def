/*
 * Swaps images through two wave-masked layers. setup clears the container and stacks the outgoing
 * image, a hidden overlay view holding the incoming image, and copies of the outgoing and incoming
 * images cut by two wave masks. onProgress eases the progress with a cosine curve. It grows and
 * fades out the outgoing wave layer while the incoming one shrinks into place and fades in, then
 * calls applyAlpha with the raw progress.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;

import com.jalsanex.video.maker.R;
import app.util.AppUtils;

public class WaveTransition extends TransitionEffect {
    // Mask bitmaps
    public Bitmap waveMask1 = imageUtils.decodeResourceSampled(R.drawable.mask_wave_1);
    public Bitmap waveMask2 = imageUtils.decodeResourceSampled(R.drawable.mask_wave_2);

    // Overlay views
    public ImageView fromWaveView, toWaveView, fromBaseView;

    public WaveTransition(final MotionFrameLayout frameLayout, int viewWidth, int viewHeight, float frameTime) {
        super(frameLayout, viewWidth, viewHeight, frameTime);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as an eased number from 0.0 to 1.0.
        this.progress = Easing.cosineEase(progress);

        fromWaveView.setScaleX(AppUtils.lerp(1.0f, 1.25f, this.progress));
        fromWaveView.setScaleY(AppUtils.lerp(1.0f, 1.25f, this.progress));
        fromWaveView.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));

        toWaveView.setScaleX(AppUtils.lerp(1.25f, 1.0f, this.progress));
        toWaveView.setScaleY(AppUtils.lerp(1.25f, 1.0f, this.progress));
        toWaveView.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));

        // Receives the uneased argument, unlike the scale and alpha values above.
        applyAlpha(0.0f, 1.0f, progress, "accdec");
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        // Reset the frame on each setup
        container.removeAllViews();

        // Create background views
        fromBaseView = new ImageView(context);
        overlay = new ImageView(context);
        container.addView(fromBaseView);
        container.addView(overlay);
        // The overlay is inherited state; it starts hidden and is stacked between the base view
        // and the wave layers.
        overlay.setVisibility(View.GONE);

        // View for the wave overlays
        fromWaveView = new ImageView(context);
        toWaveView = new ImageView(context);

        container.addView(fromWaveView);
        container.addView(toWaveView);

        // There is no exception handling here, so any failure reaches the caller. With a null
        // bitmap the matching wave view stays empty.
        fromBaseView.setImageBitmap(fromBitmap);
        overlay.setImageBitmap(toBitmap);

        // Masked copies for the wave overlays
        if (fromBitmap != null)
            fromWaveView.setImageBitmap(BitmapUtils.applyMask(fromBitmap, waveMask1));
        if (toBitmap != null)
            toWaveView.setImageBitmap(BitmapUtils.applyMask(toBitmap, waveMask2));
    }
}
