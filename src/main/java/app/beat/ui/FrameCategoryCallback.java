/*
 * Handles a Volley response for one frame category. The JSON string is parsed into FrameData, null
 * entries and entries whose isProd is true are dropped, and the rest replace the owner's list for
 * that category id. When the category has sub-items, is open and its container is still empty, one
 * sub-item view and holder is added per kept frame. Otherwise the container is emptied and cut
 * back to its first sub holder. Both paths finish by asking the owner to refresh the holder's
 * sub-items.
 */
package app.beat.ui;

import android.view.View;
import android.view.ViewGroup;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.model.FrameCategory;
import com.jalsanex.video.maker.model.FrameData;
import com.jalsanex.video.maker.model.NewFrame;

import java.util.ArrayList;
import java.util.List;
import com.android.volley.Response;
import com.google.gson.Gson;

public class FrameCategoryCallback implements Response.Listener {

    public final FrameCategoryAdapter.CategoryHolder holder;
    public final FrameCategory category;
    public final FrameCategoryAdapter owner;
    /**
     * Holds the viewType passed in, which is what hasSubItems checks.
     */
    public final int index;

    public FrameCategoryCallback(FrameCategoryAdapter owner, FrameCategory category, int viewType, FrameCategoryAdapter.CategoryHolder holder) {
        this.owner = owner;
        this.category = category;
        this.holder = holder;
        this.index = viewType;
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a String; any other type fails this cast.
        String json = (String) response;

        FrameData frameData = (FrameData) new Gson().fromJson(json, new FrameDataTypeToken(this).getType());

        List<NewFrame> newFrames = new ArrayList(frameData.getFrame());
        ArrayList<NewFrame> frames = new ArrayList<>();

        for (NewFrame frame : newFrames) {
            if (frame != null && !frame.getIsProd()) {
                frames.add(frame);
            }
        }

        this.owner.framesByCategory.put(category.getId(), frames);

        // The empty-container check keeps a second response from adding a duplicate set of views.
        if (this.owner.hasSubItems(index) && this.category.isOpened() && this.holder.subItemsContainer.getChildCount() == 0) {
            int count = 0;

            // One view is added per stored frame, with 1-based indexes,
            // for example 3 frames give 1, 2, 3.
            while (count < frames.size()) {
                View itemView = this.owner.inflater.inflate(R.layout.frame_sub_item_view, this.holder.subItemsContainer, false);

                this.holder.subItemsContainer.addView(itemView);

                ++count;
                this.holder.subHolders.add(this.owner.new SubItemHolder(itemView, count, this.holder));
            }
        } else {
            this.holder.subItemsContainer.removeAllViews();

            this.holder.subItemsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.holder.subItemsContainer.requestLayout();


            // subHolders must already hold one entry, or this get fails; only that entry survives
            // the reset.
            FrameCategoryAdapter.SubItemHolder firstHolder = this.holder.subHolders.get(0);
            if (this.holder.subHolders != null) {
                this.holder.subHolders.clear();
            }
            this.holder.subHolders.add(firstHolder);
        }


        this.owner.refreshSubItems(this.holder);
    }
}
