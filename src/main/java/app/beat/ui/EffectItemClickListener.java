/*
 * Tap handler for the plain entry: selects its tile, records the position in the application's
 * lastIndex, then hands the effect to the adapter's listener.
 */
package app.beat.ui;

import android.view.View;

import com.jalsanex.video.maker.model.Effect;

public class EffectItemClickListener implements View.OnClickListener {

    public final EffectAdapter adapter;
    public final int position;

    public final Effect effect;

    public EffectItemClickListener(EffectAdapter parent, int position, Effect effect) {
        this.adapter = parent;
        this.position = position;
        this.effect = effect;
    }

    @Override
    public void onClick(View view) {
        adapter.selectItem(position);
        // Written first, so the listener gets the same index the application now holds.
        adapter.app.lastIndex = position;
        adapter.listener.onEffectClick(adapter.recyclerView, adapter.app.lastIndex, effect);
    }
}
