package ads;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Puts a loaded native ad into its view and shows it in the container in place of the
 * placeholder. A successful load restarts the chain at the first ID for the next call.
 */
public class NativeAdListener implements NativeAd.OnNativeAdLoadedListener {
    public final AdManager.NativeAdCallback nativeCallback;
    public final String adId;
    public final NativeAdView adView;
    public final LinearLayout nativeContainer;
    public final View placeholder;

    public NativeAdListener(AdManager.NativeAdCallback nativeCallback, String adId, NativeAdView adView,
                            LinearLayout nativeContainer, View placeholder) {
        this.nativeCallback = nativeCallback;
        this.adId = adId;
        this.adView = adView;
        this.nativeContainer = nativeContainer;
        this.placeholder = placeholder;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        adView.setNativeAd(nativeAd);
        nativeContainer.removeAllViews();
        nativeContainer.setVisibility(View.VISIBLE);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        nativeContainer.addView(adView);
        AdManager.nativeStage = AdManager.AdFallbackStage.FIRST;
    }
}
