/*
 * Starts and then releases an FFmpeg recorder writing to a cache file and an audio fade filter on
 * its own thread, printing any recorder or filter exception.
 */
package app.editor.feature;

import android.content.Context;

import app.ui.AppStorage;

import com.jalsanex.video.maker.ThisApplication;

import java.io.File;

import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameFilter;
import org.bytedeco.javacv.FrameRecorder;

public class TempFadeVideoTask extends Thread {
    @Override
    public void run() {
        Context context = ThisApplication.getInstance();
        String tag = AppStorage.TAG;
        File externalCacheDir = context.getExternalCacheDir();
        // The output file sits in the app's external cache directory; the 10 and 10 below are the
        // recorder's image width and height.
        String absolutePath = new File(externalCacheDir, "temp_false_video.mp4").getAbsolutePath();
        // a small temporary recorder and audio fade filter, started and released once
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(absolutePath, 10, 10);
        try {
            try {
                recorder.start();
            } finally {
                // The recorder is released even when start() throws, and the exception then skips
                // the filter setup.
                recorder.release();
            }

            // Resets audio timestamps to sample counts, then fades out from second 1 over 2
            // seconds; 2 is the audio channel count.
            FFmpegFrameFilter fadeFilter = new FFmpegFrameFilter("asetpts=N,afade=t=out:st=1:d=2", 2);
            try {
                fadeFilter.start();
            } finally {
                fadeFilter.release();
                fadeFilter.release();
            }
        } catch (FrameRecorder.Exception | FrameFilter.Exception e) {
            e.printStackTrace();
        }
    }
}
