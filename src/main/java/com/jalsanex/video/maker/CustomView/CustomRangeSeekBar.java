package com.jalsanex.video.maker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between the values given to setRangeValues (the
 * music cutter's start and end, in milliseconds), and a mark at the playback position. A fixed
 * difference makes the two thumbs move as one window; a maximum difference keeps them at most
 * that far apart, the dragged thumb pushing the other.
 */
public class CustomRangeSeekBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(CustomRangeSeekBar bar, Object minValue, Object maxValue);
    }

    public double absoluteMin = 0;
    public double absoluteMax = 100;
    public double selectedMin = 0;
    public double selectedMax = 100;
    public Integer differenceInRange;
    public int maxDifferenceInRange;
    public int musicPos;
    public boolean notifyWhileDragging;
    public OnRangeChangeListener listener;
    /**
     * 0 while no thumb is dragged, 1 for the start thumb, 2 for the end thumb.
     */
    public int pressedThumb;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float thumbRadius;

    public CustomRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * Sets the bounds and selects all of them (or as much as the maximum difference allows).
     */
    public void setRangeValues(Number min, Number max) {
        absoluteMin = min.doubleValue();
        absoluteMax = max.doubleValue();
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        setmaxDifferenceInrange(maxDifferenceInRange);
    }

    /**
     * The longest range that may be selected; 0 for no limit.
     */
    public void setmaxDifferenceInrange(int maxDifference) {
        maxDifferenceInRange = maxDifference;
        if (maxDifference > 0 && selectedMax - selectedMin > maxDifference) {
            selectedMax = selectedMin + maxDifference;
        }
        invalidate();
    }

    /**
     * Fixes the range to this length from the start thumb on (from the lowest value when it would
     * run past the end); null frees the two thumbs again.
     */
    public void setDifferenceInrange(Integer difference) {
        differenceInRange = difference;
        if (difference != null) {
            if (selectedMin + difference > absoluteMax) {
                selectedMin = absoluteMin;
            }
            selectedMax = Math.min(absoluteMax, selectedMin + difference);
        }
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    /**
     * Moves the playback mark to this value.
     */
    public void setmusicPos(int position) {
        musicPos = position;
        invalidate();
    }

    public float valueToX(double value) {
        double span = absoluteMax - absoluteMin;
        double fraction = span <= 0 ? 0 : (value - absoluteMin) / span;
        return (float) (thumbRadius + fraction * (getWidth() - 2 * thumbRadius));
    }

    public double xToValue(float x) {
        double width = getWidth() - 2 * thumbRadius;
        double fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
        return absoluteMin + fraction * (absoluteMax - absoluteMin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                pressedThumb = Math.min(toMin, toMax) > 2 * thumbRadius ? 0 : toMin < toMax ? 1 : 2;
                if (pressedThumb == 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    moveThumb(xToValue(x));
                    if (notifyWhileDragging) {
                        notifyRangeChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    moveThumb(xToValue(x));
                    pressedThumb = 0;
                    notifyRangeChanged();
                }
                return true;
            default:
                return true;
        }
    }

    public void moveThumb(double value) {
        if (differenceInRange != null) {
            // The window keeps its length and stays inside the bounds.
            double length = Math.min(differenceInRange, absoluteMax - absoluteMin);
            double start = pressedThumb == 1 ? value : value - length;
            selectedMin = Math.max(absoluteMin, Math.min(start, absoluteMax - length));
            selectedMax = selectedMin + length;
        } else if (pressedThumb == 1) {
            selectedMin = Math.min(value, selectedMax);
            if (maxDifferenceInRange > 0 && selectedMax - selectedMin > maxDifferenceInRange) {
                selectedMax = selectedMin + maxDifferenceInRange;
            }
        } else {
            selectedMax = Math.max(value, selectedMin);
            if (maxDifferenceInRange > 0 && selectedMax - selectedMin > maxDifferenceInRange) {
                selectedMin = selectedMax - maxDifferenceInRange;
            }
        }
        invalidate();
    }

    public void notifyRangeChanged() {
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        canvas.drawLine(valueToX(selectedMin), y, valueToX(selectedMax), y, paint);
        paint.setColor(Color.WHITE);
        float pos = valueToX(musicPos);
        canvas.drawLine(pos, y - thumbRadius, pos, y + thumbRadius, paint);
        paint.setColor(Color.rgb(255, 87, 34));
        canvas.drawCircle(valueToX(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(valueToX(selectedMax), y, thumbRadius, paint);
    }
}
