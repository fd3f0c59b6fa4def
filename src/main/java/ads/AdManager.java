/*
 * Loads Google Mobile Ads banner, native, rewarded and interstitial ads, each format trying up to
 * three ad unit IDs in turn. All state lives in static fields: a per-format fallback stage that
 * advances on each load failure and returns to FIRST on success or after the third failure, plus
 * the held rewarded and interstitial ads. Banner and native loads put the ad into a given
 * container and slide a placeholder view away when nothing can be shown. A rewarded ad is shown as
 * soon as it loads, while an interstitial is preloaded by loadInterstitial and later shown by
 * showInterstitial once AdDelayTimer has let the configured interval pass.
 */
package ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.video.listeners.DashBoardBannerListener;
import app.video.listeners.MusicBeatAdListener;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Objects;

public class AdManager {

    /**
     * Which of the three ad unit IDs a format tries next. A failed load moves FIRST to SECOND to
     * THIRD and retries at once; a failure at THIRD sets FIRST again and stops.
     */
    public enum AdFallbackStage {
        FIRST,
        SECOND,
        THIRD
    }

    // -------------------- INTERSTITIAL --------------------
    public static InterstitialAd interstitialAd;
    /**
     * Fallback stage for interstitial loads. It is other than FIRST only while a fallback chain is
     * running, because each failure either retries at once or resets it.
     */
    public static AdFallbackStage interstitialStage = AdFallbackStage.FIRST;
    /**
     * Guards against a second interstitial load: cleared when a load starts and still cleared
     * after an ad arrives, so later loadInterstitial calls do nothing while an ad is held. In this
     * class it becomes true again only when a load fails or the chosen ID is empty.
     */
    public static boolean canLoadInterstitial = true;
    /**
     * Callback from the latest showInterstitial call; notifyInterstitialClosed invokes it, and
     * each showInterstitial call replaces it.
     */
    public static InterstitialCloseCallback closeCallback;
    /**
     * Set when loadInterstitial gets a null or empty delay, so showInterstitial skips the timer
     * check; showInterstitial sets it back to false after each call that passes its checks.
     */
    public static boolean interstitialTimeoutDisabled = false;

    /**
     * Wait between an interstitial loading and being allowed to show, in milliseconds; 10 seconds
     * until loadInterstitial parses a delay.
     */
    public static long interstitialIntervalMs = 10 * 1000L;
    /**
     * Set false when an interstitial loads and the timer starts, and true by AdDelayTimer.onFinish
     * once interstitialIntervalMs has elapsed.
     */
    public static boolean interstitialTimerDone = false;
    /**
     * Rewarded ad that was just loaded and shown; FullScreenAdCallback sets it to null on
     * dismissal, and a failed load also clears it.
     */
    public static RewardedAd rewardedAd;
    /**
     * Fallback stages for rewarded, native and banner loads, following the same rule as
     * interstitialStage; each is shared by all calls of its load method.
     */
    public static AdFallbackStage rewardStage = AdFallbackStage.FIRST;
    public static AdFallbackStage nativeStage = AdFallbackStage.FIRST;
    public static AdFallbackStage bannerStage = AdFallbackStage.FIRST;


    /**
     * Told when showInterstitial cannot show an ad, and whenever notifyInterstitialClosed runs, so
     * the caller can resume.
     */
    public interface InterstitialCloseCallback {
        void onClose();
    }

