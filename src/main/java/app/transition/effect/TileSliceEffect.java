/*
 * Cuts both slides into six vertical slices and slides them past each other, with neighbouring
 * slices moving in opposite directions. setup builds, for each slice, a tile of the old slide with
 * a tile of the new slide on top of it, plus a hidden full overlay of the new slide beneath
 * everything. onProgress pushes the old tiles partway off, brings the new tiles in from off
 * screen, fades the old tiles late, and fades the overlay in.
 */
package app.transition.effect;

import static app.util.AppUtils.lerp;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;

public class TileSliceEffect extends TransitionEffect {
    public ImageView[][] tiles;
    public int columns;
    public int rows;

    public TileSliceEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        float eased = Easing.easeFastOut(rawProgress);
        progress = eased;

        boolean isUpRow = true;
        for (int i = 0; i < rows; i++) {
            // Each i is a vertical slice (see setup). On even slices the new tile drops in from
            // above and the old tile moves down by 35% of the height; on odd slices both
            // directions are reversed.
            float top = isUpRow ? -1 * viewHeight : viewHeight;
            float bottom = isUpRow ? 0.35f * viewHeight : -0.35f * viewHeight;

            for (int j = 0; j < columns; j++) {
                if (j == 0) {
                    // Move column A
                    tiles[i][j].setY(lerp(0f, bottom, progress));
                    // Source tiles stay fully opaque until rawProgress passes 0.5, then fade out between
                    // 0.5 and 0.8.
                    if (rawProgress > 0.5f) {
                        // Fade out column A after halfway
                        progress = computeProgress(0.5f, 0.3f, rawProgress, "accdec");
                        tiles[i][j].setAlpha(lerp(1f, 0f, progress));
                    }
                } else {
                    // Move column B
                    progress = eased;
                    tiles[i][j].setY(lerp(top, 0f, eased));
                }
            }
            isUpRow = isUpRow ? false : true;
        }
        // The overlay sits below all the tiles, so it fills in behind the slices as they move
        // apart.
        applyAlpha(0f, 1f, rawProgress, "accdec");
        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap from, Bitmap to, int index) {
        this.toBitmap = to;
        this.fromBitmap = from;
        this.index = index;
        container.removeAllViews();
        overlay = new ImageView(context);
        container.addView(overlay);
        overlay.setVisibility(View.GONE);
        overlay.setImageBitmap(to);

        columns = 2;
        rows = 6;
        tiles = new ImageView[rows][columns];

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                Bitmap image = (j == 0) ? from : to;
                tiles[i][j] = new ImageView(context);
                container.addView(tiles[i][j]);
                // Each slice is viewWidth / rows wide, e.g. 180 for a 1080-wide view. Integer
                // division can leave a remainder, so the last slice takes the rest: a 1000-wide
                // view gives five slices of 166 and a last one of 170.
                int columnWidth = viewWidth / rows;
                float tileOffset = i * columnWidth;
                if (i == rows -1) {
                    columnWidth = viewWidth - (int) tileOffset;
                }
                // resizeView needs the layout params the container gave the tile in addView, so
                // this call must come after addView.
                resizeView(tiles[i][j], columnWidth, viewHeight);
                tiles[i][j].setX(tileOffset);
                Matrix matrix = new Matrix();
                float scaleXRatio = (float) viewWidth / image.getWidth();
                float scaleYRatio = (float) viewHeight / image.getHeight();
                System.out.println("postscalex, postscaley++" + scaleXRatio + "," + scaleYRatio);
                matrix.postScale(scaleXRatio, scaleYRatio);
                // The scale maps the whole image to view size, and the left shift by the slice
                // offset makes each tile show only its own part of that image.
                matrix.postTranslate(-tileOffset, 0f);
                tiles[i][j].setScaleType(ImageView.ScaleType.MATRIX);
                tiles[i][j].setImageMatrix(matrix);
                tiles[i][j].setImageBitmap(image);
            }
        }
    }
}
