/*
 * Reveals the incoming image through a 4 by 4 grid of tiles laid over the outgoing image. setup
 * clears the container, shows fromBitmap in a base view and adds sixteen square ImageViews, each
 * using an image matrix to show its own slice of toBitmap. onProgress walks the grid on every tick
 * and sets each tile's alpha from staggered time windows chosen by row and column. The timing
 * constants are multiples of 0.6978367: 0.10467551 is 0.15 × and 0.17445917 is 0.25 × that value.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.util.AppUtils;

public class GridFadeTransition extends TransitionEffect {
    // Number of rows/columns in grid
    public int columns = 4;
    /**
     * The loops read rows and columns, but setup divides by a literal 4 for the cell size and
     * onProgress only has timings for indexes 0 to 3, so these counts are tied to those.
     */
    public int rows = 4;

    // 2D array for grid
    public ImageView[][] gridCells;

    // Overlay views
    public ImageView baseView;

    public GridFadeTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as a number from 0.0 to 1.0.
        this.progress = progress;

        try {
            // Loop through grid's rows and columns
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // Row 0 picks a start delay per column: 0.6 for column 0, 0.166 for 1, 0.433
                    // for 2 and 0.0 for 3, then scales it by 0.6978367. Example for column 2:
                    // start 0.3021633, fade-in end 0.4068388, hold end 0.5812980.
                    float delay = 0.166f;
                    float startAlpha;
                    if (i == 0) {
                        if (j == 0) {
                            delay = 0.6f;
                        } else if (j != 1) {
                            if (j == 2) {
                                delay = 0.433f;
                            } else {
                                delay = 0.0f;
                            }
                        }
                        float startTime = delay * 0.6978367f;
                        float fadeInEnd = startTime + 0.10467551f;
                        float transitionTime = 0.17445917f;
                        float holdEnd = fadeInEnd + 0.17445917f;
                        float current = this.progress;
                        startAlpha = 1.0f;
                        // Sorts the current progress into before start, fade-in, hold or after
                        // hold. Only the hold case keeps startAlpha at 1.0, and each case picks
                        // the window passed to the call below.
                        if (current <= startTime) {
                            startTime = 0.0f;
                            transitionTime = 0.0f;
                            startAlpha = 0.0f;
                        } else if (current > startTime && current <= fadeInEnd) {
                            gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 1.0f, computeProgress(startTime, 0.10467551f, current, "accdec")));
                            transitionTime = 0.10467551f;
                            startAlpha = 0.0f;
                        } else if (!(current <= fadeInEnd) && !(current > holdEnd)) {
                            startTime = fadeInEnd;
                        } else {
                            transitionTime = 0.2791347f;
                            gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 1.0f, computeProgress(holdEnd, 0.2791347f, current, "accdec")));
                            startTime = holdEnd;
                            startAlpha = 0.0f;
                        }
                        gridCells[i][j].setAlpha(AppUtils.lerp(startAlpha, 0.0f, computeProgress(startTime, transitionTime, this.progress, "accdec")));
                    } else {
                        if (i == 1) {
                            float startTime = (j == 0 ? 0.366f : 0.0f) * 0.6978367f;
                            gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 0.0f, computeProgress(startTime, 0.10467551f, this.progress, "accdec")));
                        } else if (i == 2) {
                            if (j != 0) {
                                if (j != 1 && j != 2) {
                                    delay = 0.0f;
                                }
                                float startTime = delay * 0.6978367f;
                                gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 0.0f, computeProgress(startTime, 0.10467551f, this.progress, "accdec")));
                            }
                            gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 0.0f, computeProgress(0.23237963f, 0.10467551f, this.progress, "accdec")));
                        } else {
                            if (i == 3) {
                                if (j == 0) {
                                    delay = 0.266f;
                                } else if (j == 3) {
                                    delay = 0.633f;
                                }
                                float startTime = delay * 0.6978367f;
                                gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 0.0f, computeProgress(startTime, 0.10467551f, this.progress, "accdec")));
                            }
                            gridCells[i][j].setAlpha(AppUtils.lerp(0.0f, 0.0f, computeProgress(0.0f, 0.10467551f, this.progress, "accdec")));
                        }
                        startAlpha = 0.0f;
                    }
                    // Runs last for every cell, so its value is the one each tile keeps this tick.
                    // Rows 1 to 3 lerp from 0 to 0 and end at alpha 0. A row 0 tile in its hold
                    // window fades from 1.0 toward 0 over the window starting at 0.3251919, which
                    // is 0.466 × 0.6978367.
                    gridCells[i][j].setAlpha(AppUtils.lerp(startAlpha, 0.0f, computeProgress(0.3251919f, 0.10467551f, this.progress, "accdec")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        // Reset the frame on each setup
        container.removeAllViews();

        // Create background view
        baseView = new ImageView(context);
        container.addView(baseView);

        baseView.setImageBitmap(fromBitmap);

        // Init grid primitive
        gridCells = new ImageView[rows][columns];

        // Get base cell dimensions
        int cellSize = viewWidth / 4;

        try {
            // Create grid, position at cell index, adjust bitmap matrix to show the matching slice
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // Create, align in grid, and save a single cell at [i, j]
                    gridCells[i][j] = new ImageView(context);
                    container.addView(gridCells[i][j]);
                    resizeView(gridCells[i][j], cellSize, cellSize);
                    gridCells[i][j].setX(cellSize * j);
                    // Example: cell [1, 2] sits at x 540, y 270 when cellSize is 270.
                    gridCells[i][j].setY(cellSize * i);

                    // Transitions to bitmap from upcoming frame
                    Matrix matrix = new Matrix();
                    // Scales the whole of toBitmap to the view, then shifts it by the cell's
                    // offset so only that cell's slice lands inside the tile. Example: a 540 × 960
                    // bitmap in a 1080 × 1920 view scales by 2 and 2, and cell [1, 2] translates
                    // by -540, -270. A null toBitmap throws here, the error is logged below, and
                    // the tiles built so far remain.
                    float scaleX = viewWidth / (float) toBitmap.getWidth();
                    float scaleY = viewHeight / (float) toBitmap.getHeight();

                    // Slice bitmap and adjust matrix to the cell's position
                    matrix.postScale(scaleX, scaleY);
                    matrix.postTranslate(-(cellSize * j), -(cellSize * i));
                    gridCells[i][j].setScaleType(ImageView.ScaleType.MATRIX);
                    gridCells[i][j].setImageMatrix(matrix);
                    gridCells[i][j].setImageBitmap(toBitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
