/*
 * A standard editable clip on a track: a rounded filled body, and while selected, left and right
 * grip handles with a white outline. layoutHandles derives the handle rectangles, their enlarged
 * hit areas and the touch area from bounds, so it must run after each bounds change. updateTime,
 * resizeLeft, resizeRight and moveVertical call it, but setTop does not. setStartTime and
 * setEndTime write to the model, clamping to keep at least minDuration. draw picks one of three
 * looks: a line for placeholders, a translucent shadow while dragging, or the full body.
 */
package app.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ui.Prefs;
import app.ui.dialog.DialogManager;

public class TrackClip extends TimelineItem {

    /**
     * Shrinks the body at top and bottom when unselected, so a selected clip draws taller.
     */
    public float verticalInset;
    public float handleWidth;
    public float gripHeight;
    public float gripWidth;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint handlePaint;
    public Paint linePaint;
    public Paint iconPaint;
    public Paint shadowPaint;
    public Context context;
    public RectF leftHandleRect;
    public RectF rightHandleRect;
    public RectF fillRect;
    public RectF touchArea;
    /**
     * Compared against the model's getDuration and getTrimStart values, so it is in the same time
     * units as those.
     */
    public long minDuration;
    public RectF leftHitRect;
    public RectF rightHitRect;
    public boolean dragging;
    /**
     * Set by setRange and added to subclass content positions while selected.
     */
    public float dragOffset;

    public TrackClip() {
        super();
        minDuration = 500;
        context = Prefs.appContext;

        height = DialogManager.dpToPx(context, 32);

        verticalInset = DialogManager.dpToPx(context, 1.5f);

        // The body's right edge is pulled in by this amount, which separates bodies of
        // neighbouring clips.
        rightInset = DialogManager.dpToPx(context, 1);

        leftInset = 0;

        handleWidth = DialogManager.dpToPx(context, 14);

        DialogManager.dpToPx(context, 30);
        gripHeight = DialogManager.dpToPx(context, 10);
        gripWidth = DialogManager.dpToPx(context, 6);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(DialogManager.dpToPx(context, 1f));

        fillRect = new RectF();

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);

