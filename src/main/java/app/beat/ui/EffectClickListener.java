/*
 * Handles a click on an effect row: it either applies an effect already on disk or starts
 * downloading it. When the file exists, it may mark the row selected and store the position as the
 * application's lastIndex. It then reports the click to the adapter's listener in every case.
 */
package app.beat.ui;

import android.os.AsyncTask;
import android.view.View;

import app.beat.ui.EffectAdapter.EffectViewHolder;

import com.jalsanex.video.maker.model.Effect;

import java.io.File;

public class EffectClickListener implements View.OnClickListener {
    public final File file;
    public final Effect effect;
    public final int position;
    public final EffectAdapter owner;
    public final EffectViewHolder listener;

    public EffectClickListener(EffectAdapter adapter, File file, Effect effect, int position, EffectViewHolder viewHolder) {
        this.owner = adapter;
        this.file = file;
        this.effect = effect;
        this.position = position;
        this.listener = viewHolder;


    }

    @Override
    public void onClick(View view) {
        // Existence is checked at click time, so a file that is already present is applied
        // directly instead of being fetched again.
        boolean exists = this.file.exists();

        if (exists) {

            // Free effects are selected, and so are premium ones whose showad flag is false. A
            // premium effect with showad true is reported below without being selected.
            if (!effect.getIsPremium())
            {
                owner.selectItem(position);
                owner.app.lastIndex = position;
            }
            if ((effect.getIsPremium() && !effect.isShowad()))
            {
                owner.selectItem(position);
                owner.app.lastIndex = position;
            }

           // Reported whether or not the row was selected, together with the adapter's
           // RecyclerView.
           owner.listener.onEffectClick(owner.recyclerView, position, effect);
            return;
        }
        // Effect is not on disk yet: download it first
        owner.new EffectDownloadTask(this.position, this.listener, this.effect).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
