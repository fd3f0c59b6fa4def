/*
 * Acts only on choice 1: it records pendingAction 5 on the activity, then either proceeds at once
 * for a subscribed user or shows an interstitial whose callback takes over.
 */
package app.photo.gallery;

import app.ui.Prefs;
import app.listener.ChoiceCallback;

import ads.AdManager;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;

public class PhotoSelectionAdCallback implements ChoiceCallback {
    public final PhotoSelectionActivity activity;

    public PhotoSelectionAdCallback(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoice(int choice) {
        if (choice == 1) {
            // Set before branching, so it holds on both the subscribed and the ad path.
            activity.pendingAction = 5;
            if (Prefs.getBoolean("is_subscribed", false)) {
                activity.proceed();
            } else {
                // The loader flag and loader time come from preferences, defaulting to false and
                // 0.
                AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_PHOTOSELECTIONACTIVITY_BACKPREDDED, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), activity.new InterstitialAdCallback(null));
            }
        }
    }
}
