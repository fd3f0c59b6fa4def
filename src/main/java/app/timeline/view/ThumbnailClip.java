/*
 * A small marker between clips that shows the transition image for a material, or a short vertical
 * mark when no image is loaded. updateTime asks the ClipTimeline controller whether this material
 * needs a transition, then picks the normal or compact size and loads the bitmap from
 * material.headTransition. draw and hitTest do nothing unless that check returned true.
 * setPlaceholder is redirected to the compact flag, so the item shrinks instead of becoming a
 * placeholder. Its time, resize and handle methods do nothing, and its own overlaps always reports
 * false.
 */
package app.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.timeline.ClipTimeline;
import app.timeline.Thumbnail;
import app.ui.Prefs;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.ThisApplication;

public class ThumbnailClip extends TimelineItem {


    /**
     * Starts true so the item draws before the first updateTime sets it from the controller.
     */
    public boolean transitionNeeded;
    public Context context;
    public ClipTimeline controller;
    /**
     * The Thumbnail last taken from material.headTransition. loadBitmap compares against it so
     * decoding happens only when that reference changes.
     */
    public Thumbnail resource;
    public Bitmap bitmap;
    public RectF bodyRect;
    public RectF hitRect;
    public boolean compact = false;
    public int minWidth;
    public int paddingX;
    public int paddingY;
    public int compactHeight;
    public int normalWidth;
    public int normalHeight;
    public app.track.TimelineItem material;
    public Paint bgPaint;
    public int plusSize;
    public Paint plusPaint;
    public int imageWidth;
    public int alpha;

    public ThumbnailClip() {
        super();
        context = Prefs.appContext;
        minWidth = DialogManager.dpToPx(context, 4);
        compactHeight = DialogManager.dpToPx(context, 14);

        normalWidth = DialogManager.dpToPx(context, 20);
        normalHeight = DialogManager.dpToPx(context, 20);

        paddingX = 5;
        paddingY = 5;
        alpha = 255;
        transitionNeeded = true;
        totalWidth = normalWidth;
        height = normalHeight;
        clickable = false;

        // Order matters: the raw value 5 is stored first, then replaced by dpToPx(5). Running
        // these lines twice would scale the padding twice.
        paddingX = DialogManager.dpToPx(context, this.paddingX);
        paddingY = DialogManager.dpToPx(context, this.paddingY);

        imageWidth = DialogManager.dpToPx(context, 21);
        plusSize = DialogManager.dpToPx(context, 6);

        bodyRect = new RectF();
        hitRect = new RectF();
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#757575"));
        bgPaint.setStyle(Paint.Style.FILL);

        plusPaint = new Paint();
        plusPaint.setColor(Color.parseColor("#E4E4E4"));
        plusPaint.setStyle(Paint.Style.FILL);
        plusPaint.setStrokeWidth(DialogManager.dpToPx(context, 2f));
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        if (transitionNeeded) {
            bodyRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            float round = DialogManager.dpToPx(context, 2f);
            // The normal size always uses grey. The compact size uses a light fill when a
            // transition resource is present and grey otherwise.
            if (!compact) {
                bgPaint.setColor(Color.parseColor("#757575"));
            } else {
                if (resource != null) {
                    bgPaint.setColor(Color.parseColor("#f4f4f4"));
                } else {
                    bgPaint.setColor(Color.parseColor("#757575"));
                }
            }
            // setColor also sets the paint's alpha, so the item alpha must be applied after the
            // colour is chosen.
            bgPaint.setAlpha(alpha);
            canvas.drawRoundRect(bodyRect, round, round, bgPaint);

            if (!compact) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    int newWidth = imageWidth;
                    int newHeight = 0;

                    // Scales the bitmap to imageWidth while keeping its aspect ratio, then centres
                    // it in the body. A 200x100 bitmap at width 42 gives height 21.
                    newHeight = Math.round(bitmap.getHeight() * newWidth / (float) bitmap.getWidth());
                    int left = Math.round(bodyRect.left + (bodyRect.width() - newWidth) / 2);
                    int top = Math.round(bodyRect.top + (bodyRect.height() - newHeight) / 2);

                    Rect dstRect = new Rect(left, top, left + newWidth, top + newHeight);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                } else {
                    // With no usable bitmap, loading is retried on every draw and a vertical
                    // stroke plusSize tall is drawn at the centre. A later frame can then show the
                    // image.
                    loadBitmap();
                    int px = Math.round(bodyRect.left + bodyRect.width() / 2);
                    int py = Math.round(bodyRect.top + (bodyRect.height() - plusSize) / 2);

                    canvas.drawLine(px, py, px, py + plusSize, plusPaint);
                }
            }
        }
    }

    @Override
    public void updateTime() {
        // controller and material must be set before this runs; it reads controller without a null
        // check.
        transitionNeeded = controller.isTransitionNeeded(material);
        if (compact) {
            totalWidth = this.minWidth;
            height = compactHeight;
        } else {
            totalWidth = normalWidth;
            height = normalHeight;
        }
        // Runs after the size is chosen, so a changed headTransition is picked up on each layout
        // pass.
        loadBitmap();
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (transitionNeeded) {
            return hitRect.contains(x, y);
        } else {
            return false;
        }
    }

    @Override
    public void setStartTime(long offset) {
    }

    @Override
    public boolean overlaps(TimelineItem clip) {
        return false;
    }

    @Override
    public void setEndTime(long offset) {
    }

    @Override
    public void resizeLeft(float delta) {
    }

    @Override
    public void resizeRight(float delta) {
    }

    @Override
    public void setTop(float top) {
        bounds.top = top;
        bounds.bottom = top + height;
    }

    @Override
    public void setPlaceholder(boolean value) {
        // Only the size changes, and only at the next updateTime. The inherited placeholder flag
        // stays false, so draw and hitTest are unaffected by it.
        compact = value;
    }

    public void loadBitmap() {
        if (material == null) {
            return;
        }

        // The decoded bitmap is stored on the Thumbnail itself. Other items holding the same
        // Thumbnail reuse it, and a recycled bitmap is decoded again. resource.index is passed to
        // decodeResource as the resource id.
        if (material.headTransition != resource) {
            resource = material.headTransition;

            if (resource != null) {
                if (resource.bitmap == null || resource.bitmap.isRecycled()) {
                    resource.bitmap = BitmapFactory.decodeResource(ThisApplication.getInstance().getResources(), resource.index);
                }
                bitmap = resource.bitmap;
            } else {
                bitmap = null;
            }
        }
    }

    @Override
    public boolean hitLeftHandle(float x, float y) {
        return false;
    }

    @Override
    public boolean hitRightHandle(float x, float y) {
        return false;
    }
}
