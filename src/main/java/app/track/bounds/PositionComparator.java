package app.track.bounds;

import java.util.Comparator;

public class PositionComparator implements Comparator<Object> {
    public PositionComparator(ThumbnailLoader loader) {
    }

    /**
     * Ascending by framePosition only, so keys from different videos at one position compare
     * equal. Non-ThumbnailKey arguments throw.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        ThumbnailLoader.ThumbnailKey r1 = (ThumbnailLoader.ThumbnailKey) obj1;
        ThumbnailLoader.ThumbnailKey r2 = (ThumbnailLoader.ThumbnailKey) obj2;
        if (r1.framePosition < r2.framePosition) {
            return -1;
        }
        if (r1.framePosition > r2.framePosition) {
            return 1;
        }
        return 0;
    }
}
