/*
 * Stores the tapped position in adapter.s, passes it to the adapter's fpListener along with the
 * adapter's activity, then refreshes every row.
 */
package app.beat.ui;

import android.view.View;

public class PositionClickListener implements View.OnClickListener {
    public final CropRatioAdapter adapter;
    public final int position;

    public PositionClickListener(CropRatioAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.s = position;
        adapter.fpListener.onOptionsRequested(null, adapter.s, "", adapter.activity);
        adapter.notifyDataSetChanged();
    }
}
