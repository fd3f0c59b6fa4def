package app.beat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jalsanex.video.maker.model.MusicData;
import com.jalsanex.video.maker.model.NewMusic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.Prefs;
import app.util.AppUtils;
import contentserver.ContentServer;

/** A music category's track list, asked of the content server stand-in as the music lists ask it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicRequestTest {

    private ContentServer server;
    private String reply;
    private Exception failure;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(new File("stubs/content-data"));
        String config;
        try (InputStream in = new URL(server.baseUrl() + "remote-config").openStream()) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String values = JsonParser.parseString(config).getAsJsonObject().get("new_christmas_video_maker_data").getAsString();
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.putString("app_key", JsonParser.parseString(values).getAsJsonObject().get("app_key").getAsString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(int musicId) throws InterruptedException {
        // The server answers 401 without the Api-key header and 400 without a music_id form field.
        RequestQueue queue = AppUtils.newRequestQueue(RuntimeEnvironment.getApplication());
        MusicRequest request = new MusicRequest((RecyclerView.Adapter) null, Request.Method.POST,
                server.baseUrl() + "api/v1/music_list", response -> reply = (String) response,
                error -> failure = error, musicId);
        queue.add(request);
        for (int i = 0; i < 500 && reply == null && failure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        queue.stop();
    }

    @Test
    public void theCategoryIdGoesAsMusicIdWithTheApiKeyAndOnlyItsTracksComeBack() throws Exception {
        // Categories count from 1 in name order: Christmas, Party.
        send(2);
        assertEquals(null, failure);
        MusicData data = new Gson().fromJson(reply, MusicData.class);
        assertEquals(1, data.getMusic().size());
        NewMusic song = data.getMusic().get(0);
        assertEquals("Drum Loop", song.getName());
        assertTrue(song.getData().endsWith("Drum_Loop.mp3"));
    }
}
