/*
 * Reports the end of a rewarded ad to an AdManager.AdRewardCallback. On dismissal it clears
 * AdManager.rewardedAd and passes AdManager.rewardEarned to onRewardCompleted, resetting that flag
 * after a true report so the next ad starts unearned; show and show-failure events do nothing.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class FullScreenAdCallback extends FullScreenContentCallback {


    public final AdManager.AdRewardCallback rewardCallback;

    public FullScreenAdCallback(AdManager.AdRewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdManager.rewardedAd = null;
        if (AdManager.rewardEarned) {
            if(rewardCallback != null) rewardCallback.onRewardCompleted(true);
            AdManager.rewardEarned = false;
        } else {
            if(rewardCallback != null) rewardCallback.onRewardCompleted(false);
        }

    }
}
