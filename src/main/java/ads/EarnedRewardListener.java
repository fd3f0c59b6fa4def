package ads;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Marks the reward as earned; FullScreenAdCallback reports it when the ad is closed.
 */
public final class EarnedRewardListener implements OnUserEarnedRewardListener {
    public static final EarnedRewardListener INSTANCE = new EarnedRewardListener();

    private EarnedRewardListener() {
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        AdManager.rewardEarned = true;
    }
}
