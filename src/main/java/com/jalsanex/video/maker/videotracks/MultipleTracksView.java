/*
 * Renders and drives a horizontally scrolling multi-track editing timeline. It draws a
 * fixed-height strip of video clips laid end to end, rows of sticker, voice, effect and subtitle
 * items below it, background and extra items, a time ruler and a centred playhead. Content x is
 * mapped to milliseconds by walking the video clips (getTimeAtX, timeToPixel), so every layout,
 * seek and snap depends on the video tracks that setTimeline builds and layoutTracks re-places.
 * Touches go through a scale detector and a gesture detector that update scrollX, scrollY,
 * zoomScale and the selected track, and report taps, seeks and time changes to TracksListener.
 * Several methods return early until setTimeline has supplied a timeline, and releaseResources
 * tears down the shared thumbnail loader and frame cache.
 */
package com.jalsanex.video.maker.videotracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.track.TimelineClip;
import app.sticker.KeyframedSticker;
import app.sticker.Sticker;
import app.sticker.text.TextSticker;
import app.timeline.ClipTimeline;
import app.track.bounds.ArrowIndicator;
import app.track.bounds.CacheCleaner;
import app.track.bounds.FrameCache;
import app.track.bounds.InvalidateThenRunTask;
import app.track.bounds.ThumbnailLoader;
import app.track.bounds.TimeRuler;
import app.track.bounds.TimelineAddIcon;
import app.track.bounds.TracksViewAdapter;
import c.d.a.a.p0.layout.LineLayout;
import c.d.a.a.p0.layout.WrapLayout;
import app.timeline.view.ImageClip;
import app.timeline.view.TextClip;
import app.timeline.view.ThumbnailClip;
import app.timeline.view.TimelineItem;
import app.timeline.view.VideoClipView;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MultipleTracksView extends View {
    /**
     * Track shown as selected; onSingleTapUp, addEffect and selectClip set it, and touch release
     * snaps and commits the edges of this track only.
     */
    public TimelineItem selectedTrack;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public ClipTimeline timeline;
    public Paint highlightPaint;
    public PointF touchPoint;
    /**
     * Given in dp here and converted to pixels in the constructor; onDraw extends the video-strip
     * background this far left of content x 0.
     */
    public float horizontalPadding = 15;
    public Paint playheadPaint;
    /**
     * Screen x of the playhead: the content x equal to scrollX is drawn here, so toContentX and
     * updateTrackRanges subtract it.
     */
    public float centerOffset;
    public Paint backgroundPaint;
    public PaintFlagsDrawFilter drawFilter;
    /**
     * Vertical scroll of the row area, kept within 0..maxScrollY by scrollBy and reset to 0 by
     * updateRowHeights when the rows fit.
     */
    public double scrollY;
    /**
     * Content x under the playhead; scrollBy only accepts values inside 0..contentWidth and
     * layoutTracks pulls it back when the content shrinks.
     */
    public double scrollX;
    /**
     * Sum of the video tracks' totalWidth, i.e. the content x of the end of the last clip.
     */
    public float contentWidth;
    /**
     * Pixels per second of media, copied into each track's margin; updateScrollability turns
     * pixels back into ms with it (px / margin * 1000).
     */
    public float zoomScale;
    /**
     * Upper bound for zoomScale (35 dp converted in the constructor); a pinch step that would pass
     * it keeps the previous zoom instead of clamping.
     */
    public float maxZoom;
    /**
     * Largest allowed scrollY; 0 means the rows fit and scrollBy ignores the vertical part of any
     * step.
     */
    public float maxScrollY;
    public TracksListener tracksListener;
    /**
     * Height of the video strip area in pixels (86 dp after the constructor); rows start below it
     * and the onDraw background band has this height.
     */
    public float trackHeight = 86;
    /**
     * Distance in pixels under which scroll corrections jump immediately instead of animating.
     */
    public float snapThreshold = 5;
    public MovePartListener movePartListener;
    public Handler handler;
    /**
     * Snap distance on touch release, in milliseconds; converted to pixels with timeToPixel.
     */
    public int snapRange = 300;
    /**
     * Set in onDown when the press lands on a handle of the selected track; onScroll then resizes
     * instead of scrolling, and onScale ignores pinches.
     */
    public boolean isDraggingLeft;
    public boolean isDraggingRight;

    /**
     * False while the playhead sits too close to a video clip edge, as computed by
     * updateScrollability.
     */
    public boolean isScrollable = true;
    /**
     * Current play time in ms, shown in the red pill drawn by onDraw.
     */
    public long progress;
    /**
     * Set by onScaleEnd and consumed on the next ACTION_UP or ACTION_CANCEL, which turns
     * autoExpand back on for the video tracks and relayouts.
     */
    public boolean scaleEnded;

    /**
     * Lays out each existing row first, then recomputes maxScrollY from the new row sizes, so row
     * layout must precede updateRowHeights.
     */
    public void refreshRows() {
        if (stickerRow != null) {
            stickerRow.layout();
        }
        if (voiceRow != null) {
            voiceRow.layout();
        }
        if (effectRow != null) {
            effectRow.layout();
        }
        if (subtitleRow != null) {
            subtitleRow.layout();
        }
        updateRowHeights();
    }

    /**
     * Sets isScrollable from the first video track under the playhead (content x scrollX, tested
     * at the track's mid height). Pixel distances to the clip's edges become ms via margin: with
     * margin 100 px/s and the right edge 150 px ahead, durationMs is 1500. Inside the clip's left
     * inset isScrollable turns false and the method returns without notifying; otherwise it is
     * true only when both the time since the left edge and the time to the right edge exceed the
     * clip's defaultDuration, and the listener is told. With no track under the playhead nothing
     * changes.
     */
    public void updateScrollability() {
        for (VideoClipView t : videoTracks) {
            if (!t.hitTest((float) scrollX, t.height / 2f + t.bounds.top)) {
                continue;
            }
            double rightPx = t.bounds.right - scrollX;
            double durationPx = rightPx / t.margin;
            double durationMs = durationPx * 1000;
            double leftPx = scrollX - t.bounds.left;
            // Playhead lies right of the clip's left edge but still within leftInset pixels of it.
            if (!(t.bounds.left >= scrollX) && !(Math.abs(leftPx) >= t.leftInset)) {
                isScrollable = false;
                return;
            }
            if ((leftPx / (double) t.margin) * 1000 <= t.clip.defaultDuration || durationMs <= t.clip.defaultDuration) {
                isScrollable = false;
            } else {
                isScrollable = true;
            }
            if (tracksListener != null) {
                tracksListener.onCanScrollChanged(isScrollable);
            }
            break;
        }
    }

    public void clearSelection() {
        if (selectedTrack != null) {
            selectedTrack.selected = false;
            selectedTrack = null;
            invalidate(); // Trigger visual update
        }
    }

    /**
     * Re-places every video track side by side at the current zoom starting at x 0, so
     * contentWidth and each track's x follow from the clip widths; then positions the row items
     * from their own times and lays the rows out. Must run after any change to zoomScale or clip
     * durations, because getTimeAtX and timeToPixel read the widths produced here.
     */
    public void layoutTracks() {
        float y = getVideoTrackTopPadding();
        float x = 0;

        // Layout video tracks
        for (VideoClipView videoTrack : videoTracks) {
            videoTrack.margin = zoomScale;
            videoTrack.updateTime();

            videoTrack.moveBounds(x, y, x, y);
            x += videoTrack.totalWidth;
        }
        cursorMarker.setOffset(y);
        contentWidth = x;
        // Keeps the playhead inside the content after clips get shorter or the zoom drops.
        if (scrollX > contentWidth) {
            scrollX = contentWidth;
        }

        // Row items are placed from their start and end times rather than stacked like the video
        // tracks, so this must follow the video layout that timeToPixel reads.
        List<TimelineItem> allRowHandlers = new ArrayList<>();
        allRowHandlers.addAll(stickerTracks);
        allRowHandlers.addAll(voiceTracks);
        allRowHandlers.addAll(effectTracks);
        allRowHandlers.addAll(subtitleTracks);
        for (TimelineItem strip : allRowHandlers) {
            updateTrackBounds(strip);
        }

        refreshRows();
    }

    /**
     * Does nothing until a timeline is set. The redraw is posted to the handler, so it runs on the
     * handler's looper after the current call returns.
     */
    public void relayoutAndInvalidate() {
        if (timeline == null) return;
        layoutTracks();
        timeRuler.setZoom(zoomScale, timeline.getTotalDuration());
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Converts a content x to milliseconds by walking the video tracks in order and adding each
     * passed clip's duration. Inside a clip the left inset only nudges the time by ±10 ms, the
     * body maps linearly, and the right inset counts as the clip's end. Example: clips of 2000 and
     * 3000 ms, each with leftInset 10, width 200, rightInset 10, totalWidth 220: x 330 passes the
     * first (2000) and lands 110 px into the second, giving 100/200 × 3000 + 2000 = 3500. Negative
     * results become 0; x past the end gives the total duration.
     */
    public long positionToTime(double x) {
        if (timeline == null) return 0;
        long time = 0;
        double acc = 0;
        for (VideoClipView clip : new ArrayList<>(videoTracks)) {
            acc += clip.totalWidth;
            app.track.TimelineItem tl = clip.clip;
            if (x < acc) {
                double clipStart = acc - clip.totalWidth;
                double clipX = x - clipStart;
                if (clipX < clip.leftInset) {
                    if (clipX > clip.leftInset / 2) time += 10;
                    else time -= 10;
                } else if (clipX < clip.totalWidth - clip.rightInset) {
                    time = (long) (((clipX - clip.leftInset) / clip.width) * tl.duration + time);
                } else {
                    time = (long) (time + tl.duration);
                }
                break;
            } else {
                time = (long) (time + tl.duration);
            }
        }
        return time >= 0 ? time : 0;
    }

    /**
     * Same pixel-to-time walk as getTimeAtX, but also records which video clip holds the position
     * and converts the time to a frame index before notifying the listener. newPlayTime is a
     * content x; onScroll passes scrollX.
     */
    public void updateProgress(double newPlayTime) {
        if (timeline == null) return;
        double acc = 0;
        long time = 0;
        int videoIndex = 0;
        boolean foundVideo = false;
        int index = 0;
        for (VideoClipView clip : new ArrayList<>(videoTracks)) {

            acc += clip.totalWidth;
            app.track.TimelineItem tl = clip.clip;
            if (newPlayTime < acc) {
                double clipStart = acc - clip.totalWidth;
                double clipX = newPlayTime - clipStart;
                if (clipX < clip.leftInset) {
                    if (clipX > clip.leftInset / 2) {
                        time += 10;
                    } else {
                        time -= 10;
                    }
                } else if (clipX < clip.totalWidth - clip.rightInset) {
                    time = (long) (((clipX - clip.leftInset) / clip.width) * tl.duration + time);
                } else {
                    time = (long) (time + tl.duration);
                }
                if (!foundVideo) {
                    videoIndex = index;
                    foundVideo = true;
                }
                break;
            } else {
                time = (long) (time + tl.duration);
            }

            index++;
        }
        // A position beyond the last clip reports the last clip's index.
        if (!foundVideo && index > 0) {
            videoIndex = index - 1;
        }
        if (time < 0) {
            progress = 0;
        } else {
            progress = time;
        }
        int frameIndex = 0;
        // Unlocked timelines count frames clip by clip: whole preceding clips add getLength(), and
        // the clip holding the time adds its elapsed ms divided by its speed. Example: clips of
        // 2000 ms (length 60) and 3000 ms at speed 1, time 2500, give 60 + round(500 / 1) = 560.
        // Locked timelines divide the time by durationScale instead.
        if (!timeline.isLocked) {
            long elapsed = 0;
            for (app.track.TimelineItem matterial : timeline.getClips()) {
                elapsed = (long) (elapsed + matterial.duration);
                if (elapsed > time) {
                    frameIndex += (int) Math.round((time - (elapsed - matterial.duration)) / matterial.speed);
                    break;
                }
                frameIndex += matterial.getLength();
            }
        } else {
            frameIndex = (int) (time / timeline.durationScale);
        }

        if (tracksListener != null) {
            tracksListener.onTimeChanged(videoIndex, frameIndex, progress);
        }
    }

    /**
     * Maps a view x to content x: with scrollX 400 and centerOffset 540, a tap at 540 (the
     * playhead) gives 400 and a tap at 0 gives -140.
     */
    public double toContentX(double viewX) {
        return (scrollX + viewX) - centerOffset;
    }

    /**
     * Builds an unplaced image-row item for a sticker; source is set only for keyframed stickers,
     * and bounds are left for updateTrackBounds.
     */
    public TimelineItem createTrack(Sticker input) {
        ImageClip clip = new ImageClip();
        clip.margin = zoomScale;
        clip.timeline = input;
        if (input instanceof KeyframedSticker) {
            clip.source = (KeyframedSticker) input;
        }
        clip.placeholder = true;
        clip.updateTime();
        return clip;
    }

    /**
     * Same conversion as positionToTime but without the timeline check; layout, snapping, zoom
     * anchoring, seeking and the ruler window all rely on it.
     */
    public long getTimeAtX(double x) {
        long time = 0;
        double acc = 0;
        for (VideoClipView clip : new ArrayList<>(videoTracks)) {
            acc += clip.totalWidth;
            app.track.TimelineItem tl = clip.clip;
            if (x < acc) {
                double clipStart = acc - clip.totalWidth;
                double clipX = x - clipStart;
                if (clipX < clip.leftInset) {
                    if (clipX > clip.leftInset / 2) time += 10;
                    else time -= 10;
                } else if (clipX < clip.totalWidth - clip.rightInset) {
                    time = (long) (((clipX - clip.leftInset) / clip.width) * tl.duration + time);
                } else {
                    time = (long) (time + tl.duration);
                }
                break;
            } else {
                time = (long) (time + tl.duration);
            }
        }
        return time >= 0 ? time : 0;
    }

    public List<TimelineItem> effectTracks = new ArrayList<>();
    public List<TimelineItem> subtitleTracks = new ArrayList<>();

    /**
     * Returns the list a row item belongs to, checked in this order, or null for video and
     * attached tracks; touch release snaps only against items of the returned list.
     */
    public List<TimelineItem> getListContaining(TimelineItem track) {
        if (effectTracks.contains(track)) return effectTracks;
        if (subtitleTracks.contains(track)) return subtitleTracks;
        if (voiceTracks.contains(track)) return voiceTracks;
        if (stickerTracks.contains(track)) return stickerTracks;
        if (backgroundTracks.contains(track)) return backgroundTracks;
        if (extraTracks.contains(track)) return extraTracks;
        return null;
    }

    /**
     * Every track in one list, used for range updates and removal: background and extra lists
     * reversed, then attached, video and the four row lists in order.
     */
    public List<TimelineItem> getAllTrackList() {
        List<TimelineItem> tracks = new ArrayList<>(backgroundTracks);
        Collections.reverse(tracks);
        List<TimelineItem> tracks2 = new ArrayList<>(extraTracks);
        Collections.reverse(tracks2);

        List<TimelineItem> allTracks = new ArrayList<>();
        allTracks.addAll(tracks);
        allTracks.addAll(tracks2);
        allTracks.addAll(attachedTracks);
        allTracks.addAll(videoTracks);
        allTracks.addAll(stickerTracks);
        allTracks.addAll(voiceTracks);
        allTracks.addAll(effectTracks);
        allTracks.addAll(subtitleTracks);
        return allTracks;
    }

    /**
     * Rebuilds all tracks from a timeline: resets scroll, picks the starting zoom, creates one
     * VideoClipView per clip laid end to end, and turns overlays into subtitle items (text
     * stickers) or effect items (all other stickers). A null timeline is ignored; a timeline with
     * no first clip is stored but its tracks stay as they were. Zoom example: a 1080 px screen
     * gives 1620 px, a 4000 ms first clip gives 405 px/s, which is then capped at maxZoom.
     */
    public void setTimeline(ClipTimeline timeline) {
        if (timeline == null) return;
        this.timeline = timeline;
        scrollY = 0;
        scrollX = 0;
        double fitWidth = DialogManager.getScreenWidth(getContext()) * 1.5f;
        app.track.TimelineItem first = timeline.getClip(0);
        if (first == null) return;
        // Initial zoom fits the first clip into one and a half screen widths
        float fitZoom = (float) (fitWidth / (first.duration / 1000.0));
        zoomScale = fitZoom > maxZoom ? maxZoom : fitZoom;
        long totalSeconds = timeline.getTotalDuration() / 1000L;
        videoTracks.clear();
        attachedTracks.clear();
        float y = getVideoTrackTopPadding();
        float x = 0;
        for (int i = 0; i < timeline.getClipCount(); i++) {
            app.track.TimelineItem clip = timeline.getClip(i);
            VideoClipView videoTrack = new VideoClipView();
            videoTrack.margin = zoomScale;
            ClipTimeline current = this.timeline;
            synchronized (videoTrack) {
                videoTrack.clip = clip;
                // TimelineClip instances are shown as pictures; any other clip type as video.
                if (clip instanceof TimelineClip) {
                    videoTrack.type = VideoClipView.ClipType.PICTURE;
                } else {
                    videoTrack.type = VideoClipView.ClipType.VIDEO;
                }
                videoTrack.filePath = ((app.timeline.ImageClip) clip.getTimeline()).sourcePath;
                // trimHandle is an optional attached strip; it is bound to the clip and this
                // timeline here and collected into attachedTracks below so it can be hit-tested
                // and listed.
                ThumbnailClip attached = videoTrack.trimHandle;
                if (attached != null) {
                    attached.material = clip;
                    attached.controller = current;
                    attached.updateTime();
                }
            }
            videoTrack.updateTime();
            videoTrack.moveBounds(x, y, x, y);
            x = (float) (x + videoTrack.totalWidth);
            videoTracks.add(videoTrack);
            ThumbnailClip attached = videoTrack.trimHandle;
            if (attached != null) {
                attachedTracks.add(attached);
            }
        }
        cursorMarker.setOffset(y);
        contentWidth = x;
        effectTracks.clear();
        subtitleTracks.clear();
        // Effect and subtitle rows were just cleared, so they hold exactly the timeline's overlays
        // after this loop.
        for (Sticker sticker : this.timeline.overlays) {
            if (sticker instanceof TextSticker) {
                TextClip textClip = new TextClip();
                textClip.margin = zoomScale;
                textClip.timeline = (TextSticker) sticker;
                textClip.updateTime();
                textClip.placeholder = true;
                updateTrackBounds(textClip);
                subtitleTracks.add(textClip);
                continue;
            }
            TimelineItem track = createTrack(sticker);
            updateTrackBounds(track);
            effectTracks.add(track);
        }
        refreshRows();
        stickerTracks.clear();
        extraTracks.clear();
        if (!extraTracks.isEmpty() && rowTopOffset == 0) {
            rowTopOffset = DialogManager.dpToPx(getContext(), 33);
            stickerRow = createRowHandler(stickerTracks);
            linkRowHandlers();
        }
        refreshRows();
        refreshRows();
        // The ruler must know the final zoom and total duration before updateTrackRanges computes
        // its visible time window.
        timeRuler.setZoom(zoomScale, timeline.getTotalDuration());
        updateTrackRanges(true);
    }

    /**
     * Handles taps, handle grabbing and one-axis scrolling; scrollDecided is reset on each press
     * so the axis is chosen once per gesture.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean scrollDecided = false;
        public boolean isHorizontalScroll = false;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                animateScroll(0, ((double) (e1.getY() - e2.getY())) / 2, 300);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Deselect all tracks except the one that was hit
            List<TimelineItem> tracks = getTouchAllTrackList();
            // Tap point in content coordinates; tracks whose visible flag is false are tested in
            // unscrolled y, matching onDraw, which paints a non-visible selected track after
            // undoing the vertical scroll.
            float mx = (float) toContentX(e.getX());
            float my = (float) (e.getY() + scrollY);
            boolean anyHit = false;
            // The touch list puts topmost items first, so the first hit wins and every later track
            // is deselected. Tapping an already selected track deselects it and reports a
            // blank-area tap.
            for (TimelineItem track : tracks) {
                if (anyHit) {
                    track.selected = false;
                    continue;
                }
                float y = my;
                if (!track.visible) {
                    y = (float) (my - scrollY);
                }
                if (track.hitTest(mx, y)) {
                    if (track.selected) {
                        selectedTrack = null;
                        track.selected = false;
                        tracksListener.onBlankAreaTapped();
                    } else {
                        selectedTrack = track;
                        track.selected = true;
                    }
                    anyHit = true;
                } else {
                    track.selected = false;
                }
            }


            // Nothing hit: the tap clears an existing selection; with no selection it toggles the
            // row whose vertical band holds the tap and re-enables all others.
            if (!anyHit) {
                if (selectedTrack != null) {
                    selectedTrack = null;
                    tracksListener.onBlankAreaTapped();
                } else {
                    for (LineLayout handler : getRowHandlers()) {
                        boolean contained = handler.offset < my && my < handler.offset + handler.size;
                        if (contained) {
                            handler.setEnabled(!handler.enabled);
                        } else {
                            handler.setEnabled(true);
                        }
                    }
                }


                if (addIcon != null) {
                    float tapY = e.getY();
                    // Icon bounds are set in onDraw in content x but unscrolled y, hence mx paired
                    // with the raw e.getY().
                    if (addIcon.bounds.contains((int) mx, (int) tapY)) {
                        if (tracksListener != null) {
                            tracksListener.onPreviewTapped();
                            return true;
                        }
                    }
                }
            }

            invalidate();

            if (selectedTrack == null) {
                return false;
            }
            // Reports the tap by track kind, with the index within videoTracks or attachedTracks,
            // and asks for a seek when the playhead is outside the selected clip.
            if (selectedTrack instanceof VideoClipView) {
                int index = videoTracks.indexOf(selectedTrack);
                tracksListener.onVideoClipTapped(((VideoClipView) selectedTrack).clip, index);
                ensureTrackVisible(selectedTrack);
            } else if (selectedTrack instanceof ThumbnailClip) {
                int index = attachedTracks.indexOf(selectedTrack);
                ThumbnailClip clip = (ThumbnailClip) selectedTrack;
                tracksListener.onAttachedClipTapped(clip.material, index);
            } else {
                tracksListener.onTimelineClipTapped(selectedTrack.getTimeline());
                ensureTrackVisible(selectedTrack);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Only the already selected track can be grabbed by its handles; the right handle is
            // tested first, so it wins where both overlap.
            scrollDecided = false;
            isDraggingLeft = false;
            isDraggingRight = false;
            if (selectedTrack != null) {
                float mx = (float) toContentX(e.getX());
                float my = (float) (e.getY() + scrollY);
                if (selectedTrack.hitRightHandle(mx, my)) {
                    isDraggingRight = true;
                } else if (selectedTrack.hitLeftHandle(mx, my)) {
                    isDraggingLeft = true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is previous minus current position, so -distanceX is the finger's
            // movement, applied directly to a grabbed edge. Plain horizontal scrolling moves the
            // content and recomputes progress from the new playhead position; vertical scrolling
            // moves the rows only.
            if (!scrollDecided) {
                isHorizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
                scrollDecided = true;
            }

            if (isHorizontalScroll) {

                if (selectedTrack != null && (isDraggingLeft || isDraggingRight)) {

                    if (isDraggingLeft) {
                        selectedTrack.resizeLeft(-distanceX);
                        invalidate();
                        return true;
                    } else {
                        selectedTrack.resizeRight(-distanceX);
                        invalidate();
                        return true;
                    }
                }
                scrollBy(distanceX, 0);
                updateProgress(scrollX);
            } else {
                scrollBy(0, distanceY);
            }

            invalidate();
            return true;
        }

    }

    public List<TimelineItem> getEffectTracks() {
        return effectTracks;
    }

    public List<TimelineItem> getSubtitleTracks() {
        return subtitleTracks;
    }

    public double getScrollPosition() {
        return scrollX;
    }

    public List<LineLayout> getRowHandlers() {
        List<LineLayout> rowHandlers = new ArrayList<>();
        if (stickerRow != null) rowHandlers.add(stickerRow);
        if (voiceRow != null) rowHandlers.add(voiceRow);
        if (effectRow != null) rowHandlers.add(effectRow);
        if (subtitleRow != null) rowHandlers.add(subtitleRow);
        return rowHandlers;
    }

    /**
     * Hit-test order: background items reversed, attached, video, then each row list reversed.
     * onDraw paints each row list in order, so reversing puts the item painted last, i.e. on top,
     * first. Extra items are not in this list and cannot be tapped through it.
     */
    public List<TimelineItem> getTouchAllTrackList() {
        List<TimelineItem> allTracks = new ArrayList<>();
        List<TimelineItem> tracks1 = new ArrayList<>(backgroundTracks);
        Collections.reverse(tracks1);
        allTracks.addAll(tracks1);
        allTracks.addAll(attachedTracks);
        allTracks.addAll(videoTracks);

        List<TimelineItem> tracks2 = new ArrayList<>(stickerTracks);
        Collections.reverse(tracks2);
        allTracks.addAll(tracks2);
        List<TimelineItem> tracks3 = new ArrayList<>(voiceTracks);
        Collections.reverse(tracks3);
        allTracks.addAll(tracks3);
        List<TimelineItem> tracks4 = new ArrayList<>(effectTracks);
        Collections.reverse(tracks4);
        allTracks.addAll(tracks4);
        List<TimelineItem> tracks5 = new ArrayList<>(subtitleTracks);
        Collections.reverse(tracks5);
        allTracks.addAll(tracks5);
        return allTracks;
    }

    /**
     * Video tracks start under the ruler when the timeline has overlays; otherwise at half of 50
     * dp.
     */
    public float getVideoTrackTopPadding() {
        if (timeline != null) {
            List<Sticker> overlays = timeline.overlays;
            int size = overlays != null ? overlays.size() : 0;
            if (size > 0) {
                return timeRuler.rulerHeight;
            }
        }
        return DialogManager.dpToPx(getContext(), 50) / 2f;
    }

    /**
     * Applies a scroll step under the view's lock. When the new x stays within 0..contentWidth it
     * is taken, scrollability and visible ranges are refreshed and true is returned. Example with
     * contentWidth 1000: from 990, dx 20 gives target 1010 moving right, so only the vertical part
     * is applied and false is returned; scrollX is not clamped to 1000. scrollY moves only when
     * maxScrollY is non-zero and is kept within 0..maxScrollY.
     */
    public boolean scrollBy(double dx, double dy) {
        synchronized (this) {
            double target = scrollX + dx;
            boolean goingRight = target > scrollX;
            boolean result = false;
            if (!(0 > target) && !(target > contentWidth)) {
                scrollX = target;
                updateScrollability();
                updateTrackRanges(true);
                if (maxScrollY != 0) {
                    scrollY += dy;
                    if (scrollY > maxScrollY) scrollY = maxScrollY;
                    if (scrollY < 0) scrollY = 0;
                }
                result = true;
            } else if ((0 <= target || !goingRight) && (target <= contentWidth || goingRight)) {
                // Out of range and moving further away: only the vertical part is applied
                if (maxScrollY != 0) {
                    scrollY += dy;
                    if (scrollY > maxScrollY) scrollY = maxScrollY;
                    if (scrollY < 0) scrollY = 0;
                }
            } else {
                result = true;
            }
            return result;
        }
    }

    public boolean isAnimating = false;

    /**
     * Only one animation runs at a time: a request made while another is running is dropped, not
     * queued; ScrollAnimation clears the flag when its time is up.
     */
    public void animateScroll(double dx, double dy, double duration) {
        if (isAnimating) return;
        isAnimating = true;
        handler.post(new InvalidateThenRunTask(MultipleTracksView.this, new ScrollAnimation(duration, System.currentTimeMillis(), dx, dy)));
    }

    /**
     * Ease-out cubic from b to b + c over duration d: t = 0 gives b, t = d gives b + c, and t =
     * d/2 gives b + 0.875c.
     */
    public double easeOutCubic(double t, double b, double c, double d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    public MultipleTracksView(Context context, AttributeSet attrs) {
        // Converts the dp defaults to pixels, builds the four row layouts with 35 dp gaps, chains
        // them with linkRowHandlers, and registers an adapter for this view as the shared
        // thumbnail loader's listener, so the view constructed last receives its callbacks.
        super(context, attrs);
        handler = new Handler();
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#C981DF"));
        highlightPaint.setStyle(Paint.Style.FILL);
        touchPoint = new PointF();
        playheadPaint = new Paint();
        playheadPaint.setStyle(Paint.Style.FILL);
        playheadPaint.setStrokeWidth(DialogManager.dpToPx(getContext(), 2));
        playheadPaint.setColor(Color.WHITE);
        // Playhead X = half the screen width
        centerOffset = DialogManager.getScreenWidth(getContext()) / 2f;

        // horizontalPadding and snapThreshold hold dp values from their field initialisers and are
        // converted to pixels in place.
        horizontalPadding = DialogManager.dpToPx(context, horizontalPadding);

        // Background paint
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#272727")); // Background color
        backgroundPaint.setStyle(Paint.Style.FILL);

        new Rect();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        trackHeight = DialogManager.dpToPx(getContext(), 86);
        snapThreshold = DialogManager.dpToPx(getContext(), snapThreshold);

        // Only the sticker row gets its top offset here (rowTopOffset + trackHeight); the voice
        // row uses WrapLayout while the effect and subtitle rows use LineLayout.
        stickerRow = createRowHandler(stickerTracks);
        LineLayout voice = new WrapLayout(voiceTracks);
        voice.gap = DialogManager.dpToPx(getContext(), 35);
        voiceRow = voice;
        LineLayout effect = new LineLayout(effectTracks);
        effect.gap = DialogManager.dpToPx(getContext(), 35);
        effectRow = effect;
        LineLayout subtitle = new LineLayout(subtitleTracks);
        subtitle.gap = DialogManager.dpToPx(getContext(), 35);
        subtitleRow = subtitle;
        linkRowHandlers();

        maxZoom = DialogManager.dpToPx(getContext(), 35);
        cursorMarker = new ArrowIndicator();
        addIcon = new TimelineAddIcon();
        timeRuler = new TimeRuler();
        timeRuler.rulerMarker = new TimeConverter();
        ThumbnailLoader.getInstance().listener = new TracksViewAdapter(this);
    }

    /**
     * Gives every track the visible content range and the ruler its visible time window, padded by
     * one tick interval on each side. Example: scrollX 400, centerOffset 540 and width 1080 give
     * the range -140..940. With recycle true, loader entries not returned by any video track's
     * getThumbnailsInView are dropped and their bitmaps released from FrameCache's in-use set;
     * with false, as during a pinch, nothing is evicted and the video tracks switch to
     * preciseFrames.
     */
    public void updateTrackRanges(boolean recycle) {
        // Tell all tracks which portion is visible
        List<TimelineItem> tracks = getAllTrackList();
        double start = scrollX - centerOffset;
        double end = getWidth() + start;
        for (TimelineItem track : tracks) {
            track.setRange((float) start, (float) end);
        }
        TimeRuler ruler = timeRuler;
        if (ruler.rulerMarker != null) {
            ruler.startTime = getTimeAtX((float) start) - ruler.tickInterval;
            ruler.endTime = getTimeAtX((float) end) + ruler.tickInterval;
        }
        if (recycle) {
            final List<Object> keeps = new ArrayList<>();
            List<VideoClipView> reversedVideos = new ArrayList<>(videoTracks);
            Collections.reverse(reversedVideos);
            for (TimelineItem video : reversedVideos) {
                if (video instanceof VideoClipView) {
                    VideoClipView clipView = (VideoClipView) video;
                    clipView.preciseFrames = false;
                    keeps.addAll(clipView.getThumbnailsInView());
                }
            }
            ThumbnailLoader instance = ThumbnailLoader.getInstance();
            // Locks are taken loader first, then FrameCache.inUse.
            synchronized (instance) {
                // Candidates are gathered first and removed in a second loop, so entries is not
                // modified during its own iteration.
                List<ThumbnailLoader.ThumbnailKey> toRemove = new ArrayList<>();
                for (ThumbnailLoader.ThumbnailKey item : instance.entries) {
                    if (!keeps.contains(item)) {
                        toRemove.add(item);
                    }
                }
                for (ThumbnailLoader.ThumbnailKey item2 : toRemove) {
                    instance.entries.remove(item2);
                    if (item2.bitmap != null) {
                        FrameCache cache = FrameCache.getInstance();
                        Bitmap bitmap = item2.bitmap;
                        synchronized (cache.inUse) {
                            if (cache.inUse.contains(bitmap)) {
                                cache.inUse.remove(bitmap);
                            }
                        }
                    }
                    item2.bitmap = null;
                }
            }
        } else {
            for (TimelineItem item : videoTracks) {
                if (item instanceof VideoClipView) {
                    VideoClipView clipView = (VideoClipView) item;
                    clipView.preciseFrames = true;
                }
            }
        }
    }

    // Add a sticker or text to this view
    public void addEffect(Sticker input) {
        // A new item goes to the subtitle row (text) or the effect row, becomes the selection and
        // makes its row exclusive; then the layout is rebuilt and the view scrolls vertically to
        // centre it. Nothing happens before a timeline is set.
        if (timeline == null) return;
        TimelineItem track;
        if (input instanceof TextSticker) {
            TextClip clip = new TextClip();
            track = clip;
            clip.margin = zoomScale;
            clip.timeline = (TextSticker) input;
            clip.updateTime();
            clip.placeholder = true;
            subtitleTracks.add(clip);
            setExclusiveRow(subtitleRow);
        } else {
            track = createTrack(input);
            effectTracks.add(track);
            setExclusiveRow(effectRow);
        }
        selectedTrack = track;
        timeline.linkTimelineItem(input);
        track.selected = true;
        relayoutAndInvalidate();
        centerSelectedTrack();
    }

    /**
     * Calls setEnabled(false) on the given row and setEnabled(true) on every other row; a null row
     * leaves all rows untouched.
     */
    public void setExclusiveRow(LineLayout exclusiveTrack) {
        if (exclusiveTrack == null) return;
        for (LineLayout handler : getRowHandlers()) {
            if (exclusiveTrack != handler) {
                handler.setEnabled(true);
            }
        }
        exclusiveTrack.setEnabled(false);
    }

    /**
     * Sets only the horizontal extent of a row item, mapping its start (getTrimStart) and end
     * (getDuration) times through timeToPixel; vertical placement is left to the row layouts.
     * Items without a timeline object are skipped.
     */
    public void updateTrackBounds(TimelineItem cell) {
        if (cell.getTimeline() != null) {
            double startX = timeToPixel(cell.getTimeline().getTrimStart());
            double endX = timeToPixel(cell.getTimeline().getDuration());
            cell.margin = zoomScale;
            synchronized (cell) {
                cell.bounds.left = (float) startX;
                cell.bounds.right = (float) endX;
            }
        }
    }

    /**
     * Compares the rows' total height with the space left under the video strip and top offset.
     * Example: view 1000, trackHeight 258, offset 0 leave 742; rows of 600 fit, so maxScrollY and
     * scrollY become 0, while rows of 900 give 900 - 742 / 2 = 529.
     */
    public void updateRowHeights() {
        float totalHeight = 0;
        if (stickerRow != null) {
            totalHeight += stickerRow.size;
        }
        if (voiceRow != null) {
            totalHeight += voiceRow.size;
        }
        if (effectRow != null) {
            totalHeight += effectRow.size;
        }
        if (subtitleRow != null) {
            totalHeight += subtitleRow.size;
        }

        float remainingSpace = (getHeight() - trackHeight - rowTopOffset);
        if (totalHeight > remainingSpace) {
            maxScrollY = totalHeight - remainingSpace / 2f;
        } else {
            maxScrollY = 0;
            scrollY = 0;
        }
    }

    /**
     * Asks the listener to seek when the playhead is outside the track: to 1 px past the track's
     * left inset when the track lies ahead, or to 50 ms before its end when it lies behind. The
     * view does not scroll itself here.
     */
    public void ensureTrackVisible(TimelineItem track) {
        if (track == null) return;

        double visibleLeft = scrollX;
        RectF b = track.bounds;
        double clipLeft = b.left;
        double clipRight = b.right;
        boolean visible = track.hitTest((float) visibleLeft, track.height / 2f + b.top);
        if (!visible) {
            if (tracksListener != null) {
                if (clipLeft > visibleLeft) {
                    tracksListener.onSeek(getTimeAtX(clipLeft + track.leftInset + 1));
                } else if (clipRight < visibleLeft) {
                    tracksListener.onSeek(getTimeAtX(clipRight) - 50);
                }
            }
        }
    }

    public void setMovePartListener(MovePartListener movePartListener) {
        this.movePartListener = movePartListener;
    }

    /**
     * Moves the view to a play time set from outside; calls are ignored while the view is not
     * VISIBLE. Jumps of more than snapThreshold pixels animate over 100 ms and are dropped if
     * another animation is running.
     */
    public void setProgress(long p) {
        if (getVisibility() != View.VISIBLE) return;
        this.progress = p;
        double offset = timeToPixel(p) - scrollX;
        if (Math.abs(offset) > snapThreshold) {
            animateScroll(offset, 0, 100);
        } else {
            scrollBy(offset, 0);
            invalidate();
        }

        if (selectedTrack != null) {
            // A keyframed sticker that is recording has its bounds and times refreshed on every
            // progress update.
            if (selectedTrack.getTimeline() instanceof KeyframedSticker && ((KeyframedSticker) selectedTrack.getTimeline()).recording) {
                updateTrackBounds(selectedTrack);
                selectedTrack.updateTime();
            }
        }
    }

    public void setTracksListener(TracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }

    /**
     * Zooms around the pinch focus. zoomScale is multiplied by the scale factor; a result above
     * maxZoom keeps the previous value. Example: maxZoom 105, zoom 100, factor 1.1 gives 110, so
     * the zoom stays 100.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isDraggingLeft || isDraggingRight) {
                return false;
            }
            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float previousZoom = zoomScale;
            zoomScale *= scaleFactor;
            if (zoomScale > maxZoom) {
                zoomScale = previousZoom;
            }
            boolean enforceFit = true;
            float fitScale = Float.MAX_VALUE;
            // fitScale ends as the smallest videoMinWidth per second of clip over all video
            // tracks. Example: videoMinWidth 60 with clips of 2 s and 6 s gives 30 and 10, so
            // fitScale is 10. autoExpand is turned off for the pinch and turned back on at touch
            // release.
            for (VideoClipView track : videoTracks) {
                float minWidth = track.duration / 1000L * zoomScale;
                // A VIDEO track counts as too narrow below videoMinWidth, a PICTURE track below
                // pictureMinWidthDefault; any other type never counts, so enforceFit survives only
                // when every track is too narrow.
                boolean condition = track.type == VideoClipView.ClipType.VIDEO ? minWidth < track.videoMinWidth : (track.type == VideoClipView.ClipType.PICTURE && !(minWidth >= track.pictureMinWidthDefault));
                if (!condition) {
                    enforceFit = false;
                }
                float trackFitScale = track.videoMinWidth / (track.duration / 1000f);
                if (fitScale > trackFitScale) {
                    fitScale = trackFitScale;
                }
                track.autoExpand = false;
            }


            // All clips would get narrower than their minimum width: fall back to the fitting scale
            if (enforceFit) {
                if (scaleFactor > 1.0f) {
                    zoomScale = fitScale * scaleFactor;
                } else {
                    zoomScale = fitScale;
                }
            }


            // Calculate new scroll position to keep clip position stable
            double localContentX = focusX - centerOffset;
            double contentXBeforeScale = scrollX + localContentX;
            // The time under the focus is read before relayout and its pixel after, so the same
            // moment stays under the fingers. Example: focus 300 px right of the playhead with
            // scrollX 1000; if 1300 px maps to 13 s and the new zoom puts 13 s at 1950, scrollX
            // becomes 1650.
            long timeBeforeScale = getTimeAtX(contentXBeforeScale);

            layoutTracks();

            // Get the new x position of the focus point.
            double contentXAfterScale = timeToPixel(timeBeforeScale);

            // Adjust the scroll position to keep the content point stable
            scrollX = contentXAfterScale - localContentX;
            updateScrollability();
            // Passing false keeps cached thumbnails during the pinch; touch release prunes them
            // with true.
            updateTrackRanges(false);
            if (timeline != null) timeRuler.setZoom(zoomScale, timeline.getTotalDuration());
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            scaleEnded = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {

        // Starts the show or hide animation resource before applying the new visibility.
        if (visibility == VISIBLE) {
            Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
            clearAnimation();
            setAnimation(show);
        } else {
            Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
            clearAnimation();
            setAnimation(hide);
        }


        super.setVisibility(visibility);
    }

    // Callbacks for timeline interaction
    public interface TracksListener {
        /**
         * frameIndex is the frame count computed in updateProgress; currentTime is the value
         * stored in progress, in ms.
         */
        void onTimeChanged(int videoIndex, long frameIndex, long currentTime);

        void onCanScrollChanged(boolean scrollable);

        /**
         * Sent by ensureTrackVisible with a time just inside the tapped item.
         */
        void onSeek(long time);

        /**
         * Sent on touch release after an edge drag, with the dragged edge's time when it ends near
         * the view's side, otherwise with the current progress.
         */
        void onScrollToTime(long time);

        void onVideoClipTapped(app.track.TimelineItem clip, int position);

        void onAttachedClipTapped(app.track.TimelineItem clip, int position);

        void onTimelineClipTapped(app.timeline.TimelineItem material);

        void onPreviewTapped();

        void onBlankAreaTapped();

        void onTouchDown();
    }

    /**
     * Works in time units on the moved item's start (getTrimStart) and end (getDuration). For each
     * item in the local clips list: items under 100 ms or lying fully inside the moved range are
     * queued for removal; an item spanning the whole moved range is trimmed to end 1 ms before it
     * and cloned with offset movedEnd; an item overlapping only the start ends 1 ms before it, one
     * overlapping only the end gets offset movedEnd + 1. Queued items then have their tracks
     * removed.
     */
    public void splitClipsAround(TimelineItem movedTrack) {
        app.timeline.TimelineItem moved = movedTrack.getTimeline();
        List<app.timeline.TimelineItem> clips = new ArrayList<>();
        if (timeline == null || moved == null) return;
        List<app.timeline.TimelineItem> toRemove = new ArrayList<>();
        List<app.timeline.TimelineItem> toAdd = new ArrayList<>();

        long movedStart = moved.getTrimStart();
        long movedEnd = moved.getDuration();
        for (app.timeline.TimelineItem existing : clips) {
            if (existing == moved) continue;
            long existingStart = existing.getTrimStart();
            long existingEnd = existing.getDuration();
            if (existingEnd - existingStart < 100) {
                toRemove.add(existing);
            } else if (moved.overlaps(existingStart) && moved.overlaps(existingEnd)) {
                // Existing clip is encompassed, mark for removal
                toRemove.add(existing);
            } else if (existing.overlaps(movedStart) && existing.overlaps(movedEnd)) {
                app.timeline.TimelineItem clone = existing.clone();
                existing.setTrimEnd(movedStart - 1);
                clone.setOffset(movedEnd);
                toAdd.add(clone);
            } else if (existing.overlaps(movedStart)) {
                existing.setTrimEnd(movedStart - 1);
            } else if (existing.overlaps(movedEnd)) {
                existing.setOffset(movedEnd + 1);
            }
        }
        for (app.timeline.TimelineItem r : toRemove) {
            removeTrackForClip(r);
        }
    }

    /**
     * Removes every non-video track bound to the given timeline object from the list holding it.
     * Emptying the extra list resets rowTopOffset and rebuilds the sticker row so it starts right
     * under the video strip again. With autoLinkEnabled the object is also unlinked from every
     * clip's linkedItems unless it is itself an app.track.TimelineItem. The layout is rebuilt once
     * at the end.
     */
    public void removeTrackForClip(app.timeline.TimelineItem matterial) {
        List<TimelineItem> allTracks = getAllTrackList();
        allTracks.removeAll(videoTracks);
        for (TimelineItem track : allTracks) {
            if (track.getTimeline() == matterial) {
                if (effectTracks.contains(track)) {
                    effectTracks.remove(track);
                } else if (subtitleTracks.contains(track)) {
                    subtitleTracks.remove(track);
                } else if (voiceTracks.contains(track)) {
                    voiceTracks.remove(track);
                } else if (stickerTracks.contains(track)) {
                    stickerTracks.remove(track);
                } else if (extraTracks.contains(track)) {
                    extraTracks.remove(track);
                    if (extraTracks.isEmpty()) {
                        rowTopOffset = 0;
                        stickerRow = createRowHandler(stickerTracks);
                        setExclusiveRow(stickerRow);
                        linkRowHandlers();
                    }
                } else if (backgroundTracks.contains(track)) {
                    backgroundTracks.remove(track);
                }
                if (timeline.autoLinkEnabled) {
                    if (matterial != null && !(matterial instanceof app.track.TimelineItem)) {
                        // Remove from other clip sources
                        for (app.track.TimelineItem clip : timeline.clips) {
                            if (clip.linkedItems.contains(matterial)) {
                                clip.linkedItems.remove(matterial);
                            }
                        }
                    }
                }
            }
        }
        relayoutAndInvalidate();
    }

    /**
     * Raises the item in its row's order; voice and background items also go through
     * splitClipsAround.
     */
    public void updateDependentRows(TimelineItem selectedTrack) {

        if (effectRow != null && effectTracks.contains(selectedTrack)) {
            effectRow.bringToFront(selectedTrack);
        }
        if (subtitleRow != null && subtitleTracks.contains(selectedTrack)) {
            subtitleRow.bringToFront(selectedTrack);
        }
        if (voiceRow != null && voiceTracks.contains(selectedTrack)) {
            voiceRow.bringToFront(selectedTrack);
            splitClipsAround(selectedTrack);
        }
        if (backgroundTracks != null && backgroundTracks.contains(selectedTrack)) {
            splitClipsAround(selectedTrack);
        }


    }

    /**
     * Selects the effect or subtitle item bound to the given object, disables its row and enables
     * the others; when several items match, each is marked selected and the last becomes
     * selectedTrack. Video and other tracks are not searched.
     */
    public void selectClip(app.timeline.TimelineItem time) {
        clearSelection();
        List<TimelineItem> allTracks = new ArrayList<>(effectTracks);
        allTracks.addAll(subtitleTracks);
        for (TimelineItem strip : allTracks) {
            if (strip.getTimeline() == time) {
                selectedTrack = strip;
                strip.selected = true;
                for (LineLayout handler : getRowHandlers()) {
                    handler.setEnabled(true);
                }
                if (effectTracks.contains(strip)) {
                    if (effectRow != null) effectRow.setEnabled(false);
                } else if (subtitleTracks.contains(strip)) {
                    if (subtitleRow != null) subtitleRow.setEnabled(false);
                }
            }
        }
        centerSelectedTrack();
        invalidate();
    }

    public LineLayout stickerRow;
    public LineLayout voiceRow;
    public LineLayout effectRow;
    public LineLayout subtitleRow;

    /**
     * Chains each row to the next in the order sticker, voice, effect, subtitle; the subtitle
     * row's parent is not set here.
     */
    public void linkRowHandlers() {
        if (stickerRow != null) stickerRow.parent = voiceRow;
        if (voiceRow != null) voiceRow.parent = effectRow;
        if (effectRow != null) effectRow.parent = subtitleRow;
    }

    /**
     * New rows start below the video strip and any extra top offset: offset = rowTopOffset +
     * trackHeight.
     */
    public LineLayout createRowHandler(List<TimelineItem> strips) {
        LineLayout row = new LineLayout(strips);
        row.gap = DialogManager.dpToPx(getContext(), 35);
        row.offset = rowTopOffset + trackHeight;
        return row;
    }

    public void centerSelectedTrack() {
        // Example: height 1000, trackHeight 258 and item height 100 leave 642 free, so the target
        // top is 258 + 321 = 579; an item whose top is at 900 with scrollY 0 gives offset 321,
        // animated over 300 ms since it exceeds snapThreshold. Video and attached tracks are never
        // moved here.
        if (selectedTrack != null && !(selectedTrack instanceof VideoClipView) && !(selectedTrack instanceof ThumbnailClip)) {
            // Scroll vertically so the selected track sits in the middle of the free area
            float desiredScrollY = getHeight() - trackHeight - selectedTrack.height;
            float newY = trackHeight + desiredScrollY / 2f;
            float diff = (float) (selectedTrack.bounds.top - scrollY);
            double offset = -(newY - diff);
            if (Math.abs(offset) > snapThreshold) {
                animateScroll(0, offset, 300);
            } else {
                scrollBy(0, offset);
                invalidate();
            }
        }
    }

    /**
     * Animates a relative scroll: each frame evaluates the eased total offset for the elapsed time
     * and applies only the part not yet applied. Example: 100 px over 100 ms, a frame at 50 ms
     * applies 87.5 px and the frame at 100 ms the remaining 12.5. The last values advance even
     * when scrollBy refuses a step at the content edge, so that part is not retried.
     */
    public class ScrollAnimation implements Runnable {

        public final double durationMs;
        public final long startTimeMs;
        public double lastDeltaX = 0;
        public double lastDeltaY = 0;
        public final double targetX;
        public final double targetY;

        public ScrollAnimation(double duration, long startTime, double X, double Y) {
            this.durationMs = duration;
            startTimeMs = startTime;
            targetX = X;
            targetY = Y;
        }

        @Override
        public void run() {

            long currTime = System.currentTimeMillis();
            // elapsed is capped at durationMs so the final frame lands exactly on the target and
            // ends the loop.
            double elapsed = (double) Math.min(durationMs, currTime - startTimeMs);

            double x = easeOutCubic(elapsed, 0, targetX, durationMs);
            double y = easeOutCubic(elapsed, 0, targetY, durationMs);
            double dx = (x - lastDeltaX);
            double dy = (y - lastDeltaY);
            scrollBy(dx, dy);
            lastDeltaX = x;
            lastDeltaY = y;

            if (elapsed < durationMs) {
                handler.post(new InvalidateThenRunTask(MultipleTracksView.this, this));
            } else {
                isAnimating = false;
            }
        }
    }


    /**
     * Tears down the shared thumbnail loader and frame cache while holding each one's lock:
     * executors are shut down, entries cleared, bitmaps recycled and both singleton references set
     * to null. Errors while clearing the cache are printed and skipped; the cache singleton is
     * still cleared and a CacheCleaner thread is started with the old cache.
     */
    public void releaseResources() {

        // Shutdown thumbnails
        ThumbnailLoader loader = ThumbnailLoader.getInstance();
        synchronized (loader) {
            loader.loadExecutor.shutdown();
            loader.entries.clear();
            ThumbnailLoader.instance = null;
        }
        // Shutdown cache
        FrameCache cache = FrameCache.getInstance();
        synchronized (cache) {
            try {
                cache.ready = true;

                cache.entries.clear();
                cache.yuvPlanes = null;

                Bitmap frameBitmap = cache.frameBitmap;
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    cache.frameBitmap.recycle();
                    cache.frameBitmap = null;
                }
                // Shutdown executor
                ExecutorService loadExecutor = cache.executor;
                if (loadExecutor != null) {
                    loadExecutor.shutdown();
                    cache.executor = null;
                }
                // Recycle bitmaps
                synchronized (cache.bitmapPool) {
                    for (Bitmap bitmap : cache.bitmapPool) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    cache.bitmapPool.clear();
                }
                synchronized (cache.inUse) {
                    cache.inUse.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            FrameCache.instance = null;
            new Thread(new CacheCleaner(cache)).start();
        }
    }

    /**
     * Inverse of getTimeAtX: sums clip durations up to the clip holding the time, then adds its
     * left inset and the proportional part of its width. Example with clips of 2000 and 3000 ms,
     * each leftInset 10, width 200, totalWidth 220: 3500 ms gives 220 + 10 + 1500/3000 × 200 =
     * 330. A time at or past the total returns the full content width, and a clip of zero duration
     * is passed over whole.
     */
    public double timeToPixel(double mseconds) {
        double time = 0;
        double head = 0;
        for (VideoClipView clip : new ArrayList<>(videoTracks)) {
            time += clip.clip.duration;
            if (mseconds < time) {
                double inTime = (mseconds - (time - clip.clip.duration));
                head += (inTime / clip.clip.duration) * clip.width;
                head += clip.leftInset;
                return head;
            } else {
                head += clip.totalWidth;
            }
        }
        return head;
    }

    /**
     * Lets TimeRuler map tick times to content x through this view's clip layout.
     */
    public class TimeConverter implements TimeRuler.RulerMarker {

        public double timeToPixel(double time) {
            return MultipleTracksView.this.timeToPixel(time);
        }
    }

    /**
     * Reused on every frame so onDraw does not allocate a new list per draw.
     */
    public List<TimelineItem> drawTracks = new ArrayList<>();

    /**
     * Draws in content coordinates shifted so scrollX lands at the screen centre. Row items are
     * drawn with the vertical scroll, the selected one last so it stays on top; then the vertical
     * shift is undone for the video strip, ruler, add icon and bottom tracks, which scroll only
     * horizontally. Finally the horizontal shift is undone for the playhead line and the time
     * pills.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        float centerX = (float) -scrollX + centerOffset;     // Center of the screen

        float translateY = -(float) scrollY;

        // Start drawing tracks from the first
        canvas.translate(Math.round(centerX), translateY);

        drawTracks.clear();
        drawTracks.addAll(stickerTracks);
        drawTracks.addAll(voiceTracks);
        drawTracks.addAll(effectTracks);
        drawTracks.addAll(subtitleTracks);
        for (TimelineItem track : drawTracks) {
            if (selectedTrack != track && track != null) {
                track.draw(canvas);
            }
        }
        if (selectedTrack != null && selectedTrack.visible) {
            selectedTrack.draw(canvas);
        }

        int trackOffset = addIcon == null ? 0 : addIcon.iconSize;

        canvas.translate(0, -translateY);
        // Painted after the rows, this band hides row content scrolled up under the video strip;
        // it spans from just left of content 0 to scrollX + centerOffset plus the icon width.
        canvas.drawRect(-horizontalPadding, 0, (float) (scrollX + centerOffset + trackOffset), trackHeight + 0f, backgroundPaint);

        visibleVideoTracks.clear();
        visibleVideoTracks.addAll(videoTracks);
        for (TimelineItem track : visibleVideoTracks) {
            if (track != null) {
                track.draw(canvas);
            }
        }

        // Time ruler labels and ticks
        TimeRuler ruler = timeRuler;
        // Only times between the ruler's startTime and endTime are drawn. With four or fewer ticks
        // over the whole duration every tick is labelled, formatted by intervalIndex (8 and up
        // hours, 4 and up minutes, otherwise seconds). Otherwise, at the current interval, level 8
        // draws hours labels, level 7 minutes labels (none at 0), and other levels a dot at half
        // the ruler height.
        if (ruler.rulerMarker != null) {
            if ((int) (ruler.duration / ruler.tickInterval) <= 4) {
                for (long time = 0; time < ruler.duration; time += ruler.tickInterval) {
                    if (ruler.startTime <= time && time <= ruler.endTime) {
                        double x = ((TimeConverter) ruler.rulerMarker).timeToPixel(time);
                        if (time == 0) {
                            ruler.drawLabel(canvas, "0s", x);
                        } else {
                            int level = ruler.intervalIndex;
                            if (level >= 8) {
                                ruler.drawLabel(canvas, ruler.hoursFormat.format(time), x);
                            } else if (level >= 4) {
                                ruler.drawLabel(canvas, ruler.minutesFormat.format(time), x);
                            } else {
                                ruler.drawLabel(canvas, ruler.secondsFormat.format(time) + "s", x);
                            }
                        }
                    }
                }
            } else {
                for (long time = 0; time < ruler.duration; time += ruler.tickInterval) {
                    if (ruler.startTime <= time && time <= ruler.endTime) {
                        double x = ((TimeConverter) ruler.rulerMarker).timeToPixel(time);
                        int level = ruler.intervalIndex;
                        if (level == 8) {
                            if (time == 0) {
                                ruler.drawLabel(canvas, "0s", x);
                            } else {
                                ruler.drawLabel(canvas, ruler.hoursFormat.format(time), x);
                            }
                        } else if (level != 7) {
                            canvas.drawPoint((float) x, ruler.rulerHeight / 2f, ruler.linePaint);
                        } else if (time != 0) {
                            ruler.drawLabel(canvas, ruler.minutesFormat.format(time), x);
                        }
                    }
                }
                // Below level 8, every later level in intervals is drawn at its own step: labels
                // at level 2 and from level 4 up, and short tick lines at the remaining levels
                // until a level-2 label has been drawn.
                int level = ruler.intervalIndex;
                if (level < 8) {
                    float tickTop = (ruler.rulerHeight - ruler.padding) / 2f;
                    level++;
                    boolean drawTicks = true;
                    while (level < ruler.intervals.length) {
                        long step = ruler.intervals[level];
                        for (long time = 0; time < ruler.duration; time += step) {
                            if (ruler.startTime <= time && time <= ruler.endTime) {
                                double x = ((TimeConverter) ruler.rulerMarker).timeToPixel(time);
                                if (time == 0) {
                                    ruler.drawLabel(canvas, "0s", x);
                                } else if (level >= 8) {
                                    ruler.drawLabel(canvas, ruler.hoursFormat.format(time), x);
                                } else if (level >= 4) {
                                    ruler.drawLabel(canvas, ruler.minutesFormat.format(time), x);
                                } else if (level == 2) {
                                    ruler.drawLabel(canvas, ruler.secondsFormat.format(time) + "s", x);
                                    drawTicks = false;
                                } else if (drawTicks) {
                                    float lineX = (float) x;
                                    canvas.drawLine(lineX, tickTop, lineX, tickTop + ruler.padding, ruler.linePaint);
                                    time += step;
                                }
                            }
                        }
                        level++;
                    }
                }
            }
        }

        if (visibleVideoTracks.size() > 0) {
            TimelineItem lastVideo1 = visibleVideoTracks.get(visibleVideoTracks.size() - 1);
            TimelineAddIcon icon = addIcon;
            if (icon != null) {
                // Places the add icon right of the last video clip plus padding and centred on it
                // vertically; onSingleTapUp tests these bounds.
                float right = lastVideo1.bounds.right + icon.padding;
                float top = (lastVideo1.height - icon.height) / 2f + lastVideo1.bounds.top;
                int l = (int) right;
                int t = (int) top;
                icon.bounds.set(l, t, icon.iconSize + l, icon.height + t);
                icon.drawable.setBounds(icon.bounds);
                addIcon.drawable.draw(canvas);
            }
        }

        drawBottomTracks(canvas);
        // Draw selected track on top
        if (selectedTrack != null && !selectedTrack.visible) {
            selectedTrack.draw(canvas);
        }
        canvas.translate(-Math.round(centerX), 0);

        // With the horizontal shift undone, the playhead is a fixed line at the canvas centre from
        // 14 dp down.
        canvas.drawLine(canvas.getWidth() / 2f, DialogManager.dpToPx(getContext(), 14), canvas.getWidth() / 2f, canvas.getHeight(), playheadPaint);

        // Current time and total duration
        TimeRuler timeLabels = timeRuler;
        long playTime = progress;
        // Durations under one hour (3600000 ms) use the minutes format for both pills, longer ones
        // the hours format. The shared pill and text paints are recoloured before each pill.
        boolean useMin = timeLabels.duration < 3600000L;
        SimpleDateFormat format = useMin ? timeLabels.minutesFormat : timeLabels.hoursFormat;
        String current = format.format(playTime);
        timeLabels.pillPaint.setColor(Color.parseColor("#d11d3b"));
        timeLabels.textPaint.setColor(Color.parseColor("#ffffff"));
        timeLabels.drawPill(canvas, current, canvas.getWidth() / 2f);
        String total = format.format(timeLabels.duration);
        timeLabels.pillPaint.setColor(Color.parseColor("#414141"));
        timeLabels.textPaint.setColor(Color.parseColor("#DBDBDB"));
        timeLabels.drawPill(canvas, total, canvas.getWidth() - DialogManager.dpToPx(timeLabels.context, 30));
    }

    public List<VideoClipView> visibleVideoTracks = new ArrayList<>();

    public TimeRuler timeRuler;
    public List<VideoClipView> videoTracks = new ArrayList<>();
    public List<ThumbnailClip> attachedTracks = new ArrayList<>();
    public List<TimelineItem> stickerTracks = new ArrayList<>();
    public List<TimelineItem> extraTracks = new ArrayList<>();
    public List<TimelineItem> voiceTracks = new ArrayList<>();
    public List<TimelineItem> backgroundTracks = new ArrayList<>();
    public TimelineAddIcon addIcon;
    public ArrowIndicator cursorMarker;
    public float rowTopOffset = 0;

    /**
     * Background items are all drawn; extra items skip the selection, which onDraw paints
     * separately.
     */
    public void drawBottomTracks(Canvas canvas) {
        if (backgroundTracks != null) {
            for (TimelineItem track : backgroundTracks) {
                track.draw(canvas);
            }
        }
        if (extraTracks != null) {
            for (TimelineItem track : extraTracks) {
                if (track != selectedTrack) {
                    track.draw(canvas);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Row heights depend on getHeight, so maxScrollY is recomputed before relayout on every
        // size change.
        super.onSizeChanged(w, h, oldw, oldh);
        updateRowHeights();
        layoutTracks();
        for (TimelineItem clip : videoTracks) {
            if (clip instanceof VideoClipView) {
                ((VideoClipView) clip).getThumbnailsInView();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; the gesture detector is skipped while a pinch is in
        // progress, so scrolls and taps do not fire mid-pinch. On release or cancel the edited
        // item is snapped and committed, a finished pinch restores autoExpand, thumbnails are
        // pruned, the drag flags are cleared and the playhead is snapped to the pixel of its time.
        // Returns true so the view keeps receiving the gesture.
        if (!isEnabled()) return false;
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.getX(), event.getY());
            if (tracksListener != null) tracksListener.onTouchDown();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Always update the touch point for drag gestures
            touchPoint.set(event.getX(), event.getY());
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (selectedTrack != null && selectedTrack.getTimeline() != null) {
                // Snap the dragged edge to the edges of neighbouring tracks in the same row
                List<TimelineItem> tracks = getListContaining(selectedTrack);
                // The snap distance is the content x of 300 ms, so it includes the first clip's
                // left inset: with a first clip of 2000 ms over 200 px and a 10 px inset it is 30
                // + 10 = 40 px.
                double maxSnapDistance = timeToPixel(snapRange);
                if (tracks != null) {
                    // Each neighbour is checked in turn, so a later neighbour can re-snap the
                    // edge. Snapping to a neighbour's opposite edge leaves a 1 px gap so the items
                    // do not touch.
                    for (TimelineItem other : tracks) {
                        if (other == selectedTrack) continue;
                        RectF bounds = other.bounds;
                        float left = bounds.left;
                        float right = bounds.right;

                        if (isDraggingLeft) {
                            if (Math.abs(selectedTrack.bounds.left - left) < maxSnapDistance) {
                                selectedTrack.resizeLeft(left - selectedTrack.bounds.left);
                            } else if (Math.abs(selectedTrack.bounds.left - right) < maxSnapDistance) {
                                selectedTrack.resizeLeft(right - selectedTrack.bounds.left);
                                selectedTrack.resizeLeft(1);
                            }
                        } else if (isDraggingRight) {
                            if (Math.abs(selectedTrack.bounds.right - left) < maxSnapDistance) {
                                selectedTrack.resizeRight(left - selectedTrack.bounds.right);
                                selectedTrack.resizeRight(-1);
                            } else if (Math.abs(selectedTrack.bounds.right - right) < maxSnapDistance) {
                                selectedTrack.resizeRight(right - selectedTrack.bounds.right);
                            }
                        }
                    }
                }
                // After an edge drag the pixel bounds are turned back into times with getTimeAtX
                // and written to the item, which is then linked into the timeline and has its row
                // order and overlaps updated.
                if (isDraggingLeft || isDraggingRight) {
                    float x1 = selectedTrack.bounds.left;
                    float x2 = selectedTrack.bounds.right;
                    long start1 = getTimeAtX(x1);
                    long end1 = getTimeAtX(x2);
                    selectedTrack.setStartTime(start1);
                    selectedTrack.setEndTime(end1);
                    if (timeline != null) {
                        timeline.linkTimelineItem(selectedTrack.getTimeline());
                    }
                    updateDependentRows(selectedTrack);
                }
                synchronized (selectedTrack) {
                }
                layoutTracks();
                if (tracksListener != null) {
                    // An edge released in the outer 15% of the view asks the listener to scroll to
                    // that edge's time; otherwise to the current progress.
                    if (isDraggingRight) {
                        if (selectedTrack.bounds.right - scrollX + centerOffset > getWidth() * 0.85f) {
                            tracksListener.onScrollToTime(selectedTrack.getTimeline().getDuration());
                        } else {
                            tracksListener.onScrollToTime(progress);
                        }
                    }
                    if (isDraggingLeft) {
                        if (selectedTrack.bounds.left - scrollX + centerOffset < getWidth() * 0.15f) {
                            tracksListener.onScrollToTime(selectedTrack.getTimeline().getTrimStart());
                        } else {
                            tracksListener.onScrollToTime(progress);
                        }
                    }
                    timeline.linkTimelineItem(selectedTrack.getTimeline());
                }
            }
            if (scaleEnded) {
                scaleEnded = false;
                for (VideoClipView clip : videoTracks) {
                    clip.autoExpand = true;
                }
                layoutTracks();
            }
            updateTrackRanges(true);
            invalidate();
            isDraggingLeft = false;
            isDraggingRight = false;
            // Rounds the playhead to the pixel of a whole-millisecond time and corrects scrollX by
            // the difference, animated only above snapThreshold.
            long t = getTimeAtX(scrollX);
            double offset = timeToPixel(t) - scrollX;
            if (Math.abs(offset) > snapThreshold) {
                animateScroll(offset, 0, 100);
            } else {
                scrollBy(offset, 0);
                invalidate();
            }
        }
        return true;
    }

    /**
     * Declares no methods; the view only stores an instance of it through setMovePartListener.
     */
    public interface MovePartListener {

    }
}
