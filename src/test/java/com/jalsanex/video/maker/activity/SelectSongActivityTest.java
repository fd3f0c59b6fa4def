package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.jalsanex.video.maker.R;

import app.audio.AudioCutter;
import app.util.AppUtils;
import host.Phone;

/** The device's song picker: its list from the media store, and a song's range saved and returned. */
@RunWith(RobolectricTestRunner.class)
public class SelectSongActivityTest {

    private static final File SONG = new File("stubs/content-data/music/Christmas/Jingle_Beat.mp3");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Phone phone;

    @After
    public void tearDown() {
        if (phone != null) {
            phone.shutdown();
        }
    }

    /**
     * The picker as the beat screen's "My Music" and the editor open it (no extras), once its
     * media store query is in.
     */
    private SelectSongActivity openPicker() {
        SelectSongActivity picker = (SelectSongActivity) phone.open(new Intent(phone.app, SelectSongActivity.class));
        phone.waitSeconds(1);
        return picker;
    }

    /** The phone holds one song; the picker saves the range from startMs to endMs of it. */
    private SelectSongActivity saveRange(int startMs, int endMs) throws Exception {
        File songs = tmp.newFolder("phone");
        Files.copy(SONG.toPath(), new File(songs, "Jingle Beat.mp3").toPath());
        phone = Phone.boot(songs);
        SelectSongActivity picker = openPicker();
        phone.pick("rvMusicList", 0);
        // The range, as the cutter's range bar hands it to the player.
        picker.player.startPosition = startMs;
        picker.player.endPosition = endMs;
        phone.tap("item_add");
        phone.waitSeconds(2);
        return picker;
    }

    @Test
    public void savingARangeCutsItsWholeFramesToTempMp3AndReturnsTheSong() throws Exception {
        SelectSongActivity picker = saveRange(1000, 3000);

        File cut = new File(AppUtils.getMusicDirectory(picker), "temp.mp3");
        AudioCutter source = AudioCutter.create(SONG.getPath(), null);
        AudioCutter saved = AudioCutter.create(cut.getPath(), null);
        // Seconds become frames at the song's rate, rounded: from frame 1 s in, 2 s of frames.
        double framesPerSecond = (double) source.getSampleRate() / source.getSamplesPerFrame();
        int first = (int) (1.0 * framesPerSecond + 0.5);
        int count = (int) (2.0 * framesPerSecond + 0.5);
        assertEquals(count, saved.numFrames);
        assertEquals(source.getSampleRate(), saved.getSampleRate());
        assertEquals(source.getSamplesPerFrame(), saved.getSamplesPerFrame());
        // The file is those frames as they stand in the song, with no tag before them.
        byte[] song = Files.readAllBytes(SONG.toPath());
        int end = source.frameOffsets[first + count - 1] + source.frameLengths[first + count - 1];
        assertArrayEquals(Arrays.copyOfRange(song, source.frameOffsets[first], end), Files.readAllBytes(cut.toPath()));

        // The interstitial has no fill, so the picker closes at once with the saved song.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(cut.getAbsolutePath(), result.getStringExtra("select_song"));
        assertEquals("Jingle Beat.mp3", result.getStringExtra("select_song_name"));
    }

    @Test
    public void aCutOf512BytesOrLessIsDeletedAndNoSongIsChosen() throws Exception {
        // 50 ms is two frames of this song, about 200 bytes.
        SelectSongActivity picker = saveRange(1000, 1050);

        assertFalse(new File(AppUtils.getMusicDirectory(picker), "temp.mp3").exists());
        assertEquals("", picker.selectedSong);
        assertFalse(picker.isFinishing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(picker.getString(R.string.too_small_error), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theListHoldsOnlyPathsEndingInLowerCaseMp3() throws Exception {
        File songs = tmp.newFolder("phone");
        for (String name : new String[]{"a.mp3", "b.MP3", "c.wav"}) {
            Files.copy(SONG.toPath(), new File(songs, name).toPath());
        }
        phone = Phone.boot(songs);
        openPicker();
        RecyclerView list = (RecyclerView) phone.find("rvMusicList");
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("a.mp3", ((TextView) row.findViewById(R.id.tv_musicname)).getText().toString());
        assertEquals("00:04", ((TextView) row.findViewById(R.id.tv_musicDuration)).getText().toString());
        assertEquals(View.GONE, phone.find("no_music_message").getVisibility());
    }

    @Test
    public void aPhoneWithNoSongsShowsTheNoMusicMessage() throws Exception {
        phone = Phone.boot(null);
        openPicker();
        assertEquals(View.VISIBLE, phone.find("no_music_message").getVisibility());
        assertEquals(View.GONE, phone.find("rvMusicList").getVisibility());
    }
}
