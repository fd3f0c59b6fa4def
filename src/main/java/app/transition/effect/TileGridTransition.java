/*
 * Builds the incoming slide from a 4 x 4 grid of tiles that grow and fade in one after another,
 * then wipes down a full copy of it. setup stacks the outgoing bitmap, a full-size container2
 * holding the incoming bitmap, and 16 tile frames, each showing its own slice of the incoming
 * bitmap through an image matrix. onProgress needs setup to run first. It staggers each tile's
 * growth over half of the progress, then grows container2's height in a second phase.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Array;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class TileGridTransition extends TransitionEffect {
    public ImageView backImage;
    public FrameLayout container2;
    public ImageView frontImage;
    public int tileHeight;
    public int tileWidth;
    /**
     * Tiles are indexed [row][col]. tileIndex and the tile size use the literal 4, so they line up
     * with tilesWidth and tilesY only while both stay 4.
     */
    public FrameLayout[][] tiles;
    public int tilesWidth = 4;
    public int tilesY = 4;

    public TileGridTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        // Raw progress drives the tiles, and each tile applies its own deceleration inside its
        // window.
        this.progress = rawProgress;
        try {
            for (int row = 0; row < this.tilesY; row++) {
                for (int col = 0; col < this.tilesWidth; col++) {
                    // Row-major index from 0 to 15. The start offset is about tileIndex / 30, so tile 0
                    // starts at 0 and tile 15 at 0.5.
                    int tileIndex = (row * 4) + col;
                    float tileIndexFloat = (float) tileIndex;
                    float startOffset = tileIndexFloat * 0.03f * 1.1111112f;
                    float easeDecelerate = Easing.easeDecelerate(computeProgress(startOffset, 0.5f, this.progress, null));
                    // Tiles keep their top-left position and grow from zero size there, and their
                    // alpha follows the same eased value.
                    resizeView(this.tiles[row][col], AppUtils.lerp(0.0f, (float) this.tileWidth, easeDecelerate), AppUtils.lerp(0.0f, (float) this.tileHeight, easeDecelerate));
                    this.tiles[row][col].setAlpha(AppUtils.lerp(0.0f, 1.0f, easeDecelerate));
                }
            }
            // container2 keeps the full width. Its height follows a second phase that starts at
            // 0.5 and is computed from the raw rawProgress.
            resizeView(this.container2, (float) this.viewWidth, AppUtils.lerp(0.0f, (float) this.viewHeight, computeProgress(0.5f, 0.55f, rawProgress, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        this.container.removeAllViews();
        try {
            this.backImage = new ImageView(this.context);
            this.container.addView(this.backImage);
            this.backImage.setImageBitmap(fromBitmap);
            this.container2 = new FrameLayout(this.context);
            // container2 is added before the tiles, so the tiles draw above it.
            this.container.addView(this.container2);
            this.frontImage = new ImageView(this.context);
            this.container2.addView(this.frontImage);
            resizeView(this.frontImage, (float) this.viewWidth, (float) this.viewHeight);
            this.frontImage.setImageBitmap(toBitmap);
            this.tiles = (FrameLayout[][]) Array.newInstance(FrameLayout.class, this.tilesY, this.tilesWidth);
            // This is integer division, so 1080 / 4 gives 270. A width not divisible by 4 leaves
            // up to 3 px at the right edge without tiles, and the same holds for height at the
            // bottom.
            this.tileWidth = this.viewWidth / 4;
            this.tileHeight = this.viewHeight / 4;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (NegativeArraySizeException e2) {
            e2.printStackTrace();
            return;
        }
        try {
            for (int row = 0; row < this.tilesY; row++) {
                int col = 0;
                while (col < this.tilesWidth) {
                    this.tiles[row][col] = new FrameLayout(this.context);
                    this.container.addView(this.tiles[row][col]);
                    resizeView(this.tiles[row][col], (float) this.tileWidth, (float) this.tileHeight);
                    this.tiles[row][col].setX((float) (this.tileWidth * col));
                    // Tiles sit at multiples of the tile size, so with 270 x 480 tiles, row 1, col
                    // 2 is at (540, 480).
                    this.tiles[row][col].setY((float) (this.tileHeight * row));
                    ImageView imageView = new ImageView(this.context);
                    this.tiles[row][col].addView(imageView);
                    resizeView(imageView, (float) this.tileWidth, (float) this.tileHeight);
                    // Each tile shows its own slice of the incoming bitmap scaled to the view size
                    Matrix matrix = new Matrix();
                    // The scale fits toBitmap to the view size, then the shift moves this tile's
                    // slice to the tile origin. With 270 x 480 tiles, column 2, row 1 shifts by
                    // (-540, -480).
                    matrix.postScale(((float) this.viewWidth) / ((float) toBitmap.getWidth()), ((float) this.viewHeight) / ((float) toBitmap.getHeight()));
                    matrix.postTranslate((float) (-(this.tileWidth * col)), (float) (-(this.tileHeight * row)));
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(matrix);
                    imageView.setImageBitmap(toBitmap);
                    col++;
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