    /**
     * Builds an AdView for the current bannerStage ID and, once it loads, swaps it into
     * bannerContainer in place of view. Each failed load calls loadBanner again with the same
     * arguments at the next stage, so up to three AdViews are created for one call.
     */
    public static void loadBanner(
            Activity activity,
            LinearLayout bannerContainer,
            final View view, final String googleAdmobBannerIdFirst, final String googleAdmobBannerIdSecond, final String googleAdmobBannerIdThird, final String adNetwork, AdSize size, BannerAdCallback bannerCallback
    ) {

        // Only the network name "Google" is served; any other value, or a missing activity,
        // container or size, hides the banner area and returns without a request. The null check
        // must stay ahead of equals.
        if (activity == null || bannerContainer == null || adNetwork == null || adNetwork.equals("") || !adNetwork.equals("Google") || size == null) {
            // bannerCallback is cast to MusicBeatAdListener, whose activity's banner and shimmer
            // containers are hidden.
            if (bannerCallback != null) {
                MusicBeatAdListener listener = (MusicBeatAdListener) bannerCallback;
                listener.activity.bannerContainer.setVisibility(View.GONE);
                listener.activity.shimmerContainer.setVisibility(View.GONE);
            }
            // The placeholder slides up by its own height while fading out over 1000 ms, and is
            // set GONE only when the animation ends, so it keeps its layout space until then.
            if(view !=null){
                    view.animate()
                            .translationY(-view.getHeight())
                            .alpha(0f)
                            .setDuration(1000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    view.setVisibility(View.GONE);
                                }
                            });
            }
            return;
        }

        String bannerAdId = "";
        // Picks the ad unit for the current stage; a null ID becomes an empty string, which is
        // still passed as the unit ID.
        switch (bannerStage) {
            case FIRST:
                bannerAdId = googleAdmobBannerIdFirst != null ? googleAdmobBannerIdFirst : "";
                break;
            case SECOND:
                bannerAdId = googleAdmobBannerIdSecond != null ? googleAdmobBannerIdSecond : "";
                break;
            case THIRD:
                bannerAdId = googleAdmobBannerIdThird != null ? googleAdmobBannerIdThird : "";
                break;
        }
        String finalBannerAdId = bannerAdId;
        AdView adView;
        // A fresh AdView is created on every attempt; only the one that loads is added to
        // bannerContainer.
        adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(finalBannerAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                if (bannerCallback != null) {
                    MusicBeatAdListener listener = (MusicBeatAdListener) bannerCallback;
                    listener.activity.bannerContainer.setVisibility(View.GONE);
                    listener.activity.shimmerContainer.setVisibility(View.GONE);
                }
                String message = "GOOGLE_BANNER_AD - Failed to Load " + adError + " ad id : " + finalBannerAdId + " id number : " + bannerStage.name();
                // Fallback: FIRST and SECOND advance the stage and call loadBanner again with
                // unchanged arguments. For example, if the first ID fails the retry uses the
                // second, if that fails too the third, and a third failure resets to FIRST and
                // ends the chain.
                switch (bannerStage) {
                    case FIRST:
                        bannerStage = AdFallbackStage.SECOND;
                        loadBanner(activity, bannerContainer,view,googleAdmobBannerIdFirst, googleAdmobBannerIdSecond, googleAdmobBannerIdThird, adNetwork, size,bannerCallback);
                        break;
                    case SECOND:
                        bannerStage = AdFallbackStage.THIRD;
                        loadBanner(activity, bannerContainer,view,googleAdmobBannerIdFirst, googleAdmobBannerIdSecond, googleAdmobBannerIdThird, adNetwork, size,bannerCallback);
                        break;
                    // All three IDs failed: the stage is reset so the next loadBanner call starts
                    // from the first ID, and the placeholder is animated away.
                    case THIRD:
                        bannerStage = AdFallbackStage.FIRST;
                        if (view != null) {
                            view.animate()
                                    .translationY(-view.getHeight())
                                    .alpha(0f)
                                    .setDuration(1000)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            view.setVisibility(View.GONE);
                                        }
                                    });
                        }
                        break;
                }
            }

            @Override
            public void onAdLoaded() {
                if (bannerCallback != null) ((MusicBeatAdListener) bannerCallback).showBanner();
                // Clearing first keeps a single banner in the container when loadBanner is called
                // again for the same container.
                bannerContainer.removeAllViews();
                bannerContainer.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                bannerContainer.addView(adView);
                // Success resets the stage so the next load tries the first ID again.
                bannerStage = AdFallbackStage.FIRST;
            }
        });
    }

    /**
     * Inflates layoutId as the native ad's view and requests a native ad for the current
     * nativeStage ID; the loaded ad goes to NativeAdListener along with the callback, the ID, that
     * view, nativeContainer and the placeholder view. Failures fall back through the three IDs as
     * in loadBanner.
     */
    public static void loadNativeAd(
            Activity activity,
            LinearLayout nativeContainer,
            final View view, final String googleAdmobNativeIdFirst, final String googleAdmobNativeIdSecond, final String googleAdmobNativeIdThird, final String adNetwork, int layoutId,NativeAdCallback nativeCallback) {

        // Same network guard as loadBanner; here the callback, cast to DashBoardBannerListener,
        // gets showBanner instead of having views hidden.
        if (activity == null || nativeContainer == null || adNetwork == null || adNetwork.equals("") || !adNetwork.equals("Google")) {
            if (nativeCallback != null) ((DashBoardBannerListener) nativeCallback).showBanner();
            if(view !=null){
                view.animate()
                        .translationY(-view.getHeight())
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                view.setVisibility(View.GONE);
                            }
                        });
            }
            return;
        }
        String adId = "";
        switch (nativeStage) {
            case FIRST:
                adId = googleAdmobNativeIdFirst != null ? googleAdmobNativeIdFirst : "";
                break;
            case SECOND:
                adId = googleAdmobNativeIdSecond != null ? googleAdmobNativeIdSecond : "";
                break;
            case THIRD:
                adId = googleAdmobNativeIdThird != null ? googleAdmobNativeIdThird : "";
                break;
        }
        String finalAdId = adId;

        try {
            NativeAdView adView;
            // The root of layoutId must be a NativeAdView; otherwise the cast throws and the catch
            // below runs. Inflating with a null parent leaves the view unattached.
            adView = (NativeAdView) activity.getLayoutInflater().inflate(layoutId, null);

            // The loader carries both the native-ad handler and the AdListener used for failures;
            // loadAd starts the request.
            AdLoader adLoader = new AdLoader.Builder(activity, finalAdId)
                    .forNativeAd(new NativeAdListener(nativeCallback,finalAdId,adView,nativeContainer,view))
                    .withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // showBanner runs on every failed attempt, including those followed by
                            // a retry, so it can be called up to three times for one loadNativeAd
                            // call.
                            if(nativeCallback != null) ((DashBoardBannerListener)nativeCallback).showBanner();
                            String message = "GOOGLE_NATIVE_AD_WITH_CALLBACK - Failed to load " + loadAdError + " ad id : " + finalAdId + " id number : " + nativeStage.name();
                            // Same fallback as loadBanner, using nativeStage and calling
                            // loadNativeAd again.
                            switch (nativeStage) {
                                case FIRST:
                                    nativeStage = AdFallbackStage.SECOND;
                                    loadNativeAd(activity,nativeContainer,view, googleAdmobNativeIdFirst, googleAdmobNativeIdSecond, googleAdmobNativeIdThird, adNetwork, layoutId,nativeCallback);
                                    break;
                                case SECOND:
                                    nativeStage = AdFallbackStage.THIRD;
                                    loadNativeAd(activity,nativeContainer,view, googleAdmobNativeIdFirst, googleAdmobNativeIdSecond, googleAdmobNativeIdThird, adNetwork, layoutId,nativeCallback);
                                    break;
                                case THIRD:
                                    nativeStage = AdFallbackStage.FIRST;
                                    if (view != null) {
                                        view.animate()
                                                .translationY(-view.getHeight())
                                                .alpha(0f)
                                                .setDuration(1000)
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        view.setVisibility(View.GONE);
                                                    }
                                                });
                                    }
                                    break;
                            }
                        }
                    })
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
        catch (Exception e){
            e.getMessage();
            // An exception while inflating or building the request ends this attempt without
            // moving to the next ID: nativeStage is left as it was, the callback gets showBanner
            // and the placeholder is animated out.
            if(nativeCallback != null) ((DashBoardBannerListener)nativeCallback).showBanner();
            if (view != null) {
                view.animate()
                        .translationY(-view.getHeight())
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                view.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Banner callback whose showBanner defaults to doing nothing, so implementers need not
     * override it.
     */
    public interface BannerAdCallback {
        default void showBanner() {
        }
    }

    /**
     * Native callback; unlike BannerAdCallback, showBanner has no default and must be implemented.
     */
    public interface NativeAdCallback {
        void showBanner();
    }

    /**
     * Loads a rewarded ad for the current rewardStage ID and shows it the moment it loads. The
     * callback hears onAdLoaded, then onRewardCompleted through FullScreenAdCallback on dismissal,
     * or onRewardUnavailable if nothing can be loaded.
     */
    public static void loadRewardedAd(Activity activity, String googleAdmobRewardedIdFirst, String googleAdmobRewardedIdSecond, String googleAdmobRewardedIdThird, String adNetwork, AdRewardCallback rewardCallback) {

        // Without an activity, or with any network other than "Google", the caller is told at once
        // that no reward is available.
        if (activity == null || adNetwork == null || adNetwork.equals("") || !adNetwork.equals("Google")) {
            if(rewardCallback != null) rewardCallback.onRewardUnavailable();
            return;
        }

        String adId = "";
        switch (rewardStage) {
            case FIRST:
                adId = googleAdmobRewardedIdFirst != null ? googleAdmobRewardedIdFirst : "";
                break;
            case SECOND:
                adId = googleAdmobRewardedIdSecond != null ? googleAdmobRewardedIdSecond : "";
                break;
            case THIRD:
                adId = googleAdmobRewardedIdThird != null ? googleAdmobRewardedIdThird : "";
                break;
        }
        // A separate copy is needed because adId is reassigned in the switch, and the anonymous
        // callback below can only capture effectively final locals.
        String finalAdId = adId;

        RewardedAd.load(activity, adId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        String message = "GOOGLE_REWARD_AD - Failed to load " + adError + " ad id : " + finalAdId + " id number : " + rewardStage.name();
                        // The held ad is cleared before any retry, so a failed attempt never
                        // leaves an older ad in rewardedAd.
                        rewardedAd = null;
                        switch (rewardStage) {
                            case FIRST:
                                rewardStage = AdFallbackStage.SECOND;
                                loadRewardedAd(activity, googleAdmobRewardedIdFirst, googleAdmobRewardedIdSecond, googleAdmobRewardedIdThird, adNetwork, rewardCallback);
                                break;
                            case SECOND:
                                rewardStage = AdFallbackStage.THIRD;
                                loadRewardedAd(activity, googleAdmobRewardedIdFirst, googleAdmobRewardedIdSecond, googleAdmobRewardedIdThird, adNetwork, rewardCallback);
                                break;
                            // Third failure: the stage goes back to FIRST and the caller is told
                            // no reward is available; the earlier retries do not call
                            // onRewardUnavailable.
                            case THIRD:
                                rewardStage = AdFallbackStage.FIRST;
                                if (rewardCallback != null) {
                                    rewardCallback.onRewardUnavailable();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The callback hears onAdLoaded before the ad is stored and shown.
                        if (rewardCallback != null) rewardCallback.onAdLoaded();
                        rewardedAd = ad;
                        rewardStage = AdFallbackStage.FIRST;

                        // Attached before show, so the dismissal, which reports whether the reward
                        // was earned, reaches rewardCallback.
                        rewardedAd.setFullScreenContentCallback(new FullScreenAdCallback(rewardCallback));

                        if (rewardedAd != null) {
                            // Shows at once on the activity passed to loadRewardedAd;
                            // EarnedRewardListener.INSTANCE receives the earned-reward event.
                            rewardedAd.show(activity, EarnedRewardListener.INSTANCE);
                        }
                    }
                }
        );
    }

    /**
     * Resets rewardStage first, so the attempt begins with the first ID even if an earlier chain
     * left the stage at SECOND or THIRD.
     */
    public static void loadRewardedAdFromStart(Activity activity, String googleAdmobRewardedIdFirst, String googleAdmobRewardedIdSecond, String googleAdmobRewardedIdThird, String adNetwork, AdRewardCallback rewardCallback) {
        rewardStage = AdFallbackStage.FIRST;
        loadRewardedAd(activity, googleAdmobRewardedIdFirst, googleAdmobRewardedIdSecond, googleAdmobRewardedIdThird, adNetwork, rewardCallback);
    }

    /**
     * onAdLoaded when an ad arrives; onRewardUnavailable when none can be loaded or the network
     * guard fails; onRewardCompleted(earned) after the ad is dismissed.
     */
    public interface AdRewardCallback {
        void onAdLoaded();
        void onRewardUnavailable();
        void onRewardCompleted(boolean earned);
    }

    /**
     * Read by FullScreenAdCallback on dismissal; after reporting true it resets this to false, so
     * each earned reward is reported once.
     */
    public static boolean rewardEarned = false;

    /**
     * Preloads an interstitial for showInterstitial. interstitialDelay is whole seconds; null or
     * empty disables the wait between load and show. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static void loadInterstitial(
            Activity activity,
            String adIdFirst,
            String adIdSecond,
            String adIdThird,
            String interstitialDelay
    ) {

        // A null activity returns before the delay is parsed or any state changes.
        if (activity == null) return;

        if (interstitialDelay != null && !interstitialDelay.equals("")) {
            // Seconds to milliseconds: "5" gives 5000. The interval is updated even when the guard
            // below then skips the load.
            interstitialIntervalMs = Integer.parseInt(interstitialDelay) * 1000L;
        }else{
            // Turns the timer off; only showInterstitial sets this false again, so a later
            // non-empty delay alone does not turn the timer back on.
            interstitialTimeoutDisabled = true;
        }

        if (!canLoadInterstitial) return;
        // Cleared before the asynchronous load so that a second call during the request returns at
        // the guard above.
        canLoadInterstitial = false;

        String adId;
        // Unlike the other formats, a null ID is kept as null and handled below rather than sent.
        switch (interstitialStage) {
            case SECOND:
                adId = adIdSecond;
                break;
            case THIRD:
                adId = adIdThird;
                break;
            default:
                adId = adIdFirst;
        }

        AdRequest request = new AdRequest.Builder().build();

        // An empty or null ID is skipped without a request: the guard flag is reopened so the
        // recursive call gets past it, and the next stage is tried. If all three IDs are empty,
        // three calls run and the stage ends at FIRST with no ad held.
        if (adId == null || adId.equals("")) {
            interstitialAd = null;
            canLoadInterstitial = true;

            switch (interstitialStage) {
                case FIRST:
                    interstitialStage = AdFallbackStage.SECOND;
                    loadInterstitial(activity, adIdFirst, adIdSecond, adIdThird, interstitialDelay);
                    break;
                case SECOND:
                    interstitialStage = AdFallbackStage.THIRD;
                    loadInterstitial(activity, adIdFirst, adIdSecond, adIdThird, interstitialDelay);
                    break;
                case THIRD:
                    interstitialStage = AdFallbackStage.FIRST;
                    break;
            }
            return;
        }

        String finalAdId = adId;

        // The result arrives later through the callback below.
        InterstitialAd.load(activity, adId, request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                        String message = "GOOGLE_INTERSTITIAL_AD - Failed to load " + adError + " ad id : " + finalAdId + " id number : " + interstitialStage.name();
                        interstitialAd = null;
                        // Reopening the guard before recursing is required, or the retry would
                        // return at the canLoadInterstitial check.
                        canLoadInterstitial = true;
                        switch (interstitialStage) {
                            case FIRST:
                                interstitialStage = AdFallbackStage.SECOND;
                                loadInterstitial(activity, adIdFirst, adIdSecond, adIdThird, interstitialDelay);
                                break;
                            case SECOND:
                                interstitialStage = AdFallbackStage.THIRD;
                                loadInterstitial(activity, adIdFirst, adIdSecond, adIdThird, interstitialDelay);
                                break;
                            case THIRD:
                                interstitialStage = AdFallbackStage.FIRST;
                                break;
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // Stays false while the ad is held, so further loadInterstitial calls do
                        // not replace it.
                        canLoadInterstitial = false;
                        interstitialAd = ad;
                        interstitialStage = AdFallbackStage.FIRST;
                        // With the timer on, the ad becomes showable only after
                        // interstitialIntervalMs: with a delay of "10", a showInterstitial call 4
                        // s after loading falls through to the close callback. The timer's 1000 ms
                        // tick does nothing.
                        if (!interstitialTimeoutDisabled) {
                            interstitialTimerDone = false;
                            new AdDelayTimer(interstitialIntervalMs, 1000).start();
                        }
                        // Show, dismiss and failure events of this ad go to
                        // InterstitialContentCallback.
                        interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback());
                    }
                }
        );
    }

    /**
     * Relays to the callback stored by the latest showInterstitial; nothing happens if none was
     * given.
     */
    public static void notifyInterstitialClosed() {
        if (closeCallback != null) {
            closeCallback.onClose();
        }
    }

    /**
     * Shows the held interstitial, optionally after a non-cancelable dialog shown for
     * milliseconds. When nothing can be shown, callback is invoked right away so the caller can
     * carry on.
     */
    public static void showInterstitial(
            Activity activity,
            String adNetwork,
            boolean useDialog,
            int layoutResId, int milliseconds,
            InterstitialCloseCallback callback
    ) {

        // Stored before the checks, so the early exit below and any later notifyInterstitialClosed
        // call reach this caller.
        closeCallback = callback;

        // No show without the "Google" network, a held ad and, unless the timer is off, a finished
        // AdDelayTimer; the caller resumes through its callback instead.
        if (activity == null || adNetwork == null || adNetwork.equals("") || !adNetwork.equals("Google") || interstitialAd == null || (!interstitialTimeoutDisabled && !interstitialTimerDone)) {
            notifyInterstitialClosed();
            return;
        }
        // With the timer off, the flag is marked done directly.
        if (interstitialTimeoutDisabled) {
            interstitialTimerDone = true;
        }

        // Dialog path: a non-cancelable dialog with a transparent window background is shown
        // first, and the ad follows after milliseconds.
        if (useDialog) {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(layoutResId); // Dialog XML
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> {
                // The activity may finish during the delay, so the dialog is dismissed whenever it
                // is still showing, so that its window does not outlive the activity. Once the
                // activity is destroyed its windows are already gone and dismiss would throw.
                if (!activity.isDestroyed() && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Checked again because the held ad may have been cleared, or the activity may
                // have begun finishing, during the delay.
                if (interstitialAd != null && !activity.isFinishing()) {
                    interstitialAd.show(activity);
                } else {
                    notifyInterstitialClosed();
                }

            }, milliseconds);

        } else {
            // Without a dialog the ad is shown at once; interstitialAd is not cleared here.
            interstitialAd.show(activity);
        }
        // Runs right after the delayed show is posted, not after it happens, and only on calls
        // that passed the checks above.
        interstitialTimeoutDisabled = false; // reset
    }

}
