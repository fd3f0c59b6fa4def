/*
 * Orders ThumbnailLoader.ThumbnailKey objects by ascending framePosition, with equal positions
 * comparing as 0. The loader given to the constructor is ignored, and any other argument type
 * throws ClassCastException.
 */
package app.track.bounds;

import java.util.Comparator;

public class PositionComparator implements Comparator<Object> {
    public PositionComparator(ThumbnailLoader loader) {
    }

    @Override
    public int compare(Object first, Object second) {
        ThumbnailLoader.ThumbnailKey firstKey = (ThumbnailLoader.ThumbnailKey) first;
        ThumbnailLoader.ThumbnailKey secondKey = (ThumbnailLoader.ThumbnailKey) second;
        if (firstKey.framePosition < secondKey.framePosition) {
            return -1;
        }
        if (firstKey.framePosition > secondKey.framePosition) {
            return 1;
        }
        return 0;
    }
}
