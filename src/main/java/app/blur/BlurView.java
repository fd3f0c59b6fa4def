package app.blur;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import app.ui.AttrIds;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

/**
 * Draws blurredView downsampled and blurred at that view's screen position, then fills
 * overlayColor over it.
 */
public class BlurView extends View {

    public float blurRadius;
    public float downSampleFactor;
    public int overlayColor;
    public float lastWidth;
    public float lastHeight;
    public boolean dirty;
    public Bitmap blurredBitmap;
    public Canvas blurCanvas;
    public View blurredView;
    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;


    public float getBlurRadius() {
        return blurRadius;
    }

    public float getDownSampleFactor() {
        return downSampleFactor;
    }

    public int getOverLayColor() {
        return overlayColor;
    }

    /**
     * Radius to use when doing the blur.
     * @param radius blur radius passed to the blur script
     */
    public void setBlurRadius(float radius) {
        this.blurRadius = radius;
    }

    /**
     * Used to set what view needs to be blurred.
     * @param blurredView the view drawn blurred behind this one
     */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }


    /**
     * Set the scale at which the blurred view is sampled (in each direction).
     * For example, factor 4 will reduce the width and height of the blurred view by 4, thus
     * resulting in overall 16 less pixels to process. The final blurred view will still
     * be scaled to match the original view size.
     *
     * @param factor Must be greater than 0.
     */
    public void setDownSampleFactor(float factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        if (downSampleFactor != factor) {
            downSampleFactor = factor;
            dirty = true; // rescale the bitmap on next draw
        }
    }

    /**
     * Overlay Color is drawn on top of the blurred view.
     * @param overlayColor 0xAARRGGBB
     */
    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }


    public BlurView(Context context) {
        super(context, null);
        init(context, null);
        init(context, null);
    }

    /**
     * Resource defaults are read first so attributes missing from attrs keep them; a downsample
     * factor at or below 0 throws.
     */
    public final void init(Context context, AttributeSet attrs) {
        Resources resources = getResources();
        blurRadius = resources.getInteger(R.integer.default_blur_radius);
        downSampleFactor = resources.getInteger(R.integer.default_downsample_factor);
        overlayColor = resources.getColor(R.color.default_overlay_color);

        // indexes: 0 blur radius, 1 downsample factor, 2 overlay color
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.BLUR_VIEW);
        setBlurRadius(a.getFloat(0, blurRadius));
        setDownSampleFactor(a.getFloat(1, downSampleFactor));
        setOverlayColor(a.getColor(2, overlayColor));
        a.recycle();
    }

    /**
     * Destroys any earlier script before building a new one; the shared context is only dropped,
     * never destroyed. renderScript is set only when the application is ThisApplication.
     */
    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup blur script
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript = null;
        }

        if (getContext().getApplicationContext() instanceof ThisApplication) {
            this.renderScript = ((ThisApplication)getContext().getApplicationContext()).renderScript;
        }

        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null
                && blurredView.getWidth() > 0
                && blurredView.getHeight() > 0) {
            int width = blurredView.getWidth();
            int height = blurredView.getHeight();
            // lastWidth and lastHeight hold the size the bitmap was built for; a size change or
            // dirty flag triggers a recompute.
            if (blurredBitmap == null
                    || blurCanvas == null
                    || dirty
                    || lastWidth != width
                    || lastHeight != height) {
                dirty = false;
                lastWidth = width;
                lastHeight = height;

                // Example: 1080x1920 with factor 4 gives 270x480. Clamped to at least 1 because
                // createBitmap rejects a zero size.
                int scaledWidth = (int) (lastWidth / downSampleFactor) ;
                int scaledHeight = (int)(lastHeight / downSampleFactor);

                if (scaledWidth < 1) scaledWidth = 1;
                if (scaledHeight < 1) scaledHeight = 1;

                // A new bitmap and canvas are allocated only when the scaled size differs from the
                // current bitmap.
                if (blurredBitmap == null
                        || blurCanvas == null
                        || blurredBitmap.getWidth() != scaledWidth
                        || blurredBitmap.getHeight() != scaledHeight) {
                    blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                    blurCanvas = new Canvas(blurredBitmap);

                    float scaleX = 1f / downSampleFactor;
                    float scaleY = scaleX;
                    // This scale shrinks full-size drawing into the small bitmap, so blurredView
                    // draws in its own coordinates.
                    blurCanvas.scale(scaleX, scaleY);
                }
            }
        }

        if (blurredView != null
                && blurredView.getWidth() > 0
                && blurredView.getHeight() > 0
                && blurredBitmap != null
                && blurCanvas != null) {
            // Render blurredView to blurredBitmap
            if (blurredView.getBackground() != null && blurredView.getBackground() instanceof ColorDrawable) {
                blurredBitmap.eraseColor(((ColorDrawable)blurredView.getBackground()).getColor());
            } else {
                blurredBitmap.eraseColor(0);
            }
            blurredView.draw(blurCanvas);

            // Perform blur using RenderScript
            Bitmap outputBitmap;
            // Without RenderScript or the script, nothing blurred is drawn and only the overlay
            // shows.
            if (renderScript != null
                    && blurScript != null
                    && blurredBitmap != null
                    && blurredBitmap.getWidth() > 0
                    && blurredBitmap.getHeight() > 0) {
                // ScriptIntrinsicBlur accepts radii above 0 up to 25; values outside that throw
                // here.
                blurScript.setRadius(blurRadius);
                // Blurs the small bitmap, so the cost follows the downsampled pixel count.
                // Allocations are destroyed right after copying back.
                outputBitmap = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), blurredBitmap.getConfig());
                Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap);
                Allocation output = Allocation.createFromBitmap(renderScript, outputBitmap);
                blurScript.setInput(input);
                blurScript.forEach(output);
                output.copyTo(outputBitmap);
                input.destroy();
                output.destroy();
            } else {
                outputBitmap = null;
            }

            if (outputBitmap != null) {
                // Render blurred bitmap on this view's canvas
                canvas.save();

                int[] blurredViewlocation = new int[2];
                blurredView.getLocationOnScreen(blurredViewlocation);
                int[] thisViewlocation = new int[2];
                getLocationOnScreen(thisViewlocation);
                // Shifts by the difference in screen positions so the blur lines up with
                // blurredView behind this view.
                canvas.translate(blurredViewlocation[0] - thisViewlocation[0],
                        blurredViewlocation[1] - thisViewlocation[1]);

                // Scales back up to full size, e.g. 270 pixels drawn over 1080 gives scale 4.
                float scaleX = blurredView.getWidth() / (float)outputBitmap.getWidth();
                float scaleY = blurredView.getHeight() / (float)outputBitmap.getHeight();
                canvas.scale(scaleX, scaleY);

                canvas.drawBitmap(outputBitmap, 0, 0, null);

                canvas.restore();
            }
        }

        // The overlay is drawn on every frame, even when no blur was produced.
        canvas.drawColor(overlayColor);
    }

}
