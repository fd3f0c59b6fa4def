/*
 * Draws one clip on a timeline as a strip of cached video thumbnails with a duration label,
 * borders, an edit badge and an optional trim handle, and works out which thumbnails the visible
 * range needs. updateTime sizes the item from the clip's duration and picks the left inset from
 * the handle state, so it needs to run before draw and getThumbnailsInView, which read width,
 * insets and frameStart/frameEnd. draw copies the shared ThumbnailLoader entries under that
 * object's lock. getThumbnailsInView queues frame loads through FrameCache, whose callback adds
 * new keys to that same list under the same lock. moveBounds shifts the item and then repositions
 * the handle through updateHandleBounds.
 */
package app.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ui.Prefs;
import app.ui.dialog.DialogManager;
import app.track.bounds.FrameCache;
import app.track.bounds.LoadTrackTask;
import app.track.bounds.PositionComparator;
import app.track.bounds.ThumbnailLoader;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import app.util.AppUtils;

public class VideoClipView extends TimelineItem {
    public Context context;
    public String filePath;
    /**
     * Set by updateTime to the clip's start and end frame times 25, rounded; draw's precise mode
     * divides them by 5000 to compare them with cache frame positions.
     */
    public long frameStart;
    public long frameEnd;
    public Paint selectedBorderPaint = new Paint();
    public Paint borderPaint;
    public app.track.TimelineItem clip;
    public Paint fillPaint;
    public RectF insetBounds = new RectF();
    public RectF thumbDestRect = new RectF();
    public Rect thumbSrcRect = new Rect();
    /**
     * thumbnailLoader holds the FrameCache singleton, which supplies thumbWidth and the executor
     * for frame loads; thumbnailCache holds the ThumbnailLoader singleton, whose entries list is
     * shared and locked on.
     */
    public FrameCache thumbnailLoader = FrameCache.getInstance();
    public ThumbnailLoader thumbnailCache = ThumbnailLoader.getInstance();
    public Paint textPaint;
    public float textBottomMargin = 12;
    public float textEndPadding = 4;
    /**
     * When true, draw first searches this clip's sorted cache entries inside the
     * frameStart..frameEnd window before falling back to findEntry.
     */
    public boolean preciseFrames = false;
    public int selectedStrokeWidth = 2;
    public int strokeWidth = 1;
    /**
     * These sizes are given in dp and converted to pixels once in the constructor; defaultHeight
     * also serves as the left inset for a full-size handle, and minHeight as the right inset.
     */
    public int defaultHeight = 36;
    public int minHeight = 0;
    public int videoMinWidth = 18;
    public int pictureMinWidth = 18;
    public int pictureMinWidthDefault = 12;
    public int handleWidth = 6;
    /**
     * When true, updateTime sets trimHandle.compact from the width threshold; when false, compact
     * keeps whatever value it already has.
     */
    public boolean autoExpand = true;
    public int expandedHandleWidth = 12;
    public ThumbnailClip trimHandle;
    public boolean fixedLength = false; //if true, the width is fixed instead of following the duration
    /**
     * Used directly as the width when fixedLength is set, after the constructor passes it through
     * dpToPx like the other sizes.
     */
    public int fixedLengthMs = 60;
    /**
     * Each format renders a millisecond duration for the label; draw picks one by the duration's
     * range.
     */
    public SimpleDateFormat secondsFormat;
    public SimpleDateFormat secondsPaddedFormat;
    public SimpleDateFormat minutesFormat;
    public SimpleDateFormat hoursFormat;
    public ClipType type = ClipType.VIDEO;

    public enum ClipType {
        VIDEO,
        PICTURE
    }

