/*
 * Runnable posted by FeatureScroller.updateFeatures. It clears the row padding, then posts a
 * second pass that highlights and centres the row at selectedIndex and shows the hidden strip.
 */
package app.editor.feature;

import android.view.View;

public class InitialScrollTask implements Runnable {
    public final FeatureScroller owner;

    public InitialScrollTask(FeatureScroller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.itemContainer.setPadding(0, 0, 0, 0);
        this.owner.scroller.post(new Runnable() {
            public void run() {
                InitialScrollTask.this.owner.highlightItem(InitialScrollTask.this.owner.selectedIndex);
                InitialScrollTask.this.owner.selectItem(InitialScrollTask.this.owner.selectedIndex);
                InitialScrollTask.this.owner.scroller.setVisibility(View.VISIBLE);
            }
        });
    }
}
