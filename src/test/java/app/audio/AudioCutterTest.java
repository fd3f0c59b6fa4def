package app.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Reading a real MP3 (from the content server's data) frame by frame; the song picker's save
 * (SelectSongActivityTest) checks a cut range.
 */
public class AudioCutterTest {

    private static final File SONG = new File("stubs/content-data/music/Christmas/Jingle_Beat.mp3");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theSongsFramesAreTheOnesItsInfoHeaderCountsAndACutStopsAtTheLast() throws Exception {
        byte[] source = Files.readAllBytes(SONG.toPath());
        // The encoder's Info frame (after the ID3 tag) holds the number of audio frames after it.
        int info = indexOf(source, "Info".getBytes("US-ASCII"));
        int counted = ByteBuffer.wrap(source, info + 8, 4).getInt();

        AudioCutter song = AudioCutter.create(SONG.getPath(), null);
        assertEquals(counted, song.numFrames);

        File out = tmp.newFile("tail.mp3");
        song.writeFile(out, counted - 5, 40);
        assertEquals(5, AudioCutter.create(out.getPath(), null).numFrames);
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        throw new AssertionError("not found");
    }
}
