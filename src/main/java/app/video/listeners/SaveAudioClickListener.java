/*
 * Save button of the song trimming dialog. It stops playback and its updater, reads the chosen
 * range from the player and opens the track with AudioCutter. It then starts SongSaveThread to
 * write temp.mp3 in the music directory behind a non-cancelable spinner. The passed dialog is
 * dismissed at the end if the activity is still live.
 */
package app.video.listeners;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.video.audio.AudioPlayer;
import app.audio.AudioCutter;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SelectSongActivity;
import com.jalsanex.video.maker.model.NewMusicData;

import java.io.File;
import java.io.IOException;
import app.ui.AppStorage;
import app.util.AppUtils;

public class SaveAudioClickListener implements View.OnClickListener {
    public final SelectSongActivity activity;
    public final NewMusicData data;
    public final Dialog dialog;

    public SaveAudioClickListener(SelectSongActivity act, NewMusicData data, Dialog dialog) {
        this.activity = act;
        this.data = data;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        AudioPlayer audioPlayer = activity.player;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        Handler handler = activity.handler;
        if (handler != null && activity.updateRunnable != null) {
            handler.removeCallbacks(activity.updateRunnable);
        }
        // Range bounds are in milliseconds, as set by the range bar.
        int startMillis = activity.player.startPosition;
        int endMillis = activity.player.endPosition;
        // Created on the calling thread, so any Runnable posted to it runs there.
        Handler saveHandler = new Handler();
        try {
            AudioCutter soundFile = AudioCutter.create(data.getTrack_data(), new SelectSongAcceptAllCallback(activity));
            File dir = AppUtils.getMusicDirectory(activity);
            File outputFile = new File(dir, "temp.mp3");
            // An earlier temp.mp3 is deleted so the new save does not meet an existing file.
            if (outputFile.exists()) {
                AppStorage.deleteRecursively(outputFile);
            }
            String outputPath = outputFile.getAbsolutePath();
            if (outputPath == null) {
                activity.showErrorDialog(new Exception(), R.string.no_unique_filename);
            } else {
                double startSeconds = startMillis / 1000.0;
                double endSeconds = endMillis / 1000.0;
                System.out.println("save time" + startSeconds + "end time" + endSeconds);
                // Duration is in whole seconds, truncated: 12500 to 47800 ms gives 12.5 and 47.8
                // s, so 35.
                int duration = (int) (endSeconds - startSeconds);
                ProgressDialog progressDialog = new ProgressDialog(activity, R.style.loadingDialogTheme);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(activity.getResources().getString(R.string.progress_dialog_saving));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot close it while the save runs.
                progressDialog.setCancelable(false);
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
                new SongSaveThread(activity, outputPath, startMillis, soundFile, endMillis, progressDialog, duration, saveHandler, "temp", data).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