        handlePaint = new Paint();
        // The stroke width also sets the thickness of the placeholder line, which is drawn with
        // this paint.
        handlePaint.setStrokeWidth(gripWidth);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);

        iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DialogManager.dpToPx(context, 2f));
        strokePaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DialogManager.dpToPx(context, 2));

        touchArea = new RectF();
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();

        leftHitRect = new RectF();
        rightHitRect = new RectF();

    }

    @Override
    public boolean hitTest(final float x, final float y) {
        // Uses touchArea, which extends dpToPx(7) beyond bounds. It stays stale until
        // layoutHandles runs.
        return !placeholder && touchArea.contains(x, y);
    }

    @Override
    public boolean hitLeftHandle(float x, float y) {
        return leftHitRect.contains(x, y);
    }

    @Override
    public boolean hitRightHandle(float x, float y) {
        return rightHitRect.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (placeholder) {
            float centerY = bounds.top + bounds.height() / 2;
            float left = bounds.left + leftInset + 0;
            float right = bounds.right - rightInset - 0;
            // Clamping makes an item narrower than its insets draw a zero-length line instead of a
            // reversed one.
            if (right < left) {
                right = left;
            }
            canvas.drawLine(left, centerY, right, centerY, handlePaint);
        } else if (dragging) {
            float left = bounds.left + leftInset;
            float right = bounds.right - rightInset;

            // Keeps the body at least gripWidth wide: left 100, right 103 and gripWidth 12 give
            // right 112.
            if (right - gripWidth < left) {
                right = left + gripWidth;
            }

            shadowPaint.setColor(fillPaint.getColor());
            // setColor resets alpha, so it is set to 100 of 255 after copying the fill colour.
            shadowPaint.setAlpha(100);

            fillRect.set(left, bounds.top, right, bounds.bottom);
            float round = DialogManager.dpToPx(context, 2f);
            canvas.drawRoundRect(fillRect, round, round, shadowPaint);

            // The selected block below still runs while dragging. Zero alpha hides the handles,
            // outline and grips without skipping it.
            iconPaint.setAlpha(0);
            strokePaint.setAlpha(0);
            linePaint.setAlpha(0);

        } else {

            // draw body rect
            float left = bounds.left + leftInset;
            float right = bounds.right - rightInset;

            if (right - gripWidth < left) {
                right = left + gripWidth;
            }

            // draw fill rect
            if (selected) {
                fillRect.set(left, bounds.top, right, bounds.bottom);
            } else {
                // Unselected bodies are inset vertically; selected ones fill the full bounds
                // height.
                fillRect.set(left, bounds.top + verticalInset, right, bounds.bottom - verticalInset);
            }

            float round = DialogManager.dpToPx(context, 2f);
            canvas.drawRoundRect(fillRect, round, round, fillPaint);

            // Restores full opacity that the dragging branch may have zeroed.
            iconPaint.setAlpha(0xFF);
            strokePaint.setAlpha(0xFF);
            linePaint.setAlpha(0xFF);
        }

        // Reuses fillRect from the branch above. In placeholder mode it holds whatever an earlier
        // draw left there.
        if (selected) {
            float border = 0;
            RectF fillRectBounds = new RectF(fillRect.left - border, fillRect.top, fillRect.right + border, fillRect.bottom);

            float round = DialogManager.dpToPx(context, 3f);
            canvas.drawRoundRect(leftHandleRect, round, round, iconPaint);
            canvas.drawRoundRect(rightHandleRect, round, round, iconPaint);
            canvas.drawRoundRect(fillRectBounds, 0, 0, strokePaint);

            // Each grip line is centred horizontally and vertically within its handle.
            float lX = leftHandleRect.left + leftHandleRect.width() / 2;
            float lY = leftHandleRect.top + (leftHandleRect.height() - gripHeight) / 2;
            float rX = rightHandleRect.left + rightHandleRect.width() / 2;
            float rY = rightHandleRect.top + (rightHandleRect.height() - gripHeight) / 2;

            canvas.drawLine(lX, lY, lX, lY + gripHeight, linePaint);
            canvas.drawLine(rX, rY, rX, rY + gripHeight, linePaint);
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Handles are laid out after super refreshes the widths, so all rectangles match the
        // current bounds.
        layoutHandles();
    }

    @Override
    public void setStartTime(long offset) {
        if (timeline != null) {
            long total = timeline.getDuration();
            // Keeps at least minDuration before the end: end 10000 and offset 9800 becomes 9500,
            // which is stored as the start.
            if (total - offset < minDuration) {
                offset = total - minDuration;
            }
            timeline.setOffset(offset);
        }
    }

    @Override
    public boolean overlaps(TimelineItem clip) {
        double startA = bounds.left;
        double endA = bounds.right;
        double startB = clip.bounds.left;
        double endB = clip.bounds.right;

        // Checks whether B starts inside A, B ends inside A, or A lies within B. Touching edges
        // count, so clips at 0..100 and 100..200 overlap and LineLayout puts them on separate
        // rows.
        if (startA <= startB && startB <= endA) {
            return true;
        }

        if (startA <= endB && endB <= endA) {
            return true;
        }

        return startB <= startA && endA <= endB;
    }

    @Override
    public void setEndTime(long offset) {
        if (timeline != null) {
            long trimStart = timeline.getTrimStart();
            // Keeps at least minDuration after the start: start 1000 and offset 1200 becomes
            // 1500, which is stored as the trim end.
            if (offset - trimStart < minDuration) {
                offset = trimStart + minDuration;
            }
            timeline.setTrimEnd(offset);
        }
    }

    @Override
    public void resizeLeft(float delta) {
        float newLeft = bounds.left + delta;
        // A delta that would make left reach right is ignored entirely. With left 50, right 60 and
        // delta 10, the new left 60 is not below 60, so nothing changes.
        if (newLeft < bounds.right) {
            bounds.left = newLeft;
            layoutHandles();
        }
    }

    @Override
    public void resizeRight(float delta) {
        float newRight = bounds.right + delta;

        if (newRight > bounds.left) {
            bounds.right = newRight;
            layoutHandles();
        }
    }

    /**
     * Handles are not relaid here. LineLayout calls updateTime right after setTop, which does
     * that.
     */
    @Override
    public void setTop(float top) {
        bounds.top = top;
        bounds.bottom = top + height;
    }

    @Override
    public void moveVertical(float dy) {
        super.moveVertical(dy);
        // Relaying handles keeps the hit areas aligned after vertical moves from
        // LineLayout.setOffset.
        layoutHandles();
    }

    @Override
    public void setRange(float start, float end) {
        super.setRange(start, end);

        float left = bounds.left;
        // When the clip starts left of the visible range, content shifts by the hidden amount so
        // it stays in view. Left 40 with start 100 gives 60.
        if (left < rangeStart) {
            dragOffset = start - left;
        } else {
            dragOffset = 0;
        }
    }

    public final void layoutHandles() {
        float top = bounds.top;
        float bottom = bounds.bottom;

        float inset = DialogManager.dpToPx(context, 1);
        float handleInset = DialogManager.dpToPx(context, 1);
        // The left handle sits mostly outside the body, its right edge handleInset inside the left
        // edge. The right handle starts handleInset inside the right edge and extends outward.
        float leftX = bounds.left + leftInset + handleInset - handleWidth;
        float rightX = bounds.right - rightInset - handleInset;

        // Handles reach inset above and below the clip bounds.
        leftHandleRect.set(leftX, top - inset, leftX + handleWidth, bottom + inset);
        rightHandleRect.set(rightX, top - inset, rightX + handleWidth, bottom + inset);

        float hw = DialogManager.dpToPx(context, 25);
        float iw = DialogManager.dpToPx(context, 7);
        float vInset = DialogManager.dpToPx(context, 7);

        float hInset = DialogManager.dpToPx(context, 7);

        // The touch area extends hInset on all four sides, including top and bottom.
        touchArea.set(bounds.left - hInset, bounds.top - hInset, bounds.right + hInset, bounds.bottom + hInset);

        // Hit areas reach hw outward and iw inward, plus vInset vertically. A left handle spanning
        // 86..100 gets a hit area from 61 to 107 at those values.
        leftHitRect.set(leftHandleRect.left - hw, leftHandleRect.top - vInset, leftHandleRect.right + iw, leftHandleRect.bottom + vInset);
        rightHitRect.set(rightHandleRect.left - iw, rightHandleRect.top - vInset, rightHandleRect.right + hw, rightHandleRect.bottom + vInset);
    }
}
