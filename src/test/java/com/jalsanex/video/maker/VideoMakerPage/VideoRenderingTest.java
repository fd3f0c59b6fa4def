package com.jalsanex.video.maker.VideoMakerPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import app.ui.AppStorage;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.activity.VideoPlayActivity;

import com.jalsanex.video.maker.PickedPhotos;
import host.Phone;
import host.PhoneBitmap;

/**
 * Export: the editor's save renders the video off screen into an MP4 in the creations folder,
 * with the editor's music, and opens the player on it; a cancel deletes the output and opens no
 * player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBitmap.class)
public class VideoRenderingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        PickedPhotos.write(folder.getRoot(), new Color(0xCC2222), new Color(0x2222CC));
        phone = Phone.boot(folder.getRoot());
    }

    @After
    public void tearDown() {
        phone.shutdown();
        PhotoSelectionActivity.selectedPhotos = null;
    }

    @Test
    public void savingFromTheEditorWritesAnMp4AndOpensThePlayerOnIt() throws Exception {
        VideoRenderingActivity rendering = saveFromTheEditor();
        for (int i = 0; i < 120 && !(phone.top() instanceof VideoPlayActivity); i++) {
            phone.waitSeconds(1);
        }
        Activity player = phone.top();
        assertTrue("the player opens", player instanceof VideoPlayActivity);
        File video = rendering.outputFile;
        assertEquals(video.getAbsolutePath(), player.getIntent().getStringExtra("video_file_path"));
        // In the folder the creations list reads, named by the time it was made.
        assertEquals(AppStorage.getVideoDirectory(), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("videomaker_video_\\d+\\.mp4"));

        // 720p: the design size (640) times 18/16, every frame of the animation, and the music.
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        assertTrue(grabber.getFormat().contains("mp4"));
        assertEquals(720, grabber.getImageWidth());
        assertEquals(720, grabber.getImageHeight());
        assertTrue("an audio stream", grabber.getAudioChannels() > 0);
        // The photos' own colours in the frames' middles: the red photo first, the blue one halfway.
        List<Integer> middles = new ArrayList<>();
        Frame frame;
        while ((frame = grabber.grabImage()) != null) {
            middles.add(middle(frame));
        }
        grabber.release();
        assertTrue(middles.size() > 100);
        assertEquals(rendering.animationView.getTotalFrames(), middles.size());
        assertNear(0xCC2222, middles.get(0));
        assertNear(0x2222CC, middles.get(middles.size() / 2));

        // The "video created" flow: info.txt, the broadcast the creations lists listen for, and
        // the notification that takes the progress notification's place.
        File info = new File(AppStorage.getCreationDirectory(phone.app, rendering.projectName), "info.txt");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
        assertEquals(String.valueOf(rendering.settings.code), json.getString("memory_category_id"));
        boolean broadcast = false;
        for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
            broadcast |= "new_memory_created_broadcast_action".equals(intent.getAction());
        }
        assertTrue(broadcast);
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getNotification(1001);
        assertNotNull(done);
        assertEquals(phone.app.getString(R.string.video_created_msg),
                String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The user exports two videos in a row, then taps the "video ready" notification: the second video plays. */
    @Test
    public void afterASecondExportTheNotificationOpensTheSecondVideo() {
        File[] videos = new File[2];
        for (int n = 0; n < 2; n++) {
            VideoRenderingActivity rendering = saveFromTheEditor();
            for (int i = 0; i < 120 && !(phone.top() instanceof VideoPlayActivity); i++) {
                phone.waitSeconds(1);
            }
            videos[n] = rendering.outputFile;
        }
        assertNotEquals(videos[0], videos[1]);

        phone.openNotification();
        Activity player = phone.top();
        assertTrue("the player opens", player instanceof VideoPlayActivity);
        assertEquals(videos[1].getAbsolutePath(), player.getIntent().getStringExtra("video_file_path"));
    }

    @Test
    public void cancelDeletesTheOutputAndOpensNoPlayer() throws Exception {
        VideoRenderingActivity rendering = saveFromTheEditor();
        for (int i = 0; i < 40 && rendering.renderedFrames < 20; i++) {
            phone.waitSeconds(0.5);
        }
        File video = rendering.outputFile;
        assertTrue("the encoder is writing", video.length() > 0);
        // The progress shows in the dialog and in the notification.
        String shown = rendering.progressText.getText().toString();
        assertTrue(shown, shown.matches("[1-9]\\d*%"));
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getNotification(1001);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);

        phone.tap("btn_cancel_rendering");
        for (int i = 0; i < 5; i++) {
            phone.waitSeconds(1);
            Activity top = phone.top();
            assertFalse("no player for the cancelled video", top instanceof VideoPlayActivity
                    && video.getAbsolutePath().equals(top.getIntent().getStringExtra("video_file_path")));
        }
        assertFalse(video.exists());
        assertTrue(rendering.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rendering).getResultCode());
    }

    @Test
    public void withNothingToRenderTheFailureDialogEndsTheScreen() {
        // The screen started again without the editor's photos (as after the app was restarted).
        VideoRenderingActivity.pendingBitmaps = null;
        VideoRenderingActivity rendering = (VideoRenderingActivity) phone.open(new Intent(phone.app, VideoRenderingActivity.class));
        assertTrue(phone.describe().contains("Unable to process the video"));
        AlertDialog failure = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                failure = (AlertDialog) dialog;
            }
        }
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.waitSeconds(0.5);
        assertTrue(rendering.isFinishing());
        // No video file was started.
        assertNull(rendering.outputFile);
    }

    /** The RGB colour at the middle of a grabbed (BGR) frame. */
    private static int middle(Frame frame) {
        ByteBuffer pixels = (ByteBuffer) frame.image[0];
        int at = frame.imageHeight / 2 * frame.imageStride + frame.imageWidth / 2 * 3;
        return (pixels.get(at + 2) & 0xFF) << 16 | (pixels.get(at + 1) & 0xFF) << 8 | (pixels.get(at) & 0xFF);
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 40);
        }
    }

    /**
     * Opens the editor as the reorder screen does, with the photos the selection screen leaves,
     * taps Save and the 720p choice, and returns the rendering screen the editor starts.
     */
    private VideoRenderingActivity saveFromTheEditor() {
        ThisApplication.getInstance().setSelectedItems(PickedPhotos.handOn(phone));
        phone.open(new Intent(phone.app, VideoEditActivity.class));
        phone.waitSeconds(5);

        phone.tap("top_bar_next_button");
        phone.tap("ly_low");
        for (int i = 0; i < 20 && !(phone.top() instanceof VideoRenderingActivity); i++) {
            phone.waitSeconds(0.5);
        }
        return (VideoRenderingActivity) phone.top();
    }
}
