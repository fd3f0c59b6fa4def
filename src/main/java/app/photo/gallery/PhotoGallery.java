/*
 * Loads photos from the device's MediaStore on a background thread and shows them in a
 * RecyclerView grid, optionally limited to one album. reloadBucket flags the previous loader as
 * cancelled and starts a new one. The loader reads and filters rows, reverses them, and posts the
 * result back through a Handler. There the result replaces images, a fresh GalleryAdapter is
 * installed, and the selection activity's album list and empty message are updated. GalleryAdapter
 * draws thumbnails with Glide and keeps the selected paths, which ItemClickListener edits.
 */
package app.photo.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.util.AppUtils;

public class PhotoGallery
{
    public Context context;
    /**
     * The most recently started loader, kept so the next reload can cancel it.
     */
    public PhotoLoadThread loaderThread;
    /**
     * Rows for the current album, replaced in a single assignment when a load publishes. Each row
     * is a map read by key, such as path.
     */
    public ArrayList<HashMap<String, String>> images;
    public SelectionListener listener;
    public RecyclerView recyclerView;
    /**
     * Album to show; null or "All Photos" means every image.
     */
    public String bucketName;

    public PhotoGallery(Context context, RecyclerView recyclerView, SelectionListener selectionListener)
    {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = selectionListener;
        this.images = new ArrayList();
    }

    public void reloadBucket(String bucketName)
    {
        if (loaderThread != null)
        {
            // Cancellation works by flag: the old thread checks it between rows and again before
            // publishing, so it may still finish the row it is on.
            loaderThread.cancelled = true;
        }

        this.bucketName = bucketName;
        // The loader's Handler is created in its constructor, so results are posted to the Looper
        // of the thread calling reloadBucket, which must have one.
        loaderThread = new PhotoLoadThread(null);
        loaderThread.start();
    }

    public class PhotoLoadThread extends Thread
    {
        /**
         * Set from outside by reloadBucket and checked at each stage, so a superseded load stops
         * before publishing.
         */
        public boolean cancelled;
        public Handler handler;
        /**
         * Built only by this thread and handed over in one assignment after loading ends.
         */
        public ArrayList<HashMap<String, String>> images;

        public PhotoLoadThread(ImageReadyListener imageReadyListener)
        {
            this.images = new ArrayList();
            this.handler = new Handler();
            this.cancelled = false;
        }

        @Override
        public void run()
        {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {"_data", "bucket_display_name", "date_modified"};
            if (!(PhotoGallery.this.bucketName == null || PhotoGallery.this.bucketName.equals("All Photos")))
            {
                String selectedBucket = PhotoGallery.this.bucketName;
            }

            if (!this.cancelled)
            {
                try
                {
                    // The bucket filter is applied while reading the rows, not in the query
                    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "date_added");
                    // Rows arrive in ascending date_added order, and the cancel flag is checked
                    // before each row is read.
                    while (cursor != null)
                    {
                        if (!cursor.moveToNext())
                        {
                            break;
                        }

                        if (this.cancelled)
                        {
                            break;
                        }
                        String fullPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        String bucket = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                        String dateString = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));

                        // Rows outside the chosen album are skipped unless no album or "All
                        // Photos" is selected.
                        if (!(PhotoGallery.this.bucketName == null || PhotoGallery.this.bucketName.equals("All Photos") ||
                                PhotoGallery.this.bucketName.equals(bucket)))
                            continue;
                        try
                        {
                            // date_modified is in seconds, so it is multiplied by 1000 for Date;
                            // for example 1000 becomes 1000000 ms. The empty catch drops any row
                            // whose date cannot be parsed.
                            images.add(AppUtils.galleryRow(bucket, fullPath, dateString,
                                    new SimpleDateFormat("dd/MM HH:mm:ss")
                                            .format(new Date(Long.parseLong(dateString) * 1000L)), null));
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    try
                    {
                        cursor.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (!this.cancelled)
                    {
                        // Reversing the ascending query puts the most recently added photos first.
                        Collections.reverse(this.images);
                        if (!this.cancelled)
                        {
                            // UI work is posted back to the Handler's thread. The flag is checked
                            // again there because a newer reload may have started in the meantime.
                            this.handler.post(new Runnable()
                            {
                                public void run()
                                {
                                    if (!PhotoLoadThread.this.cancelled)
                                    {
                                        getGallery().images = PhotoLoadThread.this.images;
                                        if (getGallery().images.size() > 0)
                                        {
                                            // Each load gets a fresh adapter, which reseeds its
                                            // selection from the activity's selected photos. An
                                            // empty result clears the adapter instead.
                                            recyclerView.setAdapter(new GalleryAdapter(PhotoGallery.this.images));
                                        }
                                        else
                                        {
                                            recyclerView.setAdapter(null);
                                        }
                                        if (PhotoGallery.this.listener != null)
                                        {
                                            // The listener is cast to the selection activity, so
                                            // any other SelectionListener fails here.
                                            PhotoSelectionActivity photoSelectionActivity = (PhotoSelectionActivity) PhotoGallery.this.listener;
                                            AlbumPicker albumPicker = photoSelectionActivity.albumPopup;
                                            // An open album list is closed once the chosen album
                                            // has loaded.
                                            if (albumPicker.albumChosen)
                                            {
                                                albumPicker.toggleAlbumList();
                                            }
                                            // The empty message depends on the activity's grid
                                            // controller list, not on the images just loaded.
                                            if (photoSelectionActivity.photoGridController.images == null ||
                                                    photoSelectionActivity.photoGridController.images.size() == 0)
                                            {
                                                photoSelectionActivity.noPhotosMessage.setVisibility(View.VISIBLE);
                                            }
                                            else
                                            {
                                                photoSelectionActivity.noPhotosMessage.setVisibility(View.GONE);
                                            }
                                        }
                                        Objects.requireNonNull(PhotoGallery.this);
                                    }
                                }
                            });
                        }
                    }
                }
                catch (IllegalArgumentException e2)
                {
                    // getColumnIndexOrThrow throws this when a column is missing. The load then
                    // ends without publishing.
                    e2.printStackTrace();
                }
            }
        }

