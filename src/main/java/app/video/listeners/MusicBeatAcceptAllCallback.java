/*
 * Progress callback that TrimMusicClickListener passes to AudioCutter.create. It keeps no state
 * and returns true for every progress value.
 */
package app.video.listeners;

import app.audio.AudioCutter;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatAcceptAllCallback implements AudioCutter.AudioCutCallbackListener {
    public MusicBeatAcceptAllCallback(MusicBeatActivity musicBeatActivity) {
    }

    @Override
    public boolean onProgress(double complete) {
        return true;
    }
}
