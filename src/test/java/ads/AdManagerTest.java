package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad formats' fallback over their three ad units. No ad is ever served here (every load
 * reports "no fill"), so each chain runs to its end and the caller's no-ad path.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static final class RewardCalls implements AdManager.AdRewardCallback {
        int loaded;
        int unavailable;
        int completed;

        @Override
        public void onAdLoaded() {
            loaded++;
        }

        @Override
        public void onRewardUnavailable() {
            unavailable++;
        }

        @Override
        public void onRewardCompleted(boolean earned) {
            completed++;
        }
    }

    @Test
    public void aRewardedAdTriesItsThreeUnitsThenReportsNoReward() {
        RewardCalls calls = new RewardCalls();
        AdManager.rewardStage = AdManager.AdFallbackStage.THIRD;

        AdManager.loadRewardedAdFromStart(activity, "unit-1", "unit-2", "unit-3", "Google", calls);
        // The first unit's failure moves to the second, the second's to the third.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(AdManager.AdFallbackStage.SECOND, AdManager.rewardStage);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(AdManager.AdFallbackStage.THIRD, AdManager.rewardStage);
        assertEquals(0, calls.unavailable);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.unavailable);
        assertEquals(0, calls.loaded);
        assertEquals(0, calls.completed);
        assertEquals(AdManager.AdFallbackStage.FIRST, AdManager.rewardStage);
        assertNull(AdManager.rewardedAd);

        // Any network but "Google" means no ad at once.
        AdManager.loadRewardedAdFromStart(activity, "unit-1", "unit-2", "unit-3", "", calls);
        assertEquals(2, calls.unavailable);
    }

    @Test
    public void anInterstitialSkipsEmptyUnitsAndTheShowFallsThroughToTheCaller() {
        AdManager.interstitialStage = AdManager.AdFallbackStage.FIRST;
        AdManager.canLoadInterstitial = true;
        AdManager.interstitialAd = null;

        AdManager.loadInterstitial(activity, "unit-1", "", "unit-3", "10");
        assertEquals(10_000L, AdManager.interstitialIntervalMs);
        assertFalse("a load is pending", AdManager.canLoadInterstitial);
        shadowOf(Looper.getMainLooper()).idle();

        // The empty second unit counts as a failure without a request; the third fails too.
        assertEquals(AdManager.AdFallbackStage.FIRST, AdManager.interstitialStage);
        assertTrue(AdManager.canLoadInterstitial);
        assertNull(AdManager.interstitialAd);

        boolean[] closed = {false};
        AdManager.showInterstitial(activity, "Google", false, 0, 0, () -> closed[0] = true);
        assertTrue("with no ad the caller carries on at once", closed[0]);
    }
}
