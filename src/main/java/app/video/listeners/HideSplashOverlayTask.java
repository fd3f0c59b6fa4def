package app.video.listeners;

import android.view.View;

import com.jalsanex.video.maker.activity.SplashActivity;

/**
 * Offline at the start: shows the no-network dialog (which retries) and hides the start button.
 */
public class HideSplashOverlayTask implements Runnable {
    public final SplashActivity activity;

    public HideSplashOverlayTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNetworkDialog();
        activity.startView.setVisibility(View.GONE);
    }
}
