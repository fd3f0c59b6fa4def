/*
 * Tests VideoPlayActivity under Robolectric, with PhoneVideoView standing in for the video view.
 * Each test boots a simulated phone and opens the player on a video file through an intent. It
 * then advances simulated time and taps or drags views found by their id names. The tests cover
 * playback start and completion, sharing through the app's content provider, the timed rating
 * dialog with its stored flag, and carrying a seek position between the inline and fullscreen
 * players.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import app.ui.Prefs;
import host.MediaFiles;
import host.Phone;
import host.PhoneVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneVideoView.class)
public class VideoPlayActivityTest {
    private Phone phone;
    private File video;

    @Before
    public void setUp() throws Exception {
        // A fresh phone for every test; tearDown shuts it down again.
        phone = Phone.boot(null);
        // The default video is the first file Creations.write returns for a count of one. Tests
        // that need another file replace this field before calling play.
        video = Creations.write(phone, 1)[0];
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /**
     * Opens the player with the two extras it reads, the absolute video path and opening style 1.
     * The video field is read at call time, so a test must assign it before calling this.
     */
    private VideoPlayActivity play() {
        return (VideoPlayActivity) phone.open(new Intent(phone.app, VideoPlayActivity.class)
                .putExtra("video_file_path", video.getAbsolutePath()).putExtra("opening_style", 1));
    }

    /** A finger drags the seek bar with that id name to a fraction of its track and lets go; returns the bar's position then. */
    private int dragBar(String id, double fraction) {
        SeekBar bar = (SeekBar) phone.find(id);
        float density = bar.getResources().getDisplayMetrics().density;
        // x is the point at that fraction of the track between the two paddings, in pixels divided
        // by density. For example, left and right padding of 20 on a 1000 px bar at fraction 0.7
        // gives 20 + 0.7 × 960 = 692 px, which is 346 at density 2.
        float x = (float) (bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())) / density;
        float y = bar.getHeight() / 2f / density;
        // Start and end are the same point, so this presses and releases at one spot instead of
        // sliding.
        phone.drag(id, x, y, x, y);
        // The progress after release is the target that the tests compare with a player's current
        // position.
        return bar.getProgress();
    }

    @Test
    public void playsAsItOpensAndShowsTheEnd() throws Exception {
        // Uses the third of three returned files in place of the default video.
        video = Creations.write(phone, 3)[2];
        int length = (int) MediaFiles.durationMs(video);
        VideoPlayActivity player = play();
        // A short wait lets playback start and move past zero, so progress lies strictly between 0
        // and the length.
        phone.waitSeconds(0.2);
        assertTrue(player.inlineVideoView.isPlaying());
        // The bar's maximum is the duration in milliseconds, so progress and video position share
        // one unit.
        assertEquals(length, player.progressBar.getMax());
        assertTrue(player.progressBar.getProgress() > 0 && player.progressBar.getProgress() < length);

        // Waiting the whole length from a point already past zero runs the video to its end.
        phone.waitSeconds(length / 1000.0);
        assertTrue(player.completed);
        assertFalse(player.inlineVideoView.isPlaying());
        assertEquals(View.VISIBLE, player.playIcon.getVisibility());
    }

    @Test
    public void sharesToAnInstalledAppThroughTheFileProvider() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp with the shadow package manager, so that the tap
        // below finds a target app.
        shadowOf(phone.app.getPackageManager()).installPackage(whatsApp);
        play();
        // The tap comes after two seconds of playback, before the five-second mark at which the
        // rating dialog appears.
        phone.waitSeconds(2);
        phone.tap("imgWhatsApp");

        // The last intent in phone.outside is the one this tap produced.
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's provider authority, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.jalsanex.video.maker.provider", stream.getAuthority());
        // Reading through the content resolver must yield the whole file, byte for byte in count.
        try (InputStream in = phone.app.getContentResolver().openInputStream(stream)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void theRatingDialogComesAfterFiveSecondsUntilRated() {
        play();
        phone.waitSeconds(4.5);
        // At 4.5 s no dialog has been shown yet; the next second crosses five seconds.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        phone.waitSeconds(1);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // The rate button stays disabled until a star is chosen.
        assertFalse(phone.find("btn_rate").isEnabled());

        // Five stars send the user to the store and count as rated.
        phone.tap("lav_star5");
        assertTrue(phone.find("btn_rate").isEnabled());
        phone.tap("btn_rate");
        Intent store = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalsanex.video.maker", store.getDataString());
        assertTrue(Prefs.getBoolean("isRated", false));

        // The dialog is dismissed and the player closed and reopened. Six seconds then pass, and
        // the latest dialog is not showing because isRated is now true.
        rating.dismiss();
        phone.back();
        play();
        phone.waitSeconds(6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The user drags the bar to a point and goes fullscreen, drags there and comes back: each player goes on from that point. */
    @Test
    public void aDraggedPositionCarriesOverToTheOtherPlayer() throws Exception {
        video = Creations.write(phone, 30)[29];
        VideoPlayActivity player = play();
        phone.waitSeconds(0.2);

        // Drags the inline bar to 70% of its track on a video taken from the last of thirty files.
        int there = dragBar("play_progress_bar", 0.7);
        phone.tap("iv_fullscreen");
        assertTrue(player.fullscreenVideoView.isPlaying());
        // The fullscreen player must resume within 300 ms of the dragged position.
        assertEquals(there, player.fullscreenVideoView.getCurrentPosition(), 300);

        // Drags the fullscreen bar back to 20% and leaves fullscreen; the inline player must
        // resume there.
        there = dragBar("sbVideo", 0.2);
        phone.tap("iv_exitfullscreen");
        assertTrue(player.inlineVideoView.isPlaying());
        assertEquals(there, player.inlineVideoView.getCurrentPosition(), 300);
    }
}
