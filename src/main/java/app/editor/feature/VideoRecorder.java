package app.editor.feature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import app.ui.Prefs;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacv.FrameFilter;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class VideoRecorder {
    public g.a.a.a_2 frameHolder;
    public g.a.a.d_2 recorder;
    public g.a.a.c_2 grabber;
    public int width;
    public int height;
    public float frameRate;
    public String outputPath;
    public String filePath;
    public InputStream inputStream;
    public Uri dataUri;
    public boolean recording;
    public float totalDuration;
    public float segmentDuration;
    public float segmentStep;
    /**
     * Lengths in seconds, one per segment. segmentIndex points into this list and segmentLength
     * caches the current entry.
     */
    public List<Float> segmentLengths;
    public int segmentIndex;
    public float segmentLength;
    public float fadeDuration;
    /**
     * elapsed counts reads with a zero timestamp in the current segment. maxDelay is the largest
     * timestamp advance of one read, in seconds. Both reset per segment.
     */
    public float elapsed;
    public float maxDelay;
    public boolean running = false;
    public g.a.a.b_2 audioFilter;

    public VideoRecorder(Activity activity, String outputPath, int w, int h, float fps) {
        Double.parseDouble("Infinity");
        this.outputPath = outputPath;
        this.width = w;
        this.height = h;
        this.frameRate = fps;
        this.frameHolder = new g.a.a.a_2();
    }

    public static void startWorker() {
        new TempFadeVideoTask().start();
    }

    /**
     * Video is written only when a recorder exists. While recording, each call also reads one
     * audio frame, so audio advances at the video frame rate.
     */
    public void recordFrame(Bitmap bitmap) {
        if (this.recorder != null && bitmap != null) {
            g.a.a.g_2 converter = this.frameHolder;
            int depth;
            switch (bitmap.getConfig()) {
                case ALPHA_8:
                    depth = 1;
                    break;
                case ARGB_4444:
                case RGB_565:
                    depth = 2;
                    break;
                case ARGB_8888:
                    depth = 4;
                    break;
                default:
                    depth = 0;
                    break;
            }
            g.a.a.f_2 iplImage = converter.a;
            // The image is reused across frames. It is reallocated only when one of the three
            // compared values differs from the bitmap, e.g. after a size change or a switch from
            // RGB_565 (2 bytes per pixel) to ARGB_8888 (4).
            if (iplImage == null || iplImage.c_4 != bitmap.getWidth() || converter.a.d != bitmap.getHeight() || converter.a.f != depth) {
                converter.a = new g.a.a.f_2(bitmap.getWidth(), bitmap.getHeight(), 8, depth);
            }
            // copyPixelsToBuffer writes from the buffer's current position, so the buffer is
            // rewound first.
            Buffer byteBuffer = converter.a.h[0].position(0);
            bitmap.copyPixelsToBuffer(byteBuffer);
            g.a.a.f_2 iplImage2 = converter.a;
            if (iplImage2 != null) {
                try {
                    this.recorder.b(iplImage2);
                } catch (FrameRecorder.Exception exception) {
                    exception.printStackTrace();
                    this.recording = false;
                    this.running = false;
                    this.grabber = null;
                }
            }
        }
        // Checked after the video write, so an audio failure never affects the frame already
        // written.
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
     * Reads one audio frame per call and writes it unless the segment has ended. Any failure
     * clears grabber, running and recording, so later calls do nothing.
     */
    public final void recordAudioFrame() {
        g.a.a.c_2 currentGrabber = this.grabber;
        if (currentGrabber != null) {
            try {
                if (this.running) {
                    // Taken before the read so the advance caused by this read can be measured
                    // below.
                    long startTimestamp = currentGrabber.i;
                    g.a.a.f_2 frame = this.grabber.m(true, true, true, false);
                    double timestamp = this.grabber.i;
                    // Timestamps are in microseconds. The segment ends early by elapsed times
                    // maxDelay: with segmentLength 3.0, elapsed 2 and maxDelay 0.1 it ends once
                    // the timestamp passes 2.8 s. A null frame also ends it.
                    boolean hasNext = ((float) (timestamp / 1.0E6d)) > this.segmentLength - (this.elapsed * this.maxDelay) || frame == null;
                    if (hasNext) {
                        // After the last segment, audio stops. Otherwise the next segment gets
                        // fresh counters and its own fade filter.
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
                            int width = frame.i;
                            int height = frame.j;
                            long frameTimestamp = frame.m;
                            try {
                                this.audioFilter.b(frame);
                                frame = this.audioFilter.a();
                            } catch (Exception exception) {
                                // If filtering fails, the frame as read is recorded instead.
                                String message = "recordAnAudioFrame: " + exception;
                            }
                            // Keep the original frame properties after filtering
                            frame.i = width;
                            frame.j = height;
                            frame.m = frameTimestamp;
                        }
                        g.a.a.d_2 frameRecorder = this.recorder;
                        if (frameRecorder == null) {
                            return;
                        }
                        double elapsedMicros = this.grabber.i - startTimestamp;
                        float elapsedSeconds = (float) (elapsedMicros / 1.0E6d);
                        // Keeps the largest per-read advance for the cutoff in the end check.
                        if (elapsedSeconds > this.maxDelay) {
                            this.maxDelay = elapsedSeconds;
                        }
                        frameRecorder.b(frame);
                        return;
                    }
                }
            } catch (FrameRecorder.Exception exception) {
                exception.printStackTrace();
                String message = "recordAnAudioFrame: FrameRecorder++++++" + exception;
                this.recording = false;
                this.running = false;
                this.grabber = null;
            } catch (FrameGrabber.Exception exception) {
                exception.printStackTrace();
                String message = "recordAnAudioFrame: FrameGrabber++++++" + exception;
                this.recording = false;
                this.running = false;
                this.grabber = null;
            } catch (Exception exception) {
                String message = "recordAnAudioFrame: Exception++++++" + exception;
                this.recording = false;
                this.running = false;
                this.grabber = null;
                exception.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                String message = "recordAnAudioFrame: OutOfMemoryError++++++" + outOfMemoryError;
                this.recording = false;
                this.running = false;
                this.grabber = null;
                outOfMemoryError.printStackTrace();
            }
            return;
        }
    }

    /**
     * Resets per-segment counters and rebuilds the fade filter. The last segment always fades: 2 s
     * when totalDuration exceeds 5 s, else 1 s. Other segments fade for fadeDuration, or get no
     * filter when it is 0 or less. Throws if segmentIndex is outside segmentLengths.
     */
    public final void prepareAudioFilter() throws FrameFilter.Exception, FrameGrabber.Exception {
        this.elapsed = 0.0f;
        this.maxDelay = 0.0f;
        this.grabber.v(0L);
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
        // The previous filter is dropped even when releasing it throws.
        g.a.a.b_2 audioFilter = this.audioFilter;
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
            // The fade never exceeds the segment, so the start time below is never negative.
            if (fadeOut > ((double) this.segmentLength)) {
                fadeOut = this.segmentLength;
            }
            double segmentLength = this.segmentLength;
            double fadeOutDuration = fadeOut;
            // Example: segmentLength 3.0 and fade 2.0 give "asetpts=N,afade=t=out:st=1.0:d=2.0".
            // asetpts=N restamps audio from the sample count, so st is measured from the segment
            // start rather than from the source timestamps.
            String filter = "asetpts=N,afade=t=out:st=" + (segmentLength - fadeOutDuration) + ":d=" + fadeOutDuration;
            int audioChannels = this.grabber.a();
            this.audioFilter = new g.a.a.b_2(filter, audioChannels);
            this.audioFilter.d();
        }
    }

    public void startRecording() throws FileNotFoundException, FrameFilter.Exception, FrameGrabber.Exception, FrameRecorder.Exception {
        this.recorder = new g.a.a.d_2(this.outputPath, this.width, this.height);
        this.recorder.g_4 = 27;
        this.recorder.b = "mp4";
        this.recorder.j = this.frameRate;
        this.recorder.f = 0;
        this.recorder.k = avutil.INFINITY;
        // Example: a totalDuration of 10 s gives 30. Values outside 1..230 are not applied, e.g.
        // 0.1 s rounds to 0 and 80 s to 240.
        int round = Math.round(this.totalDuration * 3.0f);
        if (round >= 1 && round <= 230) {
            FrameRecorder baseRecorder = this.recorder;
            baseRecorder.i = round;
            baseRecorder.w = round;
        }
        this.recorder.r.put("crf", "18");
        if (this.filePath != null) {
            this.inputStream = new FileInputStream(this.filePath);
        }
        // Audio is set up only when recording and a dataUri is present. Otherwise only video is
        // recorded.
        if (this.recording && this.dataUri != null) {
            try {
                this.inputStream = new FileInputStream(this.filePath);
            } catch (FileNotFoundException e) {
                // A missing file turns off recording, so recordFrame skips audio.
                this.recording = false;
                e.printStackTrace();
            }
            this.grabber = new g.a.a.c_2(this.inputStream);
            g.a.a.c_2 audioGrabber = this.grabber;
            audioGrabber.H = null;

            // Open the input stream and set up its decoders
            audioGrabber.p = new avformat.AVFormatContext(null);
            audioGrabber.s = null;
            audioGrabber.t = null;
            audioGrabber.D = new avcodec.AVPacket();
            audioGrabber.E = new avcodec.AVPacket();
            audioGrabber.F = audioGrabber.D.sizeof();
            audioGrabber.G = new int[1];
            audioGrabber.M = false;
            audioGrabber.N = new g.a.a.f_2();
            audioGrabber.i = 0L;
            audioGrabber.E.size(0);
            avutil.AVDictionary options = new avutil.AVDictionary(null);
            int pixelFormat = audioGrabber.d;
            if (pixelFormat >= 0) {
                avutil.av_dict_set(options, "pixel_format", avutil.av_get_pix_fmt_name(pixelFormat).getString(), 0);
            } else {
                avutil.av_dict_set(options, "pixel_format", "bgr24", 0);
            }
            for (Map.Entry<String, String> entry : audioGrabber.f.entrySet()) {
                avutil.av_dict_set(options, entry.getKey(), entry.getValue(), 0);
            }
            InputStream source = audioGrabber.l;
            if (source != null) {
                // mark needs a stream that supports it, so a plain stream is wrapped first.
                if (!source.markSupported()) {
                    InputStream unbuffered = audioGrabber.l;
                    audioGrabber.l = new BufferedInputStream(unbuffered);
                }
                audioGrabber.l.mark(audioGrabber.m);
                audioGrabber.p = avformat.avformat_alloc_context();
                // The size passed to avio_alloc_context must match this 4096-byte allocation.
                Pointer ioBuffer = avutil.av_malloc(4096L);
                avformat.AVIOContext ioContext = audioGrabber.n = avformat.avio_alloc_context(new BytePointer(ioBuffer), 4096, 0,
                        audioGrabber.p, g.a.a.c_2.Q, null, g.a.a.c_2.R);
                audioGrabber.p.pb(ioContext);
                audioGrabber.o = audioGrabber.l.toString();
                g.a.a.c_2.P.put(audioGrabber.p, audioGrabber.l);
            }
            if (avformat.avformat_open_input(audioGrabber.p, audioGrabber.o, null, options) < 0) {
                // A null value removes pixel_format, so the retry opens the input without it. Only
                // a second failure throws.
                avutil.av_dict_set(options, "pixel_format", null, 0);
                int openResult = avformat.avformat_open_input(audioGrabber.p, audioGrabber.o, null, options);
                if (openResult < 0) {
                    String message = "avformat_open_input() error " + openResult + ": Could not open input \""
                            + audioGrabber.o + "\". (Has setFormat() been called?)";
                    throw new FrameGrabber.Exception(message);
                }
            }
            avutil.av_dict_free(options);
            audioGrabber.p.max_delay(audioGrabber.j);
            int findResult = avformat.avformat_find_stream_info(audioGrabber.p, (PointerPointer) null);
            if (findResult < 0) {
                String message = "avformat_find_stream_info() error " + findResult + ": Could not find stream information.";
                throw new FrameGrabber.Exception(message);
            }
            if (avutil.av_log_get_level() >= 32) {
                avformat.av_dump_format(audioGrabber.p, 0, audioGrabber.o, 0);
            }
            audioGrabber.r = null;
            audioGrabber.q = null;
            int streamCount = audioGrabber.p.nb_streams();
            avcodec.AVCodecParameters videoParameters = null;
            avcodec.AVCodecParameters audioParameters = null;
            // codec_type 0 is video and 1 is audio. The first stream of each type is taken unless
            // a non-negative index was preset, in which case only that stream matches.
            for (int streamIndex = 0; streamIndex < streamCount; streamIndex++) {
                avformat.AVStream stream = audioGrabber.p.streams(streamIndex);
                avcodec.AVCodecParameters streamParameters = stream.codecpar();
                if (audioGrabber.q == null && streamParameters.codec_type() == 0) {
                    int videoStreamIndex = audioGrabber.b;
                    if (videoStreamIndex < 0 || videoStreamIndex == streamIndex) {
                        audioGrabber.q = stream;
                        audioGrabber.b = streamIndex;
                        videoParameters = streamParameters;
                        continue;
                    }
                }
                if (audioGrabber.r == null && streamParameters.codec_type() == 1) {
                    int audioStreamIndex = audioGrabber.c_4;
                    if (audioStreamIndex < 0 || audioStreamIndex == streamIndex) {
                        audioGrabber.r = stream;
                        audioGrabber.c_4 = streamIndex;
                        audioParameters = streamParameters;
                    }
                }
            }
            avformat.AVStream videoStream = audioGrabber.q;
            // Input with only audio or only video is accepted. Only input with neither throws.
            if (videoStream == null && audioGrabber.r == null) {
                String message = "Did not find a video or audio stream inside \"" + audioGrabber.o
                        + "\" for videoStream == " + audioGrabber.b + " and audioStream == " + audioGrabber.c_4 + ".";
                throw new FrameGrabber.Exception(message);
            }
            if (videoStream != null) {
                // A null name finds no decoder, so the codec id decides.
                avcodec.AVCodec codec = avcodec.avcodec_find_decoder_by_name((String) null);
                if (codec == null) {
                    codec = avcodec.avcodec_find_decoder(videoParameters.codec_id());
                }
                if (codec == null) {
                    String message = "avcodec_find_decoder() error: Unsupported video format or codec not found: "
                            + videoParameters.codec_id() + ".";
                    throw new FrameGrabber.Exception(message);
                }
                avcodec.AVCodecContext codecContext = avcodec.avcodec_alloc_context3(codec);
                audioGrabber.s = codecContext;
                if (codecContext == null) {
                    throw new FrameGrabber.Exception("avcodec_alloc_context3() error: Could not allocate video decoding context.");
                }
                if (avcodec.avcodec_parameters_to_context(codecContext, audioGrabber.q.codecpar()) < 0) {
                    audioGrabber.release();
                    throw new FrameGrabber.Exception("avcodec_parameters_to_context() error: Could not copy the video stream parameters.");
                }
                avutil.AVDictionary codecOptions = new avutil.AVDictionary(null);
                for (Map.Entry<String, String> entry : audioGrabber.g_4.entrySet()) {
                    avutil.av_dict_set(codecOptions, entry.getKey(), entry.getValue(), 0);
                }
                int openCodecResult = avcodec.avcodec_open2(audioGrabber.s, codec, codecOptions);
                if (openCodecResult < 0) {
                    String message = "avcodec_open2() error " + openCodecResult + ": Could not open video codec.";
                    throw new FrameGrabber.Exception(message);
                }
                avutil.av_dict_free(codecOptions);
                // Example: a time base of 25000/1 becomes 25000/1000.
                if (audioGrabber.s.time_base().num() > 1000 && audioGrabber.s.time_base().den() == 1) {
                    audioGrabber.s.time_base().den(1000);
                }
                if ((audioGrabber.u = avutil.av_frame_alloc()) == null) {
                    throw new FrameGrabber.Exception("av_frame_alloc() error: Could not allocate raw picture frame.");
                }
                if ((audioGrabber.v = avutil.av_frame_alloc()) == null) {
                    throw new FrameGrabber.Exception("av_frame_alloc() error: Could not allocate RGB picture frame.");
                }
                audioGrabber.n();
            }
            if (audioGrabber.r != null) {
                avcodec.AVCodec codec = avcodec.avcodec_find_decoder_by_name((String) null);
                if (codec == null) {
                    codec = avcodec.avcodec_find_decoder(audioParameters.codec_id());
                }
                if (codec == null) {
                    String message = "avcodec_find_decoder() error: Unsupported audio format or codec not found: "
                            + audioParameters.codec_id() + ".";
                    throw new FrameGrabber.Exception(message);
                }
                avcodec.AVCodecContext codecContext = avcodec.avcodec_alloc_context3(codec);
                audioGrabber.t = codecContext;
                if (codecContext == null) {
                    throw new FrameGrabber.Exception("avcodec_alloc_context3() error: Could not allocate audio decoding context.");
                }
                if (avcodec.avcodec_parameters_to_context(codecContext, audioGrabber.r.codecpar()) < 0) {
                    audioGrabber.release();
                    throw new FrameGrabber.Exception("avcodec_parameters_to_context() error: Could not copy the audio stream parameters.");
                }
                avutil.AVDictionary codecOptions = new avutil.AVDictionary(null);
                for (Map.Entry<String, String> entry : audioGrabber.h.entrySet()) {
                    avutil.av_dict_set(codecOptions, entry.getKey(), entry.getValue(), 0);
                }
                int openCodecResult = avcodec.avcodec_open2(audioGrabber.t, codec, codecOptions);
                if (openCodecResult < 0) {
                    String message = "avcodec_open2() error " + openCodecResult + ": Could not open audio codec.";
                    throw new FrameGrabber.Exception(message);
                }
                avutil.av_dict_free(codecOptions);
                if ((audioGrabber.y = avutil.av_frame_alloc()) == null) {
                    throw new FrameGrabber.Exception("av_frame_alloc() error: Could not allocate audio frame.");
                }
                audioGrabber.z = new BytePointer[]{null};
                audioGrabber.A = new Buffer[]{null};
            }

            // Split the total duration into equal segments plus a remainder
            this.segmentLengths = new ArrayList();
            float totalDuration = this.totalDuration;
            float segmentStep = this.segmentStep;
            int segmentCount = (int) (totalDuration / segmentStep);

            float remainderDuration = totalDuration - (segmentCount * segmentStep);

            // With beat sync only one full entry is kept, but the remainder still comes from the
            // unforced count: 10 and 3 give segmentDuration plus 1.
            boolean beatSync = Prefs.getBoolean("is_video_option_music_beat", false);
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
            // Same reset as prepareAudioFilter for segment 0. An empty list makes the get below
            // throw, so totalDuration must be positive.
            this.running = true;
            this.segmentIndex = 0;
            this.elapsed = 0.0f;
            this.maxDelay = 0.0f;
            this.grabber.v(0L);
            this.segmentLength = this.segmentLengths.get(this.segmentIndex).floatValue();
            g.a.a.b_2 audioFilter = this.audioFilter;
            if (audioFilter != null) {
                try {
                    audioFilter.release();
                    this.audioFilter.release();
                } catch (Exception exception) {
                    String str = "setResetAudioParams: " + exception;
                }
                this.audioFilter = null;
            }
            // Same fade rule as prepareAudioFilter, and the two copies must stay in step.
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
                int audioChannels = this.grabber.a();
                this.audioFilter = new g.a.a.b_2(filter, audioChannels);
                this.audioFilter.d();
            }
            // The recorder's channel value matches the one the filter is built with. The bit rate
            // comes from the audio decoder context and is 0 without an audio stream.
            this.recorder.e = this.grabber.a();
            FrameRecorder baseRecorder = this.recorder;
            baseRecorder.m = this.grabber.t != null ? (int) this.grabber.t.bit_rate() : 0;
            this.recorder.o = avutil.INFINITY;
        }
        // Runs for video-only recordings too.
        this.recorder.n();
    }

    /**
     * The input stream is closed even when release is false.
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
                    this.recorder.a();
                    this.recorder.release();
                }
                if (this.grabber != null) {
                    try {
                        // An interrupted pause is only logged, and the grabber is still released.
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
            } catch (FrameRecorder.Exception exception) {
                exception.printStackTrace();
                String str = "stopAndRelease: " + exception;
                return;
            }
            // Filter release errors are ignored so stop always finishes.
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
