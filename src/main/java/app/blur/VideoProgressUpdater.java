/*
 * Polls a video view's playback position. Each run reports the current position to the progress
 * listener and reposts itself after progressListeningDelay, stopping once there is no listener or
 * playback has stopped.
 */
package app.blur;

import com.jalsanex.video.maker.CustomView.VideoView;

public class VideoProgressUpdater implements Runnable {
    public final VideoView view;

    public VideoProgressUpdater(VideoView videoView) {
        this.view = videoView;
    }

    @Override
    public void run() {
        VideoView videoView = this.view;
        if (videoView.progressListener == null || !videoView.isPlaying()) {
            this.view.stopListening();
            return;
        }
        videoView.progressListener.onProgress(videoView.getCurrentPosition());
        videoView.handler.postDelayed(this, videoView.progressListeningDelay);
    }
}
