package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import app.ui.BitmapUtils;
import app.util.AppUtils;

/**
 * Shows a photo behind a crop window of a chosen aspect ratio, centred in the view. The photo is
 * dragged, flung and pinched by touch, turned and flipped by the crop screens; while auto adjusting
 * is on it is kept covering the window. getCropRect and getCroppedBitmap give what the window
 * holds.
 *
 * The photo's place is its centre (imageX, imageY) in the view, its scale (view pixels per photo
 * pixel), its rotation in degrees and its two flips, which mirror the photo about its own axes
 * before it is turned. The bitmap is taken as stored, with its EXIF orientation.
 */
public class CropImageView extends View {
    public Bitmap bitmap;
    /** Turns the stored bitmap upright, centred on the origin. */
    public Matrix exifMatrix = new Matrix();
    public int uprightWidth, uprightHeight;
    public Matrix imageMatrix = new Matrix();
    public float imageX, imageY, imageScale = 1f, imageRotation;
    public boolean flippedHorizontally, flippedVertically;
    /** 1 or -1 at rest; between them while a flip animates. */
    public float flipScaleX = 1f, flipScaleY = 1f;
    public float ratioWidth = 1f, ratioHeight = 1f;
    public RectF cropRect = new RectF();
    public float initialBaseScale = 1f, initialImageX, initialImageY;
    public boolean imagePlaced;
    /** A place handed to the constructor, used instead of the initial one when the photo is placed. */
    public Float restoredRotation, restoredScale, restoredX, restoredY;
    public boolean autoAdjustingEnabled = true;
    public int inactiveRegionColor = 0xCC000000;
    /** 1 normally; the region is lighter while a finger is down and fades back after. */
    public float inactiveRegionAlpha = 1f;
    public Paint imagePaint, regionPaint, borderPaint;
    public ValueAnimator fadeAnimator, flipAnimator, flingAnimator;
    public Scroller scroller;
    /** Set while a fling is being cancelled, so no further fling frame moves the photo. */
    public boolean suppressFlingUpdate;
    public float scrollOffsetX, scrollOffsetY;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public CropImageView(Context context) {
        super(context);
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        regionPaint = new Paint();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(AppUtils.dpToPx(context, 1f));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                translateImage(-distanceX, -distanceY);
                updateImageMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startFling(velocityX, velocityY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                updateImageMatrix();
                return true;
            }
        });
    }

    /**
     * Restores an earlier place of the photo (as the getters gave it) once the photo is placed.
     */
    public CropImageView(Context context, float rotation, float scale, float x, float y,
                         boolean flippedHorizontally, boolean flippedVertically) {
        this(context);
        restoredRotation = rotation;
        restoredScale = scale;
        restoredX = x;
        restoredY = y;
        this.flippedHorizontally = flippedHorizontally;
        this.flippedVertically = flippedVertically;
        flipScaleX = flippedHorizontally ? -1f : 1f;
        flipScaleY = flippedVertically ? -1f : 1f;
    }

    /**
     * The photo to crop, as stored, and its EXIF orientation tag (1 or 0 for upright).
     */
    public void setBitmap(Bitmap bitmap, int exifOrientation) {
        this.bitmap = bitmap;
        exifMatrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        exifMatrix.postConcat(BitmapUtils.exifOrientationMatrix(exifOrientation));
        // Orientations 5 to 8 lay the photo on its side.
        boolean sideways = exifOrientation >= 5 && exifOrientation <= 8;
        uprightWidth = sideways ? bitmap.getHeight() : bitmap.getWidth();
        uprightHeight = sideways ? bitmap.getWidth() : bitmap.getHeight();
        imagePlaced = false;
        if (getWidth() > 0 && getHeight() > 0) {
            layoutCropView();
        }
    }

    public void setCropRatio(float width, float height) {
        ratioWidth = width;
        ratioHeight = height;
    }

    public void setCropInactiveRegionColor(int color) {
        inactiveRegionColor = color;
        invalidate();
    }

    /**
     * Lays the crop window out as the largest rect of the ratio that fits the view less a margin,
     * centred; places the photo the first time, and keeps it covering the window after.
     */
    public void layoutCropView() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float margin = AppUtils.dpToPx(getContext(), 16f);
        float availableWidth = getWidth() - 2 * margin;
        float availableHeight = getHeight() - 2 * margin;
        float width = availableWidth;
        float height = width * ratioHeight / ratioWidth;
        if (height > availableHeight) {
            height = availableHeight;
            width = height * ratioWidth / ratioHeight;
        }
        cropRect.set((getWidth() - width) / 2f, (getHeight() - height) / 2f,
                (getWidth() + width) / 2f, (getHeight() + height) / 2f);
        initialBaseScale = Math.max(width / uprightWidth, height / uprightHeight);
        initialImageX = cropRect.centerX();
        initialImageY = cropRect.centerY();
        if (!imagePlaced) {
            imagePlaced = true;
            if (restoredScale != null) {
                imageRotation = restoredRotation;
                imageScale = restoredScale;
                imageX = restoredX;
                imageY = restoredY;
            } else {
                imageRotation = 0f;
                imageScale = initialBaseScale;
                imageX = initialImageX;
                imageY = initialImageY;
            }
        }
        adjustImage();
        updateImageMatrix();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        layoutCropView();
    }

    public RectF getViewCropRect() {
        return new RectF(cropRect);
    }

    public float getImageX() {
        return imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public float getImageScale() {
        return imageScale;
    }

    public float getImageRotation() {
        return imageRotation;
    }

    public float getInitialBaseScale() {
        return initialBaseScale;
    }

    public float getInitialImageX() {
        return initialImageX;
    }

    public float getInitialImageY() {
        return initialImageY;
    }

    /**
     * Turns the photo about the crop window's centre.
     */
    public void rotateImage(float degrees) {
        Matrix turn = new Matrix();
        turn.setRotate(degrees, cropRect.centerX(), cropRect.centerY());
        float[] centre = {imageX, imageY};
        turn.mapPoints(centre);
        imageX = centre[0];
        imageY = centre[1];
        imageRotation += degrees;
        if (autoAdjustingEnabled) {
            adjustImage();
        }
    }

    public void zoomImage(float factor, float pivotX, float pivotY) {
        if (factor <= 0f) {
            return;
        }
        imageScale *= factor;
        imageX = pivotX + (imageX - pivotX) * factor;
        imageY = pivotY + (imageY - pivotY) * factor;
    }

    public void translateImage(float dx, float dy) {
        imageX += dx;
        imageY += dy;
    }

    /**
     * Builds the photo's matrix from its place and redraws.
     */
    public void updateImageMatrix() {
        buildImageMatrix();
        invalidate();
    }

    public void buildImageMatrix() {
        imageMatrix.set(exifMatrix);
        imageMatrix.postScale(imageScale * flipScaleX, imageScale * flipScaleY);
        imageMatrix.postRotate(imageRotation);
        imageMatrix.postTranslate(imageX, imageY);
    }

    /**
     * Makes the photo cover the crop window: scales it up about its centre if it is too small at
     * its rotation, then moves it the least way needed.
     */
    public void adjustImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        double radians = Math.toRadians(imageRotation);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float width = cropRect.width();
        float height = cropRect.height();
        // The window's extent along the photo's own axes, in view pixels.
        float extentX = width * cos + height * sin;
        float extentY = width * sin + height * cos;
        imageScale = Math.max(imageScale, Math.max(extentX / uprightWidth, extentY / uprightHeight));
        // The window's centre in the photo's own axes, relative to the photo's centre.
        Matrix toPhoto = new Matrix();
        toPhoto.setRotate(-imageRotation);
        float[] offset = {cropRect.centerX() - imageX, cropRect.centerY() - imageY};
        toPhoto.mapVectors(offset);
        float limitX = Math.max(0f, (uprightWidth * imageScale - extentX) / 2f);
        float limitY = Math.max(0f, (uprightHeight * imageScale - extentY) / 2f);
        float[] clamped = {Math.max(-limitX, Math.min(limitX, offset[0])),
                Math.max(-limitY, Math.min(limitY, offset[1]))};
        Matrix toView = new Matrix();
        toView.setRotate(imageRotation);
        toView.mapVectors(clamped);
        imageX = cropRect.centerX() - clamped[0];
        imageY = cropRect.centerY() - clamped[1];
    }

    public void setAutoAdjustingEnabled(boolean enabled) {
        autoAdjustingEnabled = enabled;
        if (enabled) {
            adjustImage();
            updateImageMatrix();
        }
    }

    public void toggleHorizontalFlip(boolean animate) {
        flippedHorizontally = !flippedHorizontally;
        animateFlip(animate);
    }

    public void toggleVerticalFlip(boolean animate) {
        flippedVertically = !flippedVertically;
        animateFlip(animate);
    }

    public void resetFlip(boolean animate) {
        flippedHorizontally = false;
        flippedVertically = false;
        animateFlip(animate);
    }

    /**
     * Brings the mirror factors to the flips, over 200 ms when animated.
     */
    public void animateFlip(boolean animate) {
        if (flipAnimator != null) {
            flipAnimator.cancel();
        }
        final float fromX = flipScaleX, fromY = flipScaleY;
        final float toX = flippedHorizontally ? -1f : 1f, toY = flippedVertically ? -1f : 1f;
        if (!animate) {
            flipScaleX = toX;
            flipScaleY = toY;
            updateImageMatrix();
            return;
        }
        flipAnimator = ValueAnimator.ofFloat(0f, 1f);
        flipAnimator.setDuration(200);
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                flipScaleX = AppUtils.lerp(fromX, toX, progress);
                flipScaleY = AppUtils.lerp(fromY, toY, progress);
                updateImageMatrix();
            }
        });
        flipAnimator.start();
    }

    public void startFling(float velocityX, float velocityY) {
        cancelFling();
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        scrollOffsetX = 0f;
        scrollOffsetY = 0f;
        flingAnimator = ValueAnimator.ofFloat(0f, 1f);
        flingAnimator.setDuration(scroller.getDuration());
        flingAnimator.addUpdateListener(new ScrollUpdateListener(this, scroller));
        flingAnimator.addListener(new ScrollEndListener(this, scroller));
        flingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle();
            }
        });
        flingAnimator.start();
    }

    public void cancelFling() {
        if (flingAnimator != null) {
            suppressFlingUpdate = true;
            flingAnimator.cancel();
            suppressFlingUpdate = false;
        }
    }

    public void cancelFadeAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        inactiveRegionAlpha = 1f;
        invalidate();
    }

    /**
     * After a touch or a fling: the photo is made to cover the window again and the region
     * outside it fades back to full.
     */
    public void settle() {
        if (autoAdjustingEnabled) {
            adjustImage();
            updateImageMatrix();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = ValueAnimator.ofFloat(inactiveRegionAlpha, 1f);
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                inactiveRegionAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fadeAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelFling();
            cancelFadeAnimation();
            inactiveRegionAlpha = 0.5f;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && flingAnimator == null) {
            settle();
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
        regionPaint.setColor(Color.argb(Math.round(Color.alpha(inactiveRegionColor) * inactiveRegionAlpha),
                Color.red(inactiveRegionColor), Color.green(inactiveRegionColor), Color.blue(inactiveRegionColor)));
        canvas.drawRect(0, 0, getWidth(), cropRect.top, regionPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), regionPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, regionPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, regionPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    /**
     * The part of the bitmap under the crop window (the bounding box of it when the photo is
     * turned by a fine angle), in the bitmap's pixels, or in those of imageBounds when it is given
     * (the same photo at another size, such as the file it was decoded from).
     */
    public Rect getCropRect(Rect imageBounds) {
        buildImageMatrix();
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(corners);
        RectF area = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            area.union(corners[i], corners[i + 1]);
        }
        area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float scaleX = imageBounds == null ? 1f : imageBounds.width() / (float) bitmap.getWidth();
        float scaleY = imageBounds == null ? 1f : imageBounds.height() / (float) bitmap.getHeight();
        return new Rect(Math.round(area.left * scaleX), Math.round(area.top * scaleY),
                Math.round(area.right * scaleX), Math.round(area.bottom * scaleY));
    }

    /**
     * What the crop window shows, turned and mirrored as shown, at the bitmap's resolution; null
     * before a bitmap is set and laid out.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        buildImageMatrix();
        int width = Math.max(1, Math.round(cropRect.width() / imageScale));
        int height = Math.max(1, Math.round(cropRect.height() / imageScale));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix(imageMatrix);
        matrix.postTranslate(-cropRect.left, -cropRect.top);
        matrix.postScale(width / cropRect.width(), height / cropRect.height());
        new Canvas(cropped).drawBitmap(bitmap, matrix, imagePaint);
        return cropped;
    }
}
