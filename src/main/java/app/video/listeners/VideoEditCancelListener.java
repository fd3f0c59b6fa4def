/*
 * Cancel handler that releases the activity's music player if present, marks the given music as
 * not cut and returns the editor to preview mode, leaving the edit state unchanged.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.NewMusic;

public class VideoEditCancelListener implements DialogInterface.OnCancelListener {
    public final VideoEditActivity activity;
    public final NewMusic music;

    public VideoEditCancelListener(VideoEditActivity activity, NewMusic music) {
        this.activity = activity;
        this.music = music;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.musicPlayer != null) activity.musicPlayer.release();
        music.setIscutted(false);
        VideoEditActivity.enterPreviewMode(activity);
    }
}
