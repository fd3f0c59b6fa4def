/*
 * Shows music categories as RecyclerView cells, each of which can widen to reveal one sub-item
 * view per track. The first bind of a server category sends a Volley request for its tracks, and
 * musicsByCategory, keyed by category id, is the cache that later binds, toggleCategory and
 * updateSubItemViews read. A tap on any sub-item view reaches CategoryHolder.onClick. Sub position
 * 0 toggles expansion, a track already saved in downloadDir is reported at once, and any other
 * track starts a DownloadTask that saves its mp3 there. selectedPosition and selectedSubPosition
 * drive the highlight visuals, while expandedPosition and animating are shared with
 * ExpandAnimatorListener.
 */
package app.beat.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.Prefs;
import app.editor.feature.FeaturePanel;
import app.transition.Easing;
import app.util.AppUtils;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.NewMusic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.CategoryHolder> {

    public String logTag = "MusicListAdapter";

    /**
     * Gets the chosen track through onMusicSelected(position, music, subPosition); onClick calls
     * it directly, so it has to be set before the first tap.
     */
    public FeaturePanel.FeaturePanelListener subItemClickListener;

    /**
     * Track lists keyed by category id, not adapter position; once a key is present
     * onBindViewHolder no longer requests that category's list.
     */
    public HashMap<Integer, ArrayList<NewMusic>> musicsByCategory = new HashMap<>();
    public ArrayList<MusicCategory> categories = new ArrayList<>();

    public Context context;
    public LayoutInflater inflater;

    public RecyclerView recyclerView;

    /**
     * Adapter position of the category holding the current selection. selectedSubPosition is the
     * 1-based track index inside it, because sub-item tags are 0 for the cell itself and i + 1 for
     * track i.
     */
    public int selectedPosition = 0;
    public int selectedSubPosition = 0;

    /**
     * True from the start of the width animation in toggleCategory until ExpandAnimatorListener
     * clears it. expandedPosition is the open category's adapter position, or -1 when none is
     * open.
     */
    public boolean animating = false;
    public int expandedPosition = -1;

    public ValueAnimator expandAnimator;

    /**
     * Created on the first track-list request and reused for all later ones.
     */
    public RequestQueue requestQueue = null;

    public LinearLayoutManager layoutManager;
    public ThisApplication app = ThisApplication.getInstance();

    /**
     * Folder of saved tracks; onClick, updateSubItemViews and DownloadTask all build the same file
     * paths under it.
     */
    public File downloadDir;
    /**
     * The single download in flight; onClick cancels it before starting another, and onCancelled
     * compares against it.
     */
    public DownloadTask downloadTask;

    public MusicListAdapter(ArrayList<MusicCategory> categories, Context context, RecyclerView recyclerView, int selectedPosition, int selectedSubPosition) {
        this.categories = categories;
        this.context = context;
        this.recyclerView = recyclerView;
        // The cast needs the RecyclerView to already have a LinearLayoutManager, which
        // ExpandAnimatorListener uses to start its smooth scroll.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        downloadDir = AppUtils.getMusicDirectory(context);
        this.selectedPosition = selectedPosition;
        this.selectedSubPosition = selectedSubPosition;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {

        if (position < 0 || position >= categories.size())
            return;

        MusicCategory item = categories.get(position);
        holder.nameText.setText(item.getName());
        // Indicators are reset on every bind because a holder is reused for different positions.
        holder.newIndicator.setVisibility(View.GONE);
        holder.premiumIndicator.setVisibility(View.GONE);
        holder.loadingProgress.setVisibility(View.VISIBLE);
        // The my-selection icon shows only at position 0, and only when the last tap was on
        // position 0.
        if (firstCategorySelected) {
            if (position == 0)
                holder.mySelectedIcon.setVisibility(View.VISIBLE);
            else
                holder.mySelectedIcon.setVisibility(View.GONE);
        } else
            holder.mySelectedIcon.setVisibility(View.GONE);
        // The stored data version becomes the Glide cache signature for category thumbnails, so a
        // new version makes them load again instead of coming from cache.
        int musicRefreshId = Prefs.getInt("music_data_version", 0);
        // Ids above 0 get a remote thumbnail and a track list; id 0 and negative ids only fill in
        // the cell's own sub item with local artwork.
        if (item.getId() > 0) {
            // The asset base is read from preferences only while the application field is null or
            // empty, then kept there for later loads.
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("asset_url", "");
            }
            Glide.with(context.getApplicationContext()).load(app.pendingKey + "storage/" + item.getThumbImageUrl()).signature(new ObjectKey(musicRefreshId)).listener(new ImageLoadListener(this,holder)).into((holder.thumbnail));
            if (!musicsByCategory.containsKey(item.getId())) {

                // the tracks of this category are not loaded yet
                final int categoryId = item.getId();
                // The request carries the category id, and MusicLoadListener is given the item,
                // position and holder of this bind.
                MusicRequest musicRequest = new MusicRequest(this, 1,
                        Prefs.getString("base_url", "") + "api/v1/music_list",
                        new MusicLoadListener(this, item, position, holder),
                        new MusicErrorListener(this), categoryId
                );
                // 5000 ms initial timeout, at most 2 retries, backoff multiplier 1.0.
                musicRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
                if (requestQueue == null) {
                    requestQueue = AppUtils.newRequestQueue(ThisApplication.getInstance());
                }
                requestQueue.add(musicRequest);
            } else {
                // Track views are rebuilt only for an open cell whose container is empty, for
                // example after onViewRecycled cleared it; 3 tracks get tags 1, 2 and 3 after the
                // cell's own entry at 0.
                if (hasSubItems(position) && item.isOpened() && holder.subItemsContainer.getChildCount() == 0) {
                    ArrayList<NewMusic> data = musicsByCategory.get(item.getId());
                    for (int i = 0; i < data.size(); i++) {
                        View itemView = inflater.inflate(R.layout.frame_sub_item_view, holder.subItemsContainer, false);
                        holder.subItemsContainer.addView(itemView);
                        holder.subItems.add(new SubItemHolder(itemView, i + 1, holder));
                    }
                } else if (hasSubItems(position) && !item.isOpened() && holder.subItemsContainer.getChildCount() > 0) {
                    // a collapsed category keeps its sub item views here
                }
                // Runs on every bind from the cache, whether or not track views were just added.
                updateSubItemViews(holder);
            }
        } else if (item.getId() == 0) {
            //if none music option
            if (holder.subItems.size() > 0) {
                SubItemHolder none = holder.subItems.get(0);
                // Track views left by a category previously bound to this recycled holder are
                // removed before the cell is filled.
                resetSubItems(holder);
                updateSubItemViews(holder);
                Glide.with(context.getApplicationContext()).load(R.drawable.none).into((none.thumbnail));
                none.nameText.setText(item.getName());
                holder.loadingProgress.setVisibility(View.GONE);
                none.premiumIndicator.setVisibility(View.GONE);
            }
        } else {
            if (holder.subItems.size() > 0) {
                SubItemHolder none = holder.subItems.get(0);
                resetSubItems(holder);
                updateSubItemViews(holder);
                Glide.with(context.getApplicationContext()).load(R.drawable.mymusic).into((none.thumbnail));
                none.nameText.setText(item.getName());
                none.premiumIndicator.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored inflater is also used by onBindViewHolder and toggleCategory, so a holder
        // must be created before either one inflates track views.
        inflater = LayoutInflater.from(parent.getContext());
        return new CategoryHolder(inflater.inflate(R.layout.feature_item_view, parent, false));
    }

    @Override
    public void onViewRecycled(CategoryHolder holder) {
        // Leaves a recycled holder with only its fixed entry; an open category rebuilds its track
        // views on the next bind.
        resetSubItems(holder);
    }

    /**
     * True only when the category at position has a cached list with at least one track; false out
     * of range or before the list arrives.
     */
    public boolean hasSubItems(int position) {
        if (position < 0 || position >= categories.size())
            return false;

        boolean hasSubItems = false;
        MusicCategory item = categories.get(position);
        ArrayList<NewMusic> items = musicsByCategory.get(item.getId());
        if (items != null && items.size() >= 1) {
            hasSubItems = true;
        }
        return hasSubItems;
    }

    /**
     * With positionSub 0 on a category with tracks, it toggles expansion with a 250 ms width
     * animation and expects the cell to be on screen, since it reads the holder's container.
     * Otherwise it records the selection and rebinds the affected cells.
     */
    public void toggleCategory(int position, int positionSub) {
        // A running animation is jumped to its end so its ExpandAnimatorListener finishes before
        // the new toggle starts.
        if (animating && expandAnimator != null) {
            expandAnimator.end();
        }

        CategoryHolder holder = ((CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position));

        recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
        if (positionSub == 0 && hasSubItems(position)) {
            // Captured before expandedPosition is reset below, so ExpandAnimatorListener can tell
            // whether a different cell was open.
            final int previousExpandedPosition = expandedPosition;
            final LinearLayout container = holder.subItemsContainer;

            MusicCategory category = categories.get(position);
            // ExpandAnimatorListener reads this new value when the animation ends.
            category.setOpened(!category.isOpened());

            int startValue;
            int endValue;

            // The defaults describe a collapse: from the current width down to 0, with no cell
            // left expanded.
            startValue = container.getWidth();
            endValue = 0;
            expandedPosition = -1;
            if (category.isOpened()) {
                // One track view is inflated per cached track of the holder's current category,
                // tagged from 1 upward.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < categories.size()) {
                    MusicCategory musicCategory = categories.get(holder.getAdapterPosition());
                    ArrayList<NewMusic> data = musicsByCategory.get(musicCategory.getId());
                    for (int i = 0; i < data.size(); i++) {
                        View item = inflater.inflate(R.layout.frame_sub_item_view, holder.subItemsContainer, false);
                        holder.subItemsContainer.addView(item);
                        holder.subItems.add(new SubItemHolder(item, i + 1, holder));
                    }
                }
                // Measuring with unspecified specs (0, 0) yields the container's natural width
                // with all track views added, which becomes the expand target.
                container.measure(0, 0);
                endValue = container.getMeasuredWidth();

                expandedPosition = position;
                startValue = 0;

            }

            updateSubItemViews(holder);

            // Animates a fraction from 0 to 1 over 250 ms; each update interpolates the container
            // width between the two captured values and relayouts it.
            expandAnimator = ValueAnimator.ofFloat(0, 1).setDuration(250);
            final int fromWidth = startValue;
            final int toWidth = endValue;
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    container.getLayoutParams().width = (int) AppUtils.lerp(fromWidth, toWidth, (float) valueAnimator.getAnimatedValue());
                    container.requestLayout();
                }
            });
            expandAnimator.addListener(new ExpandAnimatorListener(this, category, previousExpandedPosition, position, holder));
            expandAnimator.start();
            // Set after start, so a toggle arriving during the animation ends it through the check
            // at the top.
            animating = true;
        } else {
            // Selection path: the previously selected cell and the tapped cell are both rebound so
            // their highlights update.
            int oldPosition = selectedPosition;
            selectedPosition = position;
            selectedSubPosition = positionSub;
            updateSubItemViews(holder);
            if (oldPosition != position) {
                notifyItemChanged(oldPosition);
            }

            notifyItemRangeChanged(position, 1);
        }
    }

    /**
     * One category cell. Its subItems list begins with the cell's own entry (tag 0), followed by
     * one entry per track view added on expansion. This holder is the click listener of all of
     * them.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View newIndicator;
        public LinearLayout subItemsContainer;
        public TextView nameText;
        public ImageView thumbnail;

        public View mySelectedIcon;
        public View selectedIcon;
        public View selectedCover;

        public List<SubItemHolder> subItems = new ArrayList<>();
        public View premiumIndicator;
        public View loadingProgress;

        public CategoryHolder(View itemView) {
            super(itemView);

            subItemsContainer = itemView.findViewById(R.id.expandable_sub_items_container);
            nameText = itemView.findViewById(R.id.name_text);
            thumbnail = itemView.findViewById(R.id.main_image);
            newIndicator = (View) itemView.findViewById(R.id.new_indicator);
            premiumIndicator = (View) itemView.findViewById(R.id.premium_indicator);
            loadingProgress = (View) itemView.findViewById(R.id.loading_progress);
            selectedIcon = (View) itemView.findViewById(R.id.selected_icon);
            mySelectedIcon = (View) itemView.findViewById(R.id.selected_icon_my);
            selectedCover = (View) itemView.findViewById(R.id.selected_cover);
            selectedCover.setAlpha(0);
            selectedIcon.setAlpha(0);

            // The cell view itself is sub item 0, so tapping it reaches onClick with tag 0.
            subItems.add(new SubItemHolder(itemView.findViewById(R.id.sub_item), 0, this));
            mySelectedIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // Recorded on every tap; onBindViewHolder reads it to show the my-selection icon.
            firstCategorySelected = position == 0;

            // Positions 0 and 1 skip the track list and downloads: the listener gets a new
            // NewMusic whose id is the position, with sub position 0, and only position 0 also
            // toggles.
            if (position == 0 || position == 1) {
                // the first two categories go to the listener without a track download
                NewMusic musicItem = new NewMusic();
                musicItem.setId(position);

                // SubItemHolder stores the sub position on every registered view under this tag.
                int positionSub = (Integer) v.getTag(R.id.feature_sub_item_position_tag);
                if (position == 0) {
                    toggleCategory(position, positionSub);
                }

                subItemClickListener.onMusicSelected(position, musicItem, 0);
            } else if (position >= 0 && position < categories.size()) {
                MusicCategory category = categories.get(position);
                CategoryHolder holder = ((CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position));
                int positionSub = (Integer) v.getTag(R.id.feature_sub_item_position_tag);

                if (musicsByCategory != null) {
                    ArrayList<NewMusic> musics = musicsByCategory.get(category.getId());

                    // Nothing happens until the category's track list is cached and non-empty.
                    if (musics != null && musics.size() != 0) {
                        if (positionSub != 0) {
                            // Tags are 1-based, so tag 3 selects musics.get(2).
                            NewMusic musicItem = musics.get(positionSub - 1);
                            // The file name is the track name without spaces or apostrophes plus
                            // its 0-based index, so "Happy Day" at tag 3 becomes HappyDay2.mp3;
                            // updateSubItemViews builds the same name.
                            String url = musicItem.getName().replace(" ", "").replace("'", "") + (positionSub - 1) + ".mp3";
                            File file = new File(downloadDir, url);
                            //check if data is already downloaded, bypass
                            if (file.exists() && file.length() != 0) {
                                musicItem.setDownloadedPath(file.getAbsolutePath());
                                subItemClickListener.onMusicSelected(position, musicItem, positionSub);
                            } else {
                                if (positionSub >= 0 && positionSub < holder.subItems.size()) {
                                    SubItemHolder item = holder.subItems.get(positionSub);

                                    // Only one download runs at a time: an uncancelled previous
                                    // task is cancelled before the new one starts.
                                    if (downloadTask != null && !downloadTask.isCancelled())
                                        downloadTask.cancel(true);
                                    downloadTask = new DownloadTask(musicItem, file, item, position, positionSub);
                                    downloadTask.execute();
                                } else
                                    try {
                                        // Reached when the tapped sub position has no entry in
                                        // this cell's subItems.
                                        Toast.makeText(context, "Data not found!!!", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        } else {
                            toggleCategory(position, positionSub);
                        }
                    }
                }

            }
        }
    }

    public boolean firstCategorySelected = false;

    /**
     * Sets the thumbnail, download icon and highlight of each track sub item from the cached list
     * of the holder's current position. It does nothing for a null holder, an off-list position or
     * an uncached category, and it leaves sub item 0 as it is.
     */
    public void updateSubItemViews(MusicListAdapter.CategoryHolder holder) {
        if (holder != null) {
            int position = holder.getAdapterPosition();

            for (int i = 0; i < holder.subItems.size(); i++) {
                SubItemHolder subItem = holder.subItems.get(i);
                if (position >= 0 && position < categories.size()) {
                    MusicCategory category = categories.get(position);
                    NewMusic musicItem;
                    ArrayList indexes = musicsByCategory.get(category.getId());
                    if (indexes != null) {
                        if (subItem.position == 0) {
                            // the category cell itself shows no track
                        } else if (subItem.position < indexes.size() + 1) {
                            // position - 1 turns the 1-based tag into a list index; the check
                            // above keeps it below indexes.size().
                            musicItem = (NewMusic) indexes.get(subItem.position - 1);
                            if (musicItem.getThumbImageUrl() != null) {
                                subItem.loadingProgress.setVisibility(View.VISIBLE);
                                if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                                    app.pendingKey = Prefs.getString("asset_url", "");
                                }
                                // Track thumbnails get an ItemImageLoadListener and, unlike
                                // category thumbnails, no data-version signature.
                                Glide.with(context.getApplicationContext()).load(app.pendingKey + "storage/" + musicItem.getThumbImageUrl()).listener(new ItemImageLoadListener(this, subItem)).into((subItem.thumbnail));
                            }
                            subItem.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);

                            if (subItem.position != 0&&subItem.position-1>=0 && subItem.position - 1 < indexes.size()) {

                                musicItem = (NewMusic) indexes.get(subItem.position - 1);
                                String url = musicItem.getName()
                                        .replace(" ", "")
                                        .replace("'", "")
                                        + (subItem.position - 1) + ".mp3";
                                File file = new File(downloadDir, url);
                                //check if data is already downloaded, bypass
                                if (file.exists() && file.length() != 0) {
                                    if (file.length() == 0) {
                                        file.delete();
                                        subItem.downloadIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        subItem.downloadIcon.setVisibility(View.GONE);
                                    }
                                } else
                                    subItem.downloadIcon.setVisibility(View.VISIBLE);
                            } else
                                subItem.downloadIcon.setVisibility(View.VISIBLE);

                            // Only the selected category's cell changes highlights. The matching
                            // sub position fades its cover to 0.5 and its check to 1 over 250 ms,
                            // and every other track fades both to 0.
                            if (position == selectedPosition && subItem.position != 0) {
                                if (subItem.position == selectedSubPosition) {
                                    subItem.selectedIcon.setVisibility(View.VISIBLE);
                                    Easing.animateAlpha(subItem.selectedCover, 0.5f, 250);
                                    Easing.animateAlpha(subItem.selectedIcon, 1.0f, 250);
                                } else {
                                    subItem.selectedIcon.setVisibility(View.GONE);
                                    Easing.animateAlpha(subItem.selectedCover, 0.0f, 250);
                                    Easing.animateAlpha(subItem.selectedIcon, 0.0f, 250);
                                }
                            }

                            subItem.premiumIndicator.setVisibility(View.GONE);

                            if (subItem.position == 0 && hasSubItems(position) && !category.isOpened()) {
                                boolean cellIsSelected = false;
                                if (position >= 0 && position < categories.size()) {
                                    category = categories.get(position);
                                    if (hasSubItems(position)) {
                                        indexes = musicsByCategory.get(category.getId());
                                        if (indexes != null) {
                                            for (int subItemPosition = 1; subItemPosition < indexes.size(); subItemPosition++) {
                                                if (selectedPosition == position && selectedSubPosition == subItemPosition) {
                                                    cellIsSelected = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (cellIsSelected) {
                                    Easing.animateAlpha(subItem.selectedCover, 0.0f, 250);
                                    Easing.animateAlpha(subItem.selectedIcon, 0.0f, 250);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds one sub-item view and stores its sub position as a tag that onClick reads back; every
     * caller passes the owning CategoryHolder as the listener.
     */
    public class SubItemHolder {

        public ImageView thumbnail;
        public TextView nameText;
        public View premiumIndicator;
        public View selectedCover;
        public View selectedIcon;
        public View downloadIcon;
        public View downloadProgress;
        public View loadingProgress;

        public int position;


        public SubItemHolder(View subItemView, int position, View.OnClickListener onClickListener) {
            this.position = position;
            subItemView.setOnClickListener(onClickListener);
            subItemView.setTag(R.id.feature_sub_item_position_tag, position);

            thumbnail = (ImageView) subItemView.findViewById(R.id.main_image);
            downloadProgress = subItemView.findViewById(R.id.download_progress);
            loadingProgress = subItemView.findViewById(R.id.loading_progress);
            downloadIcon = subItemView.findViewById(R.id.iv_download);
            premiumIndicator = (View) subItemView.findViewById(R.id.premium_indicator);
            selectedIcon = (View) subItemView.findViewById(R.id.selected_icon);
            selectedCover = (View) subItemView.findViewById(R.id.selected_cover);
            premiumIndicator.setVisibility(View.GONE);
            // Highlight views start fully transparent; updateSubItemViews fades them in for the
            // selected track.
            selectedCover.setAlpha(0);
            selectedIcon.setAlpha(0);
            nameText = (TextView) subItemView.findViewById(R.id.name_text);
            TextView comingSoonText=subItemView.findViewById(R.id.coming_soon_text);
        }
    }

    /**
     * Empties the track container, resets its width to wrap content after an animation fixed it in
     * pixels, and trims subItems back to the entry at index 0; an empty list stays empty.
     */
    public void resetSubItems(CategoryHolder holder) {
        holder.subItemsContainer.removeAllViews();
        holder.subItemsContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.subItemsContainer.requestLayout();
        if (holder.subItems.size() > 0) {
            SubItemHolder none = holder.subItems.get(0);
            if (holder.subItems != null)
                holder.subItems.clear();
            holder.subItems.add(none);
        }
    }

    /**
     * Downloads the file of a track
     */
    public class DownloadTask extends AsyncTask<Void, Void, String> {
        public NewMusic music;
        public File file;
        public SubItemHolder subItemHolder;
        public String url;//file URL to download

        public DownloadTask(NewMusic musicItem, File file, SubItemHolder subItemHolder, int pos, int subPos) {
            this.music = musicItem;
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }
            // The download URL joins the stored base, "storage/" and the track's data path; if the
            // base is unset, the base_url preference is stored and used.
            this.url = app.pendingKey + "storage/" + musicItem.getData();
            this.file = file;
            this.subItemHolder = subItemHolder;
        }


        @Override
        protected String doInBackground(Void... unused) {
            String filePath = null;

            if (url.contains(".mp3") && !isCancelled()) {
                File file = this.file;
                System.out.println("exist++" + file.exists());
                String mFile = file.getAbsolutePath();

                // An existing non-empty file is not fetched again and counts as success. An empty
                // file is fetched again.
                if (!file.exists() || file.length() == 0) {
                    InputStream input = null;
                    OutputStream output = null;
                    HttpURLConnection connection = null;
                    try {
                        URL urls = new URL(url);

                        if (isCancelled())
                            return filePath;
                        connection = (HttpURLConnection) urls.openConnection();
                        connection.connect();
                        // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                        try {
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                return filePath;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return filePath;
                        }
                        // might be -1: server did not report the length
                        int fileLength = connection.getContentLength();
                        // A length of -1 or 0 fails the task before any file is created.
                        if (fileLength <= 0)
                            return filePath;

                        // download the file
                        input = connection.getInputStream();
                        File f = null;
                        try {
                            f = new File(mFile);
                            f.createNewFile();
                            output = new FileOutputStream(mFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return filePath;
                        }
                        if (isCancelled()) {
                            f.delete();
                            return filePath;
                        }
                        // Copies in 4096-byte chunks; a cancel stops the loop, and the partial
                        // file is removed further down.
                        byte data[] = new byte[4096];
                        int count;
                        // stops early once the task is cancelled
                        while ((count = input.read(data)) != -1 && !isCancelled()) {
                            // write data to file
                            if (fileLength > 0) // only if total length is known
                                output.write(data, 0, count);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return filePath;
                    } finally {
                        // Runs on every exit from the try, including the early returns, closing
                        // both streams before the connection is released.
                        try {
                            if (output != null) {
                                output.close();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return filePath;
                        }
                        if (connection != null)
                            connection.disconnect();
                    }
                    // Removing the partial file stops updateSubItemViews and onClick from later
                    // treating it as a finished download.
                    if (isCancelled()) {
                        if (file != null && file.exists())
                            file.delete();
                        return filePath;
                    }
                }
                filePath = "successful";
            }
            return filePath;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this on the main thread instead of onPostExecute once the task is
            // cancelled.
            super.onCancelled();
            // A new download of the same track already owns this cell.
            if (downloadTask != this && downloadTask != null && downloadTask.subItemHolder == subItemHolder) {
                return;
            }
            subItemHolder.downloadIcon.setVisibility(View.VISIBLE);
            subItemHolder.downloadProgress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // On success the saved path is attached to the NewMusic item and only the progress
            // indicator is hidden, so the download icon stays hidden.
            if (file_url != null) {
                music.setDownloadedPath(file.getAbsolutePath());
                subItemHolder.downloadProgress.setVisibility(View.GONE);
            } else {
                // On failure the toast is skipped for a cancelled task, any file left behind is
                // deleted, and the download icon comes back.
                if (!isCancelled())
                    try {
                        Toast.makeText(context, "Data not found!!!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                File f = file;
                if (f != null && f.exists())
                    file.delete();
                subItemHolder.downloadIcon.setVisibility(View.VISIBLE);
                subItemHolder.downloadProgress.setVisibility(View.GONE);
            }
            // A zero-length file left on disk also brings the download icon back.
            if (file != null && file.exists() && file.length() == 0) {
                subItemHolder.downloadIcon.setVisibility(View.VISIBLE);
                subItemHolder.downloadProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Before starting background thread
         * shows the download progress
         */
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. It creates the music folder if needed
            // and swaps the download icon for the progress indicator, and the cast requires the
            // adapter's context to be a VideoEditActivity.
            if (!downloadDir.exists())
                downloadDir.mkdirs();
            subItemHolder.downloadIcon.setVisibility(View.GONE);
            subItemHolder.downloadProgress.setVisibility(View.VISIBLE);
            ((VideoEditActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            super.onPreExecute();
        }
    }

}
