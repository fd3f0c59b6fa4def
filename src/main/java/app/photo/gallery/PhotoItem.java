/*
 * Holds one photo's path and thumbnail state, with a ThumbnailTask created up front that fills
 * thumbnail and sets ready when it runs.
 */
package app.photo.gallery;

import android.graphics.Bitmap;

import java.io.File;

public class PhotoItem
{
    public String path;
    public Bitmap thumbnail;
    public File file;
    public boolean ready;
    public boolean cancelled;
    public Runnable loadTask;

    public PhotoItem()
    {
        ready = false;
        cancelled = false;
        loadTask = new ThumbnailTask(this);
    }
}
