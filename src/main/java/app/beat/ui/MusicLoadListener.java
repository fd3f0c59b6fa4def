package app.beat.ui;

import android.view.View;

import app.beat.ui.MusicListAdapter.CategoryHolder;
import app.beat.ui.MusicListAdapter.SubItemHolder;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.MusicData;

import java.util.ArrayList;
import com.android.volley.Response;

// Handles the loaded music list of a category and fills its sub item row
public class MusicLoadListener implements Response.Listener {
    public final MusicListAdapter owner;

    public final MusicCategory category;
    public final int index;
    public final CategoryHolder holder;

    public MusicLoadListener(MusicListAdapter musicListAdapter, MusicCategory category, int index, CategoryHolder holder) {
        owner = musicListAdapter;
        this.category = category;
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onResponse(Object response) {
        c.g.f.i parser = new c.g.f.i();
        MusicData musicData = (MusicData) parser.c((String) response, new MusicDataTypeAdapter(this).getType());
        ArrayList musicList = new ArrayList(musicData.getMusic());
        owner.musicsByCategory.put(category.getId(), musicList);
        // Rows are built only when the row has sub items, the category is open and the container
        // is still empty; otherwise it is cleared, so a repeated response never adds rows twice.
        if (!owner.hasSubItems(index) || !category.isOpened() || holder.subItemsContainer.getChildCount() != 0) {
            holder.subItemsContainer.removeAllViews();
            // -2 is WRAP_CONTENT, so the emptied container shrinks to its content.
            holder.subItemsContainer.getLayoutParams().width = -2;
            holder.subItemsContainer.requestLayout();
            if (holder.subItems.size() > 0) {
                SubItemHolder firstPosition = holder.subItems.get(0);
                if (holder.subItems != null) {
                    holder.subItems.clear();
                }
                holder.subItems.add(firstPosition);
            }
        } else {
            int i = 0;
            while (i < musicList.size()) {
                View subItemView = owner.inflater.inflate(R.layout.frame_sub_item_view, holder.subItemsContainer, false);
                holder.subItemsContainer.addView(subItemView);
                CategoryHolder categoryHolder = holder;
                // Sub item holders are numbered from 1, so the first music gets itemNumber 1.
                int itemNumber = i + 1;
                categoryHolder.subItems.add(owner.new SubItemHolder(subItemView, itemNumber, categoryHolder));
                i = itemNumber;
            }
        }
        owner.updateSubItemViews(holder);
    }
}
