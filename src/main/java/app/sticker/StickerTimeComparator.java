/*
 * Orders StickerState objects by ascending startTime, the order Sticker's keyframe searches rely
 * on.
 */
package app.sticker;

import java.util.Comparator;

/**
 * {@link Comparator} which compares {@link StickerState#startTime}.
 */
public class StickerTimeComparator implements Comparator {

    public StickerTimeComparator(Sticker sticker) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        StickerState s1 = (StickerState) o1;
        StickerState s2 = (StickerState) o2;

        long time1 = s1.startTime;
        long time2 = s2.startTime;
        // Compares rather than subtracting, so a long time gap cannot overflow the int result.
        if (time1 == time2) return 0;
        return time1 > time2 ? 1 : -1;
    }
}
