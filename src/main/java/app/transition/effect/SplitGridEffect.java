/*
 * Splits fromBitmap into five overlapping tiles over a full view of toBitmap. Each tile gets a
 * white backing that swells into a border, then the tiles slide away to show the new image. setup
 * clears the container and, per tile, adds a white View and an ImageView cropped to the tile's
 * part of fromBitmap, both placed from the tile's fractional rectangle. onProgress runs in two
 * phases on the raw time. Up to .3 it only scales the white backs; after that it moves each back
 * and its image together from the start position toward a per-tile target.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import app.listener.FloatRect;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class SplitGridEffect extends TransitionEffect {

    /**
     * Tile count; the arrays, and the fractions filled in setup, cover indexes 0 to 4.
     */
    public int count = 5;

    /**
     * overlayViews[i] and views[i] share position and base size; each white view sits just below
     * its image.
     */
    public ImageView[] overlayViews;
    /**
     * left and top are position fractions; right and bottom are used as width and height
     * fractions.
     */
    public FloatRect[] fractions;

    public View[] views;

    public SplitGridEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float interpolatedTime) {
        // Eased progress, replaced by the phase progress below
        progress = Easing.cosineEase(interpolatedTime);
        // Example viewWidth 1000: spacing 40.
        float spacing = viewWidth * 0.04f;

        // --- PHASE 1: Expansion (0.0 to 0.3) ---
        if (interpolatedTime <= 0.3f) {
            progress = computeProgress(0.0f, 0.3f, interpolatedTime, "accdec");
            for (int i = 0; i < count; i++) {
                float width = views[i].getLayoutParams().width;
                float height = views[i].getLayoutParams().height;
                // Scales only the white back, about its centre, so it grows by spacing in total
                // and shows a border of spacing / 2 on each side. Example: tile 0 width 650, scale
                // ends at 690 / 650, about 1.062.
                views[i].setScaleX(AppUtils.lerp(1.0f, (width + spacing) / width, progress));
                views[i].setScaleY(AppUtils.lerp(1.0f, (height + spacing) / height, progress));
            }
        }
        // --- PHASE 2: Move pieces (from 0.3) ---
        else {
            // Phase 2 leaves scale alone, so the white backs keep the scale from the last phase-1
            // frame.
            progress = computeProgress(0.3f, 0.7f, interpolatedTime, "accdec");

            // Targets carry over between iterations
            int yScale = 0;
            float endX = 0f;
            float topFraction = 0f;

            // Each pass places view i alone. Tiles 1 to 3 reuse targets left from earlier passes.
            for (int i = 0; i < count; i++) {
                float width  = overlayViews[i].getLayoutParams().width;
                float height  = overlayViews[i].getLayoutParams().height;
                FloatRect fraction = fractions[i];

                if (i == 0) {
                    // Tile 0 ends one tile size plus spacing up and left of the origin,
                    // off-screen. Example viewWidth 1000: endX -690.
                    endX = -(width + spacing);
                } else {
                    if (i == 1) {
                        // Tile 1 keeps its own y, ending at viewHeight * .5, and takes endX from
                        // tile 0, -690 in the example.
                        topFraction = fraction.top;
                        yScale = viewHeight;
                    } else if (i == 2) {
                        // Tile 2 ends at x 690 in the example and takes the y target set by tile
                        // 1, half the view height.
                        endX = viewWidth * 0.65f + spacing;
                    } else if (i == 3) {
                        // Tile 3 keeps its y and takes endX 690 from tile 2, so it only moves
                        // right.
                        topFraction = fraction.top;
                        yScale = viewHeight;
                    } else {
                        float endY;
                        if (i == 4) {
                            // Tile 4 keeps its x and drops just past the bottom edge.
                            endX = fraction.left * viewWidth;
                            endY = viewHeight + spacing;
                        } else {
                            endX = 0f;
                            endY = 0f;
                        }

                        float currentX = AppUtils.lerp(fraction.left * viewWidth, endX, progress);
                        float currentY = AppUtils.lerp(fraction.top * viewHeight, endY, progress);

                        views[i].setX(currentX);
                        views[i].setY(currentY);
                        overlayViews[i].setX(currentX);
                        overlayViews[i].setY(currentY);
                        // This view is placed; the shared placement below is skipped.
                        continue;
                    }
                    float endY = yScale * topFraction;

                    float currentX = AppUtils.lerp(fraction.left * viewWidth, endX, progress);
                    float currentY = AppUtils.lerp(fraction.top * viewHeight, endY, progress);

                    views[i].setX(currentX);
                    views[i].setY(currentY);
                    overlayViews[i].setX(currentX);
                    overlayViews[i].setY(currentY);
                    continue;
                }
                float endY = -(height + spacing);

                float currentX = AppUtils.lerp(fraction.left * viewWidth, endX, progress);
                float currentY = AppUtils.lerp(fraction.top * viewHeight, endY, progress);

                views[i].setX(currentX);
                views[i].setY(currentY);
                overlayViews[i].setX(currentX);
                overlayViews[i].setY(currentY);
            }
        }
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        container.removeAllViews();

        views = new View[count];
        overlayViews = new ImageView[count];
        fractions = new FloatRect[count];

        // Added first, so every tile added later covers it.
        ImageView imageView = new ImageView(context);
        container.addView(imageView);
        imageView.setImageBitmap(toBitmap);

        for (int i = 0; i < count; i++) {
            if (i == 0) {
                fractions[i] = new FloatRect(0f, 0f, .65f, .6f);
            } else if (i == 1) {
                fractions[i] = new FloatRect(.6f, .5f, .4f, .5f);
            } else if (i == 2) {
                fractions[i] = new FloatRect(.45f, 0f, .55f, .6f);
            } else if (i == 3) {
                fractions[i] = new FloatRect(0f, .45f, .65f, .55f);
            } else if (i == 4) {
                fractions[i] = new FloatRect(.25f, .7f, .4f, .3f);
            }
        }

        for (int i = 0; i < count; i++) {
            views[i] = new View(context);
            container.addView(views[i]);
            overlayViews[i] = new ImageView(context);
            container.addView(overlayViews[i]);

            FloatRect fraction = fractions[i];

            // Casting to int truncates; .65 of 1081 is 702.65 and becomes 702.
            resizeView(views[i], (int) (fraction.right * viewWidth), (int) (fraction.bottom * viewHeight));
            resizeView(overlayViews[i], (int) (fraction.right * viewWidth), (int) (fraction.bottom * viewHeight));

            views[i].setX(fraction.left * viewWidth);
            views[i].setY(fraction.top * viewHeight);
            overlayViews[i].setX(fraction.left * viewWidth);
            overlayViews[i].setY(fraction.top * viewHeight);

            views[i].setBackgroundColor(Color.WHITE);

            // Scales fromBitmap to view size and shifts it by the tile's origin, so each tile
            // shows the part of the image under it.
            Matrix matrix = new Matrix();
            float widthScale = (float) viewWidth / fromBitmap.getWidth();
            float heightScale = (float) viewHeight / fromBitmap.getHeight();
            matrix.postScale(widthScale, heightScale);

            float dx = -(fraction.left * viewWidth);
            float dy = -(fraction.top * viewHeight);
            matrix.postTranslate(dx, dy);

            overlayViews[i].setScaleType(ImageView.ScaleType.MATRIX);
            overlayViews[i].setImageMatrix(matrix);
            overlayViews[i].setImageBitmap(fromBitmap);
        }
    }
}
