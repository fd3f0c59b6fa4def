/*
 * When the music cut dialog is cancelled, this releases the activity's cutter player if there is
 * one and marks the track as not cut. The chosen range is dropped instead of being copied into the
 * track, which is what TrimMusicClickListener does.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.NewMusic;

public class CutMusicCancelListener implements DialogInterface.OnCancelListener {
    public final MusicBeatActivity activity;
    public final NewMusic music;

    public CutMusicCancelListener(MusicBeatActivity activity, NewMusic music) {
        this.activity = activity;
        this.music = music;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.musicCutterPlayer != null) {
            activity.musicCutterPlayer.release();
        }
        music.setIscutted(false);
    }
}
