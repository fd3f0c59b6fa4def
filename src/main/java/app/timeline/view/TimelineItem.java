/*
 * Base for items placed on the timeline editor. It holds on-screen bounds, a link to a model item,
 * and selection, placeholder and visibility flags. Subclasses supply drawing, handle hit tests,
 * time edits and overlap rules. Layouts position items through setTop and moveVertical, then call
 * updateTime to refresh sizes from the model.
 */
package app.timeline.view;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class TimelineItem {

    public float leftInset;
    public float rightInset;
    public app.timeline.TimelineItem timeline;
    public RectF bounds;
    public boolean clickable;
    public boolean placeholder;
    public long duration;
    public float margin;
    public double width;
    public double totalWidth;
    public float height;
    public float rangeStart;
    public float rangeEnd;
    public boolean visible;
    public boolean selected;
    public boolean dirty;

    public TimelineItem() {
        bounds = new RectF();
        clickable = true;
        placeholder = false;
    }

    public void updateTime() {
        if (timeline != null) {
            // Duration is the model's duration minus its trim start, so 10000 and 1000 give 9000.
            // totalWidth adds both insets to the bounds width, so width 100 with insets 0 and 3
            // gives 103. With no timeline, the old values are kept.
            duration = timeline.getDuration() - timeline.getTrimStart();

            width = bounds.width();
            totalWidth = width + leftInset + rightInset;
        }
    }

    public boolean hitTest(final float x, final float y) {
        // Placeholders never receive touches, whatever their bounds.
        return !placeholder && bounds.contains(x, y);
    }

    public abstract boolean hitLeftHandle(float x, float y);

    public abstract boolean hitRightHandle(float x, float y);

    public abstract void draw(Canvas canvas);

    public void setPlaceholder(boolean value) {
        placeholder = value;
    }

    public app.timeline.TimelineItem getTimeline() {
        return timeline;
    }

    public abstract void setStartTime(long offset);

    public abstract boolean overlaps(TimelineItem item);

    public abstract void setEndTime(long offset);

    public abstract void resizeLeft(float dx);

    public abstract void resizeRight(float dx);

    public synchronized void moveVertical(float dy) {
        // A positive dy moves the item up. LineLayout.setOffset passes minus the offset change so
        // its items move down by it.
        bounds.top -= dy;
        bounds.bottom -= dy;
    }

    public abstract void setTop(float top);

    public void setRange(float left, float right) {
        // Stores the visible range; TrackClip reads rangeStart to compute dragOffset.
        this.rangeStart = left;
        this.rangeEnd = right;

        float itemLeft = bounds.left;
        float itemRight = bounds.right;

        if ((left < itemLeft && itemLeft <= right) || (left < itemRight && itemRight <= right) || (itemLeft < left && right < itemRight)) {
            this.dirty = true;
        } else {
            this.dirty = true;
        }
    }
}
