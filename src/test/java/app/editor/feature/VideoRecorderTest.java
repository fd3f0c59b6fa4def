/*
 * Encodes short MP4s through VideoRecorder and reads them back with FFmpegFrameGrabber. Most tests
 * make a 440 Hz tone MP3 of a given length. render sets the recorder's duration, music and segment
 * fields and starts it. It then feeds one bitmap per frame, pulls audio frames until the recorder
 * stops, and ends with stop(true). The checks cover container, size, frame count, audio length and
 * RMS levels in time windows that show looping and fading. A music file that does not exist must
 * give a video with no audio stream.
 */
package app.editor.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.Arrays;

import app.ui.Prefs;

/**
 * The export encoder: frames from bitmaps and the music cut into segments, written as an MP4 and
 * read back with FFmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRecorderTest {
    private static final int WIDTH = 64;
    private static final int HEIGHT = 48;
    /**
     * The tone's sample rate; the output's audio must match it, and it turns seconds into sample
     * indexes.
     */
    private static final int RATE = 44100;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void writesTheFramesAndTheMusicAsAnMp4() throws Exception {
        File music = tone(2.0);
        // 12 frames at 25 fps is 0.48 s of video over 2 s of music.
        File video = render(music, 12, 25.0f, seconds(music));

        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        assertTrue(grabber.getFormat().contains("mp4"));
        assertEquals(WIDTH, grabber.getImageWidth());
        assertEquals(HEIGHT, grabber.getImageHeight());
        assertEquals(1, grabber.getAudioChannels());
        int frames = 0;
        while (grabber.grabImage() != null) {
            frames++;
        }
        grabber.release();
        // One decoded picture per recordFrame call.
        assertEquals(12, frames);
    }

    @Test
    public void musicShorterThanTheVideoLoopsUntilTheVideoEnds() throws Exception {
        // 1 s of music under 2.4 s of video: segments of 1, 1 and 0.4 s, the last one fading out.
        File music = tone(1.0);
        short[] audio = audio(render(music, 60, 25.0f, seconds(music)));
        assertEquals(2.4, audio.length / (double) RATE, 0.1);
        // The reference level is taken in the first segment, well before any fade.
        float full = level(audio, 0.2, 0.4);
        // 1.4 to 1.6 s lies in the second loop, which must play near full level.
        assertTrue(level(audio, 1.4, 1.6) > 0.8f * full);
        assertTrue(level(audio, audio.length / (double) RATE - 0.1, audio.length / (double) RATE) < 0.3f * full);
    }

    @Test
    public void musicLongerThanTheVideoIsCutAndFadedOut() throws Exception {
        // 4 s of music under 1.6 s of video: one segment of 1.6 s, its last second fading out.
        File music = tone(4.0);
        short[] audio = audio(render(music, 40, 25.0f, seconds(music)));
        assertEquals(1.6, audio.length / (double) RATE, 0.1);
        float full = level(audio, 0.2, 0.4);
        // The fade spans the last second, 0.6 to 1.6 s, so 0.4 to 0.55 s is still full and 1.0 to
        // 1.1 s lies inside the fade.
        assertTrue(level(audio, 0.4, 0.55) > 0.9f * full);
        assertTrue(level(audio, 1.0, 1.1) < 0.7f * full);
        assertTrue(level(audio, audio.length / (double) RATE - 0.1, audio.length / (double) RATE) < 0.3f * full);
    }

    @Test
    public void aMissingMusicFileGivesASilentVideo() throws Exception {
        File missing = new File(folder.getRoot(), "gone.mp3");
        File video = render(missing, 5, 25.0f, 2.0f);

        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        // Zero channels means the file has no audio stream at all.
        assertEquals(0, grabber.getAudioChannels());
        assertEquals(WIDTH, grabber.getImageWidth());
        grabber.release();
    }

    /** Records frames as the rendering screen does: one bitmap per frame, then the audio drained. */
    private File render(File music, int frames, float fps, float musicSeconds) throws Exception {
        File out = new File(folder.getRoot(), "video_" + music.getName() + ".mp4");
        VideoRecorder recorder = new VideoRecorder(null, out.getAbsolutePath(), WIDTH, HEIGHT, fps);
        // Video length in seconds, e.g. 60 / 25 = 2.4.
        recorder.totalDuration = frames / fps;
        recorder.recording = true;
        recorder.dataUri = Uri.fromFile(music);
        recorder.filePath = music.getAbsolutePath();
        // Both segment fields are the whole music length as measured, or 2.0 s for the missing
        // file.
        recorder.segmentDuration = musicSeconds;
        recorder.segmentStep = musicSeconds;
        recorder.startRecording();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int i = 0; i < frames; i++) {
            // Opaque black with i * 20 in the green byte, so frames differ. From i = 13 the
            // product passes 255 and spills into red, e.g. 13 * 20 = 260 = 0x104.
            Arrays.fill(pixels, 0xFF000000 | (i * 20) << 8);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            recorder.recordFrame(bitmap);
        }
        // Audio is written only after all frames, until either flag turns false.
        while (recorder.running && recorder.recording) {
            recorder.recordAudioFrame();
        }
        recorder.stop(true);
        return out;
    }

    /** A mono 44.1 kHz MP3 of a steady 440 Hz tone. */
    private File tone(double seconds) throws Exception {
        File mp3 = folder.newFile("tone_" + seconds + ".mp3");
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(mp3, 1);
        recorder.setFormat("mp3");
        recorder.setAudioCodec(avcodec.AV_CODEC_ID_MP3);
        recorder.setSampleRate(44100);
        recorder.start();
        // Peak amplitude 8000 of 32767, so the tone's RMS is about 8000 / sqrt(2) ≈ 5657.
        short[] samples = new short[(int) (seconds * 44100)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        recorder.recordSamples(44100, 1, ShortBuffer.wrap(samples));
        recorder.stop();
        recorder.release();
        return mp3;
    }

    /** The music's length as FFmpeg reads it from the file, in seconds. */
    private static float seconds(File music) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(music);
        grabber.start();
        // getLengthInTime is in microseconds.
        float seconds = grabber.getLengthInTime() / 1e6f;
        grabber.release();
        return seconds;
    }

    /** The output's audio as read back: the samples of its first channel. */
    private static short[] audio(File video) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        assertEquals(RATE, grabber.getSampleRate());
        int channels = grabber.getAudioChannels();
        // Room for 10 s of mono audio; a longer output makes put throw BufferOverflowException.
        ShortBuffer all = ShortBuffer.allocate(RATE * 10);
        Frame frame;
        while ((frame = grabber.grabSamples()) != null) {
            ShortBuffer buffer = (ShortBuffer) frame.samples[0];
            // Samples are interleaved by channel, so stepping by the channel count from the
            // buffer's position takes the first channel only.
            for (int i = buffer.position(); i < buffer.limit(); i += channels) {
                all.put(buffer.get(i));
            }
        }
        grabber.release();
        // Only the part filled so far, up to the buffer's position.
        return Arrays.copyOf(all.array(), all.position());
    }

    /** The RMS level of the samples between two times, in seconds. */
    private static float level(short[] audio, double from, double to) {
        double sum = 0;
        int start = (int) (from * RATE);
        int end = (int) (to * RATE);
        for (int i = start; i < end; i++) {
            sum += audio[i] * (double) audio[i];
        }
        // Square root of the mean square; equal from and to give 0 / 0, which is NaN.
        return (float) Math.sqrt(sum / (end - start));
    }
}
