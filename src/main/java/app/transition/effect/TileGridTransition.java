package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Array;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

/**
 * Reveals the incoming bitmap as a 4 x 4 grid of tiles over the outgoing one. Each tile starts
 * later than the one before it in row-major order.
 */
public class TileGridTransition extends TransitionEffect {
    public ImageView backImage;
    public FrameLayout container2;
    public ImageView frontImage;
    public int tileHeight;
    public int tileWidth;
    public FrameLayout[][] tiles;
    /**
     * The tile index and the tile size use a literal 4, so tilesWidth and tilesY must stay 4.
     */
    public int tilesWidth = 4;
    public int tilesY = 4;

    public TileGridTransition(MotionFrameLayout motionFrameLayout, int i, int i2, float f) {
        super(motionFrameLayout, i, i2, f);
    }

    @Override
    public void onProgress(float f) {
        this.progress = f;
        try {
            for (int i = 0; i < this.tilesY; i++) {
                for (int i2 = 0; i2 < this.tilesWidth; i2++) {
                    // Row-major index from 0 to 15. The start offset is about i3 / 30, so tile 0
                    // starts at 0 and tile 15 at 0.5.
                    int i3 = (i * 4) + i2;
                    float f2 = (float) i3;
                    float f3 = f2 * 0.03f * 1.1111112f;
                    float easeDecelerate = Easing.easeDecelerate(computeProgress(f3, 0.5f, this.progress, null));
                    resizeView(this.tiles[i][i2], AppUtils.lerp(0.0f, (float) this.tileWidth, easeDecelerate), AppUtils.lerp(0.0f, (float) this.tileHeight, easeDecelerate));
                    this.tiles[i][i2].setAlpha(AppUtils.lerp(0.0f, 1.0f, easeDecelerate));
                }
            }
            // container2 keeps the full width. Its height follows a second phase that starts at
            // 0.5 and is computed from the raw f.
            resizeView(this.container2, (float) this.viewWidth, AppUtils.lerp(0.0f, (float) this.viewHeight, computeProgress(0.5f, 0.55f, f, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap bitmap, Bitmap bitmap2, int i) {
        this.toBitmap = bitmap2;
        this.fromBitmap = bitmap;
        this.index = i;
        this.container.removeAllViews();
        try {
            this.backImage = new ImageView(this.context);
            this.container.addView(this.backImage);
            this.backImage.setImageBitmap(bitmap);
            this.container2 = new FrameLayout(this.context);
            this.container.addView(this.container2);
            this.frontImage = new ImageView(this.context);
            this.container2.addView(this.frontImage);
            resizeView(this.frontImage, (float) this.viewWidth, (float) this.viewHeight);
            this.frontImage.setImageBitmap(bitmap2);
            // A failure while building the grid returns early, so the tile loop never runs without
            // the array.
            this.tiles = (FrameLayout[][]) Array.newInstance(FrameLayout.class, this.tilesY, this.tilesWidth);
            // Integer division rounds down: a 1081 px wide view gives 270 px tiles, which cover
            // 1080 px.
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
            for (int i4 = 0; i4 < this.tilesY; i4++) {
                int i5 = 0;
                while (i5 < this.tilesWidth) {
                    this.tiles[i4][i5] = new FrameLayout(this.context);
                    this.container.addView(this.tiles[i4][i5]);
                    resizeView(this.tiles[i4][i5], (float) this.tileWidth, (float) this.tileHeight);
                    this.tiles[i4][i5].setX((float) (this.tileWidth * i5));
                    this.tiles[i4][i5].setY((float) (this.tileHeight * i4));
                    ImageView imageView = new ImageView(this.context);
                    this.tiles[i4][i5].addView(imageView);
                    resizeView(imageView, (float) this.tileWidth, (float) this.tileHeight);
                    // Each tile shows its own slice of the incoming bitmap scaled to the view size
                    Matrix matrix = new Matrix();
                    // The scale fits bitmap2 to the view size, then the shift moves this tile's
                    // slice to the tile origin. With 270 x 480 tiles, column 2, row 1 shifts by
                    // (-540, -480).
                    matrix.postScale(((float) this.viewWidth) / ((float) bitmap2.getWidth()), ((float) this.viewHeight) / ((float) bitmap2.getHeight()));
                    matrix.postTranslate((float) (-(this.tileWidth * i5)), (float) (-(this.tileHeight * i4)));
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(matrix);
                    imageView.setImageBitmap(bitmap2);
                    i5++;
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
