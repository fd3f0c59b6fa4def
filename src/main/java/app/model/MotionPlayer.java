/*
 * Drives a progress value from 0 to 1 for a motion and reports it through ProgressCallback.
 * PlaybackThread runs in the background and posts one step to a Handler every 5 ms. Each step
 * advances frame and reports frame divided by totalFrames, and the step after the last one calls
 * onComplete. The volatile paused and cancelled flags are shared with the thread and halt stepping
 * without ending it, while stopped ends the thread.
 */
package app.model;

import android.animation.ValueAnimator;
import android.os.Handler;

public class MotionPlayer {

    public boolean looping;
    public ValueAnimator animator;
    public PlaybackThread playbackThread;
    public int durationFrames;
    /**
     * Seconds of the phase when the animator times it.
     */
    public float duration;
    public float progress;
    public ProgressCallback callback;
    public volatile boolean paused = false;
    public volatile boolean cancelled = false;


    public MotionPlayer(boolean looping) {
        this.looping = looping;
    }

    /**
     * Told each step's progress in the phase, 0 to 1, and once when the phase is over.
     */
    public interface ProgressCallback {
        void onComplete();

        void updateProgress(float progress);
    }


    // Steps through the frames, posting one step at a time to the handler's thread.
    public class PlaybackThread extends Thread {
        public volatile int frame;
        public final int totalFrames;

        public Handler handler;
        public volatile boolean stopped = false;
        public volatile boolean posting = false;

        public PlaybackThread(int totalFrames) {
            this.totalFrames = totalFrames;
            // Handler() binds to the Looper of the thread that builds this object, so steps run on
            // that thread, and that thread must have a Looper.
            handler = new Handler();
        }

        @Override
        public void run() {
            try {
                while (!stopped) {
                    if (frame > totalFrames) break;

                    if (!posting && !cancelled && !paused) {
                        // posting stays true until the posted step finishes, so at most one step
                        // is queued at a time.
                        posting = true;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!stopped && frame <= totalFrames) {
                                    if (callback != null && !cancelled && !paused) {
                                        // With totalFrames 4 the steps report 0.25, 0.5, 0.75 and
                                        // 1.0. A fifth step then calls onComplete and leaves frame
                                        // at 5, which ends the loop. With totalFrames 0 the first
                                        // step completes without dividing.
                                        if (frame < totalFrames) {
                                            frame++;
                                            float p = (float) frame / totalFrames;
                                            callback.updateProgress(p);
                                        } else if (frame == totalFrames) {
                                            frame++;
                                            callback.onComplete();
                                        }
                                    }
                                }

                                posting = false;
                            }
                        });
                    }

                    try {
                        sleep(5);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
}