    /**
     * Takes its context from Prefs.appContext and converts every dimension from dp to pixels, so
     * after construction the size fields hold pixels. leftInset starts at defaultHeight and
     * rightInset at minHeight until updateTime recomputes them.
     */
    public VideoClipView() {
        context = Prefs.appContext;
        defaultHeight = DialogManager.dpToPx(context, defaultHeight);
        minHeight = DialogManager.dpToPx(context, minHeight);
        expandedHandleWidth = DialogManager.dpToPx(context, expandedHandleWidth);
        handleWidth = DialogManager.dpToPx(context, handleWidth);
        height = DialogManager.dpToPx(context, 53.0F);
        leftInset = defaultHeight;
        rightInset = minHeight;
        selectedStrokeWidth = DialogManager.dpToPx(context, selectedStrokeWidth);
        strokeWidth = DialogManager.dpToPx(context, strokeWidth);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#6E6E6E"));

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DialogManager.dpToPx(context, 12.0F));
        textPaint.setShadowLayer(10.0F, 2.0F, 2.0F, Color.parseColor("#4c000000"));

        textBottomMargin = DialogManager.dpToPx(context, textBottomMargin);
        textEndPadding = DialogManager.dpToPx(context, textEndPadding);

        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setStrokeWidth(selectedStrokeWidth);
        selectedBorderPaint.setColor(ThisApplication.getInstance().getResources().getColor(R.color.theme_color));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DialogManager.dpToPx(context, 1.0F));
        borderPaint.setColor(ThisApplication.getInstance().getResources().getColor(R.color.theme_color));

        clickable = false;

        videoMinWidth = DialogManager.dpToPx(context, videoMinWidth);
        pictureMinWidthDefault = DialogManager.dpToPx(context, pictureMinWidthDefault);
        fixedLengthMs = DialogManager.dpToPx(context, fixedLengthMs);
        pictureMinWidth = DialogManager.dpToPx(context, pictureMinWidth);
        trimHandle = new ThumbnailClip();

        secondsFormat = new SimpleDateFormat("s", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        secondsPaddedFormat = new SimpleDateFormat("ss", Locale.US);
        secondsPaddedFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        minutesFormat = new SimpleDateFormat("mm:ss", Locale.US);
        minutesFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        hoursFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
        hoursFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Paints in layers so that later ones sit on top: thumbnails, then the duration label, the
     * border, the selection outline, the edit badge and finally the trim handle.
     */
    @Override
    public void draw(Canvas canvas) {
        // insetBounds is the clip body without the handle and right insets; every border and badge
        // below is placed from it.
        insetBounds.set(bounds.left + leftInset, bounds.top, bounds.right - rightInset, bounds.bottom);

        Bitmap thumbnail = null;
        float currentPos = bounds.left + leftInset;
        float clipPos = currentPos;
        float thumbWidth = thumbnailLoader.thumbWidth;
        // One extra tile covers the partial thumbnail at the end, e.g. width 250 and thumbWidth 60
        // give 4 + 1 = 5 tiles, and drawThumbnail clips the last one.
        int thumbs = (int) ((double) width / (double) thumbWidth) + 1;

        //calculate position from duration
        long from = Math.round(clip.startFrame * 25.0);
        long to = Math.round(clip.getLength() * 25.0);
        long skip = to / thumbs;

        int p = 0;

        //get all cache items for this video path
        ThumbnailLoader cache = thumbnailCache;
        Bitmap bitmap;
        ArrayList<ThumbnailLoader.ThumbnailKey> cacheItems;
        // The matching entries are copied while the cache lock is held, so the tile loop can walk
        // its own list even while load callbacks add to the shared one.
        synchronized (cache) {
            cacheItems = new ArrayList<>();
            synchronized (cache) {
                for (ThumbnailLoader.ThumbnailKey t : cache.entries) {
                    if (t.videoPath.equals(filePath)) {
                        cacheItems.add(t);
                    }
                }

                //sort them by position
                Collections.sort(cacheItems, new PositionComparator(cache));
            }
        }

        while (p < thumbs) {
            int counter = p;
            // Tiles more than three thumb widths outside rangeStart..rangeEnd are not drawn, but
            // clipPos still advances, so on-screen tiles keep their places.
            if (clipPos <= rangeEnd + (3 * thumbWidth) && rangeStart - (3 * thumbWidth) <= clipPos) {

                long skipfrom = from + (skip * counter);
                ThumbnailLoader.ThumbnailKey key;
                if (preciseFrames) {
                    // Dividing by 5000 puts the values in framePosition units, e.g. frameStart
                    // 50000, frameEnd 150000 and skipfrom 75000 give loadFrom 10, loadTo 30 and
                    // skipFramePosition 15. The first sorted entry with a position from 15 to 30
                    // is used.
                    long loadFrom = (long) ((double) frameStart / 1000 / 5);
                    long loadTo = (long) ((double) frameEnd / 1000 / 5);
                    long skipFramePosition = (long) ((skipfrom / 1000 / 5));

                    key = null;

                    for (ThumbnailLoader.ThumbnailKey t : cacheItems) {
                        if (loadFrom <= (long) t.framePosition && (long) t.framePosition <= loadTo && (long) t.framePosition >= skipFramePosition) {
                            key = t;
                            break;
                        }
                    }

                    // When no sorted entry fits the window, the lookup falls back to the nearest
                    // match that findEntry returns.
                    if (key == null) {
                        key = thumbnailCache.findEntry(filePath, skipfrom);
                    }
                } else {
                    key = thumbnailCache.findEntry(filePath, skipfrom);
                }
                // thumbnail carries over from earlier tiles, so a tile without a usable bitmap
                // repeats the last good image. Before any good image is found, null is passed and
                // nothing is drawn.
                if (key != null) {
                    bitmap = key.bitmap;

                    // keep the previous thumbnail when this one is not usable
                    if (bitmap != null && !bitmap.isRecycled()) {
                        thumbnail = bitmap;
                    }

                    // The target is the right edge of the body, currentPos + width, so a tile
                    // crossing it is cut off there.
                    drawThumbnail(canvas, thumbnail, clipPos, thumbWidth, (float) (currentPos + width));
                } else {
                    drawThumbnail(canvas, thumbnail, clipPos, thumbWidth, (float) (currentPos + width));
                }
            }

            clipPos += thumbWidth;
            p++;
        }
        Rect labelBounds = new Rect();
        long duration = (long) this.clip.duration;
        // Examples: 7500 ms gives "7s", 42000 ms gives "42s", 125000 ms gives "02:05", and an hour
        // or more uses H:mm:ss.
        String time = duration < 10000L ? secondsFormat.format(duration) + "s" : (duration < 60000L ? secondsPaddedFormat.format(duration) + "s" : (duration < 3600000L ? minutesFormat.format(duration) : hoursFormat.format(duration)));
        this.textPaint.getTextBounds(time, 0, time.length(), labelBounds);
        // The label is drawn only when width exceeds its measured width plus the end padding and
        // also exceeds videoMinWidth or, failing that, pictureMinWidth.
        if (this.width > labelBounds.width() + this.textEndPadding && this.width > videoMinWidth) {
            // The label is right-aligned inside the right inset. Subtracting labelBounds.top, which is
            // negative above the baseline, puts the top of the glyphs textBottomMargin above the
            // item's bottom.
            canvas.drawText(time, (float) ((double) (this.bounds.left + this.totalWidth) - (double) this.rightInset - (double) this.textPaint.measureText(time) - (double) this.textEndPadding), this.bounds.top + this.height - this.textBottomMargin - labelBounds.top, this.textPaint);
        } else if (this.width > labelBounds.width() + this.textEndPadding && this.width > pictureMinWidth) {
            canvas.drawText(time, (float) ((double) (this.bounds.left + this.totalWidth) - (double) this.rightInset - (double) this.textPaint.measureText(time) - (double) this.textEndPadding), this.bounds.top + this.height - this.textBottomMargin - labelBounds.top, this.textPaint);
        }

        // Visible items get a one-dp theme-colored border around the body.
        if (this.visible) {
            canvas.drawRect(this.insetBounds, this.borderPaint);
        }

        // selectedBorderPaint is restyled on every draw: theme color at selectedStrokeWidth when
        // selected, dark grey at strokeWidth otherwise.
        if (this.selected) {
            this.selectedBorderPaint.setStrokeWidth((float) this.selectedStrokeWidth);
            this.selectedBorderPaint.setColor(ThisApplication.getInstance().getResources().getColor(R.color.theme_color));
        } else {
            this.selectedBorderPaint.setStrokeWidth((float) this.strokeWidth);
            this.selectedBorderPaint.setColor(Color.parseColor("#333333"));
        }

        // Copying fillPaint's alpha makes the outline fade together with the thumbnails.
        this.selectedBorderPaint.setAlpha(this.fillPaint.getAlpha());
        canvas.drawRect(this.insetBounds, this.selectedBorderPaint);
        // The badge is a filled circle of radius 7.5 dp centred 8.5 dp in from the body's
        // top-right corner, then a white ring. The edit icon fills the 9 dp square from 4 to 13 dp
        // in from that corner, so it is centred inside the ring.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThisApplication.getInstance().getResources().getColor(R.color.default_overlay_color));
        canvas.drawCircle(this.insetBounds.right - AppUtils.dpToPx(ThisApplication.getInstance(), 8.5F), this.insetBounds.top + AppUtils.dpToPx(ThisApplication.getInstance(), 8.5F), AppUtils.dpToPx(ThisApplication.getInstance(), 7.5F), paint);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) this.selectedStrokeWidth);
        paint.setColor(ThisApplication.getInstance().getResources().getColor(R.color.white));
        canvas.drawCircle(this.insetBounds.right - AppUtils.dpToPx(ThisApplication.getInstance(), 8.5F), this.insetBounds.top + AppUtils.dpToPx(ThisApplication.getInstance(), 8.5F), AppUtils.dpToPx(ThisApplication.getInstance(), 7.5F), paint);
        Drawable drawable = ContextCompat.getDrawable(ThisApplication.getInstance().getApplicationContext(), R.drawable.ic_edit);
        drawable.setBounds((int) this.insetBounds.right - DialogManager.dpToPx(ThisApplication.getInstance(), 13), (int) this.insetBounds.top + DialogManager.dpToPx(ThisApplication.getInstance(), 4), (int) this.insetBounds.right - DialogManager.dpToPx(ThisApplication.getInstance(), 4), (int) this.insetBounds.top + DialogManager.dpToPx(ThisApplication.getInstance(), 13));
        drawable.draw(canvas);

        // The handle is drawn last so it sits over the thumbnails. It is skipped for fixed-length
        // items, and its position comes from updateHandleBounds.
        if (!fixedLength && trimHandle != null) {
            trimHandle.draw(canvas);
        }

    }

    @Override
    public void updateTime() {
        // Width is margin times whole seconds, e.g. margin 40 and 7500 ms give 7 seconds and 280
        // px, since the division drops the fraction.
        duration = (long) clip.duration;
        if (!fixedLength) {
            width = margin * (duration / 1000);
        } else {
            width = fixedLengthMs;
        }

        // Each clip type has its own minimum width, so very short clips stay visible.
        if (type == ClipType.VIDEO && width < videoMinWidth) {
            width = videoMinWidth;
        } else if (type == ClipType.PICTURE && width < pictureMinWidthDefault) {
            width = pictureMinWidthDefault;
        }

        // A clip narrower than its minimum width plus 10 dp counts as compact.
        int compactThreshold = (type == ClipType.VIDEO ? videoMinWidth : pictureMinWidthDefault) + DialogManager.dpToPx(context, 10.0F);

        // The left inset is expandedHandleWidth for fixed-length items. Otherwise it is
        // handleWidth when the handle needs no transition, expandedHandleWidth when it is compact,
        // and defaultHeight when it is full size. trimHandle.updateTime is called before those
        // flags are read.
        if (fixedLength) {
            leftInset = expandedHandleWidth;
        } else if (trimHandle != null) {
            // pick the inset for a compact, full or hidden handle

            if (autoExpand) {
                if (width < compactThreshold) {
                    // compact handle while the clip is narrower than the threshold
                    trimHandle.compact = true;
                } else {
                    trimHandle.compact = false;
                }
            }

            trimHandle.updateTime();
            if (!trimHandle.transitionNeeded) {
                leftInset = handleWidth;
            } else if (trimHandle.compact) {
                leftInset = expandedHandleWidth;
            } else {
                leftInset = defaultHeight;
            }
        } else {
            leftInset = defaultHeight;
        }

        // bounds is reset to start at 0,0, so any offset an earlier moveBounds applied is lost
        // here.
        totalWidth = (double) width + leftInset + rightInset;
        bounds.set(0, 0, (float) totalWidth, (float) height);

        // These are recomputed on each update because precise thumbnail lookup in draw depends on
        // them.
        frameStart = Math.round(clip.startFrame * 25.0);
        frameEnd = Math.round(clip.endFrame * 25.0);
    }

    @Override
    public app.timeline.TimelineItem getTimeline() {
        return clip;
    }

    /**
     * The handle is moved by the same amount so it stays aligned with the clip.
     */
    @Override
    public synchronized void moveVertical(float y) {
        super.moveVertical(y);

        if (trimHandle != null) {
            trimHandle.moveVertical(y);
        }
    }

    /**
     * Centres the handle horizontally inside the left inset and vertically in the item. For
     * example, leftInset 36 and a 20 px handle give x = left + 8. hitRect grows the handle's
     * bounds by its padding on every side, so touches just outside it still land.
     */
    public final synchronized void updateHandleBounds() {
        if (trimHandle != null) {
            double w = trimHandle.totalWidth;
            float x = (float) (bounds.left + ((double) leftInset - w) / 2);
            float y = ((float) height - (float) trimHandle.height) / 2.0F + bounds.top;
            trimHandle.bounds.left = x;
            trimHandle.bounds.right = (float) w + x;
            trimHandle.bounds.top = y;
            trimHandle.bounds.bottom = y + trimHandle.height;
            trimHandle.hitRect.set(x - trimHandle.paddingX, y - trimHandle.paddingY, (float) w + x + trimHandle.paddingX, y + trimHandle.height + trimHandle.paddingY);
        }
    }

    /**
     * Each edge gets its own delta, so unequal tx and bx also resize the item. The handle is
     * realigned afterwards; the inner lock is the same monitor and is taken again without
     * blocking.
     */
    public synchronized void moveBounds(float tx, float ty, float bx, float by) {
        synchronized (this) {
            bounds.left += tx;
            bounds.right += bx;
            bounds.top += ty;
            bounds.bottom += by;
        }

        updateHandleBounds();
    }

    /**
     * These overrides ignore their arguments and leave the item unchanged, and the hit and overlap
     * tests below always return false.
     */
    @Override
    public void setStartTime(long start) {
    }

    @Override
    public void setEndTime(long end) {
    }

    @Override
    public void resizeLeft(float dx) {
    }

    @Override
    public void resizeRight(float dx) {
    }

    @Override
    public void setTop(float h) {
    }

    @Override
    public boolean overlaps(TimelineItem item) {
        return false;
    }

    @Override
    public boolean hitLeftHandle(float x, float y) {
        return false;
    }

    @Override
    public boolean hitRightHandle(float x, float y) {
        return false;
    }

    /**
     * Draws the bitmap unscaled at left when it fits before target. Otherwise only its first
     * offset pixels are copied, e.g. left 230, thumbWidth 60 and target 250 give offset 20,
     * mapping source columns 0..20 to 230..250. Nothing is drawn for a null or recycled bitmap or
     * for an offset outside 0..thumbWidth.
     */
    public void drawThumbnail(Canvas canvas, Bitmap thumbnail, float left, float thumbWidth, float target) {
        if (thumbnail != null) {
            synchronized (thumbnail) {
                if (!thumbnail.isRecycled()) {
                    float size = left + thumbWidth;
                    float offset;

                    if (size > target) {
                        offset = target - left;
                        if (0.0F < offset && offset <= thumbWidth) {
                            thumbSrcRect.set(0, 0, (int) offset, thumbnail.getHeight());
                            thumbDestRect.set(left, bounds.top, left + offset, bounds.top + (float) thumbnail.getHeight());
                            canvas.drawBitmap(thumbnail, thumbSrcRect, thumbDestRect, fillPaint);
                        }
                    } else {
                        canvas.drawBitmap(thumbnail, left, bounds.top, fillPaint);
                    }

                }
            }
        }
    }

    /**
     * Returns keys only when the item is dirty, otherwise an empty list. Each tile near the
     * visible range gets either its cached key or a new key without a bitmap. Every key lacking a
     * bitmap starts an asynchronous frame load, and keys with recycled bitmaps are dropped from
     * the result.
     */
    public List<ThumbnailLoader.ThumbnailKey> getThumbnailsInView() {
        synchronized (this) {
            List<ThumbnailLoader.ThumbnailKey> cacheItems = new ArrayList<>();

            if (dirty) {
                int bucket = this.thumbnailLoader.thumbWidth;
                int thumbs = (int) ((double) width / (double) bucket) + 1;
                Bitmap thumbnail = null;

                int p = 0;
                int clipPos = (int) bounds.left;

                //calculate position from duration
                long from = Math.round(clip.startFrame * 25.0);
                long to = Math.round(clip.getLength() * 25.0);
                long skip = to / thumbs;
                while (p < thumbs) {

                    long skipfrom = from + (skip * p);

                    if (clipPos <= rangeEnd + (bucket * 3) && (rangeStart - (bucket * 3)) <= clipPos) {
                        ThumbnailLoader.ThumbnailKey key = thumbnailCache.findEntry(filePath, skipfrom);
                        if (key == null) {
                            // skipfrom / 1000 is integer division before the float division, so
                            // 75500 gives 75 and then 15, while 78000 gives 78, then 15.6, rounded
                            // to 16.
                            key = new ThumbnailLoader.ThumbnailKey(filePath, Math.round(skipfrom / 1000 / 5.0f));
                        }

                        cacheItems.add(key);
                    }

                    clipPos += bucket;
                    p++;
                }


                List<ThumbnailLoader.ThumbnailKey> keys = new ArrayList<>(cacheItems);
                // Loads are queued starting from the last tile and working back to the first.
                Collections.reverse(keys);
                for (ThumbnailLoader.ThumbnailKey k : keys) {
                    final ThumbnailLoader.ThumbnailKey key = k;
                    thumbnail = key.bitmap;
                    if (thumbnail == null) {
                        FrameCache.FrameSink s = new FrameCache.FrameSink() {

                            @Override
                            public void onFrameLoaded(FrameCache.CacheEntry bitmap) {
                                // The loaded entry becomes a key from its path and bucket. Under
                                // the cache lock it is added only when no entry with the same path
                                // and frame position exists. Only such a new key is handed to
                                // loadExecutor wrapped in a LoadTask, and any exception from that
                                // is printed instead of thrown.
                                final ThumbnailLoader.ThumbnailKey key = new ThumbnailLoader.ThumbnailKey(bitmap.videoPath, bitmap.bucket);
                                boolean found = false;
                                boolean newEntry = false;
                                synchronized (thumbnailCache) {
                                    for (int i = 0; i < thumbnailCache.entries.size(); i++) {
                                        ThumbnailLoader.ThumbnailKey entry = thumbnailCache.entries.get(i);
                                        if (entry.framePosition == key.framePosition && entry.videoPath.equals(key.videoPath)) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        thumbnailCache.entries.add(key);
                                        newEntry = true;
                                    }
                                }

                                if (newEntry) {
                                    synchronized (thumbnailCache) {
                                        try {
                                            if (thumbnailCache.loadExecutor != null)
                                                thumbnailCache.loadExecutor.execute(thumbnailCache.new LoadTask(key, bitmap));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        };

                        // When the FrameCache executor is null, no load is requested and the key
                        // stays without a bitmap.
                        if (thumbnailLoader.executor != null) {
                            thumbnailLoader.executor.execute(new LoadTrackTask(thumbnailLoader, clip, key.framePosition, s));
                        }
                    } else if (thumbnail.isRecycled()) {
                        // A key whose bitmap has been recycled is removed from the returned list.
                        cacheItems.remove(key);
                    }
                }
            }

            return cacheItems;
        }
    }
}
