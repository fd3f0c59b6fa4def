/*
 * Contract for a trimmable timeline entry with duration, offset and position-overlap checks.
 */
package app.timeline;

public interface TimelineItem {
    long getDuration();

    long getTrimStart();

    boolean overlaps(long offset);

    void setOffset(long offset);

    void setTrimEnd(long trimEnd);

    void setTrimStart(long trimBegin);

    TimelineItem clone();
}
