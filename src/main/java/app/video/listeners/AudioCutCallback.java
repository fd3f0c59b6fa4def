/*
 * Progress listener for an AudioCutter that ignores the fraction and returns true on every call;
 * the activity passed to the constructor is not stored.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;

import app.audio.AudioCutter;

public class AudioCutCallback implements AudioCutter.AudioCutCallbackListener {
    public AudioCutCallback(VideoEditActivity activity){

    }

    @Override
    public boolean onProgress(double fractionComplete) {
        return true;
    }
}
