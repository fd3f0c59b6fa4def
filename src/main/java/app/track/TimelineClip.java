/*
 * Image-clip track item with a default duration of 500 rather than 1000; its clone returns a
 * TimelineClip copying the base settings plus frame range and times.
 */
package app.track;

import app.timeline.FrameBase;
import app.timeline.ImageClip;

public class TimelineClip extends TimelineItem {


    public TimelineClip(FrameBase timeline, double duration) {
        // Frame end is duration divided by the 25 ms frame, truncated: 2000 gives frames 0 to 80.
        super(timeline, 0, (int) (duration / 25.0));
        this.defaultDuration = 500;
    }


    public TimelineClip(ImageClip mTimeline) {
        super(mTimeline);
        this.defaultDuration = 500;
    }

    @Override
    public TimelineItem clone() {

        // The cast throws ClassCastException when timeline is not an ImageClip.
        TimelineClip c = new TimelineClip((ImageClip) this.timeline);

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
        c.setFrameRange(this.startFrame, this.endFrame);
        // Times are copied last, after setSpeed has set endTime from the clone's still-empty frame
        // range.
        c.startTime = startTime;
        c.endTime = endTime;
        c.pan = pan;
        c.zoom = zoom;
        c.translateX = translateX;
        c.translateY = translateY;
        c.pendingFrames = pendingFrames;
        return c;
    }


}
