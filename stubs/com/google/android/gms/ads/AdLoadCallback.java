/*
 * Stand-in for Google Mobile Ads (AdMob), which is not served here. No ad is ever served: every
 * load reports "no fill" through the caller's failure callback, on the main thread, so the
 * app's own no-ad paths run.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    /** What every load does here: the failure callback, later, on the main thread. */
    public void failLater() {
        LoadAdError.postNoFill(() -> onAdFailedToLoad(LoadAdError.noFill()));
    }
}
