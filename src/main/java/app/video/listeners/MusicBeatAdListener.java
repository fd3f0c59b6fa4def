/*
 * Banner-ad callback bound to the music-beat activity; it stores the activity but does not
 * override any callback method itself.
 */
package app.video.listeners;

import ads.AdManager;
import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatAdListener implements AdManager.BannerAdCallback {
    public final MusicBeatActivity activity;

    public MusicBeatAdListener(MusicBeatActivity activity) {
        this.activity = activity;
    }
}
