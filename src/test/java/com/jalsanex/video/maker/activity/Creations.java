package com.jalsanex.video.maker.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.ui.AppStorage;
import host.Phone;

/** Creations on the phone for the shell's tests: real small MP4s in the folder exports go to. */
final class Creations {
    private Creations() {
    }

    /**
     * Writes count MP4s into the creations folder, creation i lasting (i + 1) tenths of a second
     * and modified i minutes after the first, so the last one is the newest.
     */
    static File[] write(Phone phone, int count) throws Exception {
        File[] files = new File[count];
        long start = System.currentTimeMillis() - 3_600_000L;
        for (int i = 0; i < count; i++) {
            files[i] = new File(AppStorage.getVideoDirectory(), "creation_" + i + ".mp4");
            try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(files[i], 16, 16)) {
                recorder.setFormat("mp4");
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
                recorder.setFrameRate(10);
                recorder.start();
                Frame frame = new Frame(16, 16, Frame.DEPTH_UBYTE, 3);
                for (int f = 0; f <= i; f++) {
                    recorder.record(frame);
                }
                recorder.stop();
            }
            files[i].setLastModified(start + i * 60_000L);
        }
        phone.settle(); // the phone's media framework learns their durations
        return files;
    }

    /** Taps the view with that id name in item n of the list. */
    static void tapInItem(Phone phone, String listId, int n, String viewId) {
        RecyclerView list = (RecyclerView) phone.find(listId);
        list.scrollToPosition(n);
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 1), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(n).itemView.findViewById(phone.id(viewId)).performClick();
        phone.settle();
    }

    /** Waits up to ten seconds of app time for the condition, then for the screen to show it. */
    static void waitFor(Phone phone, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            phone.waitSeconds(0.1);
        }
        phone.waitSeconds(0.2);
    }
}
