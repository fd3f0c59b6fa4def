/*
 * Reacts to the ad manager's native-ad callback by making the dashboard activity's banner image
 * view visible.
 */
package app.video.listeners;

import android.view.View;

import ads.AdManager;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.DashBoardActivity;

public class DashBoardBannerListener implements AdManager.NativeAdCallback {
    public final DashBoardActivity activity;

    public DashBoardBannerListener(DashBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showBanner() {
        // The view is looked up by id on each call, so it must be in the activity's current
        // layout, or findViewById returns null.
        activity.findViewById(R.id.banner_image).setVisibility(View.VISIBLE);
    }
}
