/*
 * Shows the tapped tab's check icon at once and switches the ViewPager to its bound position;
 * other tabs update their icons only when the adapter rebinds them.
 */
package app.beat.ui;

import android.view.View;

public class StickerClickListener implements View.OnClickListener {

    public final StickerAdapter adapter;
    public final StickerAdapter.StickerHolder holder;
    public final int position;

    public StickerClickListener(StickerAdapter adapter, StickerAdapter.StickerHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.holder.selectedIcon.setVisibility(View.VISIBLE);
        this.adapter.pager.setCurrentItem(this.position);
    }
}
