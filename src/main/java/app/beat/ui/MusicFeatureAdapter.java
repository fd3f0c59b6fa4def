/*
 * Shows music categories as RecyclerView rows, each holding a category cell followed by a
 * horizontal strip of track cells. The tracks of each category are requested once per category id
 * through a Volley music_list request and kept in musicsByCategory. Clicking the category cell
 * runs toggleCategory, which adds or keeps track views and animates the strip's width;
 * ExpandCollapseListener then finishes the toggle. Clicking a track selects it when its mp3
 * already sits in downloadDir, and otherwise starts a DownloadTask; a newer download cancels the
 * one before it. The selection fields, expandedPosition and animating are shared by binding,
 * toggling and the animation listener.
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import android.graphics.drawable.Drawable;

public class MusicFeatureAdapter extends RecyclerView.Adapter {
    public String tag = MusicFeatureAdapter.class.getName();

    public File downloadDir;

    public Context context;

    public RecyclerView recyclerView;

    public LinearLayoutManager layoutManager;

    /**
     * Keyed by MusicCategory id, not by adapter position; a missing key makes onBindViewHolder
     * send a music_list request for that category.
     */
    public HashMap<Integer, ArrayList<NewMusic>> musicsByCategory = new HashMap<>();

    public ArrayList<MusicCategory> categories = new ArrayList<>();

    public FeaturePanel.FeaturePanelListener selectionListener;

    /**
     * An adapter position; together with selectedSubPosition, a holder index where 1 is the first
     * track, it decides which cell bindSubItems marks.
     */
    public int selectedCategory = 0;

    public int selectedSubPosition = 0;

    public LayoutInflater inflater;

    /**
     * True from the start of toggleCategory's animator until
     * ExpandCollapseListener.onAnimationEnd; a new toggle ends the running animator first.
     */
    public boolean animating = false;

    /**
     * Adapter position of the open category, or -1; toggleCategory resets it on every toggle and
     * sets it again only when it opens a category.
     */
    public int expandedPosition = -1;

    public ValueAnimator animator;

    public RequestQueue requestQueue = null;

    public ThisApplication app = ThisApplication.getInstance();

    /**
     * The last started download; starting another cancels it if it is still running.
     */
    public DownloadTask downloadTask;

    /**
     * The RecyclerView must already have a LinearLayoutManager, since it is cast here and later
     * drives the smooth scroll to an opened row.
     */
    public MusicFeatureAdapter(ArrayList<MusicCategory> categories, Context context, RecyclerView recyclerView) {
        this.categories = categories;
        this.context = context;
        this.recyclerView = recyclerView;
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        downloadDir = AppUtils.getMusicDirectory(context);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in a field because onBindViewHolder and toggleCategory inflate track views with it,
        // so they rely on a holder having been created first.
        inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.music_feature_item_view, parent, false);
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;

        MusicCategory musicCategory = categories.get(position);

        categoryHolder.nameText.setText(musicCategory.getName());
        categoryHolder.newIndicator.setVisibility(View.GONE);
        categoryHolder.premiumIndicator.setVisibility(View.GONE);
        categoryHolder.loadingProgress.setVisibility(View.VISIBLE);

        // Used as the Glide signature, so cached category thumbnails are fetched again when the
        // stored music data version changes.
        int data_version = Prefs.getInt("music_data_version", 0);

        // The category id picks the row type: positive ids are server categories with tracks, id 0
        // is the none entry and negative ids are the local music entry; the last two only fill the
        // default cell at index 0.
        if (musicCategory.getId() > 0) {
            // pendingKey is a base url kept on the application object and filled from the stored
            // base_url only while it is empty.
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }
            RequestBuilder<Drawable> h = Glide.with(context.getApplicationContext()).load(app.pendingKey + "storage/" + musicCategory.getThumbImageUrl()).signature(new ObjectKey(data_version));
            h.listener(new ImageLoadListener(this, categoryHolder)).into(categoryHolder.thumbnail);

            // request the category's sub items if they have not been loaded yet
            if (!musicsByCategory.containsKey(musicCategory.getId())) {
                int category_id = musicCategory.getId();
                String url = Prefs.getString("base_url", "") + "api/v1/music_list";
                // Method 1 is Volley's POST; the load listener receives the position and holder so
                // it can fill this row when the response arrives.
                Request stringRequest = new MusicRequest(this, 1, url, new MusicLoadListener(this, musicCategory, position, categoryHolder), new MusicErrorListener(this), category_id);

                // 5000 ms initial timeout, at most 2 retries, backoff multiplier 1.0.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));

                // Created lazily on the first request and reused for every later one.
                if (requestQueue == null) {
                    requestQueue = AppUtils.newRequestQueue(ThisApplication.getInstance());
                }

                requestQueue.add(stringRequest);
            } else {
                // A rebound row of an open category can come without track views; they are rebuilt
                // here with holder indexes i + 1, and the child count check keeps them from being
                // added twice.
                if (hasSubItems(position) && musicCategory.isOpened() && categoryHolder.subItemsContainer.getChildCount() == 0) {
                    ArrayList<NewMusic> subItems = musicsByCategory.get(musicCategory.getId());

                    for (int i = 0; i < subItems.size(); i++) {
                        final View item = inflater.inflate(R.layout.frame_sub_item_view, categoryHolder.subItemsContainer, false);
                        categoryHolder.subItemsContainer.addView(item);
                        categoryHolder.subItemHolders.add(new SubItemHolder(item, i + 1, categoryHolder));
                    }
                }

                bindSubItems(categoryHolder);
            }
        } else if (musicCategory.getId() == 0) {
            // resetHolder leaves only the default cell, which is then filled with a local drawable
            // and the category name.
            SubItemHolder viewHolder = categoryHolder.subItemHolders.get(0);
            resetHolder(categoryHolder);
            bindSubItems(categoryHolder);

            Glide.with(context.getApplicationContext()).load(R.drawable.none).into(viewHolder.thumbnail);
            viewHolder.nameText.setText(musicCategory.getName());
            categoryHolder.loadingProgress.setVisibility(View.GONE);
            viewHolder.premiumIndicator.setVisibility(View.GONE);
        } else {
            SubItemHolder viewHolder = categoryHolder.subItemHolders.get(0);
            resetHolder(categoryHolder);
            bindSubItems(categoryHolder);

            Glide.with(context.getApplicationContext()).load(R.drawable.mymusic).into(viewHolder.thumbnail);
            viewHolder.nameText.setText(musicCategory.getName());
            viewHolder.premiumIndicator.setVisibility(View.GONE);
            categoryHolder.loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A recycled row loses its track views, so a reused holder starts with only the default
        // cell.
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        resetHolder(categoryHolder);
    }

    /**
     * Views of one clickable cell in a category row; position is its index in the row, 0 for the
     * category cell and i + 1 for track i, and it is also set as a view tag so
     * CategoryHolder.onClick can find this holder.
     */
    public class SubItemHolder {
        public TextView nameText;

        public View downloadIcon;

        public ImageView thumbnail;

        public View downloadProgress;

        public View loadingProgress;

        public View premiumIndicator;

        public View selectedIcon;

        public int position;

        public View selectedCover;

        public SubItemHolder(View item, int position, View.OnClickListener listener) {
            this.position = position;
            item.setOnClickListener(listener);
            item.setTag(R.id.feature_sub_item_position_tag, position);

            thumbnail = (ImageView)item.findViewById(R.id.main_image);
            downloadProgress = item.findViewById(R.id.download_progress);

            loadingProgress = item.findViewById(R.id.loading_progress);
            downloadIcon = item.findViewById(R.id.iv_download);

            premiumIndicator = item.findViewById(R.id.premium_indicator);
            selectedIcon = item.findViewById(R.id.selected_icon);
            selectedCover = item.findViewById(R.id.selected_cover);
            premiumIndicator.setVisibility(View.GONE);
            // Cover and check icon start hidden; bindSubItems fades them in for the selected
            // track.
            selectedCover.setAlpha(0);
            selectedIcon.setAlpha(0);

            nameText = (TextView)item.findViewById(R.id.name_text);

            TextView comingSoonText = (TextView) item.findViewById(R.id.coming_soon_text);
        }
    }

    /**
     * One category row and the click listener of every cell in it; subItemHolders begins with the
     * default cell from R.id.sub_item at index 0, followed by one holder per added track.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout subItemsContainer;

        public List<SubItemHolder> subItemHolders = new ArrayList<>();


        public ImageView thumbnail;

        public View premiumIndicator, newIndicator;

        public View loadingProgress;

        public TextView nameText;

        public View selectedCover;

        public View selectedIcon;

        public CategoryHolder(View v) {
            super(v);

            subItemsContainer = (LinearLayout) v.findViewById(R.id.expandable_sub_items_container);

            nameText = (TextView) v.findViewById(R.id.name_text);

            thumbnail = (ImageView) v.findViewById(R.id.main_image);
            newIndicator = v.findViewById(R.id.new_indicator);
            premiumIndicator = v.findViewById(R.id.premium_indicator);

            loadingProgress = v.findViewById(R.id.loading_progress);

            selectedIcon = v.findViewById(R.id.selected_icon);
            selectedCover = v.findViewById(R.id.selected_cover);
            selectedCover.setAlpha(0);
            selectedIcon.setAlpha(0);

            View defaultSubItemView = v.findViewById(R.id.sub_item);
            SubItemHolder defaultSubItemHolder = new SubItemHolder(defaultSubItemView, 0, this);
            subItemHolders.add(defaultSubItemHolder);
        }

        @Override
        public void onClick(View v) {
            // Adapter position 0 is handled as the no-music entry: it reports a new NewMusic with
            // id 0 and sub position 0 without looking at the category.
            int position = getAdapterPosition();
            if (position == 0) {
                NewMusic m = new NewMusic();
                m.setId(position);

                selectionListener.onMusicSelected(position, m, 0);
            } else {
                final MusicCategory musicCategory = categories.get(position);
                // The sub position comes from the clicked view's tag; for example tag 3 picks
                // subItemHolders index 3 and track index 2.
                CategoryHolder cat_holder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position);
                int sub_position = (int) v.getTag(R.id.feature_sub_item_position_tag);
                SubItemHolder subHolder = cat_holder.subItemHolders.get(sub_position);

                ArrayList<NewMusic> subItems = musicsByCategory == null ? null : musicsByCategory.get(musicCategory.getId());

                // Clicks made before the category's tracks have loaded do nothing.
                if (subItems != null && subItems.size() != 0) {
                    //check if music already downloaded

                    if (sub_position != 0) {
                        NewMusic theNewMusic = subItems.get(sub_position - 1);

                        // The local name is the track name without spaces and apostrophes plus its
                        // track index, e.g. track index 2 named "My Song" becomes MySong2.mp3;
                        // bindSubItems builds the same name to choose the download icon, so both
                        // must stay in step.
                        String fileName = theNewMusic.getName()
                                .replace(" ", "").replace("'", "")
                                + (sub_position - 1) + ".mp3";
                        File folder = downloadDir;
                        File file = new File(folder, fileName);

                        if (file.exists()) {
                            theNewMusic.setDownloadedPath(file.getAbsolutePath());

                            selectionListener.onMusicSelected(position, theNewMusic, sub_position);
                        } else {
                            // The previous task is cancelled; its onCancelled leaves the cell
                            // alone when the new task targets the same holder.
                            if (downloadTask != null && !downloadTask.isCancelled()) {
                                downloadTask.cancel(true);
                            }

                            DownloadTask theDownloadTask = new DownloadTask(theNewMusic, file, subHolder, position, sub_position);
                            // Executed before it is stored, so downloadTask always names the most
                            // recent task.
                            theDownloadTask.execute();
                            downloadTask = theDownloadTask;
                        }
                    } else {
                        // Sub position 0 is the category cell itself, which expands or collapses
                        // the row.
                        toggleCategory(position, sub_position);
                    }
                }
            }
        }
    }

    /**
     * True only when the tracks of the category at this position are loaded and non-empty.
     */
    public final boolean hasSubItems(int position) {
        MusicCategory musicCategory = null;

        if (categories != null) {
            musicCategory = categories.get(position);
            ArrayList<NewMusic> subItems = musicsByCategory.get(musicCategory.getId());
            if (subItems == null || subItems.size() < 1) {
                return  false;
            } else {
                return  true;
            }
        }
        return false;
    }

    /**
     * subPosition is the index of the clicked holder in the category: 0 is the category item itself,
     * sub items start at 1
     **/

    public void toggleCategory(final int position, int subPosition) {
        // Ending the running animator runs its end listener at once, so the earlier toggle settles
        // before this one reads expandedPosition.
        if (animating && animator != null) {
            animator.end();
        }

        // The holder can be null when the row is not laid out; bindSubItems returns early on null.
        CategoryHolder holder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position);

        if (subPosition != 0 || !hasSubItems(position)) {
            // a sub item was clicked or the category has no sub items => only update the selection
            selectedCategory = position;
            selectedSubPosition = subPosition;

            bindSubItems(holder);
            return;
        }

        final int prevExpand = this.expandedPosition;
        final LinearLayout container = holder.subItemsContainer;
        final MusicCategory musicCategory = categories.get(position);
        // The new state: the opposite of the category's current state.
        final boolean expanded = !musicCategory.isOpened();

        musicCategory.setOpened(expanded);

        // Collapsing animates from the current width down to 0; expanding first adds the track
        // views, measures the container unconstrained and animates from 0 up to that width, e.g.
        // from 0 to 600 px.
        int from = container.getWidth();
        int to = 0;

        // Set again below only when this call opens the category, so a collapse leaves no expanded
        // position.
        this.expandedPosition = -1;

        if (expanded) {
            final MusicCategory cat = categories.get(holder.getAdapterPosition());
            final ArrayList<NewMusic> subItems = musicsByCategory.get(cat.getId());
            // add sub items for current category
            for (int i = 0; i < subItems.size(); i++) {
                final View item = inflater.inflate(R.layout.frame_sub_item_view, holder.subItemsContainer, false);
                holder.subItemsContainer.addView(item);
                holder.subItemHolders.add(new SubItemHolder(item, i + 1, holder));
            }

            // UNSPECIFIED lets the container report the full width of all newly added tracks,
            // which becomes the animation's end width.
            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            to = container.getMeasuredWidth();
            this.expandedPosition = position;
            from = 0;
        }

        // in case they have been hidden and now are shown
        bindSubItems(holder);

        final int start = from;
        final int end = to;

        // Runs from 0 to 1 over 250 ms; each frame sets the width by lerp, e.g. value 0.5 between
        // 0 and 600 gives 300.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float value = (float) valueAnimator.getAnimatedValue();
                container.getLayoutParams().width = (int) (AppUtils.lerp(start, end, value));
                container.requestLayout();
            }
        });

        // On end, the listener scrolls to an opened row, which collapses the previous one once
        // scrolling goes idle, or strips a closed row.
        animator.addListener(new ExpandCollapseListener(this, musicCategory, prevExpand, position, holder));
        animator.start();
        this.animating = true;
    }

    /**
     * Removes every track view, gives the container back its wrap_content width after the animated
     * widths, and keeps only the default holder, which is read before the list is cleared.
     */
    public void resetHolder(CategoryHolder holder) {
        holder.subItemsContainer.removeAllViews();
        holder.subItemsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.subItemsContainer.requestLayout();

        SubItemHolder defaultSubItemHolder = holder.subItemHolders.get(0);

        if (holder.subItemHolders != null) {
            holder.subItemHolders.clear();
        }

        holder.subItemHolders.add(defaultSubItemHolder);
    }

    /**
     * Refreshes each track cell of a row: thumbnail, download icon from the local file, and the
     * selection overlay; the default cell and holders beyond the loaded track count are skipped.
     */
    public final void bindSubItems(CategoryHolder holder) {
        if (holder == null) {
            return;
        }

        int categoryPosition = holder.getAdapterPosition();

        for (int i = 0; i < holder.subItemHolders.size(); i++) {
            SubItemHolder subHolder = holder.subItemHolders.get(i);

            // A holder no longer bound to the adapter reports NO_POSITION, -1, and its cells are
            // left unchanged.
            if (categoryPosition < 0) {
                continue;
            }

            final MusicCategory musicCategory = categories.get(categoryPosition);

            // check selected item
            boolean isSelected = false;

            ArrayList<NewMusic> subItems = musicsByCategory.get(musicCategory.getId());

            if (subItems == null) {
                // item has no sub items
                continue;
            }

            if (subHolder.position == 0) {
                continue;
            }

            // Track holders run from 1 to subItems.size(); with 4 tracks, a holder at position 5
            // has no track and is skipped.
            if (subHolder.position >= subItems.size() + 1) {
                continue;
            }

            NewMusic theNewMusic = subItems.get(subHolder.position - 1);

            String url = theNewMusic.getThumbImageUrl();

            if (url != null) {
                subHolder.loadingProgress.setVisibility(View.VISIBLE);

                // An empty pendingKey is filled here from the stored asset_url.
                if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                    app.pendingKey = Prefs.getString("asset_url", "");
                }

                RequestBuilder<Drawable> h = Glide.with(context.getApplicationContext()).load(app.pendingKey + "storage/" + url)
                        .listener(new ItemImageLoadListener(this, subHolder));

                h.into(subHolder.thumbnail);
            }

            // The check icon drawable is set on every bind; only its visibility and alpha change
            // with the selection.
            subHolder.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);

            if (subHolder.position != 0) {
                // Same file name rule as in onClick, so the icon shows exactly when a click would
                // start a download.
                String fileName = theNewMusic.getName()
                        .replace(" ", "").replace("'", "")
                        + (subHolder.position - 1) + ".mp3";
                File folder = downloadDir;
                File file = new File(folder, fileName);

                if (!file.exists()) {
                    subHolder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    subHolder.downloadIcon.setVisibility(View.GONE);
                }
            }

            // Only cells of the selected category change their overlay; cells in other rows keep
            // the alpha they already had.
            if (categoryPosition == selectedCategory &&
                    subHolder.position != 0) {
                if (subHolder.position == selectedSubPosition) {
                    subHolder.selectedIcon.setVisibility(View.VISIBLE);
                    // The selected cell gets a half-visible cover and a fully visible check icon
                    // over 250 ms; the other cells of that category fade both to 0.
                    Easing.animateAlpha(subHolder.selectedCover, 0.5f, 250);
                    Easing.animateAlpha((subHolder.selectedIcon), 1.0f, 250);
                } else {
                    subHolder.selectedIcon.setVisibility(View.GONE);
                    Easing.animateAlpha(subHolder.selectedCover, 0.0f, 250);
                    Easing.animateAlpha((subHolder.selectedIcon), 0.0f, 250);
                }
            }

            subHolder.premiumIndicator.setVisibility(View.GONE);

            if (subHolder.position == 0 && hasSubItems(categoryPosition) && !musicCategory.isOpened()) {
                isSelected = false;
                MusicCategory cat = categories.get(categoryPosition);
                if (hasSubItems(categoryPosition)) {
                    subItems = musicsByCategory.get(cat.getId());
                    if (subItems != null) {
                        for (int j = 1; j < subItems.size(); j++) {
                            if (selectedCategory == categoryPosition && selectedSubPosition == j) {
                                isSelected = true;
                                break;
                            }
                        }
                    }
                }

                if (isSelected) {
                    Easing.animateAlpha(subHolder.selectedCover, 0.0f, 250);
                    Easing.animateAlpha((subHolder.selectedIcon), 0.0f, 250);
                }
            }
        }
    }

    /**
     * Downloads one track's mp3 into file on a background thread while the cell shows its progress
     * view; the result "successful" means the file is complete or already existed, and null means
     * failure or cancellation.
     */
    public class DownloadTask extends AsyncTask<Void, Void, String> {

        public NewMusic music;

        public String url;

        public File file;

        public SubItemHolder holder;

        public DownloadTask(NewMusic music, File file,
                            SubItemHolder holder,
                            int category_position,
                            int sub_position) {
            this.music = music;
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }

            // The download url is pendingKey, then storage/, then the track's data path.
            this.url = app.pendingKey + "storage/"+ this.music.getData();
            this.file = file;
            this.holder = holder;
        }

        @Override
        public String doInBackground(Void... voids) {
            // Only urls containing .mp3 are fetched, and a task cancelled before it starts returns
            // at once.
            if (!url.contains(".mp3") || isCancelled()) {
                return null;
            }

            boolean exist = file.exists();

            System.out.println("exist++" + exist);

            String outPutFilePath = file.getAbsolutePath();

            if (file.exists()) {
                return "successful";
            }

            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            boolean completed = false;
            try {
                try {
                    URL url = new URL(this.url);
                    if (isCancelled()) {
                        return null;
                    }
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        connection.getResponseCode();
                        connection.getResponseMessage();
                    }

                    int entityLength = connection.getContentLength();
                    // An unknown or zero Content-Length, reported as -1 or 0, ends the download
                    // before any file is created.
                    if (entityLength <= 0) {
                        connection.disconnect();
                        return null;
                    }

                    input = connection.getInputStream();

                    new File(outPutFilePath).createNewFile();
                    output = new FileOutputStream(outPutFilePath);

                    if (!isCancelled()) {
                        byte[] data = new byte[4096];
                        int count;
                        // Copies in 4096 byte chunks and checks for cancellation between chunks.
                        while ((count = input.read(data)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            if (entityLength > 0) {
                                output.write(data, 0, count);
                            }
                        }
                        // True only when the stream was read to its end; breaking out on
                        // cancellation leaves count at the last chunk size, so completed stays
                        // false.
                        completed = count == -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            if (connection != null) {
                connection.disconnect();
            }

            // a cancelled download must not leave a file behind that later counts as downloaded
            if (isCancelled()) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                return null;
            }

            return completed ? "successful" : null;
        }

        @Override
        public void onPreExecute() {
            String foldername = downloadDir.toString();

            File myFile = new File(foldername);
            if (!myFile.exists())
                myFile.mkdirs();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public void onCancelled(String theResult) {
            // A new download of the same track already owns this cell.
            if (downloadTask != this && downloadTask != null && downloadTask.holder == holder) {
                return;
            }
            // Otherwise the progress view is hidden and the download icon is shown unless the file
            // is present.
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(file != null && file.exists() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPostExecute(String theResult) {
            super.onPostExecute(theResult);
            // On success the track records its local path; on failure any partial file is deleted,
            // so neither onClick nor bindSubItems sees it as downloaded.
            if (theResult != null) {
                music.setDownloadedPath(file.getAbsolutePath());
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                if (!isCancelled()) {
                    try {
                        Toast.makeText(context,"Data not found!!!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (file != null && file.exists()) {
                    file.delete();
                }
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            }

            // A file that exists but is empty still leaves the download icon visible.
            if (file != null && file.exists() && file.length() == 0) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }
    }
}
