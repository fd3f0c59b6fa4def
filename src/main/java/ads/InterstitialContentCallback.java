package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Once the held interstitial is closed, or can't be shown, it is dropped, the next load is
 * allowed and the caller of showInterstitial carries on.
 */
public class InterstitialContentCallback extends FullScreenContentCallback {

    @Override
    public void onAdDismissedFullScreenContent() {
        AdManager.interstitialAd = null;
        AdManager.canLoadInterstitial = true;
        AdManager.notifyInterstitialClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdManager.interstitialAd = null;
        AdManager.canLoadInterstitial = true;
        AdManager.notifyInterstitialClosed();
    }
}
