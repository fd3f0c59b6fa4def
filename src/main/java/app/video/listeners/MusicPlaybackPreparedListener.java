package app.video.listeners;

import android.media.MediaPlayer;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts the muted analysis player at start (ms) once it is prepared, so the visualizer captures
 * the chosen part of the song; at duration (the end, in ms) the completion listener finishes it,
 * which marks the music ready to render.
 */
public class MusicPlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MusicBeatActivity activity;
    public final int start;
    public final int duration;

    public MusicPlaybackPreparedListener(MusicBeatActivity activity, int start, int duration) {
        this.activity = activity;
        this.start = start;
        this.duration = duration;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(start);
        mediaPlayer.start();
        activity.playbackTimer = new Timer();
        activity.playbackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.mediaPlayer == mediaPlayer) {
                            new MusicBeatCompletionListener(activity).onCompletion(mediaPlayer);
                        }
                    }
                });
            }
        }, Math.max(0, duration - start));
    }
}