        final PhotoGallery getGallery()
        {
            return PhotoGallery.this;
        }
    }

    public interface SelectionListener
    {
    }

    /**
     * Binds each row's path to a grid cell and keeps selectedPaths, which ItemClickListener edits
     * and each bind shows as an overlay.
     */
    public class GalleryAdapter extends RecyclerView.Adapter
    {
        public ArrayList<HashMap<String, String>> images;
        public ArrayList<String> selectedPaths;

        public GalleryAdapter(ArrayList<HashMap<String, String>> arrayList)
        {
            this.images = arrayList;
            // The field has no initializer, so this is null on construction and each adapter
            // starts a new list.
            if (selectedPaths == null)
            {
                selectedPaths = new ArrayList<>();
            }
            // Seeds the selection from photos already picked in the activity, so they show as
            // selected in the new grid.
            if (PhotoSelectionActivity.selectedPhotos != null &&
                    PhotoSelectionActivity.selectedPhotos.size() != 0)
            {
                for (PhotoItem photoItem : PhotoSelectionActivity.selectedPhotos)
                {
                    selectedPaths.add(photoItem.path);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return images.size();
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so they change whenever the list is reloaded.
            return (long) position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            String path = images.get(position).get("path");
            ImageView view = photoViewHolder.imageView;
            List<PhotoItem> list = PhotoSelectionActivity.selectedPhotos;

            // Any OutOfMemoryError while building the Glide request is swallowed, and the cell
            // gets no new image load.
            try
            {
                RequestOptions requestOptions = new RequestOptions();
                // Thumbnails are decoded at 150 by 150 pixels and centre-cropped.
                requestOptions.override(150, 150);
                requestOptions.centerCrop();
                RequestBuilder<Drawable> controller = Glide.with(context.getApplicationContext()).load(new File(path)).apply(requestOptions);
                // A 300 ms fade with cross-fading off, so the new image fades in without blending
                // over the previous drawable.
                DrawableTransitionOptions targetSizeCallback = DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build());
                controller.transition(targetSizeCallback).listener(new ImageReadyListener(view)).into(view);
            }
            catch (OutOfMemoryError e)
            {
            }

            // The overlay state is set on every bind because recycled holders keep the previous
            // cell's visibility.
            if (selectedPaths.contains(path))
            {
                photoViewHolder.selectionView.setVisibility(View.VISIBLE);
            }
            else
            {
                photoViewHolder.selectionView.setVisibility(View.GONE);
            }

            // A new listener on each bind captures this path and position.
            photoViewHolder.itemView.setOnClickListener(new ItemClickListener(this, path, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.photos_gallery_photos_gird_item, viewGroup, false));
        }

        final PhotoGallery getGallery()
        {
            return PhotoGallery.this;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder
        {
            public View selectionView;
            public ImageView imageView;

            public PhotoViewHolder(View view)
            {
                super(view);
                selectionView = view.findViewById(R.id.iv_selection);
                imageView = view.findViewById(R.id.image);
            }
        }
    }
}
