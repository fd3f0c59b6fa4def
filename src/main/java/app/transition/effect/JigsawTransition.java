package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.jalsanex.video.maker.R;

import app.ui.BitmapUtils;
import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

/**
 * Cuts the incoming bitmap into 16 masked jigsaw pieces. Each piece is placed from its scattered,
 * rotated pointers entry and its final rect in sizes.
 */
public class JigsawTransition extends TransitionEffect {
    public ImageView baseImage;
    public Bitmap horizontalMask = imageUtils.decodeResourceSampled(R.drawable.mask_jigsaw_horizontal);
    public ImageView[] piecesImages;
    public RectF[] pointers;
    public float[] rotation;
    public RectF[] sizes;
    public float sx;
    public float sx2;
    public float sy;
    public float sy2;
    public String tag = JigsawTransition.class.getName();
    public Bitmap verticalMask = imageUtils.decodeResourceSampled(R.drawable.mask_jigsaw_verticle);
    /**
     * Sizes every array and the loop, but only indices 0 to 15 get rects. A larger count leaves
     * null rects for onProgress.
     */
    public int pieceCount = 16;

    public JigsawTransition(MotionFrameLayout motionFrameLayout, int i, int i2, float f) {
        super(motionFrameLayout, i, i2, f);
    }

    @Override
    public void onProgress(float f) {
        this.progress = Easing.easeFastOut(f);
        try {
            for (int i2 = 0; i2 < this.pieceCount; i2++) {
                // pointers and sizes are in 600-space; sx2 and sy2 turn them into view pixels.
                // Widths and heights are cut to int before resizeView.
                this.piecesImages[i2].setX(AppUtils.lerp(this.pointers[i2].left * this.sx2, this.sizes[i2].left * this.sx2, this.progress));
                this.piecesImages[i2].setY(AppUtils.lerp(this.pointers[i2].top * this.sy2, this.sizes[i2].top * this.sy2, this.progress));
                resizeView(this.piecesImages[i2], (float) ((int) AppUtils.lerp(this.pointers[i2].right * this.sx2, this.sizes[i2].right * this.sx2, this.progress)), (float) ((int) AppUtils.lerp(this.pointers[i2].bottom * this.sy2, this.sizes[i2].bottom * this.sy2, this.progress)));
                this.piecesImages[i2].setRotation(AppUtils.lerp(this.rotation[i2], 0.0f, this.progress));
            }
            // One failure stops the whole piece loop, but frameView is still removed below.
            applyAlpha(0.5f, 0.5f, f, "accdec");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap bitmap, Bitmap bitmap2, int i) {
        // bitmap2 must be non-null here, since this runs outside any try. A mutable copy of it
        // backs the hidden overlay and every piece crop.
        Bitmap copy = bitmap2.copy(bitmap2.getConfig(), true);
        this.toBitmap = bitmap2;
        this.fromBitmap = bitmap;
        this.index = i;
        this.container.removeAllViews();
        this.baseImage = new ImageView(this.context);
        this.container.addView(this.baseImage);
        this.baseImage.setImageBitmap(bitmap);
        this.overlay = new ImageView(this.context);
        this.container.addView(this.overlay);
        this.overlay.setVisibility(View.GONE);
        this.overlay.setImageBitmap(copy);
        int count = this.pieceCount;
        PointF[] pointFArr = new PointF[count];
        this.pointers = new RectF[count];
        this.sizes = new RectF[count];
        this.rotation = new float[count];
        this.piecesImages = new ImageView[count];
        // Piece rects hold x, y, width and height in a 600 x 600 layout space
        this.sx = ((float) bitmap2.getWidth()) / 600.0f;
        this.sy = ((float) bitmap2.getHeight()) / 600.0f;
        // sx and sy map to bitmap2 pixels, while sx2 and sy2 map to view pixels. With a 1200 px
        // wide bitmap and a 1080 px wide view, sx = 2 and sx2 = 1.8.
        this.sx2 = ((float) this.viewWidth) / 600.0f;
        this.sy2 = ((float) this.viewHeight) / 600.0f;
        // Every branch sets it, so it would carry over from the previous piece only for an index
        // outside 0 to 15.
        Bitmap bitmap3 = null;
        for (int i7 = 0; i7 < this.pieceCount; i7++) {
            if (i7 == 0) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(941.0f, 463.0f, 123.0f, 183.0f);
                this.sizes[i7] = new RectF(477.0f, 417.0f, 123.0f, 183.0f);
                this.rotation[i7] = 95.0f;
            } else if (i7 == 1) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(348.0f, 898.0f, 315.0f, 124.0f);
                this.sizes[i7] = new RectF(234.0f, 476.0f, 315.0f, 124.0f);
                this.rotation[i7] = -90.0f;
            } else if (i7 == 2) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(188.0f, 677.0f, 39.0f, 37.0f);
                this.sizes[i7] = new RectF(109.0f, 417.0f, 197.0f, 183.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 3) {
                bitmap3 = this.horizontalMask;
                // Edge pieces crop from the far edge of the mask. The origin is the mask width
                // minus 182, and the crop is 182 wide, matching sizes[3].
                pointFArr[i7] = new PointF((float) (bitmap3.getWidth() - 182), 0.0f);
                this.pointers[i7] = new RectF(-336.0f, 797.0f, 237.0f, 161.0f);
                this.sizes[i7] = new RectF(0.0f, 476.0f, 182.0f, 124.0f);
                this.rotation[i7] = 80.0f;
            } else if (i7 == 4) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(773.0f, 391.0f, 0.0f, 0.0f);
                this.sizes[i7] = new RectF(418.0f, 292.0f, 182.0f, 197.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 5) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(793.0f, 460.0f, 349.0f, 558.0f);
                this.sizes[i7] = new RectF(293.0f, 233.0f, 197.0f, 315.0f);
                this.rotation[i7] = 90.0f;
            } else if (i7 == 6) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(-108.0f, 667.0f, 523.0f, 327.0f);
                this.sizes[i7] = new RectF(50.0f, 292.0f, 315.0f, 197.0f);
                this.rotation[i7] = -44.0f;
            } else if (i7 == 7) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF((float) (bitmap3.getWidth() - 123), 0.0f);
                this.pointers[i7] = new RectF(-500.0f, 115.0f, 215.0f, 551.0f);
                this.sizes[i7] = new RectF(0.0f, 233.0f, 123.0f, 315.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 8) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(602.0f, -62.0f, 210.0f, 539.0f);
                this.sizes[i7] = new RectF(477.0f, 50.0f, 123.0f, 315.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 9) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(615.0f, 171.0f, 501.0f, 313.0f);
                this.sizes[i7] = new RectF(234.0f, 109.0f, 315.0f, 197.0f);
                this.rotation[i7] = -121.0f;
            } else if (i7 == 10) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF((float) (bitmap3.getWidth() - 182), 0.0f);
                this.pointers[i7] = new RectF(-184.0f, 109.0f, 182.0f, 197.0f);
                this.sizes[i7] = new RectF(0.0f, 109.0f, 182.0f, 197.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 11) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF(0.0f, (float) (bitmap3.getHeight() - 123));
                this.pointers[i7] = new RectF(509.0f, 61.0f, 0.0f, 0.0f);
                this.sizes[i7] = new RectF(418.0f, 0.0f, 182.0f, 123.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 12) {
                bitmap3 = this.horizontalMask;
                pointFArr[i7] = new PointF(0.0f, (float) (bitmap3.getHeight() - 123));
                this.pointers[i7] = new RectF(208.0f, 61.0f, 0.0f, 0.0f);
                this.sizes[i7] = new RectF(50.0f, 0.0f, 315.0f, 123.0f);
                this.rotation[i7] = 0.0f;
            } else if (i7 == 13) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF(0.0f, (float) (bitmap3.getHeight() - 182));
                this.pointers[i7] = new RectF(353.0f, -216.0f, 197.0f, 182.0f);
                this.sizes[i7] = new RectF(293.0f, 0.0f, 197.0f, 182.0f);
                this.rotation[i7] = -52.0f;
            } else if (i7 == 14) {
                bitmap3 = this.verticalMask;
                // Takes the bottom-right 123 x 182 corner of the vertical mask, matching
                // sizes[14].
                pointFArr[i7] = new PointF((float) (bitmap3.getWidth() - 123), (float) (bitmap3.getHeight() - 182));
                this.pointers[i7] = new RectF(-195.0f, -293.0f, 153.0f, 226.0f);
                this.sizes[i7] = new RectF(0.0f, 0.0f, 123.0f, 182.0f);
                this.rotation[i7] = 90.0f;
            } else if (i7 == 15) {
                bitmap3 = this.verticalMask;
                pointFArr[i7] = new PointF(0.0f, 0.0f);
                this.pointers[i7] = new RectF(-663.0f, -104.0f, 494.0f, 791.0f);
                this.sizes[i7] = new RectF(109.0f, 50.0f, 197.0f, 315.0f);
                this.rotation[i7] = 81.0f;
            }
            this.piecesImages[i7] = new ImageView(this.context);
            // A missing or recycled source skips both the crop and addView. The ImageView still
            // exists, so onProgress keeps moving a view that is not attached.
            if (copy != null && !copy.isRecycled() && bitmap3 != null && !bitmap3.isRecycled()) {
                // Crop in bitmap2 pixels: piece 0 with sx = 2 starts at x 954 and is 246 wide.
                // Each rect must keep left + width ≤ 600 (477 + 123 = 600), or createBitmap throws
                // IllegalArgumentException.
                Bitmap createBitmap = Bitmap.createBitmap(copy, (int) (this.sizes[i7].left * this.sx), (int) (this.sizes[i7].top * this.sy), (int) (this.sizes[i7].right * this.sx), (int) (this.sizes[i7].bottom * this.sy));
                // The mask crop uses the unscaled 600-space width and height. Each mask must
                // therefore extend at least that many pixels past its origin point.
                Bitmap createBitmap2 = Bitmap.createBitmap(bitmap3, (int) pointFArr[i7].x, (int) pointFArr[i7].y, (int) this.sizes[i7].right, (int) this.sizes[i7].bottom);
                ImageView imageView = this.piecesImages[i7];
                if (createBitmap != null && !createBitmap.isRecycled()) {
                    imageView.setImageBitmap(BitmapUtils.applyMask(createBitmap, createBitmap2));
                }
                this.container.addView(this.piecesImages[i7]);
            }
        }
    }
}
