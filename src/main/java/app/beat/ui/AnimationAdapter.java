/*
 * Turns a TransitionCatalog into one RecyclerView tile per group. getItemCount counts groups, and
 * getItem picks each group's first item. onBindViewHolder draws the tile's image, label and
 * premium badge, and shows the selection overlay when the position equals selectedPosition. A tap
 * passes the item, and whether its tile is already marked, to OnItemListener. The listener may
 * then call setSelectedPosition, which rebinds the old and new tiles. The inflater is taken from
 * the RecyclerView's context when the adapter is built.
 */
package app.beat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.tool.EffectItem;
import app.editor.tool.ToolType;
import app.editor.tool.TransitionCatalog;

import com.jalsanex.video.maker.R;

/**
 * The transition list: one tile per catalog group, showing the group's single item. A tap hands
 * the item to itemListener; the tile is marked only when the listener calls setSelectedPosition,
 * so a locked item can be refused.
 */
public class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.MusicClip> {

    /**
     * From this adapter, index is always 0, and selected tells whether the tapped tile was already
     * the marked one.
     */
    public interface OnItemListener {
        void onAnimationItemChosen(MusicClip musicClip, int position, int index, ToolType toolType, EffectItem effectItem, boolean selected);
    }

    public RecyclerView recyclerView;
    public ToolType toolType;
    public TransitionCatalog catalog;
    public LayoutInflater inflater;
    public OnItemListener itemListener;
    /**
     * Adapter position of the marked tile, or -1.
     */
    public int selectedPosition = -1;

    public AnimationAdapter(RecyclerView recyclerView, ToolType toolType, TransitionCatalog catalog) {
        this.recyclerView = recyclerView;
        this.toolType = toolType;
        this.catalog = catalog;
        this.inflater = LayoutInflater.from(recyclerView.getContext());
    }

    public EffectItem getItem(int position) {
        // Every group needs at least one item, or binding or tapping its tile throws
        // IndexOutOfBoundsException.
        return catalog.groups.get(position).items.get(0);
    }

    @Override
    public int getItemCount() {
        return catalog.groups.size();
    }

    @Override
    public MusicClip onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicClip(inflater.inflate(R.layout.feature_sub_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicClip holder, int position) {
        EffectItem item = getItem(position);
        // level holds a drawable resource id. When it is -1 the image is left alone, so a recycled
        // tile keeps whatever image it showed before.
        if (item.level != -1) {
            holder.mainImage.setImageResource(item.level);
        }
        holder.nameText.setText(item.label);
        holder.premiumIndicator.setVisibility(item.premium ? View.VISIBLE : View.GONE);
        boolean selected = position == selectedPosition;
        // Both overlays are hidden by alpha 0, not by visibility, so the tile's layout stays the
        // same.
        holder.selectedCover.setAlpha(selected ? 0.5f : 0f);
        holder.selectedIcon.setAlpha(selected ? 1f : 0f);
    }

    /**
     * Marks the tile at position (any other value clears the mark) and rebinds the old and new
     * tiles.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // A stale value such as -1, or a position past the end after the catalog shrank, is
        // skipped rather than notified.
        if (previous >= 0 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public class MusicClip extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mainImage;
        public View selectedCover, selectedIcon, premiumIndicator;
        public TextView nameText;

        public MusicClip(View view) {
            super(view);
            mainImage = view.findViewById(R.id.main_image);
            selectedCover = view.findViewById(R.id.selected_cover);
            selectedIcon = view.findViewById(R.id.selected_icon);
            premiumIndicator = view.findViewById(R.id.premium_indicator);
            nameText = view.findViewById(R.id.name_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 while the holder is being removed or rebound, so a tap
            // in that window is ignored.
            int position = getAdapterPosition();
            if (position >= 0 && itemListener != null) {
                itemListener.onAnimationItemChosen(this, position, 0, toolType, getItem(position), position == selectedPosition);
            }
        }
    }
}
