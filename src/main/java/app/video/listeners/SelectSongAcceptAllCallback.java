package app.video.listeners;

import app.audio.AudioCutter;

import com.jalsanex.video.maker.activity.SelectSongActivity;

/**
 * Answers true to every progress report, whatever its value; the activity argument is not kept.
 */
public class SelectSongAcceptAllCallback implements AudioCutter.AudioCutCallbackListener {
    public SelectSongAcceptAllCallback(SelectSongActivity selectSongActivity) {
    }

    @Override
    public boolean onProgress(double complete) {
        return true;
    }
}
