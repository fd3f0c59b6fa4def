/*
 * Turns a TransitionCatalog into a horizontal strip of tool tiles, with one adapter position per
 * ToolGroup. Item 0 of a group is its main tile, and items 1 onward are sub-items inflated into an
 * expandable container beside it. Clicks go through FeatureViewHolder.onClick to
 * SelectionListener.onSubItemClicked. selectItem then either toggles a group's expansion, with a
 * width animation and a smooth scroll, or records a new selection and rebinds the affected rows.
 * selectedGroup, selectedSubItem, expandedItem and each EffectItem.selected flag are the shared
 * state that bindSubItems reads. For the FILTER type, each attached group's main tile also gets a
 * filtered thumbnail rendered in the background.
 */
package app.editor.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.Prefs;
import app.filter.FilterProcessor;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolGroup;
import app.editor.tool.ToolType;
import app.editor.tool.TransitionCatalog;
import app.transition.Easing;

import androidx.core.widget.AutoSizeableTextView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.util.ArrayList;
import java.util.List;
import app.util.AppUtils;
import app.ui.dialog.DialogManager;

public class FeatureAdapter extends RecyclerView.Adapter {
    /**
     * Current selection as a group position plus an index into that group's items, where index 0
     * is the group's main tile.
     */
    public int selectedGroup = 0, selectedSubItem = 0;
    public Integer selectedFilter;

    public Context context;
    public RecyclerView recyclerView;
    public ToolType featureType;
    public LayoutInflater inflater;
    public TransitionCatalog featureData;

    /**
     * True from the start of an expand or collapse animation until its end listener runs.
     * selectItem ends a running animation first, so that state is settled before a new position is
     * processed.
     */
    public boolean animating = false;
    public ValueAnimator expandAnimator;
    /**
     * Group position whose sub-item tiles are expanded, or -1 when none. After a new expand, the
     * end listener collapses the group recorded here.
     */
    public int expandedItem = -1;

    public LinearLayoutManager layoutManager;

    //filter only
    public Bitmap filterIcon;
    /**
     * One slot per group, holding a task only while that group's view is attached. It stays null
     * for every type other than FILTER, and that null turns off the thumbnail work in attach and
     * detach.
     */
    public List<ThumbnailTask> thumbTasks;

    /**
     * onFeatureSelected gets reselect true when the chosen tile already was the current selection.
     * onSubItemClicked fires for any tile whose item is not a coming-soon entry.
     */
    public interface SelectionListener
    {
        public void onFeatureSelected(ToolType type, int group, int subItem, boolean reselect);
        public void onSubItemClicked(FeatureAdapter holder, ToolType type, TransitionCatalog data, int group, int subItem);
    }
    public SelectionListener listener;

    /**
     * The RecyclerView must already have a LinearLayoutManager and a SimpleItemAnimator, because
     * both are cast here.
     */
    public FeatureAdapter(RecyclerView recyclerView, ToolType featureType, TransitionCatalog data) {
        this.context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.featureType = featureType;
        inflater = LayoutInflater.from(context);

        featureData = data;

        textSize = DialogManager.dpToPx(context, 13.0F);
        autoSizePresets = AppUtils.textSizePresets(textSize);

        //Disable change animations
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (featureType == ToolType.FILTER)
        {
            // Decodes the shared placeholder at its native pixel size, without density scaling, so
            // every filter is applied to the same ARGB_8888 source.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;
            options.inDither = true;
            options.inJustDecodeBounds = false;
            filterIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_common_icon, options);

            // Pre-filled with nulls so that set(pos, ...) works for any group position.
            thumbTasks = new ArrayList<ThumbnailTask>();
            for (int i=0; i<featureData.groups.size(); i++)
                thumbTasks.add(null);
        }

