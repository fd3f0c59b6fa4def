/*
 * Assembles the incoming slide from 16 masked puzzle pieces that fly in, resize and unrotate into
 * place over the outgoing slide. setup fills four parallel per-piece arrays: a start rect
 * (pointers) and a final rect (sizes) in a 600 x 600 layout space, a start rotation, and a mask
 * origin. It then crops each piece from a copy of the incoming bitmap and trims it with a vertical
 * or horizontal jigsaw mask. onProgress scales those rects to view pixels with sx2 and sy2 and
 * moves each piece from its start rect and angle to its final ones. The arrays, sx2 and sy2 are
 * set only in setup, so setup must run first.
 */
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

public class JigsawTransition extends TransitionEffect {
    public ImageView baseImage;
    public Bitmap horizontalMask = imageUtils.decodeResourceSampled(R.drawable.mask_jigsaw_horizontal);
    /**
     * One view per piece, indexed like pointers, sizes and rotation. A piece whose crop is skipped
     * keeps its view but is never added to the container.
     */
    public ImageView[] piecesImages;
    /**
     * Start rect per piece, with the RectF fields used as x, y, width and height rather than as
     * edges. Starts outside 0 to 600 let a piece enter from beyond the view, and a 0 x 0 start
     * lets a piece grow from a point.
     */
    public RectF[] pointers;
    /**
     * Start angle in degrees for each piece, eased to 0.
     */
    public float[] rotation;
    /**
     * Final rect per piece in the same x, y, width, height form. Scaled by sx and sy, it is also
     * the piece's crop region in the incoming bitmap.
     */
    public RectF[] sizes;
    public float sx;
    public float sx2;
    public float sy;
    public float sy2;
    public String tag = JigsawTransition.class.getName();
    public Bitmap verticalMask = imageUtils.decodeResourceSampled(R.drawable.mask_jigsaw_verticle);
    /**
     * Sizes the per-piece arrays. setup defines rects only for indexes 0 to 15, so a count above
     * 16 leaves the later rects null.
     */
    public int pieceCount = 16;

