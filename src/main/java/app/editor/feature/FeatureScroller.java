/*
 * Drives a horizontal strip of tool buttons. It inflates one row per ToolType, marks the selected
 * row, scrolls it to the centre of the strip and reports selection changes to the editing
 * activity. The constructor and updateFeatures find the selected tool's index and hide the strip.
 * They then post two nested tasks, inline or through InitialScrollTask, which highlight and centre
 * that row and show the strip again. resetFeatures and scrollToStart do the same for the first
 * row. highlightItem and selectItem use currentIndex and lastSelectedIndex to skip repeated work.
 */
package app.editor.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsanex.video.maker.CustomView.ResponsiveFeatureHorizontalScrollView;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.VideoEditActivity;

import app.ui.ConsumeTouchListener;
import app.editor.tool.ToolType;

import java.util.ArrayList;
import java.util.List;

public class FeatureScroller implements View.OnClickListener {
    public ResponsiveFeatureHorizontalScrollView scroller;
    public List<ToolType> features = new ArrayList<>();
    /**
     * Marker only. selectItem casts the callback to VideoEditActivity, so the callback must be
     * one.
     */
    public interface ScrollerCallback {}
    public ScrollerCallback callback;
    /**
     * Row to highlight and centre on the next initial pass, found by matching the selected tool
     * type.
     */
    public int selectedIndex = 0;
    /**
     * Row currently showing the indicator in place of its name. A value of -1 means none, which
     * forces highlightItem to redraw.
     */
    public int currentIndex = -1;
    /**
     * Last position reported to the activity. It is -1 before the first report and is passed as
     * the previous index to selectFeature.
     */
    public int lastSelectedIndex = -1;
    public LinearLayout itemContainer;

    /**
     * Reuses the rows already inflated by the constructor, matched by position, so the list must
     * be no longer than the row count. If selected is absent, selectedIndex keeps its old value.
     * If it appears more than once, the last match wins.
     */
    public void updateFeatures(List features, ToolType selected) {
        itemContainer = (LinearLayout) this.scroller.getChildAt(0);
        int inactiveColor = this.scroller.getContext().getResources().getColor(R.color.orange);
        int activeColor = this.scroller.getContext().getResources().getColor(R.color.text_color_bright_gray);
        int i = 0;
        while (i < features.size()) {
            if (selected == features.get(i)) {
                this.selectedIndex = i;
            }
            i++;
        }
        i = 0;
        while (i < features.size()) {
            ToolType feature = (ToolType) features.get(i);
            View itemView = itemContainer.getChildAt(i);
            TextView tvBeta = (TextView) itemView.findViewById(R.id.tv_beta);
            if (feature == ToolType.FRAME) {
                if (ThisApplication.designHeight == 640.0f && ThisApplication.designWidth == 640.0f) {
                    tvBeta.setVisibility(View.INVISIBLE);
                } else {
                    tvBeta.setVisibility(View.VISIBLE);
                    tvBeta.setText("1:1 only");
                }
            } else {
                tvBeta.setVisibility(View.INVISIBLE);
            }
            i++;
        }
        // Resetting currentIndex makes highlightItem redraw even when the row is unchanged.
        // lastSelectedIndex is kept, so selectItem reports again only for a different tool, or for
        // the frame tool on a canvas that is not 640 by 640.
        this.currentIndex = -1;
        // The strip stays hidden until InitialScrollTask has centred the selection.
        this.scroller.setVisibility(View.INVISIBLE);
        this.scroller.post(new InitialScrollTask(this));
    }

