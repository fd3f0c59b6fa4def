/*
 * These tests drive MotionPlayer's two timing modes through a callback that records what it
 * receives. With true, the player is stepped by a PlaybackThread over a fixed frame count. With
 * false, it is driven by a ValueAnimator through the update and end listeners. Callbacks arrive
 * through the main looper, so the tests idle it to deliver them.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A preview phase is timed by an animator, an export phase by a frame count; both report their
 * progress and then the end to the callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotionPlayerTest {

    /**
     * Records every progress value in order and counts completions, so tests can check both the
     * steps and that the end came exactly once.
     */
    static class Recorder implements MotionPlayer.ProgressCallback {
        final List<Float> progress = new ArrayList<>();
        int completed;

        @Override
        public void onComplete() {
            completed++;
        }

        @Override
        public void updateProgress(float value) {
            progress.add(value);
        }
    }

    @Test
    public void exportPhaseStepsItsFramesAndEndsOnce() throws Exception {
        // With a count of 4, progress is the frame number over 4, giving 0.25, 0.5, 0.75 and 1.
        MotionPlayer player = new MotionPlayer(true);
        Recorder recorder = new Recorder();
        player.callback = recorder;
        MotionPlayer.PlaybackThread thread = player.new PlaybackThread(4);
        thread.start();
        // This waits up to about 400 x 5 ms for the thread, idling the main looper so the posted
        // reports reach the recorder.
        for (int i = 0; i < 400 && thread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle delivers reports posted just before the thread finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0.25f, 0.5f, 0.75f, 1f), recorder.progress);
        assertEquals(1, recorder.completed);
    }

    @Test
    public void heldExportPhaseDoesNotStep() throws Exception {
        MotionPlayer player = new MotionPlayer(true);
        Recorder recorder = new Recorder();
        player.callback = recorder;
        // With cancelled set before the thread starts, the thread runs but reports no progress.
        player.cancelled = true;
        MotionPlayer.PlaybackThread thread = player.new PlaybackThread(2);
        thread.start();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recorder.progress.size());
        // Setting stopped ends the held thread; a stopped thread never reports completion.
        thread.stopped = true;
        thread.join(1000);
        assertEquals(0, recorder.completed);
    }

    @Test
    public void previewPhaseFollowsItsAnimator() {
        MotionPlayer player = new MotionPlayer(false);
        Recorder recorder = new Recorder();
        player.callback = recorder;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(100);
        animator.addUpdateListener(new ProgressUpdateListener(player));
        animator.addListener(new AnimationEndListener(player));
        animator.start();
        // Advancing 200 ms runs the 100 ms animator to its end, so the last update is 1 and the
        // end listener fires once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(1f, recorder.progress.get(recorder.progress.size() - 1), 1e-4f);
        assertEquals(1, recorder.completed);
    }
}
