/*
 * Toggles one gallery photo's selection when its grid cell is tapped and tells the selection
 * activity. It passes true when the photo was already selected and is now removed.
 */
package app.photo.gallery;

import android.view.View;

import app.ui.Prefs;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.ThisApplication;

public class ItemClickListener implements View.OnClickListener
{
    public final PhotoGallery.GalleryAdapter adapter;
    public final int position;
    public final String path;

    public ItemClickListener(PhotoGallery.GalleryAdapter galleryAdapter, String path, int position)
    {
        this.adapter = galleryAdapter;
        this.path = path;
        this.position = position;
    }

    public void onClick(View view)
    {
        if (this.adapter.selectedPaths.contains(this.path))
        {
            this.adapter.selectedPaths.remove(this.path);
            if (this.adapter.getGallery().listener != null)
            {
                ((PhotoSelectionActivity) this.adapter.getGallery().listener).onPhotoClicked(view, this.position, this.path, true);
            }
        }
        else
        {
            // A new path is added only when the music-beat option is off and the selection is
            // below the shared maximum. The activity is told about the tap either way, with false.
            if (!Prefs.getBoolean("is_video_option_music_beat", false) && this.adapter.selectedPaths.size() < ThisApplication.sharedState.maxPhotos)
            {
                this.adapter.selectedPaths.add(this.path);
            }
            if (this.adapter.getGallery().listener != null)
            {
                ((PhotoSelectionActivity) this.adapter.getGallery().listener).onPhotoClicked(view, this.position, this.path, false);
            }
        }
        // Rebinding this position makes its selection overlay match selectedPaths.
        this.adapter.notifyItemChanged(this.position);
    }
}
