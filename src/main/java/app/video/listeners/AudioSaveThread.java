/*
 * Background thread that writes one slice of an audio track to a file, then hands the result to
 * the UI through a Handler. On success the posted task checks the file size and deletes undersized
 * output with a failure dialog. Otherwise it marks the NewMusic as cut, stores it with its adapter
 * index and slot in the activity's edit state, copies that state to the app config and enters
 * preview mode. On failure it dismisses the progress dialog and posts an alert whose text depends
 * on whether the device ran out of space.
 */
package app.video.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Handler;
import android.provider.MediaStore;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.NewMusic;

import java.io.File;

import app.audio.AudioCutter;

public class AudioSaveThread extends Thread {
    public final VideoEditActivity activity;
    public final String path;
    public final Handler handler;
    public final AudioCutter cutter;
    public final ProgressDialog dialog;
    public final CharSequence title;
    public final NewMusic music;
    /**
     * Range bounds in milliseconds; run() converts them to seconds and then to frames.
     */
    public final int startMs;
    public final int endMs;
    /**
     * Value written to the DURATION entry; MusicCutListener passes whole seconds here.
     */
    public final int duration;
    /**
     * Range bounds in seconds; their difference becomes the music duration after a successful
     * write.
     */
    public final double startSeconds;
    public final double endSeconds;
    public final int index;
    public final int slot;

    public AudioSaveThread(final VideoEditActivity activity,
                           final String path, final int startMs,
                           final AudioCutter cutter, final int endMs,
                           final ProgressDialog dialog, final int duration,
                           final Handler handler, final CharSequence title,
                           final NewMusic music, final double endSeconds,
                           final double startSeconds, int index, int slot) {
        this.activity = activity;
        this.path = path;
        this.startMs = startMs;
        this.cutter = cutter;
        this.endMs = endMs;
        this.dialog = dialog;
        this.duration = duration;
        this.handler = handler;
        this.title = title;
        this.music = music;
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
        this.index = index;
        this.slot = slot;
    }

    @Override
    public void run() {
        final File outFile = new File(path);
        try {
            // Milliseconds are converted to seconds before secondsToFrames; for example, 12500 ms
            // becomes 12.5.
            final int startFrame = activity.secondsToFrames(startMs * 0.001d, cutter);
            // The second frame count comes from the length of the range: with startMs 12500 and
            // endMs 20000 it is secondsToFrames(7.5).
            final int endFrame = activity.secondsToFrames((endMs - startMs) * 0.001d, cutter);
            // Writing runs here, off the UI thread; any exception thrown while writing goes to the
            // catch below.
            cutter.writeFile(outFile, startFrame, endFrame);

            AudioCutter.create(path, new CutProgressCallback());

            // Dialog calls in this class are skipped when the activity is finishing.
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }

            // The Handler is created by MusicCutListener on the UI thread, so the size check,
            // state updates and preview switch run there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Output of 512 bytes or less counts as a failed cut: the file is removed
                        // and the user is told it is too small.
                        if (outFile.length() <= 512) {
                            outFile.delete();

                            if (!activity.isFinishing())
                                new AlertDialog.Builder(activity).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();

                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }


                    long fileSize = outFile.length();
                    String artist = (String) activity.getResources().getText(R.string.artist_name);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, path);
                    values.put(MediaStore.MediaColumns.TITLE, title.toString());
                    values.put(MediaStore.MediaColumns.SIZE, fileSize);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.DURATION, duration);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                    final int duration = AudioSaveThread.this.duration;

                    // The shared NewMusic records the cut: its duration becomes endSeconds -
                    // startSeconds, e.g. 20.0 - 12.0 = 8.0, and its temp path points to the new
                    // file.
                    music.setIscutted(true);
                    music.setDuration((float) (endSeconds - startSeconds));
                    music.setTemppath(outFile.getAbsolutePath());
                    activity.editState.music = music;
                    activity.editState.musicId = index;
                    activity.editState.musicSubId = slot;
                    // The same edit-state object becomes the app-wide config before preview mode
                    // starts.
                    activity.app.config = activity.editState;
                    VideoEditActivity.enterPreviewMode(activity);
                }
            });

        } catch (final Exception e) {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
            final CharSequence message;
            final Exception innerException;
            // Exact message match: only an exception whose message is "No space left on device"
            // gets the no-space text and has no stack trace printed; any other exception is kept
            // so the posted task prints it.
            if ("No space left on device".equals(e.getMessage())) {
                message = activity.getResources().getText(R.string.no_space_error);
                innerException = null;
            } else {
                message = activity.getResources().getText(R.string.write_error);
                innerException = e;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.noOp();
                    if (innerException != null) {
                        innerException.printStackTrace();
                    }
                    if (!activity.isFinishing())
                        new AlertDialog.Builder(activity).setTitle(R.string.alert_title_failure).setMessage(message).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
                }
            });
        }
    }

    /**
     * Listener passed when the written file is opened again; it returns true for every progress
     * update.
     */
    public class CutProgressCallback implements AudioCutter.AudioCutCallbackListener {
        @Override
        public boolean onProgress(double fractionComplete) {
            return true;
        }
    }
}
