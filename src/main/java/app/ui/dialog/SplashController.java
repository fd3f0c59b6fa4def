package app.ui.dialog;

import com.jalsanex.video.maker.activity.SplashActivity;

/**
 * Holds the splash on screen while something (the update dialog) is still pending: while loading
 * is true, neither the splash timer nor the start button moves on.
 */
public class SplashController {

    public void setSplashLoading(SplashActivity activity, Boolean loading) {
        activity.splashSkipped = loading;
    }
}
