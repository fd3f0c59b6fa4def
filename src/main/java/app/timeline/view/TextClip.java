/*
 * Draws a text-track clip. TrackClip paints the coloured body and handles, then this class draws
 * an icon with one line of the clip's text to its right. The text is re-read from the TextSticker
 * on every draw. The icon and text share one alpha value and are clipped to the clip bounds, less
 * a small right margin.
 */
package app.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.sticker.text.TextSticker;
import app.ui.Prefs;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.R;

public class TextClip extends TrackClip {


    public Paint textPaint;
    public String text;
    public Context appContext;
    public RectF contentRect;
    public int iconWidth;
    public int iconHeight;
    public Rect iconBounds;
    public Drawable icon;
    /**
     * Applied to both the icon and textPaint on every draw. 0xFF is fully opaque.
     */
    public int alpha = 0xFF;

    public TextClip() {
        super();
        appContext = Prefs.appContext;
        fillPaint.setColor(Color.parseColor("#19d6ff"));
        linePaint.setColor(Color.parseColor("#19d6ff"));
        handlePaint.setColor(Color.parseColor("#CC19d6ff"));

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DialogManager.dpToPx(appContext, 12));

        contentRect = new RectF();
        iconBounds = new Rect();
        icon = appContext.getResources().getDrawable(R.drawable.img_text_edittop);
        iconWidth = DialogManager.dpToPx(appContext, 10);
        iconHeight = DialogManager.dpToPx(appContext, 12);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (placeholder) {
            return;
        }

        if (timeline instanceof TextSticker) {
            // Line breaks are removed because drawText renders a single line. When the timeline is
            // not a TextSticker, the previously stored text is drawn again.
            text = "" + ((TextSticker) timeline).text;
            text = text.replaceAll("[\r\n]", "");
        }

        int saveCount = canvas.save();

        icon.setAlpha(alpha);
        textPaint.setAlpha(alpha);

        float right = bounds.right - DialogManager.dpToPx(appContext, 3);
        contentRect.set(bounds.left, bounds.top, right, bounds.bottom);
        canvas.clipRect(contentRect);

        // The drag offset applies only while selected, and it shifts the icon and the text by the
        // same amount so they move together.
        float dX = selected ? dragOffset : 0;
        float tY = bounds.top;
        float height = bounds.height();
        int padding = 8;
        int iconLeft = (int) (bounds.left + DialogManager.dpToPx(appContext, padding) + dX);
        // Centres the icon vertically within the clip bounds.
        int iconTop = (int) ((height - iconHeight) / 2 + tY);
        iconBounds.set(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        icon.setBounds(iconBounds);
        icon.draw(canvas);

        if (text != null) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // Subtracting textBounds.left puts the first glyph's ink at the computed x. The
            // dpToPx(22) offset places the text past the icon, which starts at dpToPx(8) and is
            // dpToPx(10) wide.
            float tX = bounds.left - textBounds.left + DialogManager.dpToPx(appContext, 22) + dX;
            // getTextBounds measures relative to the baseline, so top is negative. Subtracting it
            // turns the centred box top into a baseline, which is then lowered by dpToPx(2).
            tY = bounds.top + (bounds.height() - textBounds.height()) / 2 - textBounds.top + DialogManager.dpToPx(appContext, 2);

            canvas.drawText(text, tX, tY, textPaint);
        }
        // Removes the clip and returns the canvas to its state before this method.
        canvas.restoreToCount(saveCount);

    }
}
