/*
 * Runnable that the creation-delete task hands off; when run, it refreshes the dashboard's
 * empty-state display from the current size of the creations list.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.DashBoardActivity;

public class DashBoardRefreshRunnable implements Runnable {
    public final DashBoardActivity.DeleteCreationTask activity;

    public DashBoardRefreshRunnable(DashBoardActivity.DeleteCreationTask activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DashBoardActivity dashBoardActivity = activity.outerActivity;
        // The size is read when this runs, not when it is built, so every deletion done before the
        // run is counted.
        dashBoardActivity.updateEmptyState(dashBoardActivity.creations.size(), -123);
    }
}
