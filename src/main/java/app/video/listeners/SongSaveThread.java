/*
 * Background thread that cuts the chosen span of a song into a file, reads it back, and reports to
 * the song picker through a handler. On success the posted task rejects files of 512 bytes or
 * less. Otherwise it records the file as the selected song, resets elapsed time and shows an
 * interstitial ad with the activity's inner ad listener. On failure it logs the cause where there
 * is one, shows an error dialog and calls the activity's reserved method.
 */
package app.video.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SelectSongActivity;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.NewMusicData;

import app.audio.AudioCutter;
import app.ui.Prefs;
import ads.AdManager;

import java.io.File;

public class SongSaveThread extends Thread {

    public final int startMillis;
    public final int duration;
    public final CharSequence title;
    public final NewMusicData track;
    public final String path;
    public final SelectSongActivity activity;
    public final AudioCutter encoder;
    public final int endMillis;
    public final ProgressDialog progressDialog;
    public final Handler handler;

    public SongSaveThread(final SelectSongActivity activity, final String path, final int startMillis, AudioCutter encoder, final int endMillis, ProgressDialog progressDialog, final int duration, Handler handler, CharSequence title,NewMusicData track) {
        this.path = path;
        this.activity = activity;
        this.startMillis = startMillis;
        this.encoder = encoder;
        this.endMillis = endMillis;
        this.progressDialog = progressDialog;
        this.duration = duration;
        this.handler = handler;
        this.title = title;
        this.track = track;
    }

    @Override
    public void run() {
        final Exception finalReason;
        final CharSequence finalMessage;
        final File file = new File(path);
        try {
            // Start and length are passed to scaleSize in seconds: startMillis 1500 and endMillis
            // 31500 give 1.5 and 30.0, the second being the span, not the end.
            encoder.writeFile(file, this.activity.scaleSize(this.startMillis * 0.001, this.encoder), this.activity.scaleSize((this.endMillis - this.startMillis) * 0.001, this.encoder));
            // Reading back the written file makes a load failure take the same error path as a
            // write failure.
            AudioCutter.create(path, new SongContinueProgressListener());

            if (!this.activity.isFinishing()) {
                this.progressDialog.dismiss();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results of 512 bytes or less are deleted and reported as too small, and in
                    // that case nothing on the activity is changed.
                    if (file.length() <= 512) {
                        file.delete();
                        new AlertDialog.Builder(SongSaveThread.this.activity)
                                .setTitle(R.string.alert_title_failure)
                                .setMessage(R.string.too_small_error)
                                .setPositiveButton(R.string.alert_ok_button, null)
                                .setCancelable(false)
                                .show();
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
                    // The selection fields are already set when the ad is requested and its
                    // listener later runs.
                    activity.selectedSong = path;
                    activity.selectedSongName = track.track_displayName;
                    activity.elapsedTime = 0;

                    // The loader flag and loader time come from preferences, defaulting to no
                    // loader and 0.
                    AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_SELECTSONGACTIVITY_ADD_BTN, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), activity.new AdLoadListener());
                }
            });
            return;
        } catch (Exception e) {
            if (!this.activity.isFinishing()) {
                this.progressDialog.dismiss();
            }
            // Storage exhaustion is recognised only by this exact message and reported without a
            // cause; every other exception keeps its cause for the log.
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
                    SelectSongActivity selectSongActivity = SongSaveThread.this.activity;
                    // Only the general write error carries an exception, so only that case is
                    // logged.
                    if (finalReason != null) {
                        Log.e("SongSaveThread", "Error saving song", finalReason);
                    }
                    // The failure dialog is not cancelable, so it can be closed only with its OK
                    // button.
                    new AlertDialog.Builder(selectSongActivity)
                            .setTitle(R.string.alert_title_failure)
                            .setMessage(finalMessage)
                            .setPositiveButton(R.string.alert_ok_button, null)
                            .setCancelable(false)
                            .show();
                    int i = SelectSongActivity.DEFAULT_ACTION;
                    selectSongActivity.reserved();
                }
            });
        }
    }

    /**
     * Progress callback for reading back the cut file; it returns true for every fraction and has
     * no other effect.
     */
    public class SongContinueProgressListener implements AudioCutter.AudioCutCallbackListener {

        @Override
        public boolean onProgress(double fractionComplete) {
            return true;
        }
    }

}
