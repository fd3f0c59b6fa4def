/*
 * Handles the confirm button of the music cut dialog. It copies the range chosen in the activity's
 * cutter player into the track, releases that player and updates the category adapter. It then
 * either uses the whole track as is, or cuts the range into temp.mp3 in the app's music folder on
 * a background MusicBeatSaveThread while a progress dialog shows. The dialog is then dismissed
 * unless the activity is finishing.
 */
package app.video.listeners;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.ui.AppStorage;
import app.util.AppUtils;
import app.audio.AudioCutter;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.NewMusic;

import java.io.File;
import java.io.IOException;

public class TrimMusicClickListener implements View.OnClickListener
{
    public final MusicBeatActivity activity;
    public final NewMusic music;
    public final int fromPosition;
    public final int toPosition;
    /**
     * End of the full track in milliseconds. A selection from 0 to this value counts as uncut.
     */
    public final float endPosition;
    public final Dialog dialog;

    public TrimMusicClickListener(MusicBeatActivity activity, NewMusic music, int fromPosition, int toPosition, float floatPos, float endPosition, Dialog dialog)
    {
        this.activity = activity;
        this.music = music;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.endPosition = endPosition;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.musicCutterPlayer != null)
        {
            // The positions are copied before release so the track keeps the range set through
            // DurationRadioListener2 or the seek bar.
            music.setStartposition(activity.musicCutterPlayer.startPosition);
            music.setEndposition(activity.musicCutterPlayer.endPosition);
            activity.musicCutterPlayer.release();
        }
        if (activity.musicAdapter != null)
        {
            activity.musicAdapter.toggleCategory(fromPosition, toPosition);
            if (!activity.isFinishing())
            {
                float endPointMill = endPosition;
                float startPointMill = 0;
                // A whole-track selection needs no cutting. Float and int compare by value, so
                // start 0 and end 180000 with endPosition 180000.0 take this branch.
                if (startPointMill == music.getStartposition() && endPointMill == music.getEndposition())
                {
                    try
                    {
                        File destDir = AppUtils.getMusicDirectory(activity);
                        File dest = new File(destDir, "temp" + ".mp3");
                        // A temp.mp3 left over from an earlier cut is deleted, since this branch
                        // plays the original file.
                        if (dest.exists())
                        {
                            AppStorage.deleteRecursively(dest);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    music.setIscutted(false);
                    int startMillisec = music.getStartposition();
                    int endMillisec = music.getEndposition();
                    // Integer division truncates before the value is widened, so 61500 ms becomes
                    // 61.0 seconds and a range of 1500 to 61500 gives a duration of 60.
                    double startSeconds = startMillisec / 1000;
                    double endSeconds = endMillisec / 1000;
                    music.setDuration((float) (endSeconds - startSeconds));
                    // The activity plays the original file from startMillisec, and songDuration
                    // receives the end position in milliseconds. The player is prepared before the
                    // rhythm is applied.
                    activity.songPath = music.getDownloadedPath();
                    activity.startOffset = startMillisec;
                    activity.songDuration = endMillisec;
                    activity.prepareMusicPlayer();
                    activity.applyRhythmToController();
                }
                else
                {
                    // The Handler is created on the clicking thread, so any work the save thread
                    // posts through it runs back on that thread.
                    Handler h = new Handler();
                    try
                    {
                        AudioCutter cut = AudioCutter.create(music.getDownloadedPath(), new MusicBeatAcceptAllCallback(activity));
                        int startMillisec = music.getStartposition();
                        int endMillisec = music.getEndposition();
                        File destDir = AppUtils.getMusicDirectory(activity);
                        File dest = new File(destDir, "temp" + ".mp3");
                        if (dest.exists())
                        {
                            AppStorage.deleteRecursively(dest);
                        }
                        String outputPath = dest.getAbsolutePath();
                        if (outputPath == null)
                        {
                            if (!activity.isFinishing())
                            {
                                activity.showErrorAlert(new Exception(), R.string.no_unique_filename);
                            }
                        }
                        else
                        {
                            // Seconds again come from integer division, and the int cast passes a
                            // length in whole seconds to the save thread.
                            double startSeconds = startMillisec / 1000;
                            double endSeconds = endMillisec / 1000;
                            System.out.println("save time" + startSeconds + "end time" + endSeconds);
                            final ProgressDialog cutProgress = new ProgressDialog(activity, R.style.loadingDialogTheme);
                            cutProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            cutProgress.setMessage(activity.getResources().getString(R.string.progress_dialog_saving));
                            cutProgress.setIndeterminate(true);
                            // The user cannot cancel the spinner, so it stays up until code closes
                            // it.
                            cutProgress.setCancelable(false);
                            if (!activity.isFinishing())
                            {
                                cutProgress.show();
                            }
                            new MusicBeatSaveThread(activity, outputPath, startMillisec, cut, endMillisec, cutProgress, (int) (endSeconds - startSeconds),
                                    h, "temp", music, endSeconds, startSeconds).start();
                        }
                    }
                    catch (IOException e)
                    {
                        // A failure while creating the cutter or preparing the output ends here
                        // with a short toast, and the dialog is still dismissed below.
                        e.printStackTrace();
                        if (!activity.isFinishing())
                        {
                            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            if (!activity.isFinishing())
            {
                dialog.dismiss();
            }
        }
        else
        {
            // Without an adapter, only the toast is shown and the dialog stays open.
            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
