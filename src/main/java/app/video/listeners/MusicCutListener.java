/*
 * Click handler that applies a chosen music range to the video being edited. It first copies the
 * player's range onto the NewMusic and releases the player, then toggles the selection in the
 * current FeaturePanel's music adapter. A range covering the whole track is applied at once as
 * uncut music. Any other range is cut into temp.mp3 in the music directory by an AudioSaveThread
 * while a progress dialog shows. Either way the music and adapter position end up in the edit
 * state and app config, directly or through that thread.
 */
package app.video.listeners;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.NewMusic;

import java.io.File;
import java.io.IOException;

import app.audio.AudioCutter;
import app.editor.feature.FeaturePanel;
import app.model.ClipSettings;
import app.ui.AppStorage;
import app.util.AppUtils;

public class MusicCutListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final NewMusic music;
    public final int position;
    public final int index;
    public final float duration;
    public final Dialog dialog;

    /**
     * totalDuration is accepted but not kept; duration is the value compared with the end position
     * to decide whether the range is the whole track.
     */
    public MusicCutListener(VideoEditActivity activity, NewMusic music,
                            int position, int index, float totalDuration,
                            float duration, Dialog dialog) {
        this.activity = activity;
        this.music = music;
        this.position = position;
        this.index = index;
        this.duration = duration;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        VideoEditActivity activityRef = activity;
        NewMusic musicRef = music;
        int positionRef = position;
        int indexRef = index;
        // The range is copied onto the music before release because the checks below read it from
        // the NewMusic, not from the player.
        if (activityRef.musicPlayer != null) {
            musicRef.setStartposition(activityRef.musicPlayer.startPosition);
            musicRef.setEndposition(activityRef.musicPlayer.endPosition);
            activityRef.musicPlayer.release();
        }

        // When the current panel is not a FeaturePanel nothing happens; when it is one but has no
        // music adapter, a toast is shown and the dialog stays open.
        if (activityRef.currentPanel instanceof FeaturePanel) {
            FeaturePanel panel = (FeaturePanel) activityRef.currentPanel;
            if (panel.musicAdapter != null) {
                panel.musicAdapter.toggleCategory(positionRef, indexRef);
                if (!activityRef.isFinishing()) {
                    // Whole-track check: start 0 with end equal to duration, e.g. end 180000 and
                    // duration 180000, needs no cut. The float comparison is exact, so any other
                    // end takes the cutting path.
                    if (0.0f == musicRef.getStartposition() && this.duration == musicRef.getEndposition()) {
                        File directory;
                        try {
                            // A temp.mp3 left by an earlier cut is removed because the full track
                            // is used instead; failures here are only logged.
                            directory = AppUtils.getMusicDirectory(activityRef);
                            File file = new File(directory, "temp.mp3");
                            if (file.exists()) {
                                AppStorage.deleteRecursively(file);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        musicRef.setIscutted(false);
                        int startTime = musicRef.getStartposition();
                        int endTime = musicRef.getEndposition();
                        // whole seconds: the division is done on ints
                        double start = startTime / 1000;
                        double end = endTime / 1000;
                        // With start 0 and end 185500 the duration is 185.0 - 0.0 = 185.0, since
                        // 185500 / 1000 is 185.
                        musicRef.setDuration((float) (end - start));

                        // The adapter position and index are kept in the musicId and musicSubId
                        // fields of the edit state.
                        activityRef.editState.music = musicRef;
                        activityRef.editState.musicId = positionRef;
                        activityRef.editState.musicSubId = indexRef;
                        ClipSettings config = activityRef.editState;
                        activityRef.app.config = config;
                        // The change is flagged and the animation refreshed at once; the cut path
                        // instead enters preview mode from AudioSaveThread after writing.
                        activityRef.musicChanged = true;

                        activityRef.refreshAnimation(true);
                    } else {
                        NewMusic finalMusic = musicRef;
                        int finalPosition = positionRef;
                        int finalIndex = indexRef;
                        // Created here on the UI thread so AudioSaveThread can post its results
                        // back to it.
                        Handler h = new Handler();
                        try {

                            // If opening or preparing the cut throws an IOException, it is
                            // logged and a toast is shown; no thread starts.
                            final AudioCutter ac = AudioCutter.create(finalMusic.getDownloadedPath(), new AudioCutCallback(activityRef));

                            int startTime = finalMusic.getStartposition();
                            int endTime = finalMusic.getEndposition();
                            File directory = AppUtils.getMusicDirectory(activityRef);
                            // The previous temp.mp3 is deleted before the thread writes a new one
                            // at the same path.
                            File file = new File(directory, "temp.mp3");
                            if (file.exists()) {
                                AppStorage.deleteRecursively(file);
                            }
                            final String outputPath = file.getAbsolutePath();
                            if (outputPath == null) {
                                if (!activityRef.isFinishing()) {
                                    activityRef.showErrorDialog(new Exception(), R.string.no_unique_filename);
                                }
                            } else {
                                // Whole seconds again: 12500 and 20750 ms give start 12.0 and end
                                // 20.0, so duration is 8.0 and durationSeconds is 8.
                                double start = startTime / 1000;
                                double endSeconds = endTime / 1000;
                                System.out.println("save time" + start + "end time" + endSeconds);

                                final double duration = endSeconds - start;
                                final int durationSeconds = (int) duration;

                                ProgressDialog progressDialog = new ProgressDialog(activityRef, R.style.loadingDialogTheme);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setMessage(activityRef.getResources().getString(R.string.progress_dialog_saving));
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);

                                // The progress dialog is shown before the thread starts;
                                // AudioSaveThread dismisses it when writing ends or fails.
                                if (!activityRef.isFinishing()) {
                                    progressDialog.show();
                                }

                                // Arguments follow the constructor's order: start and end in ms,
                                // then the seconds values with end before start, then position and
                                // index, which become musicId and musicSubId.
                                AudioSaveThread as = new AudioSaveThread(activityRef, outputPath, startTime, ac, endTime, progressDialog, durationSeconds, h, "temp", finalMusic, endSeconds, start, finalPosition, finalIndex);
                                as.start();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (!activityRef.isFinishing()) {
                                Toast.makeText(activityRef, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // The dialog closes as soon as either route has started, without waiting for the
                // cut to finish.
                if (!this.activity.isFinishing()) {
                    this.dialog.dismiss();
                }
            } else {
                Toast.makeText(this.activity.context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
