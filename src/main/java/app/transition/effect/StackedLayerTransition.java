package app.transition.effect;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.util.AppUtils;

/**
 * Stacked copies of the incoming image, each clipped inside a FrameLayout whose width grows from
 * the centre.
 */
public class StackedLayerTransition extends TransitionEffect {
    // Number of layers in stack
    public int cellCount = 3;

    // Array of stack layers
    public FrameLayout[] cellLayers;
    public ImageView[] cellImages;

    // Overlay views
    public ImageView baseView;

    public StackedLayerTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as a number from 0.0 to 1.0.
        this.progress = progress;

        try {
            // Resize layers by updating width, align them in center via offsetting them opposite of their changing size
            for (int i = 0; i < cellCount; i++) {
                if (i != 0) {
                    float startTime = 0.0f;
                    if (i == 1) startTime = 0.1f;
                    else if (i == 2) startTime = 0.2f;
                    float width = AppUtils.lerp(0.0f, viewWidth, computeProgress(startTime, 0.8f, this.progress, "accdec"));
                    float offset = width / 2.0f;
                    float centerX = viewWidth / 2.0f;
                    resizeView(cellLayers[i], width, viewHeight);
                    // The layer moves right by half its missing width while its image moves left
                    // by the same amount. The image therefore stays fixed on screen and only the
                    // visible window widens. Example: viewWidth 1000 and width 400 give layer X
                    // 300, image X -300.
                    cellLayers[i].setX((centerX - offset));
                    cellImages[i].setX((offset - centerX));
                } else {
                // Arguments are start 0.0 and span 0.8.
                float width = AppUtils.lerp(0.0f, viewWidth, computeProgress(0.0f, 0.8f, this.progress, "accdec"));
                float offset = width / 2.0f;
                float centerX = viewWidth / 2.0f;
                resizeView(cellLayers[i], width, viewHeight);
                cellLayers[i].setX((centerX - offset));
                cellImages[i].setX((offset - centerX));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remove base view after all layers have animated
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        // Reset the frame on each setup
        container.removeAllViews();

        String log1 = "setReset: bitmap++++" + fromBitmap;
        String log2 = "setReset: bitmap2++++" + toBitmap;

        // Create background view
        baseView = new ImageView(context);
        container.addView(baseView);

        baseView.setImageBitmap(fromBitmap);

        // Init primitives
        cellLayers = new FrameLayout[cellCount];
        // Both arrays are sized from cellCount. Alpha is set only for indices 0 to 2, so any extra
        // layer keeps the ImageView default of 1.0.
        cellImages = new ImageView[cellCount];

        try {
            // Create stacked layers, each holding a full-size copy of the incoming image
            for (int i = 0; i < cellCount; i++) {
                // Create, add, and save one layer
                cellLayers[i] = new FrameLayout(context);
                container.addView(cellLayers[i]);

                // Create, add, and save image view
                cellImages[i] = new ImageView(context);
                // Each image sits inside its own layer, so the layer's width clips it.
                cellLayers[i].addView(cellImages[i]);

                // Size the image to the full view, with increasing opacity per layer
                resizeView(cellImages[i], viewWidth, viewHeight);
                cellImages[i].setImageBitmap(toBitmap);
                // Later layers draw on top. Opacity rises per layer: 0.4, 0.7, 1.0.
                if (i == 0) {
                    cellImages[i].setAlpha(0.4f);
                } else if (i == 1) {
                    cellImages[i].setAlpha(0.7f);
                } else if (i == 2) {
                    cellImages[i].setAlpha(1.0f);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
