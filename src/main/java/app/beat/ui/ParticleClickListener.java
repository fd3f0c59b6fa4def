/*
 * Click listener for a particle row. It starts a DownloadParticlesTask on AsyncTask's shared
 * thread pool, so taps on several rows can download in parallel instead of waiting in the default
 * serial queue.
 */
package app.beat.ui;

import android.os.AsyncTask;
import android.view.View;

import app.particles.data.ParticleData;

public class ParticleClickListener implements View.OnClickListener {

    public final ParticlesAdapter.ParticleViewHolder holder;
    public final ParticleData item;
    public final int position;
    public final ParticlesAdapter adapter;

    public ParticleClickListener(ParticlesAdapter particlesAdapter, ParticlesAdapter.ParticleViewHolder holder, ParticleData item, int position) {
        this.adapter = particlesAdapter;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Passes the holder, item and position that were captured at bind time, unchanged.
        adapter.new DownloadParticlesTask(holder, item, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
