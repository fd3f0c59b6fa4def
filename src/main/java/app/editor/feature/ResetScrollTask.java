/*
 * Runnable posted by FeatureScroller.resetFeatures. It highlights and centres the first row and
 * shows the strip.
 */
package app.editor.feature;

import android.view.View;

public class ResetScrollTask implements Runnable {
    public final FeatureScroller owner;

    public ResetScrollTask(FeatureScroller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.highlightItem(0);
        if (this.owner.itemContainer.getChildCount() > 0) {
            View firstItemView = this.owner.itemContainer.getChildAt(0);
            int[] scrollerCoords = new int[2];
            int[] itemCoords = new int[2];
            this.owner.scroller.getLocationOnScreen(scrollerCoords);
            firstItemView.getLocationOnScreen(itemCoords);
            this.owner.scroller.smoothScrollBy(Math.round((((float) itemCoords[0]) + (((float) firstItemView.getWidth()) / 2.0f)) - (((float) scrollerCoords[0]) + (((float) this.owner.scroller.getWidth()) / 2.0f))), 0);
            // The selection is recorded as 0 without calling selectFeature, so a later tap on the
            // first tool counts as a repeat.
            this.owner.lastSelectedIndex = 0;
        }
        this.owner.scroller.setVisibility(View.VISIBLE);
    }
}
