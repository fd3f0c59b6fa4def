/*
 * Handles the JSON reply for one music category. It parses the music list, caches it in the
 * adapter under the category id, then fills or resets that category's row of sub item views.
 * Exactly one of owner and featureOwner is set, depending on the constructor used, and onResponse
 * takes the featureOwner branch when it is non-null and the owner branch otherwise. The index and
 * holder passed in must still belong to the same category row when the reply arrives, since the
 * row is changed through them.
 */
package app.beat.ui;

import android.view.View;

import app.beat.ui.MusicListAdapter.CategoryHolder;
import app.beat.ui.MusicListAdapter.SubItemHolder;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.MusicData;

import java.util.ArrayList;
import com.android.volley.Response;
import com.google.gson.Gson;

// Handles the loaded music list of a category and fills its sub item row
public class MusicLoadListener implements Response.Listener {
    public final MusicListAdapter owner;
    public final MusicFeatureAdapter featureOwner;

    public final MusicCategory category;
    public final int index;
    public final CategoryHolder holder;
    public final MusicFeatureAdapter.CategoryHolder featureHolder;

    public MusicLoadListener(MusicListAdapter musicListAdapter, MusicCategory category, int index, CategoryHolder holder) {
        owner = musicListAdapter;
        this.category = category;
        this.index = index;
        this.holder = holder;
        featureOwner = null;
        featureHolder = null;
    }

    /**
     * The same for the beat screen's music list, whose holders name their parts differently.
     */
    public MusicLoadListener(MusicFeatureAdapter musicFeatureAdapter, MusicCategory category, int index, MusicFeatureAdapter.CategoryHolder holder) {
        owner = null;
        this.category = category;
        this.index = index;
        this.holder = null;
        featureOwner = musicFeatureAdapter;
        featureHolder = holder;
    }

    @Override
    public void onResponse(Object response) {
        Gson parser = new Gson();
        // The response is the raw body string; Gson builds MusicData using the type supplied by
        // MusicDataTypeAdapter.
        MusicData musicData = (MusicData) parser.fromJson((String) response, new MusicDataTypeAdapter(this).getType());
        // Copied into a new ArrayList, so the cached list is separate from the list MusicData
        // holds.
        ArrayList musicList = new ArrayList(musicData.getMusic());
        if (featureOwner != null) {
            featureOwner.musicsByCategory.put(category.getId(), musicList);
            // Sub item views are added only when the row can show sub items, the category is open
            // and its container is still empty. Otherwise the row is reset, so a second reply for
            // a filled row does not add a second set.
            if (!featureOwner.hasSubItems(index) || !category.isOpened() || featureHolder.subItemsContainer.getChildCount() != 0) {
                featureOwner.resetHolder(featureHolder);
            } else {
                // One view per music entry, numbered from 1: three entries give sub items 1, 2 and
                // 3.
                for (int i = 0; i < musicList.size(); i++) {
                    View subItemView = featureOwner.inflater.inflate(R.layout.frame_sub_item_view, featureHolder.subItemsContainer, false);
                    featureHolder.subItemsContainer.addView(subItemView);
                    featureHolder.subItemHolders.add(featureOwner.new SubItemHolder(subItemView, i + 1, featureHolder));
                }
            }
            // Rebinds the row after either path so the views show the newly cached music.
            featureOwner.bindSubItems(featureHolder);
            return;
        }
        owner.musicsByCategory.put(category.getId(), musicList);
        if (!owner.hasSubItems(index) || !category.isOpened() || holder.subItemsContainer.getChildCount() != 0) {
            holder.subItemsContainer.removeAllViews();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the emptied container shrinks to fit
            // its content.
            holder.subItemsContainer.getLayoutParams().width = -2;
            holder.subItemsContainer.requestLayout();
            // Keeps only the first sub item holder: with four holders, all are cleared and the
            // first is added back.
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
                int itemNumber = i + 1;
                categoryHolder.subItems.add(owner.new SubItemHolder(subItemView, itemNumber, categoryHolder));
                i = itemNumber;
            }
        }
        // Runs after both the reset and the fill, so the row always reflects the list just stored.
        owner.updateSubItemViews(holder);
    }
}
