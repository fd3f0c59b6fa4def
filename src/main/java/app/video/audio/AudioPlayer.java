/*
 * Wraps a looping MediaPlayer and confines playback to a start–end window with an optional
 * fade-out. load releases any previous player and fader, creates a new player and sets the window
 * to the full duration. play seeks to the start and launches a VolumeFader thread that polls the
 * position every 5 ms. The fader lowers the volume as the end nears and seeks back to the start
 * whenever the window is left. stop and release both end the fader by setting its stopped flag and
 * clearing its player reference; release also frees the MediaPlayer.
 */
package app.video.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {
    public Context context;
    public MediaPlayer player;
    public int duration;
    public int startPosition;
    public int endPosition;
    public int fadeLength;
    public boolean muted;
    /**
     * The current polling thread; each play replaces it, and stop and release clear it.
     */
    public VolumeFader fader;

    public class VolumeFader extends Thread {
        /**
         * Volatile so that clearing it from another thread ends the loop on its next pass.
         */
        public volatile MediaPlayer player;
        public float lastVolume;
        public volatile boolean stopped;
        public VolumeFader(MediaPlayer player) {
            this.player = player;
            // -1 never equals a clamped factor, so the first pass always applies a volume.
            this.lastVolume = -1;
            this.stopped = false;
        }

        @Override
        public void  run() {
            super.run();

            try {
                while (!this.stopped) {
                    MediaPlayer player = this.player;
                    if (player == null) {
                        break;
                    }

                    int pos;
                    pos = 0;
                    try {
                        pos = player.getCurrentPosition();
                    } catch (Exception e) {}

                    if (AudioPlayer.this.fadeLength > 0) {
                        // Volume falls linearly over the last fadeLength ms before endPosition.
                        // With end 10000, fade 2000 and position 9000 the factor is 0.5; at any
                        // position before 8000 it clamps to 1.
                        float factor = (float)(AudioPlayer.this.endPosition - pos) / (float)AudioPlayer.this.fadeLength;
                        factor = Math.min(Math.max(factor, 0), 1); // clamp
                        if (AudioPlayer.this.muted) {
                            factor = 0;
                        }

                        // setVolume is called only when the factor changes.
                        if (factor != this.lastVolume) {
                            try {
                                this.player.setVolume(factor, factor);
                            } catch (Exception e) {}
                        }
                        this.lastVolume = factor;
                    }

                    // Leaving the window in either direction jumps back to startPosition, so only
                    // that section loops.
                    if (pos >= AudioPlayer.this.endPosition || pos < AudioPlayer.this.startPosition) {
                        try {
                            this.player.seekTo(AudioPlayer.this.startPosition);
                        } catch (Exception e) {}
                    }

                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AudioPlayer(Context context) {
        this.muted = false;
        this.context = context;
    }

    public int getPosition() {
        return this.player.getCurrentPosition();
    }

    public boolean isPlaying() {
        if (this.player != null) {
            return this.player.isPlaying();
        }
        return false;
    }

    public void load(Uri uri) {
        try {
            this.release();
            this.duration = 0;
            this.startPosition = 0;
            this.endPosition = 0;
            this.fadeLength = 0;
            // MediaPlayer.create returns null when the source cannot be prepared; in that case the
            // duration and window stay at zero.
            this.player = MediaPlayer.create(this.context, uri);
            if(player != null) {
            player.setLooping(true);}
            this.applyVolume();

            this.duration = this.player != null ? this.player.getDuration() : 0;
            this.startPosition = 0;
            this.endPosition = this.duration;
            this.fadeLength = 0;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    public void  play() {
        if (this.player != null) {
            this.player.seekTo(this.startPosition);
            this.player.start();
            if(fader != null) {
            this.fader.stopped = true;
            this.fader.player = null;
            }
            // Any earlier fader is told to stop before a new one takes over, so only one thread
            // adjusts this player.
            this.fader = new VolumeFader(this.player);
            this.fader.start();
        }
    }

    public final void  applyVolume() {
        if (this.player == null) {
            return;
        }

        float val = 1;

        if (this.muted) {
            val = 0.0F;
        }

        // Only 0 or 1 is applied here; the fader overrides it while fadeLength is positive.
        if(val == 0.0){
            this.player.setVolume(0.0f,0.0f);
        }else if(val == 1){
            this.player.setVolume(1.0f,1.0f);
        }
    }

    /**
     * Stops the fader and pauses playback; the player stays loaded.
     */
    public void stop() {
        if (this.fader != null) {
            this.fader.stopped = true;
            this.fader.player = null;
            this.fader = null;
        }
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
    }

    public void  release() {
        if (this.fader != null) {
            this.fader.stopped = true;
            this.fader.player = null;
            this.fader = null;
        }
        if (this.player != null) {
            this.player.stop();
            this.player.reset();
            this.player.release();
            this.player = null;
        }
    }
}
