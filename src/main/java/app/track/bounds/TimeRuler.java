/*
 * Draws parts of a timeline ruler: centred time labels on a background box, and rounded time
 * pills, both centred vertically in rulerHeight. setZoom picks tickInterval from the ascending
 * intervals table and stores duration, which drawPill uses to choose its width. Paints, sizes and
 * time formatters are built once in the constructor, which converts every dp size through
 * Prefs.appContext.
 */
package app.track.bounds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ui.Prefs;
import app.ui.dialog.DialogManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeRuler {

    public RulerMarker rulerMarker;
    public SimpleDateFormat secondsFormat;
    public SimpleDateFormat minutesFormat;
    public SimpleDateFormat hoursFormat;
    public float rulerHeight;
    public float padding;
    public float strokeWidth;
    public Context context;
    public Paint linePaint;
    public Paint textBgPaint;
    public Paint textPaint;
    public Paint pillPaint;
    public long startTime;
    public long endTime;
    public long duration;
    /**
     * Ascending candidate tick spacings, searched in order by setZoom. intervalIndex records which
     * slot was chosen.
     */
    public long[] intervals ;
    public int intervalIndex;
    public long tickInterval;

    public TimeRuler() {
        context = Prefs.appContext;
        // Starting spacing, kept until setZoom finds a matching interval.
        tickInterval = 10000;
        rulerHeight = DialogManager.dpToPx(context,24);
        padding = DialogManager.dpToPx(context,5);
        strokeWidth = DialogManager.dpToPx(context,2);
        intervals = new long[]{1000, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};
        DialogManager.dpToPx(context,1);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#7B7B7B"));
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        linePaint.setTextSize(DialogManager.dpToPx(context,12));

        textBgPaint = new Paint();
        textBgPaint.setColor(Color.parseColor("#272727"));
        textBgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DialogManager.dpToPx(context,11));
        textPaint.setStyle(Paint.Style.FILL);

        pillPaint = new Paint();
        pillPaint.setColor(Color.parseColor("#414141"));
        pillPaint.setStyle(Paint.Style.FILL);

        // Each offset used here is a whole number of hours, which leaves the minute and second
        // fields as they would be in UTC. The hour formatter uses GMT+00:00 so its hour field
        // shows elapsed hours for values below one day.
        secondsFormat = new SimpleDateFormat("ss", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        minutesFormat = new SimpleDateFormat("mm:ss", Locale.US);
        minutesFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        hoursFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
        hoursFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Measures the label with linePaint, which also draws the text, then fills a box of exactly
     * those bounds behind it. The box top is centred in rulerHeight, and the baseline is that top
     * minus strBounds.top, which is negative above the baseline. Example: rulerHeight 48 and text
     * 20 high with top -18 give a box at 14 and a baseline at 32.
     */
    public final void drawLabel(Canvas canvas, String label, double x) {
        Rect strBounds = new Rect();
        linePaint.getTextBounds(label, 0, label.length(), strBounds);
        float t = (rulerHeight - strBounds.height()) / 2;
        float l = (float) (x - strBounds.width() / 2f);
        RectF bgRect = new RectF(l,t,l + strBounds.width(),t+strBounds.height());
        canvas.drawRect(bgRect, textBgPaint);
        canvas.drawText(label, (float) (x - strBounds.width() / 2.0f), (rulerHeight - strBounds.height()) / 2 - strBounds.top, linePaint);
    }

    /**
     * Takes the first interval not smaller than us, where us is round(20dp in pixels /
     * pixelsPerUs) * 1000. Example: 20dp = 40px and pixelsPerUs 10 give 4, then 4000, which
     * selects 5000 at index 1. If us exceeds every entry, tickInterval and intervalIndex keep
     * their previous values.
     */
    public void setZoom(float pixelsPerUs,long duration){
        this.duration = duration;
        long us = Math.round( DialogManager.dpToPx(context,20) / pixelsPerUs) * 1000;
        for(int i = 0 ; i < intervals.length; i++){
            if(us <= intervals[i] ){
                tickInterval = intervals[i];
                intervalIndex = i;
                break;
            }
        }
    }

    public void drawPill(Canvas canvas,String text,float x) {
        // Width depends only on duration: 44dp below 3600000 and 60dp otherwise. The pill is
        // centred on x horizontally and centred in rulerHeight vertically.
        float pillWidth = duration < 3600000 ? DialogManager.dpToPx(context, 44) : DialogManager.dpToPx(context, 60);
        float pillHeight = DialogManager.dpToPx(context, 14);

        float left = x - (pillWidth / 2f);
        float top = (rulerHeight - pillHeight) / 2f;
        float cornerRadius = DialogManager.dpToPx(context, 4);
        RectF pillRect = new RectF(left, top, left + pillWidth, top + pillHeight);
        canvas.drawRoundRect(pillRect, cornerRadius, cornerRadius, pillPaint);

        Rect strBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), strBounds);
        // Subtracting strBounds.left as well as half the width centres the visible glyphs on x,
        // whatever blank space the text has on its left side.
        canvas.drawText(text,
                x - (strBounds.width() / 2f) - strBounds.left,
                (rulerHeight - strBounds.height()) / 2f - strBounds.top,
                textPaint);
    }

    public static interface RulerMarker {
    }
}
