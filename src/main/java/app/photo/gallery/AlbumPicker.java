/*
 * Lists the folders on external storage that hold images and passes the chosen one to the photo
 * selection activity. AlbumScanner, run as a thread, rebuilds albumNames with "All Photos" first,
 * walks storage through scanAlbums, then posts back to attach an AlbumAdapter and unlock taps. A
 * tap stores selectedAlbum, refreshes the highlight, hides the list background and reloads the
 * photo grid for that folder. toggleAlbumList shows or hides the list with a 200 ms animation.
 */
package app.photo.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumPicker {

    /**
     * Replaced at the start of each scan; index 0 is "All Photos". Filled on the scanner thread,
     * then read on the main thread by the click handler and adapter.
     */
    public ArrayList<String> albumNames;
    public ListView albumList;
    /**
     * Starts as "All Photos"; the adapter highlights the row whose name equals it.
     */
    public String selectedAlbum;
    public boolean albumChosen;
    public AlbumScanner scanner;
    public Context context;
    public AlbumSelectListener selectListener;
    public boolean listShown;
    /**
     * While true, taps are ignored; the scanner's posted callback sets it false.
     */
    public boolean itemClickLocked;
    /**
     * If set, applied to the list right after a new adapter is attached.
     */
    public Parcelable savedListState;

    /**
     * The list starts hidden. The click handler casts the listener to PhotoSelectionActivity; any
     * exception there is caught, keeping the steps already done.
     */
    public AlbumPicker(final Activity activity, final Context context1, final ListView listView, final AlbumSelectListener listener) {
        this.itemClickLocked = false;
        this.listShown = true;
        this.selectedAlbum = "All Photos";
        this.albumChosen = false;
        this.context = context1;
        this.albumList = listView;
        this.selectListener = listener;
        new ArrayList<String>();
        this.albumList.setVisibility(View.GONE);

        this.albumList.setOnItemClickListener((AdapterView.OnItemClickListener) new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                try {
                    if (!AlbumPicker.this.itemClickLocked) {
                        // Before a scan has set albumNames this throws, and the catch below
                        // absorbs it.
                        AlbumPicker.this.selectedAlbum = AlbumPicker.this.albumNames.get(position);
                        ((BaseAdapter) AlbumPicker.this.albumList.getAdapter()).notifyDataSetChanged();
                        if (listener != null) {
                            String album = AlbumPicker.this.selectedAlbum;
                            PhotoSelectionActivity selectionActivity = (PhotoSelectionActivity) listener;
                            selectionActivity.albumListBackground.setVisibility(View.GONE);
                            selectionActivity.albumPopup.albumChosen = true;
                            selectionActivity.albumName.setText(album);
                            selectionActivity.photoGridController.reloadBucket(album);
                        }
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
        });
    }

    /**
     * Depth-first walk. Each visible subdirectory whose name lacks "Android" has its name added
     * once if any direct child ends in .jpg, .png, .jpeg or .webp, then the walk recurses into it.
     * Matching is by folder name only, so same-named folders count once; extensions are
     * case-sensitive; unreadable folders yield null and are skipped.
     */
    public void scanAlbums(final File dir) {
        final File[] filesAndDirs = dir.listFiles();
        if (filesAndDirs != null && filesAndDirs.length > 0) {
            for (int i = 0; i < filesAndDirs.length; ++i) {
                if (!filesAndDirs[i].getName().contains("Android") && filesAndDirs[i].isDirectory() && !filesAndDirs[i].getName().startsWith(".")) {
                    final File[] dirNext = new File(filesAndDirs[i].getPath()).listFiles();
                    if (dirNext != null && dirNext.length > 0) {
                        for (int j = 0; j < dirNext.length; ++j) {
                            if (dirNext[j].getPath().endsWith(".jpg") || dirNext[j].getPath().endsWith(".png") || dirNext[j].getPath().endsWith(".jpeg") || dirNext[j].getPath().endsWith(".webp")) {
                                if (!this.albumNames.contains(filesAndDirs[i].getName())) {
                                    // Inserting at 1 keeps "All Photos" first, so later finds
                                    // appear above earlier ones; this needs index 0 filled, which
                                    // run does before scanning.
                                    this.albumNames.add(1, filesAndDirs[i].getName());
                                    // One image is enough to decide a folder, so both paths stop
                                    // checking its files.
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    // Recurses whether or not this folder had images, so nested image folders are
                    // found at any depth.
                    this.scanAlbums(filesAndDirs[i]);
                }
            }
        }
    }

    /**
     * The direction comes from the list's current visibility, not from listShown.
     */
    public void toggleAlbumList() {
        this.listShown = true;
        if (this.albumList.getVisibility() != View.VISIBLE) {
            this.albumList.setVisibility(View.VISIBLE);
            this.albumList.animate().translationY(0.0f).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            this.albumList.setVisibility(View.GONE);
            this.albumList.animate().y((float) (-(this.albumList.getHeight() + 3))).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
        }
        // Showing returns the list to its layout position; hiding moves it to y = -(height + 3).
        // Both toggle directions reset the toggle icon's rotation to 0.
        ((Activity) this.context).findViewById(R.id.album_toggle).animate().rotation(0.0f).setDuration(200L).start();
    }

    public interface AlbumSelectListener {
    }

    /**
     * Does the file walk off the main thread. The Handler is created in the constructor, so
     * results go to the looper of the thread that builds the scanner, which must have one.
     */
    public class AlbumScanner extends Thread {
        public ArrayList<HashMap<String, String>> albumItems;
        public Handler handler;
        /**
         * Checked both before posting and inside the posted runnable, so cancelling during the
         * walk still stops the UI update.
         */
        public boolean cancelled;

        public AlbumScanner() {
            this.albumItems = new ArrayList<HashMap<String, String>>();
            this.handler = new Handler();
            this.cancelled = false;
        }

        public void run() {
            final String path = Environment.getExternalStorageDirectory().toString();
            final File file = new File(path);
            AlbumPicker.this.albumNames = new ArrayList<String>();
            file.listFiles();
            AlbumPicker.this.albumNames.add(0, "All Photos");
            // Synchronous on this thread; time grows with the size of the storage tree.
            AlbumPicker.this.scanAlbums(file);
            final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (!this.cancelled) {
                if (this.cancelled) {
                    return;
                }
                try {
                    // The adapter and views are updated on the handler's thread, not the scanner
                    // thread.
                    this.handler.post((Runnable) new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!AlbumScanner.this.cancelled) {
                                    if (AlbumPicker.this.albumNames.size() > 0) {
                                        Log.e("Dggdgsd", "run: " + AlbumPicker.this.albumNames.size());
                                        // The adapter keeps a reference to albumNames itself, not
                                        // a copy.
                                        AlbumPicker.this.albumList.setAdapter(new AlbumAdapter(AlbumPicker.this.albumNames));
                                    } else {
                                        AlbumPicker.this.albumList.setAdapter(null);
                                    }
                                    if (AlbumPicker.this.savedListState != null) {
                                        AlbumPicker.this.albumList.onRestoreInstanceState(AlbumPicker.this.savedListState);
                                    }
                                    if (AlbumPicker.this.selectListener != null) {
                                        int size = AlbumPicker.this.albumNames.size();
                                        PhotoSelectionActivity selectionActivity = (PhotoSelectionActivity) AlbumPicker.this.selectListener;
                                        if (size > 0) {
                                            selectionActivity.albumButton.setVisibility(View.VISIBLE);
                                        } else {
                                            selectionActivity.albumButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    AlbumPicker.this.albumList.post((Runnable) new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                    // Taps are unlocked only after the new adapter is in place.
                                    AlbumPicker.this.itemClickLocked = false;
                                }
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    /**
     * Each position is its own view type, so no row view is reused for another position, and
     * getView inflates a new row every time. The scanner attaches this adapter only for a
     * non-empty list, keeping getViewTypeCount at 1 or more, as ListView requires.
     */
    public class AlbumAdapter extends BaseAdapter {
        public ArrayList<String> names;

        public AlbumAdapter(final ArrayList<String> names) {
            this.names = names;
        }

        public int getCount() {
            return this.names.size();
        }

        /**
         * Returns the position, not the album name.
         */
        public Object getItem(final int index) {
            return index;
        }

        public long getItemId(final int index) {
            return index;
        }

        public int getViewTypeCount() {
            return this.getCount();
        }

        public int getItemViewType(final int index) {
            return index;
        }

        public View getView(final int index, View convertView, final ViewGroup group) {
            convertView = LayoutInflater.from(AlbumPicker.this.context).inflate(R.layout.photo_gallery_album_list_item, group, false);
            try {
                final ImageView selectionIndicatorImage = convertView.findViewById(R.id.selection_indicator_image);
                final String albumName = this.names.get(index);
                final TextView albumLabel = convertView.findViewById(R.id.album_name);
                albumLabel.setText((CharSequence) albumName);
                // The selected row gets the selection colour and visible indicator; other rows get
                // the light background and an invisible indicator that still takes up space.
                if (AlbumPicker.this.selectedAlbum != null && AlbumPicker.this.selectedAlbum.equals(albumName)) {
                    convertView.setBackgroundColor(ThisApplication.getInstance().getResources().getColor(R.color.album_selectio_color));
                    selectionIndicatorImage.setVisibility(View.VISIBLE);
                } else {
                    convertView.setBackgroundColor(ThisApplication.getInstance().getResources().getColor(R.color.bg_light));
                    selectionIndicatorImage.setVisibility(ImageView.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
