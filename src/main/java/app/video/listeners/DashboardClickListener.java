/*
 * Stateless click listener shared through INSTANCE; its handler reads
 * DashBoardActivity.creationSettings into a local and does nothing else.
 */
package app.video.listeners;

import android.view.View;

import c.d.a.a.model.VideoSettings;

import com.jalsanex.video.maker.activity.DashBoardActivity;

public final class DashboardClickListener implements View.OnClickListener {
    public static final DashboardClickListener INSTANCE = new DashboardClickListener();

    public DashboardClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VideoSettings settings = DashBoardActivity.creationSettings;
    }
}
