/*
 * Draws a horizontal strip of color swatches that the user drags sideways; the swatch under the
 * view's horizontal center becomes the selection and is reported to the listener. scrollOffset is
 * the shared state: the gesture listener changes and clamps it, and onDraw shifts every swatch by
 * it. onSizeChanged centers the strip and sets scrollOffset so that the current selection sits
 * mid-view. Whenever something is selected, a larger outlined swatch in that color is drawn at the
 * center to mark the choice.
 */
package com.jalsanex.video.maker.mymovie.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.ui.dialog.DialogManager;

public class TextColorSelectView extends View {
    /**
     * Parsed once from a newline-separated list; String.split drops the trailing empty entry, so
     * the final newline adds no color.
     */
    public static final String[] COLORS = getColor();
    public int[] colorValues;
    public float cornerRadius;
    public GestureDetector gestureDetector;
    public float itemHeight;
    public float itemWidth;
    public OnColorSelectListener listener;
    public Paint fillPaint;
    public boolean noneSelect;
    public float padding;
    public RectF rect;
    /**
     * Index into colorValues, or -1 for no selection.
     */
    public int selectedPos = -1;
    /**
     * Horizontal shift that centers the strip; onSizeChanged sets it, and it stays at 4 dp until
     * the first layout.
     */
    public float startOffset;
    public Paint strokePaint;
    public float totalWidth;
    /**
     * How far the strip has been dragged; larger values move the swatches left.
     */
    public float scrollOffset;

    public interface OnColorSelectListener {
        void onColorSelected(int color);
    }

