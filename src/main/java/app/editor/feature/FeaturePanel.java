/*
 * Builds a horizontal list of editing options for one tool and passes the user's choices on to a
 * FeaturePanelListener. Each constructor chooses an adapter for the data it is given: effects,
 * frame categories, crop options, music categories, or a tool catalog taken from the application.
 * Each adds a RecyclerView to the container and hides the empty-state view when there is data. The
 * catalog constructor first finds the group and item of the current selection. It then either
 * hands animation taps straight to the listener or routes taps through this panel's FeatureAdapter
 * callbacks. attachPreview supplies the preview bubble and notification that those callbacks and
 * the scroll listener use, so it has to run before them.
 */
package app.editor.feature;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SlidingNotification;
import app.beat.ui.AnimationAdapter;
import app.beat.ui.CropRatioAdapter;
import app.beat.ui.EffectAdapter;
import app.beat.ui.FrameCategoryAdapter;
import app.beat.ui.MusicListAdapter;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolGroup;
import app.editor.tool.ToolType;
import app.editor.tool.TransitionCatalog;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.FrameCategory;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.NewFrame;
import com.jalsanex.video.maker.model.NewMusic;

import java.util.ArrayList;

public class FeaturePanel extends ViewProvider implements FeatureAdapter.SelectionListener {
    public AnimationAdapter animationAdapter;
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * Set by attachPreview. While it is true, tapping the reshuffle entry shows the preview
     * bubble. A tap that carries the ad request sets it back to false.
     */
    public boolean awaitingReshuffle;
    /**
     * Group position of the current selection, and also the adapter position whose row anchors the
     * preview bubble. The catalog constructor leaves it at 0 when it finds no matching item.
     */
    public int categoryIndex = 0;
    public EffectAdapter effectAdapter;
    public int featureId = 0;
    public ToolType featureType;
    public FrameCategoryAdapter frameAdapter;
    public FeaturePanelListener listener = null;
    public int itemId = 0;
    public int itemIndex = 0;
    public FeatureAdapter itemAdapter;
    public RecyclerView recyclerView;
    public CropRatioAdapter optionAdapter;
    /**
     * While true, the catalog list's scroll listener shows the bubble again once scrolling stops.
     * It is set only together with showing the bubble for the reshuffle entry.
     */
    public boolean pendingScroll = false;
    public MusicListAdapter musicAdapter;
    public View previewView;
    public SlidingNotification toaster;

    /**
     * Receives events from this panel and also directly from the effect, frame, music and crop
     * adapters, which are given this same listener.
     */
    public interface FeaturePanelListener {
        void onAnimationItemChosen(AnimationAdapter.MusicClip musicClip, int position, int index, ToolType toolType, EffectItem effectItem, boolean selected);

        void onConfirm();

        void onEffectClick(RecyclerView recyclerView, int position, Effect effect);

        void onFeatureChange(ToolType toolType, int categoryIndex, int itemIndex, boolean reshuffled);

        void onFrameSelected(FrameCategoryAdapter.CategoryHolder categoryHolder, int position, NewFrame newFrame, int index);

        void onMusicRequested();

        void onMusicSelected(int position, NewMusic newMusic, int index);

        void onOptionsRequested(ArrayList<String> options, Integer selection, String title, Activity activity);

        void onReshuffled();
    }

