/*
 * Cuts fromBitmap into four quarter views laid over a full view of toBitmap. It then sends each
 * quarter spinning one full turn out through its own corner. setup rebuilds the container's
 * children, computes the half sizes and maps each quarter view onto its slice of the image;
 * onProgress eases the time and moves all four quarters on that one curve.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class QuadrantFlipEffect extends TransitionEffect {

    public int halfWidth = 0;
    public int halfHeight = 0;

    public ImageView centerView;
    public ImageView topLeftView;
    public ImageView topRightView;
    public ImageView bottomLeftView;
    public ImageView bottomRightView;

    public QuadrantFlipEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float interpolatedTime) {
        // animateQuadrant reads progress, so it must be set before the four calls.
        progress = Easing.cosineEase(interpolatedTime);

        // Left quarters turn -360 and right ones +360, and each slides one half size outward;
        // top-left ends at (-halfWidth, -halfHeight), fully off-screen.
        animateQuadrant(topLeftView, -360f, 0f, -halfWidth, 0f, -halfHeight);
        animateQuadrant(topRightView, 360f, halfWidth, viewWidth, 0f, -halfHeight);
        animateQuadrant(bottomLeftView, -360f, 0f, -halfWidth, halfHeight, viewHeight);
        animateQuadrant(bottomRightView, 360f, halfWidth, viewWidth, halfHeight, viewHeight);

        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        container.removeAllViews();

        centerView = new ImageView(context);
        // Added first, so the quarters added after it draw on top and hide it until they move
        // away.
        container.addView(centerView);
        centerView.setImageBitmap(toBitmap);

        topLeftView = new ImageView(context);
        topRightView = new ImageView(context);
        bottomLeftView = new ImageView(context);
        bottomRightView = new ImageView(context);

        container.addView(topLeftView);
        container.addView(topRightView);
        container.addView(bottomLeftView);
        container.addView(bottomRightView);

        // Integer halves, e.g. viewWidth 1081 gives 540. They must be set before setupQuadrant,
        // which sizes the views with them.
        halfWidth = viewWidth / 2;
        halfHeight = viewHeight / 2;

        setupQuadrant(topLeftView, fromBitmap, 0, 0);
        setupQuadrant(topRightView, fromBitmap, halfWidth, 0);
        setupQuadrant(bottomLeftView, fromBitmap, 0, halfHeight);
        setupQuadrant(bottomRightView, fromBitmap, halfWidth, halfHeight);
    }

    public final void animateQuadrant(ImageView iv, float rot, float startX, float endX, float startY, float endY) {
        // setRotation turns about the view's pivot, by default its centre, so each quarter spins
        // in place while it slides.
        iv.setRotation((float) AppUtils.lerp(0, rot, progress));
        iv.setX((float) AppUtils.lerp(startX, endX, progress));
        iv.setY((float) AppUtils.lerp(startY, endY, progress));
    }

    public final void setupQuadrant(ImageView imageView, Bitmap bitmap, int startX, int startY) {
        resizeView(imageView, halfWidth, halfHeight);

        imageView.setX(startX);
        imageView.setY(startY);

        Matrix matrix = new Matrix();
        float widthScale = (float) viewWidth / bitmap.getWidth();
        float heightScale = (float) viewHeight / bitmap.getHeight();
        // Scales the whole bitmap to view size, then shifts it by the quarter's origin so only
        // that slice shows. Example: view 1080 wide, bitmap 540: scale 2, top-right shifts -540,
        // so bitmap column 270 lands at the quarter's left edge.
        matrix.postScale(widthScale, heightScale);

        float dx = startX == 0 ? 0 : -startX;
        float dy = startY == 0 ? 0 : -startY;
        matrix.postTranslate(dx, dy);

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        imageView.setImageBitmap(bitmap);
    }
}
