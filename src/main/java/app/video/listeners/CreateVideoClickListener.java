/*
 * Button handler that moves from image reordering to the video editor. Users whose is_subscribed
 * preference is true go straight there, after the photos from PhotoSelectionActivity are stored on
 * the application. Others first see an interstitial through AdManager, with loader options taken
 * from preferences, and the activity's NavigateToEditCallback handles what follows.
 */
package app.video.listeners;

import android.content.Intent;
import android.view.View;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.ImageReorderActivity;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.adutil.SetAdData;

import ads.AdManager;
import app.ui.Prefs;

public class CreateVideoClickListener implements View.OnClickListener {
    public final ImageReorderActivity activity;

    public CreateVideoClickListener(ImageReorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Prefs.getBoolean("is_subscribed", false)) {
            ThisApplication.getInstance().setSelectedItems(PhotoSelectionActivity.selectedPhotos);
            activity.startActivity(new Intent(activity, VideoEditActivity.class));
        } else {
            AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_IMAGEREORDERACTIVITY_CREATEVIDEO_BTN, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), activity.new NavigateToEditCallback());
        }
    }
}