    public JigsawTransition(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float rawProgress) {
        this.progress = Easing.easeFastOut(rawProgress);
        try {
            for (int piece = 0; piece < this.pieceCount; piece++) {
                // Position and size are interpolated in layout units and then scaled by sx2 and
                // sy2. With sx2 = 1.8, piece 0 moves from x 1693.8 to 858.6 while its 95 degree
                // tilt eases to 0.
                this.piecesImages[piece].setX(AppUtils.lerp(this.pointers[piece].left * this.sx2, this.sizes[piece].left * this.sx2, this.progress));
                this.piecesImages[piece].setY(AppUtils.lerp(this.pointers[piece].top * this.sy2, this.sizes[piece].top * this.sy2, this.progress));
                // Width and height are cut to whole pixels before resizeView. Piece 4 starts at 0
                // x 0 and grows to 182 x 197 layout units.
                resizeView(this.piecesImages[piece], (float) ((int) AppUtils.lerp(this.pointers[piece].right * this.sx2, this.sizes[piece].right * this.sx2, this.progress)), (float) ((int) AppUtils.lerp(this.pointers[piece].bottom * this.sy2, this.sizes[piece].bottom * this.sy2, this.progress)));
                this.piecesImages[piece].setRotation(AppUtils.lerp(this.rotation[piece], 0.0f, this.progress));
            }
            applyAlpha(0.5f, 0.5f, rawProgress, "accdec");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.container.removeView(this.frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        // toBitmap must be non-null here, since this runs outside any try. A mutable copy of it
        // backs the hidden overlay and every piece crop.
        Bitmap toCopy = toBitmap.copy(toBitmap.getConfig(), true);
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;
        this.container.removeAllViews();
        // No try block wraps setup, so any exception from the bitmap work below reaches the
        // caller.
        this.baseImage = new ImageView(this.context);
        this.container.addView(this.baseImage);
        this.baseImage.setImageBitmap(fromBitmap);
        this.overlay = new ImageView(this.context);
        this.container.addView(this.overlay);
        this.overlay.setVisibility(View.GONE);
        this.overlay.setImageBitmap(toCopy);
        int count = this.pieceCount;
        // Top-left offset of each piece's cut inside its mask bitmap, in mask pixels.
        PointF[] maskOrigins = new PointF[count];
        this.pointers = new RectF[count];
        this.sizes = new RectF[count];
        this.rotation = new float[count];
        this.piecesImages = new ImageView[count];
        // Piece rects hold x, y, width and height in a 600 x 600 layout space
        this.sx = ((float) toBitmap.getWidth()) / 600.0f;
        this.sy = ((float) toBitmap.getHeight()) / 600.0f;
        // sx and sy map to toBitmap pixels, while sx2 and sy2 map to view pixels. With a 1200 px
        // wide bitmap and a 1080 px wide view, sx = 2 and sx2 = 1.8.
        this.sx2 = ((float) this.viewWidth) / 600.0f;
        this.sy2 = ((float) this.viewHeight) / 600.0f;
        // Each branch reassigns mask, so every piece uses the vertical or horizontal mask named in
        // its own case.
        Bitmap mask = null;
        for (int piece = 0; piece < this.pieceCount; piece++) {
            if (piece == 0) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(941.0f, 463.0f, 123.0f, 183.0f);
                this.sizes[piece] = new RectF(477.0f, 417.0f, 123.0f, 183.0f);
                this.rotation[piece] = 95.0f;
            } else if (piece == 1) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(348.0f, 898.0f, 315.0f, 124.0f);
                this.sizes[piece] = new RectF(234.0f, 476.0f, 315.0f, 124.0f);
                this.rotation[piece] = -90.0f;
            } else if (piece == 2) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(188.0f, 677.0f, 39.0f, 37.0f);
                this.sizes[piece] = new RectF(109.0f, 417.0f, 197.0f, 183.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 3) {
                mask = this.horizontalMask;
                // Pieces on the left edge (x 0), which are 3, 7, 10 and 14, cut their mask from
                // its right end. Pieces on the top edge, 11 to 14, cut it from its bottom end. The
                // mask must be at least as wide or tall as the piece size for that offset.
                maskOrigins[piece] = new PointF((float) (mask.getWidth() - 182), 0.0f);
                this.pointers[piece] = new RectF(-336.0f, 797.0f, 237.0f, 161.0f);
                this.sizes[piece] = new RectF(0.0f, 476.0f, 182.0f, 124.0f);
                this.rotation[piece] = 80.0f;
            } else if (piece == 4) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(773.0f, 391.0f, 0.0f, 0.0f);
                this.sizes[piece] = new RectF(418.0f, 292.0f, 182.0f, 197.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 5) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(793.0f, 460.0f, 349.0f, 558.0f);
                this.sizes[piece] = new RectF(293.0f, 233.0f, 197.0f, 315.0f);
                this.rotation[piece] = 90.0f;
            } else if (piece == 6) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(-108.0f, 667.0f, 523.0f, 327.0f);
                this.sizes[piece] = new RectF(50.0f, 292.0f, 315.0f, 197.0f);
                this.rotation[piece] = -44.0f;
            } else if (piece == 7) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF((float) (mask.getWidth() - 123), 0.0f);
                this.pointers[piece] = new RectF(-500.0f, 115.0f, 215.0f, 551.0f);
                this.sizes[piece] = new RectF(0.0f, 233.0f, 123.0f, 315.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 8) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(602.0f, -62.0f, 210.0f, 539.0f);
                this.sizes[piece] = new RectF(477.0f, 50.0f, 123.0f, 315.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 9) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(615.0f, 171.0f, 501.0f, 313.0f);
                this.sizes[piece] = new RectF(234.0f, 109.0f, 315.0f, 197.0f);
                this.rotation[piece] = -121.0f;
            } else if (piece == 10) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF((float) (mask.getWidth() - 182), 0.0f);
                this.pointers[piece] = new RectF(-184.0f, 109.0f, 182.0f, 197.0f);
                this.sizes[piece] = new RectF(0.0f, 109.0f, 182.0f, 197.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 11) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF(0.0f, (float) (mask.getHeight() - 123));
                this.pointers[piece] = new RectF(509.0f, 61.0f, 0.0f, 0.0f);
                this.sizes[piece] = new RectF(418.0f, 0.0f, 182.0f, 123.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 12) {
                mask = this.horizontalMask;
                maskOrigins[piece] = new PointF(0.0f, (float) (mask.getHeight() - 123));
                this.pointers[piece] = new RectF(208.0f, 61.0f, 0.0f, 0.0f);
                this.sizes[piece] = new RectF(50.0f, 0.0f, 315.0f, 123.0f);
                this.rotation[piece] = 0.0f;
            } else if (piece == 13) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF(0.0f, (float) (mask.getHeight() - 182));
                this.pointers[piece] = new RectF(353.0f, -216.0f, 197.0f, 182.0f);
                this.sizes[piece] = new RectF(293.0f, 0.0f, 197.0f, 182.0f);
                this.rotation[piece] = -52.0f;
            } else if (piece == 14) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF((float) (mask.getWidth() - 123), (float) (mask.getHeight() - 182));
                this.pointers[piece] = new RectF(-195.0f, -293.0f, 153.0f, 226.0f);
                this.sizes[piece] = new RectF(0.0f, 0.0f, 123.0f, 182.0f);
                this.rotation[piece] = 90.0f;
            } else if (piece == 15) {
                mask = this.verticalMask;
                maskOrigins[piece] = new PointF(0.0f, 0.0f);
                this.pointers[piece] = new RectF(-663.0f, -104.0f, 494.0f, 791.0f);
                this.sizes[piece] = new RectF(109.0f, 50.0f, 197.0f, 315.0f);
                this.rotation[piece] = 81.0f;
            }
            this.piecesImages[piece] = new ImageView(this.context);
            // A piece whose source or mask is null or recycled is left out of the container and
            // shows nothing.
            if (toCopy != null && !toCopy.isRecycled() && mask != null && !mask.isRecycled()) {
                // Crop in toBitmap pixels: piece 0 with sx = 2 starts at x 954 and is 246 wide.
                // Each rect must keep left + width ≤ 600 (477 + 123 = 600), or createBitmap throws
                // IllegalArgumentException.
                Bitmap pieceBitmap = Bitmap.createBitmap(toCopy, (int) (this.sizes[piece].left * this.sx), (int) (this.sizes[piece].top * this.sy), (int) (this.sizes[piece].right * this.sx), (int) (this.sizes[piece].bottom * this.sy));
                // The mask crop uses the layout-unit size unscaled, so it is taken in mask pixels
                // while pieceBitmap is in bitmap pixels. For piece 0 with sx = 2, the mask cut is
                // 123 px wide against a 246 px wide bitmap cut.
                Bitmap pieceMask = Bitmap.createBitmap(mask, (int) maskOrigins[piece].x, (int) maskOrigins[piece].y, (int) this.sizes[piece].right, (int) this.sizes[piece].bottom);
                ImageView imageView = this.piecesImages[piece];
                if (pieceBitmap != null && !pieceBitmap.isRecycled()) {
                    imageView.setImageBitmap(BitmapUtils.applyMask(pieceBitmap, pieceMask));
                }
                // Pieces are added in index order after baseImage and the hidden overlay, so piece
                // 15 draws on top.
                this.container.addView(this.piecesImages[piece]);
            }
        }
    }
}
