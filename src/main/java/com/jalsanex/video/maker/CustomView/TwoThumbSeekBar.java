/*
 * Draws a seek bar whose filled span runs from the middle of the track to the thumb, so progress
 * reads as an offset from the centre. The tint setters store their colours in fields and make the
 * built-in track transparent. draw then paints its own background bar, the filled span and a
 * centre dot in those colours, and the standard drawing puts the thumb on top.
 */
package com.jalsanex.video.maker.CustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TwoThumbSeekBar extends AppCompatSeekBar {
    public Paint paint;
    public int progressColor;
    public int progressBackgroundColor;
    public int strokeWidth;

    public TwoThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);

        setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
        setProgressBackgroundTintList(ColorStateList.valueOf(Color.GRAY));

        // Converts two density-independent pixels to device pixels: at 480 dpi, round(2*480/160)
        // gives a 6 px bar height.
        strokeWidth = Math.round(2 * getContext().getResources().getDisplayMetrics().densityDpi / 160f);
    }


    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
    }

    @Override
    public void setProgressBackgroundTintList(ColorStateList tint) {
        setProgressBackgroundColor(tint.getDefaultColor());
        // Makes the parent's own track transparent, so only the bar painted in draw shows.
        super.setProgressBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    @Override
    public void setProgressTintList(ColorStateList tint) {
        setProgressColor(tint.getDefaultColor());

        super.setProgressTintList(ColorStateList.valueOf(Color.TRANSPARENT));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect thumbBound = getThumb().getBounds();
        float startX = getPaddingLeft();
        float endX = (getWidth() - getPaddingRight());
        // The bar is strokeWidth tall and centred on the thumb's vertical centre.
        float startY = thumbBound.centerY() - strokeWidth / 2f;
        float endY = thumbBound.centerY() + strokeWidth / 2f;
        float centerX = (endX - startX) / 2f + startX;
        float centerY = (endY - startY) / 2f + startY;

        paint.setColor(progressBackgroundColor);
        canvas.drawRect(startX, startY, endX, endY, paint);


        // The progress is filled from the centre of the bar towards the thumb
        float progressStartX = centerX;
        float progressEndX = thumbBound.centerX() + getThumbOffset();
        // Keeps the left coordinate smaller. With max 100 and progress 30 the thumb lies left of
        // centre, so the thumb becomes the start and the centre the end.
        if (getProgress() <= getMax() / 2f){
            float tmp = progressStartX;
            progressStartX = progressEndX;
            progressEndX = tmp;
        }

        paint.setColor(progressColor);
        canvas.drawRect(progressStartX, startY, progressEndX, endY, paint);

        // Draws a centre marker in the progress colour with a radius of 1.4 times the bar height.
        canvas.drawCircle(centerX, centerY, strokeWidth * 1.4f, paint);
        // Runs last so the thumb is drawn over the custom bar.
        super.draw(canvas);
    }
}