    /**
     * Targets the first row. ResetScrollTask highlights and centres it and sets lastSelectedIndex
     * to 0 without notifying the activity. currentIndex is not reset here.
     */
    public void resetFeatures(List features) {
        itemContainer = (LinearLayout) this.scroller.getChildAt(0);
        int inactiveColor = this.scroller.getContext().getResources().getColor(R.color.orange);
        int activeColor = this.scroller.getContext().getResources().getColor(R.color.text_color_bright_gray);
        this.selectedIndex = 0;
        int i = 0;
        while (i < features.size()) {
            ToolType feature = (ToolType) features.get(i);
            View itemView = itemContainer.getChildAt(i);
            TextView tvBeta = (TextView) itemView.findViewById(R.id.tv_beta);
            if (feature == ToolType.FRAME) {
                if (ThisApplication.designHeight == 640.0f && ThisApplication.designWidth == 640.0f) {
                    tvBeta.setVisibility(View.INVISIBLE);
                } else {
                    tvBeta.setVisibility(View.VISIBLE);
                    tvBeta.setText("1:1 only");
                }
            } else {
                tvBeta.setVisibility(View.INVISIBLE);
            }
            i++;
        }
        this.scroller.post(new ResetScrollTask(this));
    }

    /**
     * Rows are appended to the scroller's first child, which must already be a LinearLayout. If
     * selected is not in the list, selectedIndex stays 0. If it appears more than once, the last
     * match wins.
     */
    public FeatureScroller(ResponsiveFeatureHorizontalScrollView scroller, List<ToolType> features, ToolType selected, ScrollerCallback callback, Context context) {
        if (this.features.size() != 0) {
            this.features.clear();
            scroller.removeAllViews();
        }
        this.scroller = scroller;
        this.callback = callback;
        this.itemContainer = (LinearLayout) scroller.getChildAt(0);
        int colorOrange = scroller.getContext().getResources().getColor(R.color.orange);
        int colorText = scroller.getContext().getResources().getColor(R.color.white);
        this.features = features;
        for (int i = 0; i < features.size(); i++) {
            if (selected == features.get(i)) {
                this.selectedIndex = i;
            }
        }
        for (int i = 0; i < features.size(); i++) {
            ToolType feature = (ToolType) features.get(i);
            // Inflating against the container without attaching, and then adding the row, keeps
            // layout parameters generated by the container.
            View itemView = LayoutInflater.from(scroller.getContext()).inflate(R.layout.feature_scroller_item, this.itemContainer, false);
            this.itemContainer.addView(itemView);
            TextView tvBeta = (TextView) itemView.findViewById(R.id.tv_beta);
            // The frame tool gets a "1:1 only" tag unless the design size is 640 by 640.
            if (feature == ToolType.FRAME) {
                if (ThisApplication.designHeight == 640.0f && ThisApplication.designWidth == 640.0f) {
                    tvBeta.setVisibility(View.INVISIBLE);
                } else {
                    tvBeta.setVisibility(View.VISIBLE);
                    tvBeta.setText("1:1 only");
                }
            } else {
                tvBeta.setVisibility(View.INVISIBLE);
            }
            TextView nameText = (TextView) itemView.findViewById(R.id.name_text);
            nameText.setText(((ToolType) features.get(i)).name.toUpperCase());
            ImageView selectIndicator = (ImageView) itemView.findViewById(R.id.iv_select_indicator);
            ((ImageView) itemView.findViewById(R.id.iv_icon)).setImageDrawable(context.getResources().getDrawable(((ToolType) features.get(i)).iconRes));
            // A click finds its row's position from the row's index in the container.
            ConsumeTouchListener touchListener = new ConsumeTouchListener();
            itemView.setOnTouchListener(touchListener);
            itemView.setOnClickListener(this);
        }
        // The first post clears the container padding. The nested post runs on a later turn of the
        // UI thread, then highlights and centres the selected row and shows the strip.
        scroller.setVisibility(View.INVISIBLE);
        scroller.post(new Runnable() {
            public void run() {
                FeatureScroller.this.itemContainer.setPadding(0, 0, 0, 0);
                scroller.post(new Runnable() {
                    public void run() {
                        FeatureScroller.this.highlightItem(FeatureScroller.this.selectedIndex);
                        FeatureScroller.this.selectItem(FeatureScroller.this.selectedIndex);
                        scroller.setVisibility(View.VISIBLE);

                    }
                });
            }
        });
    }