    public class ColorScrollListener extends GestureDetector.SimpleOnGestureListener {
        ColorScrollListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which pushes the swatches left.
            TextColorSelectView.this.scrollOffset = TextColorSelectView.this.scrollOffset + distanceX;
            float right = TextColorSelectView.this.positionToOffset(TextColorSelectView.this.colorValues.length);
            float left = TextColorSelectView.this.positionToOffset(0);
            // Clamped between positionToOffset(0) and positionToOffset(length), that is
            // ±totalWidth/2; with 10 swatches of 16 px, the range is -80 to 80.
            if (TextColorSelectView.this.scrollOffset > right) {
                TextColorSelectView.this.scrollOffset = right;
            }
            if (TextColorSelectView.this.scrollOffset < left) {
                TextColorSelectView.this.scrollOffset = left;
            }
            float position = TextColorSelectView.this.padding + TextColorSelectView.this.startOffset - TextColorSelectView.this.scrollOffset;
            int length = TextColorSelectView.this.colorValues.length;
            // Select the color under the horizontal center of the view
            for (int i = 0; i < length; i++) {
                TextColorSelectView.this.rect.set(position, TextColorSelectView.this.padding, TextColorSelectView.this.itemWidth + position, ((float) TextColorSelectView.this.getHeight()) - TextColorSelectView.this.padding);
                // Hit-tests the view's horizontal center against each swatch. The listener fires
                // only when the index changes, and it must be set before the first drag, or this
                // line throws NullPointerException.
                if (TextColorSelectView.this.rect.contains(((float) TextColorSelectView.this.getWidth()) / 2.0f, TextColorSelectView.this.itemHeight / 2.0f) && TextColorSelectView.this.selectedPos != i) {
                    TextColorSelectView.this.listener.onColorSelected(TextColorSelectView.this.colorValues[i]);
                    TextColorSelectView.this.selectedPos = i;
                    break;
                }
                position += TextColorSelectView.this.itemWidth;
            }
            TextColorSelectView.this.invalidate();
            return true;
        }
    }

    public TextColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int i;
        this.colorValues = new int[COLORS.length];
        for (i = 0; i < COLORS.length; i++) {
            this.colorValues[i] = Color.parseColor(COLORS[i]);
        }
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.padding = (float) DialogManager.dpToPx(getContext(), 4.0f);
        this.itemWidth = (float) DialogManager.dpToPx(getContext(), 16.0f);
        this.itemHeight = (float) DialogManager.dpToPx(getContext(), 32.0f);
        this.startOffset = (float) DialogManager.dpToPx(getContext(), 4.0f);
        this.cornerRadius = (float) DialogManager.dpToPx(getContext(), 2.0f);
        this.totalWidth = this.itemWidth * ((float) this.colorValues.length);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.parseColor("#363636"));
        this.strokePaint.setStrokeWidth(this.padding / 2.0f);
        this.rect = new RectF();
        this.gestureDetector = new GestureDetector(getContext(), new ColorScrollListener());
    }

    /**
     * Maps a swatch index to a scrollOffset measured from the strip's middle: index × itemWidth −
     * totalWidth/2, or 0 for -1.
     */
    public final float positionToOffset(int position) {
        if (position != -1) {
            return (((float) position) * this.itemWidth) - (this.totalWidth / 2.0f);
        }
        return 0.0f;
    }

    private static String[] getColor() {
        return "#FFFFF1CA\n#FFFDE372\n#FFF3AF5A\n#FFFC7F3D\n#FFED4010\n#FFFFF1F1\n#FFFFE1E3\n#FFFFA4B9\n#FFFB2D78\n#FFFFFFFF\n#FFD2D2D2\n#FFA4A4A4\n#FF585858\n#FF323232\n#FFFFD7CD\n#FFF9AB9E\n#FFEA6B74\n#FFCB3344\n#FFB20007\n#FFD2A6D7\n#FFB966AE\n#FFA43B8F\n#FF65228C\n#FF98D2F8\n#FF81ADEA\n#FF2861A8\n#FF0F2E89\n#FF091469\n#FFA5E7F7\n#FF7BE3FE\n#FF00B0D1\n#FF068BC0\n#FF08447E\n#FFDEEFE9\n#FFB2D0C4\n#FF4DAF9E\n#FF21887C\n#FF0E664E\n#FFD2E4A6\n#FFAACE88\n#FFA4AF39\n#FF6E822B\n#FF2F6529\n#FFE4D8C0\n#FFD5C391\n#FFA3815B\n#FF73462F\n#FF3E3129\n"
                .split("\\n");
    }

    public int getNowColor() {
        if (this.selectedPos != -1) {
            return this.colorValues[this.selectedPos];
        }
        // 0 stands for no selection.
        return 0;
    }

    public int getSelectPos() {
        return this.selectedPos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = this.colorValues.length;
        // Uses the same starting x as onScroll, so the drawn swatches line up with the hit test.
        float left = (this.padding + this.startOffset) - this.scrollOffset;
        float top = ((float) (getHeight() - this.itemHeight)) / 2.0f;
        for (int i = 0; i < length; i++) {
            this.rect.set(left, top, this.itemWidth + left, this.itemHeight + top);
            left += this.itemWidth;
            this.fillPaint.setColor(this.colorValues[i]);
            // The end swatches round only their outer corners: a rounded rect is drawn first, then
            // a plain rect covers the inner corners.
            if (i == 0) {
                canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
                canvas.drawRect(this.rect.left + this.cornerRadius, this.rect.top, this.rect.right, this.rect.bottom, this.fillPaint);
            } else if (i == length - 1) {
                canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
                canvas.drawRect(this.rect.left, this.rect.top, this.rect.right - this.cornerRadius, this.rect.bottom, this.fillPaint);
            } else {
                canvas.drawRect(this.rect, this.fillPaint);
            }
        }
        if (this.selectedPos != -1) {
            // The marker is padding wider than a swatch and extends padding above and below; it
            // stays centered in the view whatever the scrollOffset.
            float itemW = this.itemWidth + this.padding;
            float selectLeft = (((float) getWidth()) - itemW) / 2.0f;
            this.rect.set(selectLeft, top - this.padding, selectLeft + itemW, (this.padding + top) + this.itemHeight);
            this.fillPaint.setColor(this.colorValues[this.selectedPos]);
            canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
            // With noneSelect set, a diagonal stroke is drawn through the marker.
            if (this.noneSelect) {
                canvas.drawLine(this.rect.left, this.rect.bottom, this.rect.right, this.rect.top, this.strokePaint);
            }
            canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.strokePaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both branches give (w − totalWidth) / 2.
        if (this.totalWidth < ((float) w)) {
            this.startOffset = (((float) w) - this.totalWidth) / 2.0f;
        } else {
            this.startOffset = -((this.totalWidth / 2.0f) - (((float) w) / 2.0f));
        }
        // Centers the selected swatch: its left edge then works out to w/2 − itemWidth/2. With no
        // selection, scrollOffset is 0 and the strip's middle sits padding to the right of the
        // view's center.
        this.scrollOffset = positionToOffset(this.selectedPos);
        if (this.selectedPos != -1) {
            this.scrollOffset += this.padding + (this.itemWidth / 2.0f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event so that the detector sees the whole drag.
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void setNoneSelect(boolean noneSelect) {
        this.noneSelect = noneSelect;
    }

    /**
     * Only redraws: scrollOffset is recomputed only in onSizeChanged, and the listener is not
     * called.
     */
    public void setSelectPos(int selectedPos) {
        if (this.selectedPos != selectedPos) {
            this.selectedPos = selectedPos;
            invalidate();
        }
    }
}
