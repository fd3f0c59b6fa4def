/*
 * Plays a video file in app time on the main looper. open posts a prepare task that reads the
 * file's length and picture size. start, pause and seekTo keep a saved position and a start time.
 * play schedules a completion task for the remaining milliseconds. Because wanted is recorded
 * before preparation, a start call made before the file is ready takes effect once prepare runs.
 */
package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The phone's video player behind a VideoView: given a file it prepares (the prepared listener
 * runs, with the duration and picture size read from the file), from start() its position moves
 * in app time, pause() stops it, seekTo moves it, and at the end the completion listener runs.
 * start() and seekTo before the file is prepared take effect once it is, as on a phone.
 */
@Implements(VideoView.class)
public class PhoneVideoView extends ShadowVideoView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared task, so removeCallbacks(end) can cancel a pending completion.
     */
    private final Runnable end = this::complete;
    /**
     * Kept so a later open or stopPlayback can cancel a prepare that has not run yet.
     */
    private Runnable prepare;
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Set when start is called, even before the file is prepared, so prepare can begin playback.
     */
    private boolean wanted;
    private boolean playing;
    private int length;
    /**
     * Playback offset in ms as of startedAt; while playing, the live position is computed from it.
     */
    private int position;
    private long startedAt;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        open(new File(path));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        open(new File(uri.getPath()));
    }

    private void open(File file) {
        // Cancels the previous file's completion and any pending prepare before resetting state.
        handler.removeCallbacks(end);
        handler.removeCallbacks(prepare);
        prepared = false;
        playing = false;
        position = 0;
        // Runs only when the main looper runs, so the prepared listener fires later, not during
        // setVideoPath.
        prepare = () -> {
            long[] info = MediaFiles.probe(file);
            if (info == null) {
                // A file that probe cannot read stays unprepared, with duration -1 and position 0.
                return;
            }
            length = (int) info[0];
            setDuration(length);
            player = new MediaPlayer();
            ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", (int) info[1]);
            ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", (int) info[2]);
            prepared = true;
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(player);
            }
            if (wanted) {
                play();
            }
        };
        handler.post(prepare);
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        wanted = true;
        if (prepared && !playing) {
            play();
        }
    }

    private void play() {
        // Playing from the end starts over at 0.
        if (position >= length) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        // For example, with length 5000 and position 2000, completion runs 3000 ms of uptime
        // later.
        handler.postDelayed(end, length - position);
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        if (playing) {
            // Reads the live position while playing is still true.
            position = getCurrentPosition();
        }
        wanted = false;
        playing = false;
        handler.removeCallbacks(end);
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        // Before preparation the length is unknown, so the value is kept unclamped.
        position = prepared ? Math.max(0, Math.min(msec, length)) : msec;
        if (playing) {
            // Restarts the clock and reschedules completion from the new position.
            play();
        }
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        handler.removeCallbacks(end);
        handler.removeCallbacks(prepare);
        prepared = false;
        wanted = false;
        // position is kept.
        playing = false;
    }

    private void complete() {
        // Leaves position at the end, so the next play restarts from 0.
        position = length;
        playing = false;
        wanted = false;
        if (getOnCompletionListener() != null) {
            getOnCompletionListener().onCompletion(player);
        }
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        // Elapsed time is added to the saved position and capped at length.
        return playing ? (int) Math.min(length, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Implementation
    @Override
    protected int getDuration() {
        return prepared ? length : -1;
    }
}
