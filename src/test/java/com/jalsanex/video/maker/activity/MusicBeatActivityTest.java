package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.beat.effect.PulsingImageEffect;
import app.beat.ui.MusicFeatureAdapter;
import app.particle.sheet.SheetParticleRenderer;
import app.util.AppUtils;
import host.Phone;
import host.PhoneVisualizer;
import host.PhoneBitmap;

/**
 * The music-beat screen: one photo and a song, an effect and particles, saved as a video; the
 * beat levels its analysis of the song records, and its player released on leaving; the cutter
 * dialog's duration presets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneBitmap.class, PhoneVisualizer.class})
public class MusicBeatActivityTest {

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
     * The app started (its splash reads the remote config, the content server's address), then
     * the beat screen opened as the photo picker opens it, with its content lists loaded.
     */
    private MusicBeatActivity openBeatScreen() {
        phone.launch();
        phone.waitSeconds(8);
        MusicBeatActivity beat = (MusicBeatActivity) phone.open(new Intent(phone.app, MusicBeatActivity.class));
        // The phone's connectivity broadcast is sticky: a receiver registered after the launch
        // gets it at once, and the screen loads its lists on it.
        phone.sendConnectivityBroadcast();
        waitFor(() -> beat.visualizer != null && beat.musicCategories.size() == 3);
        return beat;
    }

    /** Lets app time pass until the condition holds (a download or a reply), 20 s at most. */
    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            phone.waitSeconds(0.5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The Visualizer's FFT capture: bytes 4 and 5 are bin 2's real and imaginary parts. */
    private static void capture(Visualizer visualizer, int real, int imaginary) {
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[4] = (byte) real;
                fft[5] = (byte) imaginary;
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
    }

    /**
     * Taps track n (from 1) of the music list's category at position c, opening the category
     * first: the cutter dialog opens for a downloaded track; another is downloaded.
     */
    private void tapTrack(int c, int n) {
        RecyclerView list = (RecyclerView) phone.find("musicRecyclerView");
        MusicFeatureAdapter.CategoryHolder category = (MusicFeatureAdapter.CategoryHolder) list.findViewHolderForAdapterPosition(c);
        if (category.subItemsContainer.getChildCount() == 0) {
            category.itemView.findViewById(R.id.sub_item).performClick();
            phone.waitSeconds(1);
        }
        category.subItemsContainer.getChildAt(n - 1).performClick();
        View progress = category.subItemHolders.get(n).downloadProgress;
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        // Taps on the list are a second apart at least.
        phone.waitSeconds(1);
    }

    @Test
    public void aPhotoAndASongWithAnEffectAndParticlesSaveAsFarAsTheGlRenderLoop() throws Exception {
        File media = tmp.newFolder("phone");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", new File(media, "photo.png"));
        phone = Phone.boot(media);
        phone.launch();
        phone.waitSeconds(8);
        phone.grant("android.permission.READ_EXTERNAL_STORAGE");
        phone.grant("android.permission.WRITE_EXTERNAL_STORAGE");
        phone.tap("btn_music_beat");
        phone.grant("android.permission.RECORD_AUDIO");
        phone.waitSeconds(2);
        phone.pick("photos_grid_view", 0);
        phone.waitSeconds(2);
        phone.tap("done_button");
        MusicBeatActivity beat = (MusicBeatActivity) phone.top();
        phone.sendConnectivityBroadcast();
        waitFor(() -> beat.visualizer != null && beat.musicCategories.size() == 3);

        // The effect: Pulse, the second of the server's two, drawn by its pulsing image.
        phone.tap("rhythm_btn_bit");
        phone.pick("recycle_beateffect", 1);
        waitFor(() -> "Pulse".equals(beat.selectedEffect.getName()));
        assertTrue(beat.rhythmController.drawers.get(0) instanceof PulsingImageEffect);
        assertTrue(beat.rhythmController.particleEffects.get(0) instanceof SheetParticleRenderer);
        // The particles: the first effect's set, which has none.
        phone.tap("rhythm_btn_particle");
        phone.waitSeconds(1);
        phone.pick("recycle_particle", 0);
        waitFor(() -> beat.particleAdapter.selectedPosition == 0);
        assertTrue(beat.rhythmController.particleEffects.isEmpty());
        assertTrue(beat.rhythmController.drawers.get(0) instanceof PulsingImageEffect);

        // The song: Christmas' first track, downloaded by one tap and opened in the cutter by the
        // next, added whole.
        phone.tap("rhythm_btn_music");
        phone.waitSeconds(1);
        tapTrack(1, 1);
        tapTrack(1, 1);
        phone.tap("item_add");
        File song = new File(AppUtils.getMusicDirectory(beat), "JingleBeat0.mp3");
        assertEquals(song.getPath(), beat.songPath);
        assertEquals(song.getPath(), beat.rhythmController.musicPath);

        // The song is analysed: the muted player's visualizer captures reach fftValues until it
        // has played to its end.
        capture(beat.visualizer, 64, 0);
        capture(beat.visualizer, 0, -128);
        assertFalse(beat.readyToRender);
        waitFor(() -> beat.readyToRender);
        assertEquals(Arrays.asList(0.5f, 1.0f), beat.rhythmController.fftValues);

        // Save: the rewarded ad and the interstitial have no fill, so the render starts.
        phone.tap("save_view");
        // The render loop has asked for its first frame, shown in the render dialog.
        waitFor(() -> beat.progressText != null && "0%".contentEquals(beat.progressText.getText()));
        assertEquals(beat.progressText, phone.find("tv_progress"));
        assertTrue(beat.rendering);
        assertTrue(beat.videoRenderer.running);
        assertTrue(beat.outputFile.length() > 0);
        assertTrue(beat.renderActive);
        assertTrue(beat.rhythmController.renderer.snapshotEnabled);
        assertEquals(beat, beat.rhythmController.renderer.listener);
        // There is no GL here: the GLSurfaceView never gets a surface, so the renderer's
        // onSurfaceChanged never enables it and its onDrawFrame never runs: no frame is read
        // back, the recorder gets none, and the render never finishes.
        assertFalse(beat.rhythmSurface.isEnabled);
        assertEquals(0, beat.renderProgress);
        assertEquals(beat, phone.top());
    }

    @Test
    public void eachFftCaptureAddsBinTwosMagnitudeOver128() throws Exception {
        phone = Phone.boot(null);
        MusicBeatActivity beat = openBeatScreen();
        // The first effect's files are in, so the bundled song is being analysed.
        assertNotNull(beat.visualizer);
        capture(beat.visualizer, 64, 0);
        capture(beat.visualizer, 0, -128);
        capture(beat.visualizer, 0, 0);
        assertEquals(Arrays.asList(0.5f, 1.0f, 0.0f), beat.rhythmController.fftValues);
    }

    @Test
    public void leavingTheScreenReleasesTheSongsAnalysisPlayer() throws Exception {
        phone = Phone.boot(null);
        MusicBeatActivity beat = openBeatScreen();
        beat.finish();
        phone.sync();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beat.mediaPlayer).getState());
    }

    /** A constant-bitrate MP3 of silent frames: 48 kHz mono at 32 kb/s, 24 ms in 96 bytes each. */
    private static void writeSilence(File file, int seconds) throws IOException {
        byte[] frame = new byte[96];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < seconds * 1000 / 24; i++) {
                out.write(frame);
            }
        }
    }

    /** Drags a thumb to just past a whole millisecond, which the bar's listener truncates to. */
    private void drag(CustomRangeSeekBar bar, double from, double to) {
        to += 0.5;
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.valueToX(from), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.valueToX(to), y, 0));
        phone.settle();
    }

    private void assertCut(MusicBeatActivity beat, int start, int end, String startLabel, String endLabel) {
        assertEquals(start, beat.musicCutterPlayer.startPosition);
        assertEquals(end, beat.musicCutterPlayer.endPosition);
        assertEquals(startLabel, ((TextView) phone.find("tv_current_duration")).getText().toString());
        assertEquals(endLabel, ((TextView) phone.find("tv_duration")).getText().toString());
    }

    @Test
    public void theCutterPresetsFixTheRangeToThirtyFortyOrSixtySeconds() throws Exception {
        phone = Phone.boot(null);
        MusicBeatActivity beat = openBeatScreen();
        phone.tap("rhythm_btn_music");
        phone.waitSeconds(1);
        // Christmas' two tracks, downloaded before: 90 s and 45 s long.
        File dir = AppUtils.getMusicDirectory(beat);
        writeSilence(new File(dir, "JingleBeat0.mp3"), 90);
        writeSilence(new File(dir, "SlowBells1.mp3"), 45);
        phone.settle();

        tapTrack(1, 1);
        CustomRangeSeekBar bar = (CustomRangeSeekBar) phone.find("range_bar");
        // A song over a minute offers 60 s at most: move the window to its end, then its start
        // to 70 s.
        drag(bar, 60000, 90000);
        drag(bar, 30000, 70000);
        assertCut(beat, 70000, 90000, "01:10", "01:30");
        // 30 s from 70 s would pass the end, so the window starts at 0.
        phone.tap("rb_whatsapp");
        assertCut(beat, 0, 30000, "00:00", "00:30");
        drag(bar, 0, 10000);
        phone.tap("rb_facebook");
        assertCut(beat, 10000, 50000, "00:10", "00:50");
        // Free style frees the thumbs and leaves the player's range as it was.
        phone.tap("rb_free_style");
        assertCut(beat, 10000, 50000, "00:10", "00:50");
        phone.back();

        phone.waitSeconds(1);
        tapTrack(1, 2);
        // 60 s of a 45 s song is all of it.
        phone.tap("rb_insta");
        assertCut(beat, 0, 45000, "00:00", "00:45");
    }
}
