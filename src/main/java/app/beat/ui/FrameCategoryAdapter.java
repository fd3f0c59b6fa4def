/*
 * Shows frame categories as rows whose first sub item is the category tile (sub position 0),
 * followed by that category's frames at sub positions 1..n. Frame lists are fetched per category
 * id with a Volley request and cached in framesByCategory, and thumbnails load with Glide from the
 * stored base URL plus "storage/". Tapping a tile toggles a width animation that inflates or
 * removes the frame views; after expanding, the list smooth-scrolls to the row and then collapses
 * the previously expanded one. Tapping a frame downloads its PNG into files/Frame when it is
 * missing, then reports it to frameSelectListener. Selection is shared through lastPosition and
 * lastSubPosition, which every rebind reads.
 */
package app.beat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.FrameCategory;
import com.jalsanex.video.maker.model.NewFrame;

import app.editor.feature.FeaturePanel;
import app.ui.Prefs;
import app.util.AppUtils;
import app.transition.Easing;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

public class FrameCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Length in milliseconds of the container width animation in selectSubItem.
     */
    private static final int EXPAND_DURATION = 250;
    /**
     * Duration handed to every Easing.animateAlpha call on the selection cover and icon.
     */
    private static final int FADE_DURATION = 250;
    public ArrayList<FrameCategory> categories = new ArrayList<>();
    public Context context;
    public FeaturePanel.FeaturePanelListener frameSelectListener;
    /**
     * Keyed by category id; a missing key makes onBindViewHolder send a frame_list request, and a
     * frame at sub position n is stored at index n - 1.
     */
    public HashMap<Integer, ArrayList<NewFrame>> framesByCategory = new HashMap<>();
    public String logTag = FrameCategoryAdapter.class.getName();
    public RequestQueue mRequestQueue;
    public LayoutInflater inflater;
    /**
     * Category row of the current selection; with lastSubPosition it decides which overlays
     * bindSubItem shows.
     */
    public int lastPosition = 0;
    /**
     * 0 means the category tile itself; n >= 1 means frames[n - 1] of the category at
     * lastPosition.
     */
    public int lastSubPosition = 0;
    /**
     * Set after an expand animation starts and cleared in ExpandAnimationListener.onAnimationEnd.
     */
    public boolean animating = false;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public ValueAnimator expandAnimator;
    /**
     * Row of the category expanded last, or -1; selectSubItem hands it to the end listener as the
     * row to collapse after the scroll.
     */
    public int pendingExpandPosition = -1;
    /**
     * Holds downloaded frames named category name + sub position + ".png", the same name onClick
     * and bindSubItem check.
     */
    public File frameDir;
    /**
     * Its pendingKey is the base URL prefix; each reader fills it from Prefs "base_url" when it is
     * null or empty.
     */
    public ThisApplication app;

    /**
     * One category row; subHolders[0] wraps the tile view and later entries wrap inflated frame
     * views, all of which send clicks here.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public List<SubItemHolder> subHolders;
        public LinearLayout subItemsContainer;
        public ImageView thumb;
        public View newIndicator;
        public View premiumIndicator;
        public View loadingProgress;
        public View selectedIcon;

        public CategoryHolder(View v) {
            super(v);
            subHolders = new ArrayList<>();
            subItemsContainer = (LinearLayout) v.findViewById(R.id.expandable_sub_items_container);
            nameText = v.findViewById(R.id.name_text);
            thumb = v.findViewById(R.id.main_image);
            newIndicator = v.findViewById(R.id.new_indicator);
            selectedIcon = v.findViewById(R.id.selected_icon_my);
            premiumIndicator = v.findViewById(R.id.premium_indicator);
            loadingProgress = v.findViewById(R.id.loading_progress);
            // The tile's sub holder at sub position 0; clearSubItems keeps exactly this entry.
            subHolders.add(new SubItemHolder(v.findViewById(R.id.sub_item), 0, this));
            selectedIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The clicked row; the tag on the clicked view then tells which sub item inside it was
            // hit.
            int position = getAdapterPosition();
            CategoryHolder holder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position);

            // These flags decide in onBindViewHolder whether row 0 keeps its selected icon.
            userTouched = true;
            firstCategorySelected = position == 0;

            // if category for 'none' is selected, don't show anything
            if (position == 0 || categories == null) {
                NewFrame frame = new NewFrame();
                frame.setId(0);
                selectSubItem(position, 0);
                frameSelectListener.onFrameSelected(holder, position, frame, 0);
                return;
            }

            FrameCategory category = categories.get(position);
            int pos = (int) v.getTag(R.id.feature_sub_item_position_tag);
            SubItemHolder subItemHolder = (SubItemHolder) holder.subHolders.get(pos);

            ArrayList<NewFrame> frames = FrameCategoryAdapter.this.framesByCategory.get(category.getId());
            // A click on the tile itself toggles expansion rather than picking a frame.
            if (pos == 0) {
                selectSubItem(position, pos);
            } else {

                // For example category "Birthday" and sub position 3 give "Birthday3.png" and
                // frames.get(2).
                String fileName = category.getName() + pos + ".png";
                File file = new File(frameDir, fileName);

                NewFrame frame = frames.get(pos - 1);

                // if file is not downloaded then download it...
                if (!file.exists()) {
                    // Runs off the UI thread; FrameDownloadTask.onPostExecute reports the frame to
                    // the listener once the file is written.
                    new FrameDownloadTask(frame, file, subItemHolder, position, pos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // already exists...


                    if (!frame.getIsPremium()) // if item is free clicked item gets selected.
                        selectSubItem(position, pos);
                    if (frame.getIsPremium()) {
                        if (!frame.isShowad())
                            selectSubItem(position, pos);
                    }
                    // The local path is set before the callback so the listener receives a frame
                    // that points at the saved file.
                    frame.setDownloadedPath(file.getAbsolutePath());
                    frameSelectListener.onFrameSelected(holder, position, frame, pos);
                }
            }
        }

    }

    public boolean firstCategorySelected = false;

    public boolean userTouched = false;

    /**
     * The RecyclerView must already have a LinearLayoutManager, which smooth scrolling uses;
     * lastPosition and lastSubPosition restore a prior selection.
     */
    public FrameCategoryAdapter(ArrayList<FrameCategory> categories, Context context, RecyclerView recyclerView, int lastPosition, int lastSubPosition) {
        this.app = ThisApplication.getInstance();
        this.categories = categories;
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.frameDir = new File(context.getFilesDir(), "Frame");
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }
        this.lastPosition = lastPosition;
        this.lastSubPosition = lastSubPosition;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CategoryHolder h = (CategoryHolder) holder;
        final FrameCategory category = categories.get(position);

        h.nameText.setText(category.getName());
        h.newIndicator.setVisibility(View.GONE);
        h.premiumIndicator.setVisibility(View.GONE);

        // Shown while the thumbnail loads; the "none" branch below hides it directly.
        h.loadingProgress.setVisibility(View.VISIBLE);

        // Row 0 shows the icon while the "none" category is the last tapped or nothing has been
        // tapped yet; after a tap on another category every row hides it.
        if (firstCategorySelected) {
            if (position == 0) h.selectedIcon.setVisibility(View.VISIBLE);
            else h.selectedIcon.setVisibility(View.GONE);
        } else {
            if (!userTouched) {
                if (position == 0) h.selectedIcon.setVisibility(View.VISIBLE);
                else h.selectedIcon.setVisibility(View.GONE);
            } else {
                h.selectedIcon.setVisibility(View.GONE);
            }
        }

        if (category.getId() != 0) {
            // The stored version is the Glide cache signature, so a new "frame_data_version" makes
            // cached thumbnails reload.
            int versioncode = Prefs.getInt("frame_data_version", 0);
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }
            Glide.with(context.getApplicationContext())
                    .load(app.pendingKey + "storage/" + category.getThumbImageUrl())
                    .signature(new ObjectKey(versioncode))
                    .listener(new ImageLoadListener3(FrameCategoryAdapter.this, h))
                    .into(h.thumb);

            // Frames are requested whenever the id is not cached yet, including on a rebind before
            // an earlier response arrives.
            if (!framesByCategory.containsKey(category.getId())) {
                Request frameRequest = new FrameRequest(this, 1, Easing.buildUrl("base_url", "", new StringBuilder(), "api/v1/frame_list"),
                        new FrameCategoryCallback(FrameCategoryAdapter.this, category, position, h), new SilentErrorListener(FrameCategoryAdapter.this), category.getId());
                // 5000 ms timeout, two retries, backoff 1.0: Volley grows the timeout by itself
                // each retry, giving attempts of 5, 10 and 20 seconds.
                frameRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
                // The queue is created on first use and reused for later categories.
                if (this.mRequestQueue == null) {
                    this.mRequestQueue = AppUtils.newRequestQueue(ThisApplication.getInstance());
                }
                this.mRequestQueue.add(frameRequest);
            } else {

                // An opened row whose container is empty, such as a holder cleared in
                // onViewRecycled, gets its frame views inflated again; a closed row that still has
                // them is cleared.
                if (hasSubItems(position) && category.isOpened() && h.subItemsContainer.getChildCount() == 0) {
                    ArrayList<NewFrame> frames = framesByCategory.get(category.getId());
                    for (int i = 0; i < frames.size(); i++) {
                        int subPos = i + 1;
                        View child = inflater.inflate(R.layout.frame_sub_item_view, h.subItemsContainer, false);
                        h.subItemsContainer.addView(child);
                        h.subHolders.add(new SubItemHolder(child, subPos, h));
                    }
                } else if (hasSubItems(position) && !category.isOpened() && h.subItemsContainer.getChildCount() > 0) {
                    clearSubItems(h);
                }

                refreshSubItems(h);
            }
        } else {
            // Category id 0 only shows its tile with the "none" drawable and never fetches frames.
            SubItemHolder sub = (SubItemHolder) h.subHolders.get(0);
            refreshSubItems(h);

            Glide.with(context.getApplicationContext())
                    .load(R.drawable.none)
                    .into(sub.thumb);

            sub.nameText.setText(category.getName());
            sub.premiumIndicator.setVisibility(View.GONE);

            h.loadingProgress.setVisibility(View.GONE);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached because onBindViewHolder and selectSubItem inflate frame views later with it.
        this.inflater = LayoutInflater.from(parent.getContext());
        return new CategoryHolder(inflater.inflate(R.layout.feature_item_view, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Drops the inflated frame views so a reused holder starts with only its tile.
        CategoryHolder h = (CategoryHolder) holder;
        clearSubItems(h);
    }

    /**
     * False both when the frames were never fetched and when the fetched list is empty.
     */
    public final boolean hasSubItems(int position) {
        FrameCategory category = (FrameCategory) categories.get(position);
        ArrayList<NewFrame> frames = (ArrayList) framesByCategory.get(category.getId());
        return frames != null && frames.size() >= 1;
    }

    /**
     * With subPos 0 and cached frames it toggles the row open or closed with an animation;
     * otherwise it records the selection and redraws the old and new rows.
     */
    public void selectSubItem(final int pos, final int subPos) {
        // end() jumps the running animation to its final width and runs its end listener before a
        // new one starts.
        if (isAnimating()) expandAnimator.end();

        // The row must be laid out at pos, since findViewHolderForAdapterPosition returns null
        // otherwise.
        final CategoryHolder catHolder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(pos);

        if (subPos == 0 && this.hasSubItems(pos)) {
            // Taken before the reset below, so the end listener learns which row was open before
            // this one.
            final int lastPos = pendingExpandPosition;
            final LinearLayout container = catHolder.subItemsContainer;
            final FrameCategory category = (FrameCategory) categories.get(pos);
            category.setOpened(!category.isOpened());
            int currentWidth = container.getWidth();
            int startWidth = 0;
            int endWidth;
            pendingExpandPosition = -1;

            // Expanding inflates one view per frame and measures the container unconstrained to
            // get its full width as the end width.
            if (pos != 0 && category.isOpened()) {
                FrameCategory cat = categories.get(catHolder.getAdapterPosition());
                ArrayList<NewFrame> frames = framesByCategory.get(cat.getId());

                try {
                    for (int i = 0; i < frames.size(); i++) {
                        int subPos2 = i + 1;
                        View child = inflater.inflate(R.layout.frame_sub_item_view, catHolder.subItemsContainer, false);
                        catHolder.subItemsContainer.addView(child);
                        catHolder.subHolders.add(new SubItemHolder(child, subPos2, catHolder));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                endWidth = container.getMeasuredWidth();
                pendingExpandPosition = pos;
            } else {
                startWidth = currentWidth;
                endWidth = 0;
            }

            refreshSubItems(catHolder);

            // The fraction runs 0 to 1, and each update sets the container width from from, to and
            // the fraction via AppUtils.lerp.
            expandAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            expandAnimator.setDuration(EXPAND_DURATION);

            final int from = startWidth;
            final int to = endWidth;
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = container.getLayoutParams();
                    params.width = (int) AppUtils.lerp(
                            from, to, (float) animation.getAnimatedValue());
                    container.requestLayout();
                }
            });

            expandAnimator.addListener(new ExpandAnimationListener(this, category, lastPos, pos, catHolder));
            expandAnimator.start();
            animating = true;


        } else {

            // The old selection is kept so its row can be redrawn without highlights.
            int previousPosition = lastPosition;
            int previousSubPosition = lastSubPosition;
            lastPosition = pos;
            lastSubPosition = subPos;

            FrameCategory category = categories.get(pos);
            ArrayList<NewFrame> frames = framesByCategory.get(category.getId());
            // Sub position 0 is the category tile of a category with no frames; it has no frame.
            if (frames != null && subPos >= 1) {

                NewFrame frame = frames.get(subPos - 1);
                // Once picked, a premium frame is highlighted on later clicks as well.
                frame.setShowad(false);
                try {
                    // Removing and reinserting at the same index leaves the list order unchanged.
                    frames.remove(subPos - 1);
                    frames.add(subPos - 1, frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                framesByCategory.put(category.getId(), frames);

            }

            // Both rows rebind so bindSubItem moves the highlight from the old sub item to the new
            // one.
            if (previousPosition != pos) {
                notifyItemChanged(previousPosition);
            }
            notifyItemRangeChanged(pos, 1);
        }
    }

    /**
     * Removes inflated frame views, restores WRAP_CONTENT width and keeps only the tile's sub
     * holder; failures are only logged.
     */
    public void clearSubItems(CategoryHolder h) {
        try {
            h.subItemsContainer.removeAllViews();
            h.subItemsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            h.subItemsContainer.requestLayout();
            SubItemHolder tmp = (SubItemHolder) h.subHolders.get(0);
            if (h.subHolders != null) {
                h.subHolders.clear();
            }
            h.subHolders.add(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAnimating() {
        return animating && expandAnimator != null;
    }

    /**
     * pos is the category row and holder.position the sub position; it sets a frame's thumbnail,
     * download icon, premium badge and selection overlays.
     */
    public final void bindSubItem(final SubItemHolder holder, int pos) {
        // A holder that has left the adapter reports position -1 (NO_POSITION) and is skipped.
        if (pos >= 0) {
            FrameCategory category = categories.get(pos);
            ArrayList<NewFrame> frames = framesByCategory.get(category.getId());

            if (frames != null) {

                boolean childSelected = false;
                // Only frame sub items in range reach here; three frames cover sub positions 1 to
                // 3.
                if (holder.position != 0 && holder.position < frames.size() + 1) {
                    NewFrame frame = frames.get(holder.position - 1);
                    holder.loadingProgress.setVisibility(View.VISIBLE);

                    if (frame.getThumbImageUrl() != null) {
                        if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                            app.pendingKey = Prefs.getString("base_url", "");
                        }
                        try {
                            // Both callbacks hide the spinner and return false, so Glide still
                            // shows the image or its error state.
                            Glide.with(context.getApplicationContext())
                                    .load(app.pendingKey + "storage/" + frame.getThumbImageUrl())
                                    .listener(
                                            new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    holder.loadingProgress.setVisibility(View.GONE);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    holder.loadingProgress.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            }
                                    )
                                    .into(holder.thumb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The download icon stays until the frame's PNG exists under the name onClick
                    // uses.
                    if (holder.position != 0) {
                        String fileName = category.getName() + holder.position + ".png";
                        File localFile = new File(frameDir, fileName);
                        if (!localFile.exists()) {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.downloadIcon.setVisibility(View.GONE);
                        }
                    }

                    if (pos == lastPosition) {
                        // to deal with 'None' as first holder

                        if (pos == 0 && holder.position == 0) {
                            Easing.animateAlpha(holder.selectedCover, 0F, FADE_DURATION);
                            Easing.animateAlpha(holder.selectedIcon, 0F, FADE_DURATION);
                            holder.selectedIcon.setVisibility(View.GONE);

                        } else if (holder.position != 0) {

                            // The selected frame gets a half-transparent cover and a fully opaque
                            // check icon; the other frames in the row fade both out.
                            if (holder.position == lastSubPosition) {
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                                Easing.animateAlpha(holder.selectedCover, 0.5F, FADE_DURATION);
                                Easing.animateAlpha(holder.selectedIcon, 1F, FADE_DURATION);
                            } else {
                                Easing.animateAlpha(holder.selectedCover, 0F, FADE_DURATION);
                                Easing.animateAlpha(holder.selectedIcon, 0F, FADE_DURATION);
                                holder.selectedIcon.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Now for Premium

                    if (frame.getIsPremium()) {
                        holder.premiumIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.premiumIndicator.setVisibility(View.GONE);
                    }
                }
                if (pos == 0) {
                    holder.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);
                } else if (holder.position > 0) {
                    holder.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);
                }

                // If the category is collapsed, check whether any of
                // its children is selected.
                if (holder.position == 0 && hasSubItems(pos) && !category.isOpened()) {

                    FrameCategory cat = categories.get(pos);

                    if (hasSubItems(pos)) {

                        ArrayList<NewFrame> frame = framesByCategory.get(cat.getId());
                        if (frame != null) {
                            for (int i = 1; i < frame.size(); i++) {
                                boolean selected = (lastPosition == pos && lastSubPosition == i) ? true : false;
                                if (selected) {
                                    childSelected = true;
                                    break;

                                }
                            }
                        }
                    }
                    if (childSelected) {
                        Easing.animateAlpha(holder.selectedCover, 0F, FADE_DURATION);
                        Easing.animateAlpha(holder.selectedIcon, 0F, FADE_DURATION);
                        return;
                    }
                }

            } else {
                // Frames not fetched yet: overlays are faded out and the icon hidden.
                Easing.animateAlpha(holder.selectedCover, 0F, FADE_DURATION);
                Easing.animateAlpha(holder.selectedIcon, 0F, FADE_DURATION);
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebinds every sub holder of the row at its current adapter position; an exception ends the
     * pass and is only logged.
     */
    public final void refreshSubItems(CategoryHolder catHolder) {
        int position = catHolder.getAdapterPosition();

        try {
            for (int i = 0; i < catHolder.subHolders.size(); i++) {
                SubItemHolder subItemHolder = (SubItemHolder) catHolder.subHolders.get(i);
                bindSubItem(subItemHolder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when the width animation ends: an expanded row is scrolled into view, a collapsed one
     * has its frame views removed.
     */
    public class ExpandAnimationListener extends AnimatorListenerAdapter {

        public final FrameCategoryAdapter curves;
        public final FrameCategory category;
        public final int previousPosition;
        public final int position;
        public final CategoryHolder holder;

        public ExpandAnimationListener(FrameCategoryAdapter curves, FrameCategory category, int previousPosition, int position, CategoryHolder holder) {
            this.curves = curves;
            this.category = category;
            this.previousPosition = previousPosition;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (category.isOpened()) {

                // collapse previous position after scrolling has finished
                Runnable afterScroll = null;
                // Nothing is collapsed when no row was open before or the same row was toggled.
                if (previousPosition == -1 || previousPosition == position) {
                    afterScroll = null;
                } else {
                    afterScroll = new CollapseRunnable(this);
                }

                // now scroll to view the position
                final Runnable finalCallback = afterScroll;
                // ScrollEndListener removes itself once scrolling stops and then runs the
                // collapse, if any.
                curves.recyclerView.addOnScrollListener(new ScrollEndListener(curves, finalCallback));
                RecyclerView.SmoothScroller scroller = new SlowSmoothScroller(curves, curves.context);
                scroller.setTargetPosition(position);
                curves.layoutManager.startSmoothScroll(scroller);
            } else {
                curves.clearSubItems(holder);
            }
            // Cleared last, so isAnimating stays true until the end work is queued.
            curves.animating = false;
        }

        /**
         * Marks the previously opened category closed and rebinds it, which clears its frame views
         * through onBindViewHolder.
         */
        public class CollapseRunnable implements Runnable {

            public final ExpandAnimationListener listener;

            public CollapseRunnable(ExpandAnimationListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                listener.curves.categories.get(listener.previousPosition).setOpened(false);
                listener.curves.notifyItemChanged(listener.previousPosition);
            }
        }

    }

    /**
     * Not a RecyclerView holder: it wraps one sub item view inside a category row and routes its
     * clicks to that row's CategoryHolder.
     */
    public class SubItemHolder {

        public int position;
        public View downloadProgress;
        public View loadingProgress;
        public View premiumIndicator;
        public View selectedCover;
        public View selectedIcon;
        public ImageView thumb;
        public TextView nameText;
        public View downloadIcon;

        public SubItemHolder(View v, int pos, View.OnClickListener clickListener) {
            position = pos;

            v.setOnClickListener(clickListener);
            // onClick reads this tag to learn which sub item was tapped.
            v.setTag(R.id.feature_sub_item_position_tag, pos);
            thumb = v.findViewById(R.id.main_image);
            selectedCover = v.findViewById(R.id.selected_cover);
            downloadProgress = v.findViewById(R.id.download_progress);
            loadingProgress = v.findViewById(R.id.loading_progress);
            downloadIcon = v.findViewById(R.id.iv_download);
            premiumIndicator = v.findViewById(R.id.premium_indicator);
            selectedIcon = v.findViewById(R.id.selected_icon);
            // Overlays start invisible; bindSubItem fades them in for the selected frame.
            selectedCover.setAlpha(0);
            selectedIcon.setAlpha(0);
            nameText = v.findViewById(R.id.name_text);

            TextView comingSoonText = (TextView) v.findViewById(R.id.coming_soon_text);


        }
    }

    /**
     * Downloads a frame from base URL + "storage/" + frame.getData() into targetFile, then reports
     * it as selected or shows an error.
     */
    public class FrameDownloadTask extends AsyncTask<Void, Void, String> {

        public NewFrame frame;
        public File targetFile;
        public SubItemHolder holder;
        public int categoryPosition;
        public int subPosition;
        public String url;

        public FrameDownloadTask(NewFrame frame, File target, SubItemHolder holder, int categoryPosition, int subPosition) {
            this.frame = frame;
            if (FrameCategoryAdapter.this.app.pendingKey == null || FrameCategoryAdapter.this.app.pendingKey.equalsIgnoreCase("")) {
                FrameCategoryAdapter.this.app.pendingKey = Prefs.getString("base_url", "");
            }
            this.url = FrameCategoryAdapter.this.app.pendingKey + "storage/" + frame.getData();
            this.targetFile = target;
            this.holder = holder;
            this.categoryPosition = categoryPosition;
            this.subPosition = subPosition;
        }

        @Override
        public String doInBackground(Void... v) {
            String message = null;

            // Only URLs naming a PNG or JPEG are fetched; any other URL returns null and ends in
            // the error toast.
            if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
                try {

                    // The image is re-encoded as PNG, so the ".png" file name matches its contents
                    // whatever the source format. Data that does not decode as an image writes no
                    // file and fails the task.
                    if (AppUtils.downloadImageAsPng(url, targetFile)) {
                        message = "successful";
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return message;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is non-null only when the download branch decoded and wrote the image.
            if (result != null) {
                frame.setDownloadedPath(targetFile.getAbsolutePath());
                // The row is looked up again at completion and may be null if it is no longer laid
                // out.
                CategoryHolder catHolder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(categoryPosition);
                frameSelectListener.onFrameSelected(catHolder, categoryPosition, frame, subPosition);
                this.holder.downloadProgress.setVisibility(View.GONE);
                this.holder.downloadIcon.setVisibility(View.GONE);
            } else {
                try {
                    Toast.makeText(FrameCategoryAdapter.this.context, "Data not found!!!",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.holder.downloadIcon.setVisibility(View.VISIBLE);
                this.holder.downloadProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the download, so the directory exists and the spinner
            // replaces the download icon first.
            if (!FrameCategoryAdapter.this.frameDir.exists()) {
                FrameCategoryAdapter.this.frameDir.mkdirs();
            }
            this.holder.downloadIcon.setVisibility(View.GONE);
            this.holder.downloadProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

}
