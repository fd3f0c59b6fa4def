/*
 * Models one item on a track: a frame range, start and end times in ms, and display and audio
 * settings copied by clone. Frames convert to ms through msPerFrame, which starts at 25 and which
 * setSpeed rederives; setFrameRange and setSpeed both recompute duration from the frame count.
 * Linked items follow this item: setOffset moves them by the change in start, and setSpeed
 * rescales their times around this item's start.
 */
package app.track;

import android.util.Log;

import app.timeline.FrameBase;
import app.timeline.Thumbnail;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TimelineItem implements app.timeline.TimelineItem {


    public int id;
    public FrameBase timeline;
    public List<app.timeline.TimelineItem> linkedItems;
    public long startTime;
    public long endTime;
    public int startFrame;
    public int endFrame;
    public int pendingFrames;
    public Thumbnail inTransition;
    public double duration;
    public long defaultDuration;
    public float speed;
    public int rotation;
    public float opacity;
    public Thumbnail headTransition;
    public boolean locked;
    public boolean mirrored;
    public boolean muted;
    public float contrast;
    public float volume;
    public float gain;
    public float saturation;
    public float marginY;
    public float marginX;
    public float scaleX;
    public float scaleY;
    public float pan;
    public float frameRate;
    public float zoom;
    public float translateX = 0;
    public float translateY = 0;
    /**
     * Next id to hand out; each constructor copies it into id and then increments it, so ids
     * follow creation order.
     */
    public static int instanceCount;
    public double msPerFrame;

    @Override
    public TimelineItem clone() {
        // The clone gets a new id and an empty linkedItems list. Because setSpeed runs after the
        // times are copied, its endTime becomes startTime plus the recomputed duration.
        TimelineItem c = new TimelineItem(this.timeline, this.startFrame, this.endFrame);
        c.startTime = startTime;
        c.endTime = endTime;
        c.locked = this.locked;
        c.setSpeed(speed);
        c.mirrored = mirrored;
        c.muted = muted;
        c.rotation = rotation >= 360 ? rotation - 360 : rotation < 0 ? rotation + 360 : rotation;
        synchronized (c) {
            c.opacity = opacity;
        }
        c.marginX = marginX;
        c.scaleX = scaleX;
        c.contrast = contrast;
        c.volume = volume;
        c.gain = gain;
        c.saturation = saturation;
        c.marginY = marginY;
        c.scaleY = scaleY;
        c.pan = pan;
        c.zoom = zoom;
        c.pendingFrames = pendingFrames;
        c.translateX = translateX;
        c.translateY = translateY;
        return c;
    }


    /**
     * Throws NullPointerException on a null timeline; unlike the other constructor it leaves
     * frameRate at 0.
     */
    public TimelineItem(FrameBase timeline, int start, int end) {
        this.id = instanceCount;
        instanceCount += 1;
        this.timeline = timeline;
        this.defaultDuration = 1000;
        Objects.requireNonNull(timeline);
        this.msPerFrame = 25.0;
        // msPerFrame must be set first: frames 0 to 40 give a duration of 40 × 25 = 1000 ms.
        setFrameRange(start, end);
        this.speed = 1;
        this.rotation = 0;
        this.opacity = 1;
        this.saturation = 1;
        this.zoom = 1;
        long currentTimeMillis = System.currentTimeMillis();
        linkedItems = new ArrayList<app.timeline.TimelineItem>();
    }

    /**
     * Frames stay 0 to 0, so duration is 0 until setFrameRange is called.
     */
    public TimelineItem(FrameBase timeline) {
        this.id = instanceCount;
        instanceCount += 1;
        this.timeline = timeline;
        this.defaultDuration = 1000;
        Objects.requireNonNull(timeline);
        this.msPerFrame = 25.0;
        this.frameRate = 30;
        this.speed = 1;
        this.rotation = 0;
        this.opacity = 1;
        this.saturation = 1;
        this.zoom = 1;
        System.currentTimeMillis();
        linkedItems = new ArrayList<app.timeline.TimelineItem>();
    }


    @Override
    public boolean overlaps(long time) {
        // Both ends are inclusive.
        return startTime <= time && time <= endTime;
    }

    @Override
    public void setTrimStart(long newTime) {
        // Moves the whole item by a delta rather than trimming one edge: start 100, end 500 and
        // setTrimStart(50) give 150 to 550.
        startTime = newTime + startTime;
        endTime += newTime;
    }

    @Override
    public void setTrimEnd(long newTime) {
        endTime = newTime;
    }

    @Override
    public void setOffset(long newTime) {
        // Only this item's start moves; its end stays. Start 100 moved to 300 shifts each linked
        // item by 200.
        long change = newTime - this.startTime;
        this.startTime = newTime;

        for (app.timeline.TimelineItem item : linkedItems) {
            item.setTrimStart(change);
        }
    }

    @Override
    public long getTrimStart() {
        return startTime;
    }


    @Override
    public long getDuration() {
        // Returns the end time, which setSpeed reads as a linked item's end.
        return endTime;
    }

    public int getLength() {
        // Frame count; frames 10 to 50 give 40.
        return endFrame - startFrame;
    }


    public synchronized FrameBase getTimeline() {
        return this.timeline;
    }

    public void applyTransition(Thumbnail t, boolean isHead) {
        inTransition = t;
        // Pending frames join endFrame and then reset to 0 on every branch, so setFrameRange
        // receives the extended end: 10 pending frames at 25 ms add 250 ms.
        endFrame += pendingFrames;
        if (!isHead) {
            pendingFrames = 0;
        } else if (inTransition != null) {
            pendingFrames = 0;
        } else {
            pendingFrames = 0;
        }
        setFrameRange(startFrame, endFrame - pendingFrames);
    }

    public void setFrameRange(int start, int end) {
        startFrame = start;
        endFrame = end;
        Objects.requireNonNull(timeline);
        duration = msPerFrame * getLength();
    }

    public void setHeadTransition(Thumbnail media) {
        this.headTransition = media;
        Log.e("gvgvvg", "setHeadTransition: " + headTransition);
    }


    /**
     * frameRate = 40 * speed and msPerFrame = 1000 / frameRate, so speed 1 keeps the 25 ms frames
     * the constructors give; speed 2 gives 80 fps, so 80 frames last 1000 ms. Speed must be
     * non-zero, since it is also a divisor below.
     */
    public void setSpeed(float speed) {
        float oldSpeed = this.speed;
        this.speed = speed;
        Objects.requireNonNull(timeline);
        this.frameRate = (float) (40 * this.speed);
        this.msPerFrame = 1000.0 / (frameRate);
        // Duration is truncated to whole ms, and endTime is rebuilt from startTime.
        duration = (int) (getLength() * msPerFrame);
        this.endTime = (long) (startTime + duration);

        for (app.timeline.TimelineItem item : linkedItems) {
            // The end is read before setOffset runs. With start 1000, a linked item at 2000 to
            // 3000, and speed going from 1 to 2, it is moved to 1500 and its end set to 2000.
            long end = item.getDuration();
            item.setOffset((long) ((item.getTrimStart() - this.startTime) * oldSpeed / this.speed + this.startTime));
            item.setTrimEnd((long) ((end - this.startTime) * oldSpeed / this.speed + this.startTime));
        }
    }

    @Override
    public String toString() {
        return " id " + id + " startTime " + startTime + " endTime " + endTime;
    }
}
