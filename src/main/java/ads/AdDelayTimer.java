/*
 * Counts down the given time and then sets AdManager.interstitialTimerDone, which showInterstitial
 * needs before it shows an interstitial; ticks do nothing.
 */
package ads;

import android.os.CountDownTimer;

public class AdDelayTimer extends CountDownTimer {

    public AdDelayTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        AdManager.interstitialTimerDone = true;
    }

}
