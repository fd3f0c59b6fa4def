/*
 * Provides a horizontal ruler dial that maps scroll position to a value between -value and +value.
 * A tick-drawing view sits inside a HorizontalScrollView, with a centred indicator and two fading
 * shadow views layered above it. onMeasure makes the ruler wide enough to hold the full range on
 * each side of a middle origin and records that origin. Scrolling converts the offset from the
 * origin into currentValue and reports it through onValueChanged. Once a touch ends and scrolling
 * stops, onValueSettled is reported. setCurrentValue scrolls from code and reports a single
 * change.
 */
package com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ValueScrollerView extends FrameLayout {
    /**
     * Largest magnitude the dial reaches; the range runs from -value to +value.
     */
    public float value;
    public float currentValue;
    public ScrollerView scroller;
    /**
     * Scroll distance in pixels per unit of value, which is also the tick spacing.
     */
    public int pixelsPerOneValue;

    public ValueDividerLineView valueDividerLine;
    public View indicatorView;
    public int measuredWidth;
    public int measuredHeight;
    public int lineInset;
    /**
     * Scroll X at which the value is zero, set in onMeasure.
     */
    public float scrollOrigin;
    public ValueListener valueListener;

    public View leftShadow;
    public View rightShadow;

    public interface ValueListener {
        void onValueChanged(float value, float scrollPos);
        void onValueSettled(float value, float scrollPos);
    }

    public class ValueDividerLineView extends View {
        public Paint paint;
        public ValueDividerLineView(Context context) {
            super(context);

            paint = new Paint();
            paint.setStrokeWidth(dpToPixels(1));
            paint.setColor(Color.WHITE);
        }

        @Override
        public void onDraw(Canvas canvas){
            super.onDraw(canvas);

            // Draws ticks symmetrically outwards from the middle, every fifth one longer and brighter
            float baseX = getWidth() / 2f;
            // Each pass draws tick i on both sides of the centre and stops once either tick would
            // leave the view.
            for (int i = 0; ; i++){
                float x1 = 0;
                float y1 = lineInset;
                float x2 = 0;
                float y2 = getHeight() - lineInset;

                int alpha = 127;
                if (i % 5 == 0){
                    y1 = lineInset * 0.8f;
                    alpha = 255;
                }

                // Ticks past the range are dimmed. With a range of 45, ticks 46 and beyond lie in
                // the margin past the reachable ends.
                if ((i * pixelsPerOneValue) > value * pixelsPerOneValue){
                    alpha = 38;
                }

                x1 = baseX + i * (pixelsPerOneValue);
                x2 = baseX - i * (pixelsPerOneValue);
                if (x1 > getWidth() || x2 < 0){
                    break;
                }

                paint.setAlpha(alpha);
                canvas.drawLine(x1, y1, x1, y2, paint);
                canvas.drawLine(x2, y1, x2, y2, paint);
            }
        }
    }

    public class ScrollerView extends HorizontalScrollView {
        /**
         * Scroll X seen at the last settle check, compared with the current one to detect motion.
         */
        public int settledScrollX;
        public int settleDelay = 100;
        public boolean valueUpdateEnabled = true;
        public Handler handler = new Handler();
        // Polls until scrolling has stopped, then reports the settled value
        public Runnable settleRunnable = new Runnable() {
            @Override
            public void run() {
                // Still moving, for example during a fling, so it records the new position and
                // checks again after settleDelay ms.
                if (settledScrollX - getScrollX() != 0){
                    settledScrollX = getScrollX();

                    handler.postDelayed(settleRunnable, settleDelay);
                }
                else {
                    if (valueListener != null) {
                        valueListener.onValueSettled(currentValue, getScrollX());
                    }
                }
            }
        };

        public ScrollerView(Context context) {
            super(context);
        }

        public void updateValue(){
            float scrollDelta = getScrollX() - scrollOrigin;
            // Takes the offset as a fraction of scrollOrigin, which equals the range in pixels.
            // With range 45 and 36 px per unit the origin is 1620, and scrollX 1980 gives 360/1620
            // ≈ 0.222, which is a value of 10.
            float valueUnit = scrollDelta / scrollOrigin;
            // Clamping to -1..1 keeps currentValue within ±value.
            valueUnit = valueUnit < -1f ? -1f : valueUnit > 1f ? 1f: valueUnit;
            currentValue = valueUnit * value;

            if (valueListener != null){
                valueListener.onValueChanged(currentValue, getScrollX());
            }
        }

        @Override
        public void onScrollChanged(int x, int y, int oldX, int oldY) {
            super.onScrollChanged(x, y, oldX, oldY);

            if (valueUpdateEnabled){
                updateValue();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP){
                settledScrollX = getScrollX();

                handler.postDelayed(settleRunnable, settleDelay);
            }
            else if (ev.getAction() == MotionEvent.ACTION_DOWN){
                // A new touch cancels any pending settle check. A null argument removes every
                // callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }
            return super.onTouchEvent(ev);
        }
    }

    public ValueScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getClass().getName();
        currentValue = 0f;
        pixelsPerOneValue = dpToPixels(12);
        value = 45f;
        // Negative sentinels never match a real spec size, so the first onMeasure always runs the
        // layout setup.
        measuredHeight = -1023;
        measuredWidth = -1103;

        scroller = new ScrollerView(context);
        valueDividerLine = new ValueDividerLineView(context);
        indicatorView = new View(context);

        leftShadow = new View(context);
        rightShadow = new View(context);
        scroller.setBackgroundColor(Color.TRANSPARENT);
        valueDividerLine.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout dividerLineHolder = new LinearLayout(context);
        dividerLineHolder.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        dividerLineHolder.setOrientation(LinearLayout.HORIZONTAL);
        dividerLineHolder.addView(valueDividerLine);
        scroller.addView(dividerLineHolder);
        addView(scroller);

        // Added after the scroller, so the indicator and shadows draw above the ruler.
        addView(indicatorView);
        addView(leftShadow);
        addView(rightShadow);

        // The rotation lets the right shadow share the left one's gradient while fading inward
        // from the right edge.
        rightShadow.setRotation(180f);

        if (getBackground() == null){
            setBackgroundColor(Color.BLACK);
        }

        setCurrentValueIndicatorColor(Color.YELLOW);
    }

    public float getValue() {
        return value;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public int getPixelsPerOneValue() {
        return pixelsPerOneValue;
    }

    public HorizontalScrollView getScroller(){
        return scroller;
    }

    public View getValueDividerLineView(){
        return valueDividerLine;
    }

    public int dpToPixels(float dp){
        return (int) (getResources().getDisplayMetrics().densityDpi
                / 160f
                * dp);
    }

    public void setValueDividerLineColor(int color){
        valueDividerLine.paint.setColor(color);
    }

    public void setCurrentValueIndicatorColor(int color){
        indicatorView.setBackgroundColor(color);
    }

    public void setCurrentValue(float value){
        // With scroll-driven updates off during scrollTo, the listener gets exactly one
        // onValueChanged, from the explicit updateValue call.
        scroller.valueUpdateEnabled = false;

        // With origin 1620 and 36 px per unit, a value of -5 gives 1440.
        float offset = scrollOrigin + pixelsPerOneValue * value;
        scroller.scrollTo(Math.round(offset), 0);

        scroller.updateValue();
        scroller.valueUpdateEnabled = true;
    }

    public void setPixelsPerOneValue(int pxPerOneValue){
        pixelsPerOneValue = pxPerOneValue;
    }

    public void setValue(float newValue){
        value = newValue;
    }

    public void setValueListener(ValueListener listener){
        valueListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Reruns only when the spec size changes, because it rebuilds child sizes and requests
        // layout.
        if (width != measuredWidth || height != measuredHeight){
            measuredWidth = width;
            measuredHeight = height;


            // Ruler content is wide enough to scroll the full value range to either side
            double tmp = value * pixelsPerOneValue;
            // Width 1080 with 45 units of 36 px gives 1080 + 3240 = 4320. scrollOrigin is then
            // 2160 - 540 = 1620, which puts the ruler's centre under the indicator.
            int doubledValueWidth = measuredWidth + (int) Math.ceil(tmp * 2);
            lineInset = Math.round(measuredHeight * 0.4f);
            scrollOrigin = (float) doubledValueWidth / 2f - (float) measuredWidth / 2f;
            int indicatorWidth = dpToPixels(2);

            indicatorView.getLayoutParams().width = indicatorWidth;
            // With height 100, lineInset is 40, ticks span y 40 to 60, and the indicator is 60
            // tall from the top.
            indicatorView.getLayoutParams().height = measuredHeight - lineInset;
            indicatorView.setX((float) measuredWidth / 2f - (float) indicatorWidth / 2f);
            indicatorView.setY(0);
            indicatorView.requestLayout();

            valueDividerLine.getLayoutParams().width = doubledValueWidth;
            valueDividerLine.requestLayout();
            valueDividerLine.invalidate();

            // Reuses width for the shadow width, which is the view width divided by a fixed
            // constant.
            width = (int) ((float) measuredWidth / 4.46423f);

            leftShadow.getLayoutParams().width = width;
            leftShadow.setX(0);
            leftShadow.requestLayout();
            rightShadow.getLayoutParams().width = width;
            rightShadow.setX(measuredWidth - width);
            rightShadow.requestLayout();
        }
    }

    @Override
    public void setBackgroundColor(int color){
        super.setBackgroundColor(color);

        // Keeps the shadows fading into the same colour as the background.
        setShadowColor(color);
    }

    public void setShadowColor(int color){
        GradientDrawable leftGrad = new GradientDrawable();
        leftGrad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        leftGrad.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        int[] colors = {color, Color.TRANSPARENT};
        leftGrad.setColors(colors);

        leftShadow.setBackground(leftGrad);
        rightShadow.setBackground(leftGrad);
    }
}
