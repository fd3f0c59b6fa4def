/*
 * Holds the per-character TextLine items of one text sticker and draws them each frame, driving
 * each item's entry and exit ValueAnimators from the frame time. Subclasses supply the motion
 * through the abstract hooks. prepareAnimation clears every item's animators, resets the item,
 * then asks for its exit animators and then its entry animators. drawFrame measures time against
 * the endTime and currentTime fields, which the sticker fills with its start and end times.
 */
package app.sticker.text;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimatedTextLayout {

    public List<TextLine> items = new ArrayList<>();
    /**
     * Copied into every item on each drawFrame; while set, items skip their animators and go
     * through updateItemReverse.
     */
    public boolean reverse = false;

    public boolean isAnimating;
    public long currentTime;
    public long endTime;

    public TextLine getItem(int index) {
        if (index < items.size())
            return items.get(index);
        return null;
    }

    public int getItemCount() {
        return items.size();
    }

    public void drawFrame(Canvas canvas, long time) {
        TextLine info;
        int allFinished;
        long inStart;
        long outStart;

        for (TextLine item : items) {
            info = item;
            info.reverse = reverse;
            // Example: with endTime 1000 and time 1500, inStart is 500, and an entry animator
            // delayed by 100 ms gets play time 400; outStart drops to zero or below once time
            // reaches currentTime.
            inStart = time - info.owner.endTime;
            outStart = info.owner.currentTime - time;
            if (info.reverse) {
                info.owner.updateItemReverse(info);
            } else if (info.inAnimators != null && inStart >= 0 && outStart > 0) {
                allFinished = 1;
                for (ValueAnimator animator : info.inAnimators) {
                    long p = inStart - animator.getStartDelay();
                    if (p >= 0)
                        animator.setCurrentPlayTime(p);
                    allFinished = 0;
                }
                if (allFinished != 0)
                    info.owner.resetItem(info);
            } else if (info.inAnimators != null && outStart > 0) {
                info.owner.updateItemReverse(info);
            } else if (info.outAnimators != null && outStart <= 0) {
                for (ValueAnimator animator : info.outAnimators) {
                    // Exit play time counts from currentTime: at time 5000 with currentTime 4000
                    // and a 200 ms delay, p is 800.
                    long p = 0 - outStart - animator.getStartDelay();
                    if (p >= 0) {
                        animator.setCurrentPlayTime(p);
                    }
                }
            }
            info.fillPaint.setTextSkewX(0f);
            info.fillPaint.setColor(info.fillColor);
            info.fillPaint.setTextSize(0f + info.textSize);
            // Alpha is set after setColor because setColor also replaces the paint's alpha with
            // the color's own.
            info.fillPaint.setAlpha(info.alpha);
            info.fillPaint.setTextScaleX(1f);
            info.fillPaint.setMaskFilter(null);

            if (info.outlined) {
                info.outlinePaint.setTextSize(0f + info.textSize);
                info.outlinePaint.setColor(info.outlineColor);
                info.outlinePaint.setAlpha(info.alpha);
                info.outlinePaint.setTextSkewX(0f);
                info.outlinePaint.setTextScaleX(1f);
                info.outlinePaint.setMaskFilter(null);
                // The outline is drawn first, shifted left and down by a quarter of shadowPad
                // (integer division, so 6 px gives 1 px), and the fill is drawn over it.
                canvas.drawText(info.text, 0, info.text.length(), info.x + 0f - (info.shadowPad / 4), info.y + 0f + (info.shadowPad / 4), info.outlinePaint);
            }
            canvas.drawText(info.text, 0, info.text.length(), info.x + 0f, info.y + 0f, info.fillPaint);
        }

    }

    public void prepareAnimation() {
        isAnimating = shouldAnimate();
        for (int i = 0, s = getItemCount(); i < s; ++i) {
            final TextLine item = getItem(i);
            // Clearing needs both lists to exist; TextLine's constructor creates them.
            item.inAnimators.clear();
            item.outAnimators.clear();
            resetItem(item);
            prepareExit(item, i);
            prepareEnter(item, i);
        }
    }

    public abstract void prepareEnter(TextLine item, int index);
    public abstract void prepareExit(TextLine item, int index);
    public abstract boolean shouldAnimate();
    public abstract void resetItem(TextLine item);
    public abstract void updateItemReverse(TextLine item);
}
