package app.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * An MP3 file read as its list of MPEG audio frames. A cut copies whole frames, so the audio is
 * never decoded: the ID3v2 tag at the start and a Xing/Info header frame are left out, every
 * other Layer III frame counts.
 */
public class AudioCutter {

    public interface AudioCutCallbackListener {
        /**
         * Reports the share of the file read so far (0 to 1); false stops the reading.
         */
        boolean onProgress(double fractionComplete);
    }

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    public File file;
    public int sampleRate;
    public int samplesPerFrame;
    public int numFrames;
    public int[] frameOffsets;
    public int[] frameLengths;

    public static AudioCutter create(String path, AudioCutCallbackListener listener) throws IOException {
        AudioCutter cutter = new AudioCutter();
        cutter.file = new File(path);
        cutter.readFrames(Files.readAllBytes(cutter.file.toPath()), listener);
        return cutter;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Writes numFrames frames from startFrame on (as far as the file has them) into outFile.
     */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        int start = Math.max(0, startFrame);
        int end = Math.min(this.numFrames, start + Math.max(0, numFrames));
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[4096];
            for (int i = start; i < end; i++) {
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLengths[i]);
                out.write(buffer, 0, frameLengths[i]);
            }
        }
    }

    private void readFrames(byte[] data, AudioCutCallbackListener listener) {
        frameOffsets = new int[64];
        frameLengths = new int[64];
        int pos = 0;
        // ID3v2: "ID3", version, flags, then a 28-bit size in four 7-bit bytes (plus a footer).
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            if (length == 0) {
                pos++;
                continue;
            }
            if (pos + length > data.length) {
                break;
            }
            if (!isInfoFrame(data, pos)) {
                if (numFrames == frameOffsets.length) {
                    frameOffsets = java.util.Arrays.copyOf(frameOffsets, numFrames * 2);
                    frameLengths = java.util.Arrays.copyOf(frameLengths, numFrames * 2);
                }
                frameOffsets[numFrames] = pos;
                frameLengths[numFrames] = length;
                numFrames++;
            }
            pos += length;
            if (listener != null && numFrames % 64 == 0 && !listener.onProgress(pos / (double) data.length)) {
                return;
            }
        }
        if (listener != null) {
            listener.onProgress(1.0);
        }
    }

    /**
     * The byte length of the Layer III frame whose header starts at pos, or 0 when none does. Sets
     * the sample rate and samples per frame from it.
     */
    private int frameLength(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xff;
        int b2 = data[pos + 2] & 0xff;
        // 11 sync bits; version 1 is reserved; layer bits 01 are Layer III.
        if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (b1 >> 3) & 3;
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        if (version == 1 || ((b1 >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        // MPEG 2 halves the MPEG 1 rates, MPEG 2.5 quarters them.
        int rate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        sampleRate = rate;
        samplesPerFrame = mpeg1 ? 1152 : 576;
        return (mpeg1 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
    }

    /**
     * Whether the frame at pos holds a Xing or Info header (no audio) after its side info.
     */
    private boolean isInfoFrame(byte[] data, int pos) {
        boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
        boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
        int at = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17)) + ((data[pos + 1] & 1) == 0 ? 2 : 0);
        if (at + 4 > data.length) {
            return false;
        }
        String tag = new String(data, at, 4, java.nio.charset.StandardCharsets.US_ASCII);
        return tag.equals("Xing") || tag.equals("Info");
    }
}
