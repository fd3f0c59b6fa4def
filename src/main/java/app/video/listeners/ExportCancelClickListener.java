/*
 * Cancel handler for the music-beat export. It closes the render dialog, clears the progress
 * notification and flags the render as cancelled. It then queues CancelMusicBeatTask, deletes the
 * partial output file and finishes the activity.
 */
package app.video.listeners;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.ui.AppStorage;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class ExportCancelClickListener implements View.OnClickListener {
    public final MusicBeatActivity activity;

    public ExportCancelClickListener(MusicBeatActivity act) {
        this.activity = act;
    }

    @Override public void onClick(View v) {
        if (!activity.isFinishing()) {
            activity.renderDialog.dismiss();
        }
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is first reposted as not ongoing, then cancelled; cancelAll also clears
        // every other notification of the app.
        activity.progressNotification.setOngoing(false);
        notificationManager.notify(1001, activity.progressNotification.build());
        notificationManager.cancel(1001);
        notificationManager.cancelAll();
        activity.renderCancelled = true;
        // renderCancelled is already set here; the posted task runs only after onClick returns.
        new Handler().post(new CancelMusicBeatTask(activity));
        if (activity.outputFile != null && activity.outputFile.exists()) {
            AppStorage.deleteRecursively(activity.outputFile);
        }
        activity.finish();
    }
}
