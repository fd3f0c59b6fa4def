/*
 * When run, decodes a PhotoItem's thumbnail from its path and then flags the item ready. Items
 * without a path, or marked cancelled, are skipped.
 */
package app.photo.gallery;

import app.util.AppUtils;

public class ThumbnailTask implements Runnable
{
    public final PhotoItem item;

    public ThumbnailTask(PhotoItem photoItem)
    {
        this.item = photoItem;
    }

    public void run()
    {
        if (this.item.path != null && !this.item.cancelled && !this.item.cancelled)
        {
            this.item.thumbnail = AppUtils.decodeScreenSizedBitmap(this.item.path);
            // ready is set only after thumbnail is assigned, and stays false when the task skips.
            this.item.ready = true;
        }
    }
}