        //reset all
        for (int i=0; i< data.groups.size(); i++)
        {
            // Clearing every selected flag means no group starts expanded. onBindViewHolder then
            // adds no sub-item views until selectItem or scrollToSelection marks a group.
            ToolGroup group = data.groups.get(i);
            for (int j=0; j< group.items.size(); j++)
                group.items.get(j).selected = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new FeatureViewHolder(inflater.inflate(R.layout.feature_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FeatureViewHolder featureHolder = (FeatureViewHolder)holder;
        // The group's main item decides whether its sub-item tiles should exist.
        final EffectItem item = getFeatureItem(position, 0);

        // A recycled holder may still carry another group's tiles, so the container is filled or
        // emptied to match this group's selected flag before binding. For example, a holder reused
        // from an expanded group for a collapsed one still has children and gets reset.
        if (hasSubItems(position) && item.selected == true && featureHolder.subItemContainer.getChildCount() == 0)
            addSubItemViews(featureHolder);
        else if (hasSubItems(position) && item.selected == false && featureHolder.subItemContainer.getChildCount() > 0)
            resetSubItems(featureHolder);

        bindSubItems(featureHolder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        final FeatureViewHolder featureHolder = (FeatureViewHolder)holder;
        final int pos = featureHolder.getAdapterPosition();
        if (pos < 0)
            return;

        // Only the group's main tile gets a filtered thumbnail. The task is recorded so that
        // onViewDetachedFromWindow can cancel it for this position.
        if (thumbTasks != null && thumbTasks.size() > pos)
        {
            ImageView mainImage = featureHolder.subItemViews.get(0).mainImage;
            EffectItem item = getFeatureItem(pos, 0);
            // The item's sortOrder and iconRes are passed as the task's group and subItem, and
            // doInBackground uses them to choose the filter.
            ThumbnailTask t = new ThumbnailTask(mainImage, item.sortOrder, item.iconRes);
            t.execute();
            thumbTasks.set(pos, t);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        final FeatureViewHolder featureHolder = (FeatureViewHolder)holder;
        final int pos = featureHolder.getAdapterPosition();
        if (pos < 0)
            return;

        if (thumbTasks != null && thumbTasks.size() > pos)
        {
            if (thumbTasks.get(pos) != null)
            {
                ThumbnailTask t = thumbTasks.get(pos);
                // Clearing target keeps a late onPostExecute from writing into a view that may
                // since have been rebound. cancel(false) lets a doInBackground that is already
                // running finish.
                t.target = null;
                t.cancel(false);
                thumbTasks.set(pos, null);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Drops the inflated tiles, so a reused holder starts with only its main tile.
        resetSubItems((FeatureViewHolder) holder);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply adapter positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return featureData.groups.size();
    }

    /**
     * Preset sizes built from textSize, so long names shrink to fit their tile.
     */
    public int[] autoSizePresets;
    /**
     * 13dp converted to pixels in the constructor, and used as the starting size of every name
     * label.
     */
    public int textSize;
    /**
     * Holds the views of one tile. position is its index into the group's items (0 for the main
     * tile) and is also stored as a view tag so that onClick can read it. The cover and check icon
     * start transparent, and bindSubItems fades them.
     */
    public class SubItemHolder
    {
        public int position;

        public ImageView mainImage;
        public View selectedCover, newIndicator, premiumIndicator, selectedIcon;
        public TextView nameText, comingSoonText;

        public SubItemHolder(View subItem, int position, View.OnClickListener clickListener)
        {
            this.position = position;
            subItem.setOnClickListener(clickListener);
            subItem.setTag(R.id.feature_sub_item_position_tag, position);
            mainImage = subItem.findViewById(R.id.main_image);
            selectedCover = subItem.findViewById(R.id.selected_cover);
            newIndicator = subItem.findViewById(R.id.new_indicator);
            premiumIndicator = subItem.findViewById(R.id.premium_indicator);
            selectedIcon = subItem.findViewById(R.id.selected_icon);

            selectedCover.setAlpha(0f);
            selectedIcon.setAlpha(0f);

            nameText = subItem.findViewById(R.id.name_text);
            if (nameText != null)
            {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // From API 27 any TextView takes preset auto-sizing; below that, presets are
                // applied only when the view is an AutoSizeableTextView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                    nameText.setAutoSizeTextTypeUniformWithPresetSizes(autoSizePresets, TypedValue.COMPLEX_UNIT_PX);
                else if (nameText instanceof AutoSizeableTextView)
                    ((AutoSizeableTextView) nameText).setAutoSizeTextTypeUniformWithPresetSizes(autoSizePresets, TypedValue.COMPLEX_UNIT_PX);
            }

            comingSoonText = subItem.findViewById(R.id.coming_soon_text);
        }
    }

    /**
     * Owns one group row: the main tile from the item layout, plus any tiles inflated into
     * subItemContainer. The main tile is added first here and kept at index 0 by resetSubItems.
     */
    public class FeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public LinearLayout subItemContainer;
        public List<SubItemHolder> subItemViews;
        
        public FeatureViewHolder(View view)
        {
            super(view);
            subItemContainer = view.findViewById(R.id.expandable_sub_items_container);

            subItemViews = new ArrayList<SubItemHolder>();

            //Add main view
            subItemViews.add(new SubItemHolder(view.findViewById(R.id.sub_item), 0, this));
        }

        @Override
        public void onClick(View view)
        {
            if (listener != null)
            {
                int pos = getAdapterPosition();
                // Every tile, main or inflated, carries its sub-item index in this tag.
                int subItemPos = (Integer)view.getTag(R.id.feature_sub_item_position_tag);

                EffectItem item = getFeatureItem(pos, subItemPos);
                // Items with sortOrder -100 are the coming-soon entries, and clicking them does
                // nothing.
                if (item.sortOrder != -100)
                {
                    if (listener != null)
                        listener.onSubItemClicked(FeatureAdapter.this, featureType, featureData, pos, subItemPos);
                }
            }
        }
    }

    /**
     * Removes the inflated tiles and returns the container to wrap_content, undoing the fixed
     * width written by the expand animation. The main tile's holder is saved before the list is
     * cleared so it can be put back.
     */
    public void resetSubItems(FeatureViewHolder holder)
    {
        holder.subItemContainer.removeAllViews();
        holder.subItemContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.subItemContainer.requestLayout();
        SubItemHolder mainItem = holder.subItemViews.get(0);

        //Clear
        if (holder.subItemViews != null)
            holder.subItemViews.clear();

        //Add main view
        holder.subItemViews.add(mainItem);
    }

    /**
     * Inflates one tile for each item after index 0 and makes the row holder its click listener.
     * For example, a group of 4 items gets tiles for indices 1, 2 and 3.
     */
    public final void addSubItemViews(FeatureViewHolder holder)
    {
        ToolGroup group = getFeatureGroup(holder.getAdapterPosition());
        for (int i = 1; i<group.items.size(); i++)
        {
            View inflated = inflater.inflate(R.layout.feature_sub_item_view, holder.subItemContainer, false);
            holder.subItemContainer.addView(inflated);
            holder.subItemViews.add(new SubItemHolder(inflated, i, holder));
        }
    }

    public final ToolGroup getFeatureGroup(int position)
    {
        return featureData.groups.get(position);
    }

    public EffectItem getFeatureItem(int position, int subItemPosition)
    {
        return getFeatureGroup(position).items.get(subItemPosition);
    }

    /**
     * Item 0 is the main tile, so a group needs at least two items to be expandable.
     */
    public final boolean hasSubItems(int position)
    {
        return featureData.groups.get(position).items.size() > 1;
    }

    /**
     * Only locked items can count as new. A locked item stops being new once its preference flag,
     * keyed by key, sortOrder and iconRes, reads true.
     */
    public final boolean isNewSubItem(EffectItem item)
    {
        if (item.locked)
            return !Prefs.getBoolean("this_app_feature_new_sub_item_seen" + item.key + item.sortOrder + item.iconRes, false);
        else
            return false;
    }

    /**
     * Binds each tile in the holder from the item at that tile's own index, so the same loop
     * serves a lone main tile and a fully expanded row.
     */
    public final void bindSubItems(final FeatureViewHolder holder)
    {
        int pos = holder.getAdapterPosition();
        for (int i=0; i<holder.subItemViews.size(); i++)
        {
            SubItemHolder subItem = holder.subItemViews.get(i);
            // An item.level other than -1 is used as the tile's drawable resource; -1 leaves the
            // current image in place.
            EffectItem item = getFeatureItem(pos, subItem.position);

            //bind thumbnail
            if (item.level != -1)
                subItem.mainImage.setImageResource(item.level);

            /* bind new indicator */
            boolean isNew;
            // A main tile with sub-items shows the new dot when any of items 1..n-1 is new,
            // ignoring its own item; every other tile uses its own item. For example, if only item
            // 2 is locked and unseen, both tile 2 and the main tile show the dot.
            if (subItem.position == 0 && hasSubItems(pos))
            {
                //Means main position
                isNew = false;
                if (hasSubItems(pos))
                {
                    for (int j=1; j< featureData.groups.get(pos).items.size(); j++)
                    {
                        EffectItem subItem2 = getFeatureItem(pos, j);
                        if (isNewSubItem(subItem2) == true)
                        {
                            isNew = true;
                            break;
                        }
                    }
                }
            }
            else
                isNew = isNewSubItem(item);

            if (isNew)
                subItem.newIndicator.setVisibility(View.VISIBLE);
            else
                subItem.newIndicator.setVisibility(View.GONE);

            subItem.premiumIndicator.setVisibility(View.GONE);

            /* bind name */
            if (subItem.nameText != null && item.label != null)
                subItem.nameText.setText(item.label);
            
            /* bind more */
            if (subItem.comingSoonText != null)
            {
                // sortOrder -100 shows the coming-soon text, built from the tool type's category
                // name.
                if (item.sortOrder == -100)
                {
                    subItem.comingSoonText.setVisibility(View.VISIBLE);
                    subItem.comingSoonText.setText("More\n" + featureType.categoryName + "\nComing\nSoon !");
                }
                else
                    subItem.comingSoonText.setVisibility(View.GONE);
            }

            // sortOrder -50 gets the reload icon, and every other tile gets the check icon.
            if (item.sortOrder == -50)
                subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon_reload);
            else if (featureType == ToolType.FILTER && selectedFilter != null)
            {
                if (pos == 0)
                {
                    subItem.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);
                }
                else
                {
                    subItem.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);
                }
            }
            else
                subItem.selectedIcon.setBackgroundResource(R.drawable.ic_image_check);

            /* bind selection */
            if (subItem.position == 0 && hasSubItems(pos))
            {
                // A main tile with sub-items never shows its own cover or check. The fade-out
                // takes 250 ms only when the group is collapsed and one of its sub-items is the
                // current selection; otherwise it is instant.
                if (item.selected == false)
                {
                    //Check whether a sub item of this group is selected
                    boolean downgradeVisible = false;
                    if (hasSubItems(pos))
                    {
                        // This loop amounts to checking that selectedGroup equals pos and that
                        // selectedSubItem lies between 1 and the last index.
                        for (int j=1; j< featureData.groups.get(pos).items.size(); j++)
                        {
                            boolean selected = false;
                            if (selectedGroup == pos && selectedSubItem == j)
                                selected = true;

                            if (selected == true)
                            {
                                // visible as selected
                                downgradeVisible = true;
                                break;
                            }
                        }
                    }

                    //Selection indicator
                    if (downgradeVisible == true)
                    {
                        Easing.animateAlpha(subItem.selectedCover, 0f, 250);
                        Easing.animateAlpha(subItem.selectedIcon, 0f, 250);
                    }
                    else
                    {
                        Easing.animateAlpha(subItem.selectedCover, 0f, 0);
                        Easing.animateAlpha(subItem.selectedIcon, 0f, 0);
                    }
                }
                else
                {
                    Easing.animateAlpha(subItem.selectedCover, 0f, 0);
                    Easing.animateAlpha(subItem.selectedIcon, 0f, 0);
                }
            }
            else if (pos == selectedGroup && subItem.position == selectedSubItem)
            {
                // The selected tile fades over 100 ms to a half-opaque cover with a fully opaque
                // check, while unselected tiles clear at once.
                Easing.animateAlpha(subItem.selectedCover, 0.5f, 100);
                Easing.animateAlpha(subItem.selectedIcon, 1f, 100);
            }
            else
            {
                Easing.animateAlpha(subItem.selectedCover, 0f, 0);
                Easing.animateAlpha(subItem.selectedIcon, 0f, 0);
            }
        }
    }

    /**
     * Restores a selection without animation. Choosing a sub-item marks its parent as expanded,
     * and the scroll offset is the distance from the group's start to that sub-item.
     */
    public void scrollToSelection(int group, int subItem)
    {
        selectedGroup = group;
        selectedSubItem = subItem;

        // A selected sub-item is only visible inside an expanded group. So the parent is marked
        // selected and recorded as expanded, and onBindViewHolder then inflates its tiles.
        if (subItem > 0)
        {
            // select parent
            getFeatureItem(group, 0).selected = true;
            expandedItem = selectedGroup;
        }

        // startMargin covers the main tile and its margin, and itemSize is one expandable tile
        // plus its margin. For example, with a 100px main tile, 80px tiles and 10px margins,
        // sub-item 3 gives 110 + 90*2 = 290. The group is then placed 290px before the start edge,
        // so the point 290px into it lines up with the start; sub-item 0 uses offset 0.
        float startMargin = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_width) + context.getResources().getDimension(R.dimen.feature_recycler_sub_item_left_margin);
        float itemSize = context.getResources().getDimension(R.dimen.feature_recycler_expandable_sub_item_width) + context.getResources().getDimension(R.dimen.feature_recycler_sub_item_left_margin);
        int alignLeftOffset = 0;
        if (selectedSubItem != 0)
            alignLeftOffset = (int)(startMargin + itemSize*(selectedSubItem-1));

        layoutManager.scrollToPositionWithOffset(selectedGroup, -alignLeftOffset);
    }

    //item selection + smooth scroll as expand
    public void selectItem(final int pos, final int subItemPos)
    {
        //Kill animation to process position
        if (animating == true && expandAnimator != null)
            expandAnimator.end();

        // Clicking a main tile that has sub-items toggles the group's expansion; any other tile
        // click is a selection.
        if (subItemPos == 0 && hasSubItems(pos))
        {
            final int previousExpanded = expandedItem;

            // The group's holder has to be laid out here, because findViewHolderForAdapterPosition
            // returns null for a position without a view.
            final FeatureViewHolder holder = (FeatureViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            final LinearLayout container = holder.subItemContainer;
            final EffectItem item =  getFeatureItem(pos, subItemPos);

            item.selected = !item.selected;

            int width = container.getWidth();
            int from = 0;
            int to = 0;
            // Cleared first and set again only when this group expands, so a collapse leaves no
            // group recorded as expanded.
            expandedItem = -1;

            // Expanding inflates the tiles and measures the container unconstrained to find the
            // width to grow to, starting from 0. Collapsing shrinks from the current width to 0,
            // and the tiles are removed only when the animation ends.
            if (item.selected == true)
            {
                addSubItemViews(holder);
                container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                to = container.getMeasuredWidth();
                expandedItem = pos;
            }
            else
                from = width;

            bindSubItems(holder);

            // Animates a fraction from 0 to 1 and lerps the container width on each frame. For
            // example, when growing to 300px, the halfway frame sets a width of 150.
            expandAnimator = ValueAnimator.ofFloat(0f, 1f);
            expandAnimator.setDuration(250);

            final int finalFrom = from;
            final int finalTo = to;
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator va)
                {
                    container.getLayoutParams().width = (int) AppUtils.lerp(finalFrom, finalTo, (Float)va.getAnimatedValue());
                    container.requestLayout();
                }
            });
            expandAnimator.addListener(new ExpandAnimationListener(this, item, previousExpanded, pos, holder));
            expandAnimator.start();
            animating = true;
        }
        else
        {
            //Capture current index
            final int selectedGroup = this.selectedGroup;
            final int selectedSubItem = this.selectedSubItem;

            // notify view changes
            this.selectedGroup = pos;
            this.selectedSubItem = subItemPos;
            EffectItem item = getFeatureItem(pos, subItemPos);

            //mark as seen
            ((ThisApplication) context.getApplicationContext()).markItemSeen(item);
            if (listener != null)
            {
                // reselect compares the clicked tile with the selection captured before the fields
                // were overwritten. The item's sortOrder and iconRes are passed in the listener's
                // group and subItem parameters.
                listener.onFeatureSelected(
                        featureType, item.sortOrder, item.iconRes,
                        selectedGroup == pos && selectedSubItem == subItemPos
                );
            }

            // The old group is rebound only when it differs from pos, so the same position is not
            // notified twice.
            if (selectedGroup != pos)
                notifyItemChanged(selectedGroup);

            // Rebinds the clicked group so its tile shows the selection fade.
            notifyItemRangeChanged(pos, 1);
        }
    }

    /**
     * Runs when an expand or collapse animation finishes, including when selectItem ends it early.
     * After an expand it smooth-scrolls the group to the list start, and once scrolling is idle it
     * collapses the group that was expanded before. After a collapse it removes the group's tiles.
     */
    private static class ExpandAnimationListener extends AnimatorListenerAdapter {
        private final FeatureAdapter adapter;
        final EffectItem item;
        final int previousExpanded;
        final int position;
        private final FeatureViewHolder holder;
        public ExpandAnimationListener(FeatureAdapter adapter, EffectItem item, int previousExpanded, int position, FeatureViewHolder holder)
        {
            this.adapter = adapter;
            this.item = item;
            this.previousExpanded = previousExpanded;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onAnimationEnd(Animator va)
        {
            super.onAnimationEnd(va);

            if (item.selected == true)
            {
                final ResetRunnable resetRunnable;
                // No collapse is needed when nothing was expanded before or when the same group
                // was expanded again.
                if (previousExpanded == -1 || previousExpanded == position)
                    resetRunnable = null;
                else
                    resetRunnable = new ResetRunnable(this);

                final int finalProcessPosition = position;

                // collapse the previously expanded item once scrolling has settled
                adapter.recyclerView.addOnScrollListener(new OneShotScrollListener(adapter, resetRunnable));

                // target to scroller
                RecyclerView.SmoothScroller scroller = new SmoothScroller(adapter, adapter.context);
                scroller.setTargetPosition(finalProcessPosition);
                adapter.layoutManager.startSmoothScroll(scroller);

            }
            else
                adapter.resetSubItems(holder);

            // Cleared last, after the follow-up scroll or tile removal has been started.
            adapter.animating = false;
        }

        /**
         * Clears the previously expanded group's selected flag and rebinds that group, so
         * onBindViewHolder removes its tiles.
         */
        private static class ResetRunnable implements Runnable
        {
            private final ExpandAnimationListener listener;

            ResetRunnable(ExpandAnimationListener listener)
            {
                this.listener = listener;
            }

            @Override
            public void run()
            {
                listener.adapter.getFeatureItem(listener.previousExpanded, 0).selected = false;
                listener.adapter.notifyItemChanged(listener.previousExpanded);
            }
        }
    }

    /**
     * Shows the shared placeholder at once, then renders a filtered copy of it off the main
     * thread. The result goes into target unless the task was cancelled or its target was cleared
     * on detach.
     */
    public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap>
    {
        public ImageView target;
        public int group, subItem;

        public ThumbnailTask(ImageView target, int group, int subItem)
        {
            this.target = target;
            this.group = group;
            this.subItem = subItem;

            this.target.setImageBitmap(filterIcon);
        }

        @Override
        public Bitmap doInBackground(Void... params)
        {
            //If canceled task by filter list adapter
            if (!isCancelled())
            {
                if (filterIcon != null)
                {
                    // A fresh processor is made for each task and released right after its single
                    // use.
                    FilterProcessor filterManager = new FilterProcessor(context);
                    Bitmap resultBitmap = filterManager.applyFilter(group, subItem, filterIcon);
                    filterManager.release();
                    return resultBitmap;
                }
            }
            else
                return null;

            return null;
        }

        @Override
        public void onPostExecute(Bitmap result)
        {
            if (!isCancelled() && result != null && target != null)
            {
                target.setImageBitmap(result);
            }
        }
    }
}
