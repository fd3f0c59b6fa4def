/*
 * Shows a grid of PhotoItem thumbnails that can be dragged into a new order, tapped or deleted,
 * with selected positions tinted. Binding loads each thumbnail through a small AsyncTask into
 * Glide and sends both kinds of tap to one ItemClickListener. On touch down it passes the holder
 * to DragStartListener so a drag can begin. Moves come back through onItemMove from
 * GravityListener, which reorders images in place and notifies the RecyclerView.
 */
package app.beat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.jalsanex.video.maker.R;

import app.photo.gallery.PhotoItem;
import app.listener.GravityTransition.GravityListener;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GravityListener {
    /**
     * Kept by reference, so onItemMove also reorders the caller's list; null gives zero rows.
     */
    public List<PhotoItem> images;
    public Context context;
    /**
     * Selected rows, keyed by adapter position; a true entry gives that row the tint.
     */
    public SparseBooleanArray selectedItems;
    public ItemClickListener itemClickListener;
    public int selectedPosition = -1;
    /**
     * Optional; while it is null, touches start no drag.
     */
    public DragStartListener dragStartListener = null;

    public ImageGridAdapter(Context context, List<PhotoItem> list) {
        images = list;
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_grid_editor, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ImageViewHolder) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            final PhotoItem photo = images.get(position);
            // Reads photo.thumbnail on a background thread and runs Glide on the main thread in
            // onPostExecute; execute() queues tasks on AsyncTask's serial executor, so thumbnails
            // load one after another.
            AsyncTask task = new AsyncTask() {

                @Override
                public Object doInBackground(Object[] objects) {
                    return photo.thumbnail;
                }

                @Override
                public void onPostExecute(Object result) {
                    Bitmap bitmap = (Bitmap) result;
                    try {
                        // Skips the disk cache for this in-memory bitmap; centerCrop fills the
                        // cell.
                        Glide.with(context).load(bitmap).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(imageViewHolder.image);
                    } catch (Exception ignored) {
                        // a failed thumbnail load leaves the image empty
                    }
                    imageViewHolder.progressBar.setVisibility(View.GONE);
                }
            };
            task.execute();


            // The cell and its delete button report to the same listener, which tells them apart
            // by the view argument; getAdapterPosition gives the position after any drags, not the
            // one bound here.
            imageViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(view,photo,imageViewHolder.getAdapterPosition());
                    }

                }
            });

            imageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(view,photo,imageViewHolder.getAdapterPosition());
                    }

                }
            });

            imageViewHolder.parentLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_MASK strips the pointer index so only the action code is compared;
                    // returning false leaves the event to the click listener, so taps still
                    // register.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) ==
                            MotionEvent.ACTION_DOWN) {
                        if (dragStartListener!=null) {
                            // start dragging the touched item with the activity's touch helper
                            dragStartListener.onStartDrag(viewHolder);
                        }
                    }

                    return false;
                }
            });

            // Rows marked in selectedItems get the tint and others a white background; in both
            // cases a selectedPosition equal to this row is reset to -1.
            if (selectedItems.get(position, false)) {
                imageViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#1DF44336"));
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }

            } else {
                imageViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        if (images != null)
            return images.size();
        else
            return 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, deleteButton;
        public ProgressBar progressBar;
        public FrameLayout parentLayout;

        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            parentLayout = view.findViewById(R.id.lyt_parent);
            deleteButton = view.findViewById(R.id.delete_photo);
            progressBar = view.findViewById(R.id.progress);
        }
    }

    /**
     * Moves a photo from one place in the grid to another while it is dragged.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removes the item and reinserts it, shifting the rows in between: for [A, B, C], moving 0
        // to 2 gives [B, C, A], and notifyItemMoved animates that one move.
        images.add(toPosition, images.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    public interface ItemClickListener {
        void onItemClick(View view, PhotoItem photoItem, int position);
    }

    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
