/*
 * Extends the platform video view so that a progress runnable stays posted on a handler during
 * playback, and so the measured size can be forced from an aspect ratio. start and resume post the
 * runnable only while the listening flag is clear. pause, stopPlayback and stopListening remove it
 * and clear the flag, so repeated calls never stack duplicate posts.
 */
package com.jalsanex.video.maker.CustomView;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import app.blur.VideoProgressUpdater;

import java.util.Map;

public class VideoView extends android.widget.VideoView {
    /**
     * True from the post in start or resume until stopListening removes the runnable.
     */
    public boolean listening = false;
    public Runnable progressRunnable;
    public int progressListeningDelay = 30;
    public float aspectRatio = 0f;
    public ProgressListener progressListener;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that created the
     * view.
     */
    public Handler handler = new Handler();

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressRunnable = new VideoProgressUpdater(this);
    }

    @Override
    public void start() {
        super.start();

        // Without this check, a second call to start would queue the runnable twice.
        if (!listening) {
            listening = true;
            handler.post(progressRunnable);
        }
    }

    @Override
    public void pause() {
        super.pause();

        stopListening();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();

        stopListening();
    }

    public void stopListening() {
        handler.removeCallbacks(progressRunnable);
        listening = false;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero means no ratio has been set, so the parent's measurement stands.
        if (aspectRatio != 0f) {
            // Size the view from the full screen width, keeping the aspect ratio
            DisplayMetrics refMetrics =  getContext().getResources().getDisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(refMetrics);

            // The ratio is width over height. On a 1080 px wide screen, 0.5 gives 540 x 1080 and
            // 2.0 gives 1080 x 540.
            if (aspectRatio <= 1) {
                setMeasuredDimension((int) (refMetrics.widthPixels * aspectRatio), refMetrics.widthPixels);
            }
            else {
                setMeasuredDimension(refMetrics.widthPixels, (int) (refMetrics.widthPixels / aspectRatio));
            }
        }
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
    }

    @Override
    public void resume() {
        super.resume();

        if (!listening){
            listening = true;
            handler.post(progressRunnable);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setProgressListeningDelay(int delay) {
        progressListeningDelay = delay;
    }
}