    /**
     * Panel for a flat effect list. The effect adapter reports to the listener directly and starts
     * with the application's lastIndex selected.
     */
    public FeaturePanel(RelativeLayout container, ToolType type, int featureId, int itemId, Context context, FeaturePanelListener listener, ArrayList<Effect> effects, View view) {
        this.listener = listener;
        this.recyclerView = new RecyclerView(container.getContext(), null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        container.addView(this.recyclerView);
        // The empty-state view is shown first and hidden only when there is at least one entry, so
        // an empty list leaves it visible.
        view.setVisibility(View.VISIBLE);
        featureType = type;
        this.featureId = featureId;
        this.itemId = itemId;
        // The positions are copied straight from the incoming ids. Only the catalog constructor
        // looks them up by matching.
        this.categoryIndex = featureId;
        this.itemIndex = itemId;
        if (effects.size() != 0) {
            view.setVisibility(View.GONE);
        }
        this.effectAdapter = new EffectAdapter(context, effects, this.recyclerView);
        this.effectAdapter.listener = listener;
        this.effectAdapter.selectItem(app.lastIndex);
        this.recyclerView.setAdapter(this.effectAdapter);
    }

    public FeaturePanel(RelativeLayout container, ToolType type, int featureId, int itemId, Context context, ArrayList<FrameCategory> categories, FeaturePanelListener listener, View view) {
        this.listener = listener;
        this.recyclerView = new RecyclerView(container.getContext(), null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        container.addView(this.recyclerView);
        view.setVisibility(View.VISIBLE);
        featureType = type;
        this.featureId = featureId;
        this.itemId = itemId;
        this.categoryIndex = featureId;
        this.itemIndex = itemId;
        if (categories.size() != 0) {
            view.setVisibility(View.GONE);
        }
        // The frame adapter receives the seeded group and item positions so it can mark the
        // initial frame.
        this.frameAdapter = new FrameCategoryAdapter(categories, context, this.recyclerView, this.categoryIndex, this.itemIndex);
        this.frameAdapter.frameSelectListener = listener;
        this.recyclerView.setAdapter(this.frameAdapter);
    }

    /**
     * Crop option panel with no empty-state view and no selection indices. Option taps reach the
     * listener through the adapter's fpListener.
     */
    public FeaturePanel(RelativeLayout relativeLayout, ToolType type, int[] selectedIcons, int[] icons, String[] labels, Activity activity, FeaturePanelListener featurePanelListener) {
        this.listener = featurePanelListener;
        this.featureType = type;
        this.recyclerView = new RecyclerView(relativeLayout.getContext(), null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        relativeLayout.addView(this.recyclerView);
        this.optionAdapter = new CropRatioAdapter(selectedIcons, icons, labels, activity);
        this.optionAdapter.fpListener = featurePanelListener;
        this.recyclerView.setAdapter(this.optionAdapter);
    }

    public FeaturePanel(RelativeLayout container, ToolType type, int featureId, int itemId, ArrayList<MusicCategory> categories, Context context, FeaturePanelListener listener, View view) {
        this.listener = listener;
        this.recyclerView = new RecyclerView(container.getContext(), null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        container.addView(this.recyclerView);
        view.setVisibility(View.VISIBLE);
        this.featureType = type;
        this.featureId = featureId;
        this.itemId = itemId;
        this.categoryIndex = featureId;
        this.itemIndex = itemId;
        if (categories.size() != 0) {
            view.setVisibility(View.GONE);
        }
        // The music adapter is given the seeded positions, and its sub-item taps go straight to
        // the listener.
        this.musicAdapter = new MusicListAdapter(categories, context, this.recyclerView, this.categoryIndex, this.itemIndex);
        this.musicAdapter.subItemClickListener = listener;
        this.recyclerView.setAdapter(this.musicAdapter);
    }

    /**
     * Panel for tools described by a TransitionCatalog, which is read from the application and
     * indexed by the tool type's ordinal. Everything in the container is replaced by an inflated
     * layout that holds the list and a confirm bar.
     */
    public FeaturePanel(RelativeLayout container, ToolType type, int featureId, int itemId, FeaturePanelListener listener, View emptyView) {
        this.listener = listener;
        View configView = LayoutInflater.from(ThisApplication.getInstance()).inflate(R.layout.layout_transition_container, null);
        container.removeAllViews();
        
        recyclerView = (RecyclerView) configView.findViewById(R.id.ry_transition_list_container);
        emptyView.setVisibility(View.VISIBLE);
        
        View confirmBar = configView.findViewById(R.id.ly_confirm_bar);
        // Only the confirm button is offered, and it calls onConfirm on the listener.
        confirmBar.findViewById(R.id.op_bar_cancel).setVisibility(View.GONE);
        confirmBar.findViewById(R.id.op_bar_confirm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        container.addView(configView);
        this.featureType = type;
        this.featureId = featureId;
        this.itemId = itemId;
        
        TransitionCatalog catalog = ((ThisApplication) container.getContext().getApplicationContext()).featureGroups[type.ordinal()];
        boolean matchFound = false;
        
        // Locate the group and item positions of the current selection
        for (int catIdx = 0; catIdx < catalog.groups.size(); catIdx++) {
            ToolGroup group = catalog.groups.get(catIdx);
            for (int itemIdx = 0; itemIdx < group.items.size(); itemIdx++) {
                EffectItem item = group.items.get(itemIdx);
                // An item matches when featureId equals its sortOrder and itemId equals its
                // iconRes. The first match wins. Without a match, both positions keep their
                // initial 0.
                if (featureId == item.sortOrder && itemId == item.iconRes) {
                    this.categoryIndex = catIdx;
                    this.itemIndex = itemIdx;
                    matchFound = true;
                    break;
                }
            }
            if (matchFound) break;
        }

        if (type == ToolType.ANIMATION) {
            if (catalog.groups.size() != 0) {
                emptyView.setVisibility(View.GONE);
            }
            animationAdapter = new AnimationAdapter(this.recyclerView, type, catalog);
            // The animation list takes its selection from the application's selectedIndex, not
            // from the match found above.
            animationAdapter.setSelectedPosition(app.selectedIndex);
            // A tap on a transition goes on to the panel's listener.
            animationAdapter.itemListener = new AnimationAdapter.OnItemListener() {
                @Override
                public void onAnimationItemChosen(AnimationAdapter.MusicClip musicClip, int position, int index, ToolType toolType, EffectItem effectItem, boolean selected) {
                    listener.onAnimationItemChosen(musicClip, position, index, toolType, effectItem, selected);
                }
            };
            this.recyclerView.setAdapter(animationAdapter);
            
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int state) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) FeaturePanel.this.recyclerView.getLayoutManager();
                    View firstView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                    if (firstView != null) {
                        layoutManager.getPosition(firstView);
                    }
                    View lastView = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                    if (lastView != null) {
                        layoutManager.getPosition(lastView);
                    }
                }
            });
        } else {
            if (catalog.groups.size() != 0) {
                emptyView.setVisibility(View.GONE);
            }
            itemAdapter = new FeatureAdapter(this.recyclerView, type, catalog);
            // Taps in this list come back to onFeatureSelected and onSubItemClicked below before
            // anything reaches the listener.
            itemAdapter.listener = FeaturePanel.this;
            this.recyclerView.setAdapter(itemAdapter);
            itemAdapter.scrollToSelection(categoryIndex, itemIndex);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int state) {
                    // In RecyclerView's scroll states, 1 is dragging and 0 is idle. The bubble
                    // hides when a drag starts and reappears above the selected row once the list
                    // settles, but only while pendingScroll is set.
                    if (state == 1) {
                        hidePreview();
                    }
                    if (state == 0 && pendingScroll) {
                        showPreviewAtSelected();
                    }
                }
            });
        }
    }

    
	/**
	 * For the reshuffle entry, a call with isWatchAdsRequest set completes the reshuffle: it
	 * clears awaitingReshuffle, shows a notice and calls onReshuffled, which makes the next branch
	 * hide the bubble. Any other entry hides the bubble. The change is always passed to
	 * onFeatureChange, with isWatchAdsRequest sent as reshuffled. Both toaster and previewView
	 * come from attachPreview.
	 */
	@Override
	public void onFeatureSelected(ToolType type, int categoryIndex, int itemIndex, boolean isWatchAdsRequest) {
		// -50 marks the reshuffle entry of the animation list
		if (type == ToolType.ANIMATION && categoryIndex == -50) {
			if (isWatchAdsRequest) {
				awaitingReshuffle = false;
				toaster.show("Slides reshuffled");
				if (listener != null)
					listener.onReshuffled();
			}
			// A plain tap while a reshuffle is still pending points the bubble at the entry. It
			// also arms the scroll listener to bring the bubble back after a scroll.
			if (awaitingReshuffle) {
				showPreviewAtSelected();
				pendingScroll = true;
			} else {
				hidePreview();
				pendingScroll = false;
			}
		} else {
			hidePreview();
			pendingScroll = false;
		}
		if (listener != null) {
			listener.onFeatureChange(type, categoryIndex, itemIndex, isWatchAdsRequest);
		}
	}
	
    /**
     * Stores the group position but not the item position. For the music tool, group 1 asks the
     * listener for music instead of selecting anything. Every other tap is marked as selected in
     * the adapter.
     */
    @Override
    public void onSubItemClicked(FeatureAdapter feeAdapter, ToolType type, TransitionCatalog catalog, int categoryIndex, int itemIndex) {
        this.categoryIndex = categoryIndex;
        if (type == ToolType.MUSIC && categoryIndex == 1) {
            if (this.listener != null) {
                this.listener.onMusicRequested();
            }
        } else {
            feeAdapter.selectItem(categoryIndex, itemIndex);
        }
    }

    @Override
    public View getView() {
        return this.recyclerView;
    }

    /**
     * Needs previewView from attachPreview, because it runs on every drag and on every selection
     * other than the reshuffle entry.
     */
    public void hidePreview() {
        this.previewView.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the first item of group 1 in the adapter that this tool type uses. Ordinals 0, 3, 9
     * and 10 need the catalog adapter, 7 needs the frame adapter and 8 needs the music adapter, so
     * the panel must come from the constructor that creates that adapter. Other ordinals do
     * nothing.
     */
    public void selectDefaultItem() {
        // Cases are ToolType ordinals
        int ordinal = this.featureType.ordinal();
        switch (ordinal) {
            case 0:
            case 3:
            case 9:
            case 10:
            	this.itemAdapter.selectItem(1, 0);
                break;
            case 7:
                this.frameAdapter.selectSubItem(1, 0);
                break;
            case 8:
                this.musicAdapter.toggleCategory(1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Records whether a reshuffle is awaited and supplies the bubble and notification that the
     * methods above use.
     */
    public void attachPreview(boolean awaiting, View preview, SlidingNotification n) {
        this.awaitingReshuffle = awaiting;
        this.previewView = preview;
        this.toaster = n;
        // When the panel opens on the reshuffle entry with a reshuffle pending, the bubble is
        // shown through a post. The post runs after the current UI-thread work, so the list has a
        // chance to lay out the row the bubble anchors to.
        if (this.featureType == ToolType.ANIMATION && this.featureId == -50 && awaiting) {
            this.recyclerView.post(new Runnable() {
                public void run() {
                    FeaturePanel.this.showPreviewAtSelected();
                    FeaturePanel.this.pendingScroll = true;
                }
            });
        }
    }

    /**
     * Anchors the bubble to the row at adapter position categoryIndex. If that row has no view
     * holder, for example because it is off screen, nothing changes.
     */
    public void showPreviewAtSelected() {
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.categoryIndex);
        if (holder != null) {
            this.previewView.setVisibility(View.VISIBLE);
            View anchor = holder.itemView;
            View bubble = this.previewView;
            // The pivot is a fixed fraction of the bubble's size, and the bubble's X places this
            // pivot over the row's horizontal centre. Example: a 200 px wide bubble gives pivotX
            // 155. A row at screen X 400 that is 100 px wide has its centre at 450, so the bubble
            // goes to X 295.
            float pivotX = ((float) bubble.getWidth()) * 0.775f;
            float pivotY = ((float) bubble.getHeight()) * 0.797f;
            int[] anchorPos = new int[2];
            anchor.getLocationOnScreen(anchorPos);
            int anchorCenterX = anchorPos[0] + (anchor.getWidth() / 2);
            int anchorCenterY = anchorPos[1];
            bubble.setX(((float) anchorCenterX) - pivotX);
            bubble.setPivotX(pivotX);
            bubble.setPivotY(pivotY);
            // Scaling from zero to full size over 300 ms makes the bubble grow out of the pivot
            // point.
            bubble.setScaleX(0.0f);
            bubble.setScaleY(0.0f);
            bubble.setVisibility(View.VISIBLE);
            bubble.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
        }
    }
}
