/*
 * Runs when music playback ends. It marks the music-beat activity ready to render, then releases
 * its player, visualizer, equalizer and playback timer and clears each field. If a save was
 * requested, it closes the loading dialog and continues the save on the UI thread through
 * MusicBeatRewardRunnable.
 */
package app.video.listeners;

import android.media.MediaPlayer;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MusicBeatActivity activity;

    public MusicBeatCompletionListener(MusicBeatActivity musicBeatActivity) {
        this.activity = musicBeatActivity;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        // The flag is set before any cleanup, so it stays true even if one of the release steps
        // below throws.
        activity.readyToRender = true;
        // Each resource is released in its own try block, so a failure in one does not stop the
        // later ones from being released.
        try {
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.setOnPreparedListener(null);
                activity.mediaPlayer.release();
                activity.mediaPlayer = null;
            }
            activity.mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
            activity.mediaPlayer = null;
        } catch (Throwable th) {
            // An error that is not an Exception still clears the field, but it is then rethrown,
            // and that skips all the cleanup steps that follow.
            activity.mediaPlayer = null;
            throw th;
        }
        try {
            if (activity.visualizer != null) {
                activity.visualizer.release();
                activity.visualizer = null;
            }
            activity.visualizer = null;
        } catch (Exception e) {
            e.printStackTrace();
            activity.visualizer = null;
        } catch (Throwable th) {
            activity.visualizer = null;
            throw th;
        }
        try {
            if (activity.equalizer != null) {
                activity.equalizer.release();
                activity.equalizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (activity.playbackTimer != null) {
                activity.playbackTimer.cancel();
                activity.playbackTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a pending save request continues past this point. The flag is cleared before the
        // post, so the reward step runs once per request.
        if (activity.saveClicked) {
            // The dialog is dismissed only when it exists and the activity is not finishing.
            if (!(activity.loadingDialog == null || activity.isFinishing())) {
                activity.loadingDialog.dismiss();
            }
            activity.saveClicked = false;
            activity.runOnUiThread(new MusicBeatRewardRunnable(activity));
        }
    }
}
