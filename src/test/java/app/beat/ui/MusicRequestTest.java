package app.beat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.NewMusic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Phone;

/**
 * The beat screen's music list, asked of the content server stand-in: the categories after "My
 * Music", and each category's tracks, asked by its id (MusicRequest) as the list binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRequestTest {

    private Phone phone;

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private static List<String> names(List<NewMusic> tracks) {
        List<String> names = new ArrayList<>();
        for (NewMusic track : tracks) {
            names.add(track.getName());
        }
        return names;
    }

    @Test
    public void theCategoriesFollowMyMusicAndEachFillsWithItsOwnTracks() throws Exception {
        phone = Phone.boot(null);
        phone.launch();
        phone.waitSeconds(8);
        MusicBeatActivity beat = (MusicBeatActivity) phone.open(new Intent(phone.app, MusicBeatActivity.class));
        // The phone's connectivity broadcast is sticky: the screen's receiver gets it at once.
        phone.sendConnectivityBroadcast();
        phone.tap("rhythm_btn_music");
        for (int i = 0; i < 40 && beat.musicAdapter.musicsByCategory.size() < 2; i++) {
            phone.waitSeconds(0.5);
        }

        // Categories count from 1 in name order: Christmas, Party.
        List<MusicCategory> categories = beat.musicAdapter.categories;
        assertEquals(3, categories.size());
        assertEquals(-1, (int) categories.get(0).getId());
        assertEquals("My Music", categories.get(0).getName());
        assertEquals(1, (int) categories.get(1).getId());
        assertEquals("Christmas", categories.get(1).getName());
        assertEquals(2, (int) categories.get(2).getId());
        assertEquals("Party", categories.get(2).getName());
        assertTrue(phone.describe().contains("  Christmas\n  Party\n"));

        assertEquals(List.of("Jingle Beat", "Slow Bells"), names(beat.musicAdapter.musicsByCategory.get(1)));
        List<NewMusic> party = beat.musicAdapter.musicsByCategory.get(2);
        assertEquals(List.of("Drum Loop"), names(party));
        assertTrue(party.get(0).getData().endsWith("Drum_Loop.mp3"));
    }
}
