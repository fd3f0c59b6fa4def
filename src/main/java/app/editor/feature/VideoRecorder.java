/*
 * Encodes bitmaps into an MP4 file with FFmpeg and, when an audio file is supplied, adds that
 * file's audio cut into consecutive segments, each with an optional fade-out. Callers set the
 * public fields (totalDuration, segmentDuration, segmentStep, fadeDuration, recording, filePath,
 * dataUri), call startRecording once, call recordFrame for each video frame, and finally call
 * stop. Each recordFrame writes one video frame and then one audio frame through recordAudioFrame.
 * When a segment ends, recordAudioFrame calls prepareAudioFilter, which rewinds the audio input so
 * the next segment replays it from the start. A grabber or audio failure clears recording, running
 * and grabber, so later calls write video only.
 */
package app.editor.feature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import app.ui.Prefs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameConverter;
import org.bytedeco.javacv.FrameFilter;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class VideoRecorder {
    public AndroidFrameConverter frameHolder;
    public FFmpegFrameRecorder recorder;
    public FFmpegFrameGrabber grabber;
    public int width;
    public int height;
    public float frameRate;
    public String outputPath;
    public String filePath;
    public InputStream inputStream;
    public Uri dataUri;
    /**
     * Whether audio is added; startRecording reads it as a request, and a failure clears it.
     */
    public boolean recording;
    public float totalDuration;
    /**
     * Length in seconds of each full segment; segmentStep only decides how many full segments fit
     * into totalDuration.
     */
    public float segmentDuration;
    public float segmentStep;
    /**
     * Durations in seconds of the audio segments, played in order; segmentIndex points at the
     * current one and segmentLength holds its value.
     */
    public List<Float> segmentLengths;
    public int segmentIndex;
    public float segmentLength;
    public float fadeDuration;
    /**
     * Count of grabbed audio frames in the current segment whose timestamp was exactly zero; reset
     * for each segment.
     */
    public float elapsed;
    /**
     * Largest timestamp advance, in seconds, made by a single grab in the current segment; elapsed
     * times this value is taken off the segment's cutoff.
     */
    public float maxDelay;
    /**
     * True while audio segments remain to be written; false once the last segment ends or an error
     * occurs.
     */
    public boolean running = false;
    public FFmpegFrameFilter audioFilter;

    /**
     * Only stores the output settings and the bitmap converter; the recorder and grabber are
     * created later by startRecording.
     */
    public VideoRecorder(Activity activity, String outputPath, int w, int h, float fps) {
        Double.parseDouble("Infinity");
        this.outputPath = outputPath;
        this.width = w;
        this.height = h;
        this.frameRate = fps;
        this.frameHolder = new AndroidFrameConverter();
    }

    public static void startWorker() {
        new TempFadeVideoTask().start();
    }

    /**
     * Audio advances by one grabbed frame per video frame, so its pace follows the number of video
     * frames rather than wall time. A failed video write clears recording first, so the audio step
     * is then skipped.
     */
    public void recordFrame(Bitmap bitmap) {
        if (this.recorder != null && bitmap != null) {
            FrameConverter<Bitmap> converter = this.frameHolder;
            // The converter reuses one frame across calls and copies the bitmap's stored pixels
            // into it (RGBA for ARGB_8888).
            Frame frame = converter.convert(bitmap);
            if (frame != null) {
                try {
                    this.recorder.record(frame);
                } catch (FrameRecorder.Exception exception) {
                    exception.printStackTrace();
                    this.recording = false;
                    this.running = false;
                    this.grabber = null;
                }
            }
        }
        if (this.recording) {
            try {
                recordAudioFrame();
            } catch (Exception exception) {
                exception.printStackTrace();
                this.recording = false;
                this.running = false;
                this.grabber = null;
            }
        }
    }

    /**
     * Grabs one audio-only frame and writes it unless it lies past the current segment's cutoff,
     * which is segmentLength minus elapsed times maxDelay. With segmentLength 3, elapsed 2 and
     * maxDelay 0.05, the segment ends once the grabber timestamp passes 2.9 seconds. Does nothing
     * when grabber is null or running is false.
     */
    public final void recordAudioFrame() {
        FFmpegFrameGrabber currentGrabber = this.grabber;
        if (currentGrabber != null) {
            try {
                if (this.running) {
                    long startTimestamp = currentGrabber.getTimestamp();
                    // Requests audio only, with processing on and no key-frame limit; a null
                    // result means the input is exhausted and also ends the segment.
                    Frame frame = this.grabber.grabFrame(true, false, true, false);
                    double timestamp = this.grabber.getTimestamp();
                    boolean hasNext = ((float) (timestamp / 1.0E6d)) > this.segmentLength - (this.elapsed * this.maxDelay) || frame == null;
                    if (hasNext) {
                        // The frame that triggered the switch is not written. Past the last
                        // segment audio stops for good; otherwise prepareAudioFilter seeks back to
                        // zero for the next segment.
                        this.segmentIndex++;
                        if (this.segmentIndex >= this.segmentLengths.size()) {
                            this.running = false;
                            return;
                        } else {
                            prepareAudioFilter();
                            return;
                        }
                    } else if (((float) (timestamp / 1.0E6d)) == 0.0f) {
                        this.elapsed++;
                        return;
                    } else {
                        if (this.audioFilter != null) {
                            int sampleRate = frame.sampleRate;
                            int audioChannels = frame.audioChannels;
                            long frameTimestamp = frame.timestamp;
                            try {
                                this.audioFilter.push(frame);
                                frame = this.audioFilter.pull();
                            } catch (Exception exception) {
                            }
                            // Keep the original frame properties after filtering
                            frame.sampleRate = sampleRate;
                            frame.audioChannels = audioChannels;
                            frame.timestamp = frameTimestamp;
                        }
                        FFmpegFrameRecorder frameRecorder = this.recorder;
                        if (frameRecorder == null) {
                            return;
                        }
                        // Measures how far this grab moved the input's timestamp and keeps the
                        // largest such step as maxDelay.
                        double elapsedMicros = this.grabber.getTimestamp() - startTimestamp;
                        float elapsedSeconds = (float) (elapsedMicros / 1.0E6d);
                        if (elapsedSeconds > this.maxDelay) {
                            this.maxDelay = elapsedSeconds;
                        }
                        frameRecorder.record(frame);
                        return;
                    }
                }
            } catch (FrameRecorder.Exception exception) {
                exception.printStackTrace();
                this.recording = false;
                this.running = false;
                this.grabber = null;
            } catch (FrameGrabber.Exception exception) {
                exception.printStackTrace();
                this.recording = false;
                this.running = false;
                this.grabber = null;
            } catch (Exception exception) {
                this.recording = false;
                this.running = false;
                this.grabber = null;
                exception.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                this.recording = false;
                this.running = false;
                this.grabber = null;
                outOfMemoryError.printStackTrace();
            }
            return;
        }
    }

    /**
     * Sets up the segment at segmentIndex: resets the per-segment counters, seeks the grabber to
     * zero and builds the fade-out filter. The last segment fades for 2 seconds when totalDuration
     * exceeds 5 and for 1 second otherwise. Other segments use fadeDuration when it is positive
     * and otherwise get no filter. Requires a started grabber and segmentIndex below the list
     * size.
     */
    public final void prepareAudioFilter() throws FrameFilter.Exception, FrameGrabber.Exception {
        this.elapsed = 0.0f;
        this.maxDelay = 0.0f;
        this.grabber.setTimestamp(0L);
        this.segmentLength = this.segmentLengths.get(this.segmentIndex).floatValue();
        double fadeOut = avutil.INFINITY;
        boolean needsFadeOut = true;
        if (this.segmentIndex == this.segmentLengths.size() - 1) {
            if (this.totalDuration > 5.0f) {
                fadeOut = 2.0d;
            } else {
                fadeOut = 1.0d;
            }
        } else if (this.fadeDuration > 0.0f) {
            fadeOut = this.fadeDuration;
        } else {
            needsFadeOut = false;
        }
        FFmpegFrameFilter audioFilter = this.audioFilter;
        if (audioFilter != null) {
            try {
                audioFilter.release();
                this.audioFilter.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.audioFilter = null;
        }
        if (needsFadeOut) {
            // The fade is capped at the segment length, so its start never falls below zero.
            // asetpts=N restamps samples from zero so the start is measured from the segment's
            // beginning. With segmentLength 3 and a 2 second fade, the filter reads st=1.0:d=2.0.
            if (fadeOut > ((double) this.segmentLength)) {
                fadeOut = this.segmentLength;
            }
            double segmentLength = this.segmentLength;
            double fadeOutDuration = fadeOut;
            String filter = "asetpts=N,afade=t=out:st=" + (segmentLength - fadeOutDuration) + ":d=" + fadeOutDuration;
            int audioChannels = this.grabber.getAudioChannels();
            this.audioFilter = new FFmpegFrameFilter(filter, audioChannels);
            this.audioFilter.start();
        }
    }

    /**
     * Builds the MP4 recorder and, when audio is requested, the grabber, the segment list and the
     * first segment's filter, then starts the recorder; it must run before recordFrame. Audio
     * channels and bitrate are copied from the grabber before recorder.start, because the recorder
     * sets up its streams when it starts.
     */
    public void startRecording() throws FileNotFoundException, FrameFilter.Exception, FrameGrabber.Exception, FrameRecorder.Exception {
        this.recorder = new FFmpegFrameRecorder(this.outputPath, this.width, this.height);
        this.recorder.setVideoCodec(27);
        this.recorder.setFormat("mp4");
        this.recorder.setFrameRate(this.frameRate);
        this.recorder.setPixelFormat(0);
        this.recorder.setVideoQuality(avutil.INFINITY);
        // GOP size and frame number are set to three times totalDuration, and only when that
        // rounds into 1..230; 10 seconds gives 30.
        int round = Math.round(this.totalDuration * 3.0f);
        if (round >= 1 && round <= 230) {
            FrameRecorder baseRecorder = this.recorder;
            baseRecorder.setGopSize(round);
            baseRecorder.setFrameNumber(round);
        }
        this.recorder.setVideoOption("crf", "18");
        // Audio needs both the recording flag and dataUri, but the data is read from filePath.
        if (this.recording && this.dataUri != null) {
            try {
                this.inputStream = new FileInputStream(this.filePath);
            } catch (FileNotFoundException e) {
                // A missing file turns off recording, so the video is written without audio.
                this.recording = false;
                e.printStackTrace();
            }
        }
        if (this.recording && this.dataUri != null) {
            this.grabber = new FFmpegFrameGrabber(this.inputStream);
            // Opens the input stream and sets up its decoders.
            this.grabber.start();

            // Split the total duration into equal segments plus a remainder
            this.segmentLengths = new ArrayList();
            float totalDuration = this.totalDuration;
            float segmentStep = this.segmentStep;
            // Example: totalDuration 10 and segmentStep 3 give three full segments of
            // segmentDuration each, plus a remainder segment of 1 second.
            int segmentCount = (int) (totalDuration / segmentStep);

            float remainderDuration = totalDuration - (segmentCount * segmentStep);

            boolean beatSync = Prefs.getBoolean("is_video_option_music_beat", false);
            // With the beat option only one full segment is kept, while the remainder still comes
            // from the original count.
            if (beatSync) {
                segmentCount = 1;
            }

            for (int j = 1; j <= segmentCount; j++) {
                this.segmentLengths.add(Float.valueOf(this.segmentDuration));
            }

            if (remainderDuration > 0.0f) {
                this.segmentLengths.add(Float.valueOf(remainderDuration));
            }

            int size = this.segmentLengths.size();
            // The steps from here to the filter match prepareAudioFilter for segment 0.
            this.running = true;
            this.segmentIndex = 0;
            this.elapsed = 0.0f;
            this.maxDelay = 0.0f;
            this.grabber.setTimestamp(0L);
            // An empty list, as with totalDuration 0 and the beat option off, makes this get throw
            // out of startRecording.
            this.segmentLength = this.segmentLengths.get(this.segmentIndex).floatValue();
            FFmpegFrameFilter audioFilter = this.audioFilter;
            if (audioFilter != null) {
                try {
                    audioFilter.release();
                    this.audioFilter.release();
                } catch (Exception exception) {
                }
                this.audioFilter = null;
            }
            double fadeOut = avutil.INFINITY;
            boolean needsFade = true;
            if (this.segmentIndex == this.segmentLengths.size() - 1) {
                if (this.totalDuration > 5.0f) {
                    fadeOut = 2.0d;
                } else {
                    fadeOut = 1.0d;
                }
            } else if (this.fadeDuration > 0.0f) {
                fadeOut = this.fadeDuration;
            } else {
                needsFade = false;
            }
            if (needsFade) {
                double min = Math.min(fadeOut, this.segmentLength);
                double segmentLength = this.segmentLength;
                String filter = "asetpts=N,afade=t=out:st=" + (segmentLength - min) + ":d=" + min;
                int audioChannels = this.grabber.getAudioChannels();
                this.audioFilter = new FFmpegFrameFilter(filter, audioChannels);
                this.audioFilter.start();
            }
            this.recorder.setAudioChannels(this.grabber.getAudioChannels());
            FrameRecorder baseRecorder = this.recorder;
            baseRecorder.setAudioBitrate(this.grabber.getAudioBitrate());
            this.recorder.setAudioQuality(avutil.INFINITY);
        }
        this.recorder.start();
    }

    /**
     * Always closes the audio input stream; only with release true does it stop and release the
     * recorder, then the grabber and the audio filter. Errors are not rethrown.
     */
    public void stop(boolean release) {
        try {
            InputStream inputStream = this.inputStream;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception exception) {
            String str = "stopAndRelease: " + exception;
        }
        if (release) {
            try {
                if (this.recorder != null) {
                    this.recorder.stop();
                    this.recorder.release();
                }
            } catch (FrameRecorder.Exception exception) {
                exception.printStackTrace();
                String str = "stopAndRelease: " + exception;
            } finally {
                // Placing this in finally means the grabber is released even when stopping the
                // recorder throws; a 50 ms pause precedes the release.
                if (this.grabber != null) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    try {
                        this.grabber.release();
                    } catch (FrameGrabber.Exception exception) {
                        exception.printStackTrace();
                        String str = "stopAndRelease: " + exception;
                    }
                }
            }
            try {
                if (this.audioFilter != null) {
                    this.audioFilter.release();
                    this.audioFilter.release();
                }
            } catch (Exception exception) {
                String str = "stopAndRelease: " + exception;
            }
        }
    }
}
