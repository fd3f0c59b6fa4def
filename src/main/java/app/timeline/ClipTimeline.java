/*
 * Holds an ordered list of track clips and a list of stickers, and keeps each clip's start offset,
 * end time and transitions consistent with its neighbours. recalculateTimesFrom first decides, for
 * each adjacent pair, whether the earlier clip carries a transition into the later one. It then
 * lays the clips end to end from a given index. Total duration drives the display format chosen in
 * updateTimeFormat, and checkHardwareDecoder sets a flag that is passed to every applyTransition
 * call. linkTimelineItem attaches an item to whichever clips overlap its trim start.
 */
package app.timeline;

import android.media.MediaCodec;
import android.os.Build;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ClipTimeline implements Cloneable {

    /**
     * Starts at -1; clone copies it unchanged.
     */
    public float selectedOffset = -1;
    public List<app.track.TimelineItem> clips;
    public List<app.sticker.Sticker> overlays;
    public double durationScale;
    /**
     * Formats in UTC so that a millisecond duration renders as elapsed time; updateTimeFormat
     * replaces it.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Set only by checkHardwareDecoder and passed to every applyTransition call in
     * recalculateTimesFrom.
     */
    public boolean hardwareSupported;
    public long creationTime;

    public boolean isLocked = false;

    /**
     * When false, linkTimelineItem does nothing.
     */
    public boolean autoLinkEnabled = true;

    public ClipTimeline() {
        this.clips = new ArrayList<>();
        this.overlays = new ArrayList<>();
        this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        this.creationTime = System.currentTimeMillis();
    }

    @Override
    public ClipTimeline clone() throws CloneNotSupportedException {
        // The result shares this object's clips list and timeFormat, so changes to either show in
        // both timelines. Overlays get a new list holding the same sticker objects.
        ClipTimeline result = (ClipTimeline) super.clone();
        result.creationTime = 0;
        result.selectedOffset = 0;
        result.clips = new ArrayList<>();
        result.durationScale = 0.0;
        result.overlays = new ArrayList<>();
        result.hardwareSupported = false;
        result.isLocked = true;
        result.autoLinkEnabled = false;

        result.creationTime = this.creationTime;
        result.selectedOffset = this.selectedOffset;
        result.clips = this.clips;
        result.timeFormat = this.timeFormat;
        result.durationScale = this.durationScale;
        result.overlays.addAll(this.overlays);
        result.hardwareSupported = this.hardwareSupported;
        result.isLocked = this.isLocked;
        result.autoLinkEnabled = this.autoLinkEnabled;

        return result;
    }

    /**
     * Rebuilds the formatter on each call. Both branches use UTC so that durations are not shifted
     * by the device time zone.
     */
    public void updateTimeFormat() {
        // Total milliseconds to seconds. From 3600 up the hours field is shown.
        long duration = this.getTotalDuration() / 1000;
        if (duration >= 3600) {
            this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        } else {
            this.timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
            this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
    }

    /**
     * Takes the largest width and the largest height across all clips, which may come from
     * different clips. Asks the AVC decoder whether double that width by that height is supported.
     * For example, 640x480 and 720x400 give a check of 1440x480. Every clip's timeline must be an
     * ImageClip. Below API 21 the result is false. On IOException the flag is left unchanged.
     */
    public void checkHardwareDecoder() {
        int reqWidth = 0;
        int reqHeight = 0;
        boolean hardwareDecoder = false;
        for (app.track.TimelineItem clip : this.clips) {
            ImageClip frame = (ImageClip) clip.timeline;
            int frameWidth;
            // Each read of the frame's size locks the frame, because fillYuv and prepareFrame
            // write these fields while synchronized on the same instance.
            synchronized (frame) {
                frameWidth = frame.yuvWidth;
            }
            if (frameWidth > reqWidth) {
                synchronized (frame) {
                    reqWidth = frame.yuvWidth;
                }
            }
            int frameHeight;
            synchronized (frame) {
                frameHeight = frame.yuvHeight;
            }
            if (frameHeight > reqHeight) {
                synchronized (frame) {
                    reqHeight = frame.yuvHeight;
                }
            }
        }
        try {
            String mime = "video/avc";
            MediaCodec decoder = MediaCodec.createDecoderByType(mime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hardwareDecoder = decoder.getCodecInfo().getCapabilitiesForType(mime).getVideoCapabilities().isSizeSupported(
                        reqWidth * 2, reqHeight);
            }
            this.hardwareSupported = hardwareDecoder;
            decoder.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only items that are not app.track.TimelineItem instances are linked. For each clip the item
     * is first removed from its links, then added back if the clip overlaps the item's trim start.
     * A moved item therefore drops out of clips it no longer overlaps, and a clip that held it
     * once still holds it once.
     */
    public void linkTimelineItem(TimelineItem clip) {
        if (this.autoLinkEnabled && clip != null) {
            boolean isVideoFrame = clip instanceof app.track.TimelineItem;
            if (!isVideoFrame) {
                for (app.track.TimelineItem timelineItem : this.clips) {
                    if (timelineItem.linkedItems.contains(clip)) {
                        timelineItem.linkedItems.remove(clip);
                    }
                    if (timelineItem.overlaps(clip.getTrimStart()) && !isVideoFrame) {
                        timelineItem.linkedItems.add(clip);
                    }
                }
            }
        }
    }

    public app.track.TimelineItem getClip(int i) {
        List<app.track.TimelineItem> list = this.clips;
        app.track.TimelineItem result = null;
        // Returns null for a null list or an index outside 0..size-1 instead of throwing.
        if (!(list == null || list.size() <= i || i < 0)) {
            result = this.clips.get(i);
        }
        return result;
    }

    /**
     * A negative position re-lays every clip from 0. A position at or past the end leaves offsets
     * unchanged, although transitions are still recomputed.
     */
    public void recalculateTimesFrom(int position) {
        // Transitions are set for every pair whatever the position. The first clip loses its head
        // transition, and each earlier clip gets the later clip's head transition only when
        // isTransitionNeeded agrees.
        for (int i = 0; i < this.clips.size(); i++) {
            app.track.TimelineItem clip = this.clips.get(i);
            if (i > 0) {
                app.track.TimelineItem previousClip = this.clips.get(i - 1);
                if (isTransitionNeeded(clip)) {
                    if (clip.headTransition != null) {
                        previousClip.applyTransition(clip.headTransition, this.hardwareSupported);
                    } else {
                        previousClip.applyTransition(null, this.hardwareSupported);
                    }
                } else {
                    previousClip.applyTransition(null, this.hardwareSupported);
                    clip.setHeadTransition(null);
                }
            } else {
                clip.setHeadTransition(null);
            }
        }

        // Locks the list while offsets are rewritten. Starting after the previous clip's end time
        // keeps earlier clips in place. For example, durations 2000 and 3000 from position 0 give
        // offsets 0 and 2000 and end times 2000 and 5000.
        synchronized (this.clips) {
            long offset = 0;
            if (position >= 0) {
                if (position < this.clips.size()) {
                    if (position != 0) {
                        offset = this.clips.get(position - 1).endTime;
                    }
                    for (int i = position; i < this.clips.size(); i++) {
                        app.track.TimelineItem clip = this.clips.get(i);
                        clip.setOffset(offset);
                        // The cast drops any fractional part of the duration at each step.
                        offset = (long) (offset + clip.duration);
                        clip.endTime = offset;
                    }
                }
            } else {
                for (int i = 0; i < this.clips.size(); i++) {
                    app.track.TimelineItem clip = this.clips.get(i);
                    clip.setOffset(offset);
                    offset = (long) (offset + clip.duration);
                    clip.endTime = offset;
                }
            }
        }
    }

    public void recalculateTimesFromClip(app.track.TimelineItem clip) {
        int position;
        if (clip != null) {
            // A clip that is not in the list gives -1, which recalculates every clip from zero.
            position = this.clips.indexOf(clip);
        } else {
            position = 0;
        }
        recalculateTimesFrom(position);
    }

    /**
     * 判断传入的clip是否需要转场  需要  返回true
     */
    public boolean isTransitionNeeded(app.track.TimelineItem clip) {
        // An absent clip (-1) and the first clip (0) both return false.
        int position = this.clips.indexOf(clip);
        if (position <= 0) {
            return false;
        }
        app.track.TimelineItem previousClip = getClip(position - 1);
        // There are two thresholds. If both sides carry a transition, 1100 each is enough;
        // otherwise both must be at least 2200. For example, 1500 and 1500 pass only with
        // transitions, while 2200 and 3000 always pass.
        if (previousClip.inTransition != null && ((double) previousClip.duration) >= 1100.0 && clip.headTransition != null && ((double) clip.duration) >= 1100.0) {
            return true;
        }
        return !(((double) previousClip.duration) < 2200.0) && !(((double) clip.duration) < 2200.0);
    }

    public long getTotalDuration() {
        long duration = 0;
        for (app.track.TimelineItem timelineItem : this.clips) {
            // Each addition is cast back to long.
            duration = (long) (duration + timelineItem.duration);
        }
        return duration;
    }

    /**
     * Returns the live list, not a copy; offsets only change through recalculateTimesFrom.
     */
    public synchronized List<app.track.TimelineItem> getClips() {
        return this.clips;
    }

    public int getClipCount() {
        List<app.track.TimelineItem> list = this.clips;
        // A null list counts as 0.
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
