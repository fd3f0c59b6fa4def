/*
 * Background thread that cuts the chosen span of a song into a file, reads that file back, and
 * then reports through a handler. On success the posted task rejects files of 512 bytes or less.
 * Otherwise it points the music model and the activity at the new file and rebuilds playback and
 * rhythm. On failure it shows an error dialog and resets the selection, and in both paths the
 * progress dialog is closed only while the activity is not finishing.
 */
package app.video.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Handler;
import android.provider.MediaStore;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.NewMusic;

import app.audio.AudioCutter;

import java.io.File;

public class MusicBeatSaveThread extends Thread {

    public final String path;
    public final MusicBeatActivity activity;
    public final AudioCutter encoder;
    public final ProgressDialog progressDialog;
    public final Handler handler;
    public final CharSequence title;
    public final NewMusic music;
    public final int startMillis;
    public final int endMillis;
    public final int duration;
    public final double startSeconds;
    public final double endSeconds;

    public MusicBeatSaveThread(
        final MusicBeatActivity activity,
        final String path, final int startMillis,
        final AudioCutter encoder,
        final int endMillis,
        final ProgressDialog progressDialog,
        final int duration,
        final Handler handler,
        CharSequence title,
        NewMusic music,
        double startSeconds,
        double endSeconds) {
        this.path = path;
        this.activity = activity;
        this.startMillis = startMillis;
        this.encoder = encoder;
        this.endMillis = endMillis;
        this.progressDialog = progressDialog;
        this.duration = duration;
        this.handler = handler;
        this.title = title;
        this.music = music;
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
    }

    @Override
    public void run() {
        final Exception finalReason;
        final CharSequence finalMessage;
        final File file = new File(path);
        try {
            // Both offsets go from milliseconds to seconds before scaling: startMillis 2000 and
            // endMillis 7000 pass 2.0 as the start and 5.0 as the length, not the end.
            int startValue = activity.scaleByRatio(startMillis * 0.001, encoder);
            int endValue = activity.scaleByRatio((endMillis - startMillis) * 0.001, encoder);
            encoder.writeFile(file, startValue, endValue);
            // The written file is read back through AudioCutter, so an exception here takes the
            // same failure path as a failed write.
            AudioCutter.create(path, new MusicContinueProgressListener());

            if (!this.activity.isFinishing()) {
                this.progressDialog.dismiss();
            }
            // Dialogs and activity fields are changed inside a task posted to the handler rather
            // than on this worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A file of 512 bytes or less counts as an empty cut: a 400-byte result is
                        // deleted and a failure alert shown instead.
                        if (file.length() <= 512) {
                            file.delete();
                            if (!activity.isFinishing()) {
                                new AlertDialog.Builder(MusicBeatSaveThread.this.activity)
                                    .setTitle(R.string.alert_title_failure)
                                    .setMessage(R.string.too_small_error)
                                    .setPositiveButton(R.string.alert_ok_button, null)
                                    .setCancelable(false)
                                    .show();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // An error while checking or deleting the file ends the task before any
                        // model or activity state is changed.
                        e.printStackTrace();
                        return;
                    }
                    long filesize = file.length();
                    String artist = (String) activity.getResources().getText(R.string.artist_name);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, path);
                    values.put(MediaStore.MediaColumns.TITLE, title.toString());
                    values.put(MediaStore.MediaColumns.SIZE, filesize);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.DURATION, duration);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    music.setIscutted(true);
                    music.setDuration((float) (startSeconds - endSeconds));
                    // The cut file becomes the track's path, so startOffset 0 starts at the old
                    // start point and songDuration is the cut length, 5000 ms in the example
                    // above.
                    music.setTemppath(file.getAbsolutePath());
                    activity.songPath = music.getTemppath();
                    activity.startOffset = 0;
                    activity.songDuration = endMillis - startMillis;
                    // The player is prepared with the new path before the rhythm is applied to the
                    // controller.
                    activity.prepareMusicPlayer();
                    activity.applyRhythmToController();
                }
            });
        } catch (Exception e) {
            if (!this.activity.isFinishing()) {
                this.progressDialog.dismiss();
            }
            // Running out of storage is recognised only by this exact exception message; any other
            // text gets the general write error.
            if ("No space left on device".equals(e.getMessage())) {
                finalMessage = this.activity.getResources().getText(R.string.no_space_error);
                finalReason = null;
            } else {
                finalMessage = this.activity.getResources().getText(R.string.write_error);
                finalReason = e;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MusicBeatActivity musicBeatActivity = MusicBeatSaveThread.this.activity;
                    int i = MusicBeatActivity.NO_ACTION;
                    if (!musicBeatActivity.isFinishing()) {
                        new AlertDialog.Builder(musicBeatActivity)
                            .setTitle(R.string.alert_title_failure)
                            .setMessage(finalMessage)
                            .setPositiveButton(R.string.alert_ok_button, null)
                            .show();
                    }
                    // The selection is reset even when the activity is finishing and no dialog is
                    // shown.
                    musicBeatActivity.resetSelection();
                }
            });
        }
    }

    /**
     * Progress callback for reading back the cut file; it answers true for every fraction and does
     * nothing else.
     */
    public class MusicContinueProgressListener implements AudioCutter.AudioCutCallbackListener {

        @Override
        public boolean onProgress(double fractionComplete) {
            return true;
        }
    }

}