    /**
     * The old row gets its name back and loses the indicator, and the new row shows the indicator.
     * Nothing happens for the current index or an empty container. currentIndex changes only for
     * an index in range.
     */
    public void highlightItem(int index) {
        if (index != this.currentIndex && this.itemContainer.getChildCount() > 0) {
            if (this.currentIndex >= 0 && this.currentIndex < this.itemContainer.getChildCount()) {
                ((TextView) this.itemContainer.getChildAt(this.currentIndex).findViewById(R.id.name_text)).setVisibility(View.VISIBLE);
                ((ImageView) this.itemContainer.getChildAt(this.currentIndex).findViewById(R.id.iv_select_indicator)).setVisibility(View.GONE);
            }
            if (index >= 0 && index < this.itemContainer.getChildCount()) {
                ((TextView) this.itemContainer.getChildAt(index).findViewById(R.id.name_text)).setVisibility(View.INVISIBLE);
                ((ImageView) this.itemContainer.getChildAt(index).findViewById(R.id.iv_select_indicator)).setVisibility(View.VISIBLE);
                this.currentIndex = index;
            }
        }
    }

    /**
     * Centres the row and reports the choice. Out-of-range indices, including -1, are ignored.
     */
    public void selectItem(int index) {
        if (this.itemContainer.getChildCount() > 0 && index >= 0 && index < this.itemContainer.getChildCount()) {
            View itemView = this.itemContainer.getChildAt(index);
            int[] scrollerCoords = new int[2];
            int[] itemCoords = new int[2];
            // Example: a scroller at screen X 0 that is 1000 px wide has its centre at 500. A row
            // at X 700 that is 120 px wide has its centre at 760, so the strip scrolls 260 px.
            this.scroller.getLocationOnScreen(scrollerCoords);
            itemView.getLocationOnScreen(itemCoords);
            // Scroll so the item's centre lines up with the scroller's centre
            this.scroller.smoothScrollBy(Math.round((((float) itemCoords[0]) + (((float) itemView.getWidth()) / 2.0f)) - (((float) scrollerCoords[0]) + (((float) this.scroller.getWidth()) / 2.0f))), 0);
            if (index != this.lastSelectedIndex) {
                // Sends the previously reported index (-1 the first time), the new index and its
                // tool type.
                if (this.callback != null) {
                    ((VideoEditActivity) this.callback).selectFeature(this.lastSelectedIndex, index, this.features.get(index));
                }
                this.lastSelectedIndex = index;
            } else if (this.features.get(index) == ToolType.FRAME) {
                // Re-selecting the frame tool still opens it when the canvas is not 1:1
                if (!(ThisApplication.designWidth == 640.0f && ThisApplication.designHeight == 640.0f)) {
                    if (this.callback != null) {
                        ((VideoEditActivity) this.callback).selectFeature(this.lastSelectedIndex, index, this.features.get(index));
                    }
                    this.lastSelectedIndex = index;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // indexOfChild returns -1 for a view that is not a row, and selectItem ignores that.
        selectItem(this.itemContainer.indexOfChild(view));
    }

    /**
     * Same steps as ResetScrollTask, run inline. It records the first row as selected without
     * notifying the activity, and it shows the strip even when there are no rows.
     */
    public void scrollToStart() {
        this.scroller.post(new Runnable() {
            public void run() {
                FeatureScroller.this.highlightItem(0);
                if (FeatureScroller.this.itemContainer.getChildCount() > 0) {
                    View firstItemView = FeatureScroller.this.itemContainer.getChildAt(0);
                    int[] scrollerCoords = new int[2];
                    int[] itemCoords = new int[2];
                    FeatureScroller.this.scroller.getLocationOnScreen(scrollerCoords);
                    firstItemView.getLocationOnScreen(itemCoords);
                    FeatureScroller.this.scroller.smoothScrollBy(Math.round((((float) itemCoords[0]) + (((float) firstItemView.getWidth()) / 2.0f)) - (((float) scrollerCoords[0]) + (((float) FeatureScroller.this.scroller.getWidth()) / 2.0f))), 0);
                    FeatureScroller.this.lastSelectedIndex = 0;
                }
                FeatureScroller.this.scroller.setVisibility(View.VISIBLE);
            }
        });
    }
}
