/*
 * Parses sample server replies with a plain Gson instance into the app's model classes. It checks
 * that each JSON key lands on the expected getter, including keys whose getter has a different
 * name (frame_url, music_url and webm_url). It also covers nested arrays and lists in beat
 * effects, a reply without a data key, and a round trip of the unlocked-item list.
 */
package com.jalsanex.video.maker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The content server's replies, {"code","data":[...],"message"}, read into the app's models by their field names. */
public class ServerRepliesTest {

    /**
     * Uses default Gson settings with no naming policy or adapters registered here, so the key
     * mapping comes from the model classes themselves.
     */
    private final Gson gson = new Gson();

    @Test
    public void categoryListsReadIdNameAndThumbnailAndStartClosed() {
        String reply = "{\"code\":200,\"message\":\"ok\",\"data\":["
                + "{\"id\":3,\"name\":\"Snow\",\"thumb_image_url\":\"frames/snow.png\"},"
                + "{\"id\":4,\"name\":\"Stars\",\"thumb_image_url\":\"frames/stars.png\"}]}";
        // The same reply text is parsed as frame categories here and as music categories below, so
        // both models read id, name and thumb_image_url alike.
        FrameCategoryData frames = gson.fromJson(reply, FrameCategoryData.class);
        assertEquals(Integer.valueOf(200), frames.getCode());
        assertEquals("ok", frames.getMessage());
        assertEquals(2, frames.getFrameCategories().size());
        FrameCategory snow = frames.getFrameCategories().get(0);
        assertEquals(Integer.valueOf(3), snow.getId());
        assertEquals("Snow", snow.getName());
        assertEquals("frames/snow.png", snow.getThumbImageUrl());
        // The reply has no opened key, and a parsed category starts with isOpened false.
        assertFalse(snow.isOpened());

        MusicCategory music = gson.fromJson(reply, MusicCategoryData.class).getMusicCategories().get(1);
        assertEquals("Stars", music.getName());
        assertEquals("frames/stars.png", music.getThumbImageUrl());
    }

    @Test
    public void itemListsMapTheServersKeysOntoTheirFields() {
        NewFrame frame = gson.fromJson("{\"data\":[{\"id\":7,\"thumb_image_url\":\"t.png\",\"frame_url\":\"f.png\","
                + "\"frame_category_id\":3,\"sequence_number\":1,\"is_premium\":false}]}", FrameData.class).getFrame().get(0);
        // frame_url is read back through getData, not through a getter named after the key.
        assertEquals("f.png", frame.getData());
        assertEquals(Integer.valueOf(3), frame.getFrameCategoryId());
        // With is_premium false, isShowad reads true.
        assertTrue(frame.isShowad());

        NewMusic song = gson.fromJson("{\"data\":[{\"id\":9,\"name\":\"Bells\",\"music_url\":\"music/bells.mp3\","
                + "\"music_category_id\":2}]}", MusicData.class).getMusic().get(0);
        assertEquals("Bells", song.getName());
        // music_url, like frame_url, comes back from getData.
        assertEquals("music/bells.mp3", song.getData());
        assertEquals(Integer.valueOf(2), song.getMusicCategoryId());

        TransitionVideo transition = gson.fromJson("{\"data\":[{\"animation_name\":\"Fade\",\"id\":1,\"is_premium\":true,"
                + "\"sequence_number\":5,\"webm_url\":\"t/fade.webm\"}]}", TransitionVideoData.class).getTransitionVideo().get(0);
        assertEquals("Fade", transition.getAnimationName());
        // webm_url comes back from getVideoUrl.
        assertEquals("t/fade.webm", transition.getVideoUrl());
        assertTrue(transition.getIsPremium());

        FontDetail font = gson.fromJson("{\"data\":[{\"id\":1,\"font_name\":\"Serif\",\"font_url\":\"fonts/serif.ttf\"}]}",
                FontData.class).getData().get(0);
        assertEquals("Serif", font.getFontName());
        assertEquals("fonts/serif.ttf", font.getFontUrl());

        Effect effect = gson.fromJson("{\"data\":[{\"id\":2,\"name\":\"Glow\",\"effect_url\":\"e/glow.zip\"}]}",
                EffectData.class).getEffect().get(0);
        assertEquals("e/glow.zip", effect.getEffectUrl());
    }

    @Test
    public void beatEffectsCarryTheirDrawersAndParticleSets() {
        BeatEffect beat = gson.fromJson("{\"data\":[{\"id\":1,\"name\":\"Pulse\",\"icon\":\"b/pulse.png\",\"is_premium\":false,"
                + "\"drawer\":[\"pulse\",\"bars\"],\"overlay_bitmap\":[\"b/o1.png\"],"
                + "\"particles_json\":[{\"particle\":\"snow\",\"count\":40,\"bitmap\":\"b/flake.png\"}]}]}",
                BeatData.class).getEffect().get(0);
        // drawer is an array, so it is wrapped with Arrays.asList before comparing; overlay_bitmap
        // and particles_json are lists.
        assertEquals(Arrays.asList("pulse", "bars"), Arrays.asList(beat.getDrawer()));
        assertEquals(1, beat.getOverlayBitmap().size());
        ParticlesJson particles = beat.getParticlesJson().get(0);
        assertEquals("snow", particles.getParticle());
        // The particle count is read as an int.
        assertEquals(40, particles.getCount());
    }

    @Test
    public void aReplyWithoutDataLeavesTheListNull() {
        // Without a data key, the list getter returns null rather than an empty list, so callers
        // have to check for null.
        assertNull(gson.fromJson("{\"code\":404,\"message\":\"none\"}", MusicCategoryData.class).getMusicCategories());
    }

    @Test
    public void unlockedItemsRoundTripAsTheStoredJsonList() {
        Unlock_IDModel unlocked = new Unlock_IDModel();
        unlocked.setName("Glow");
        // The stored form is a JSON array of objects that hold only the name.
        String stored = gson.toJson(List.of(unlocked));
        assertEquals("[{\"name\":\"Glow\"}]", stored);
        // Reading it back as an array type gives the same name.
        assertEquals("Glow", gson.fromJson(stored, Unlock_IDModel[].class)[0].getName());
    }
}
