package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;


import app.beat.ui.MusicListAdapter;
import app.editor.feature.FeaturePanel;
import app.editor.tool.EffectItem;
import app.editor.tool.ToolType;
import app.track.TimelineItem;
import app.track.bounds.FrameCache;
import app.track.bounds.ThumbnailLoader;
import app.ui.AppStorage;
import app.util.AppUtils;
import app.ui.Prefs;
import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.NewMusic;
import com.jalsanex.video.maker.videotracks.MultipleTracksView;
import com.jalsanex.video.maker.PickedPhotos;
import host.Phone;

/**
 * The video editor as the photo screens open it: three photos picked, the content lists loaded
 * from the content server once the network is up, and each panel's choice changing the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.PhoneBitmap.class)
public class VideoEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;
    private VideoEditActivity editor;
    private ThisApplication app;

    @Before
    public void pickThreePhotos() throws Exception {
        PickedPhotos.write(folder.newFolder("DCIM"), Color.RED, Color.GREEN, Color.BLUE);
        Files.copy(new File("stubs/content-data/music/Party/Drum_Loop.mp3").toPath(),
                new File(folder.newFolder("Music"), "Drum_Loop.mp3").toPath());
        phone = Phone.boot(folder.getRoot());
        // The design size is a static of the app's process: a ratio chosen in another test stays.
        ThisApplication.designWidth = 640;
        ThisApplication.designHeight = 640;
        // The splash stores the content server's address and key from the remote config.
        phone.launch();
        waitUntil(() -> phone.top() instanceof DashBoardActivity, 20);
        PickedPhotos.handOn(phone);
        app = ThisApplication.getInstance();
    }

    /** Opens the editor as the photo screens do; the phone tells it the network's state. */
    private void open() {
        editor = (VideoEditActivity) phone.open(new Intent(phone.app, VideoEditActivity.class));
        phone.sendConnectivityBroadcast();
        // The clips come 2 s after the screen opens, the lists as the content server answers.
        waitUntil(() -> editor.videoProject.getClipCount() == 3 && (!AppUtils.isNetworkAvailable(editor) || listsLoaded()), 30);
    }

    private boolean listsLoaded() {
        return app.typefaces != null && app.typefaces.size() == 3 && !app.effects.isEmpty() && !app.frameCategories.isEmpty()
                && !app.musicCategories.isEmpty() && !app.transitionVideos.isEmpty();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private void waitUntil(BooleanSupplier done, int seconds) {
        for (int i = 0; i < seconds * 2 && !done.getAsBoolean(); i++) {
            phone.waitSeconds(0.5);
        }
    }

    /** Taps the tool in the editor's feature bar. */
    private void tool(ToolType type) {
        editor.featureAdapter.itemContainer.getChildAt(editor.featureAdapter.features.indexOf(type)).performClick();
        phone.waitSeconds(1);
    }

    /**
     * A finger on the screen where the view shows, left of its middle (the last tool lies partly
     * under the open panel's ✓): whatever lies on top there gets the tap.
     */
    private void touch(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        phone.touch(view, view.getWidth() / 4f / density, view.getHeight() / 2f / density);
    }

    /** Scrolls the tool bar to the tool and touches it. */
    private void touchTool(ToolType type) {
        View tool = editor.featureAdapter.itemContainer.getChildAt(editor.featureAdapter.features.indexOf(type));
        // The frame a phone draws ends the bar's smooth scroll; here nothing draws.
        editor.featureAdapter.scroller.computeScroll();
        editor.featureAdapter.scroller.scrollTo(tool.getLeft(), 0);
        phone.settle();
        touch(tool);
        phone.waitSeconds(1);
    }

    /** The list of the panel that is open. */
    private RecyclerView panelList() {
        return ((FeaturePanel) editor.currentPanel).recyclerView;
    }

    /** Item n of a list, laid out as a phone's screen shows it. */
    private static View item(RecyclerView list, int n) {
        list.scrollToPosition(n);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Opens category n of a frame or music panel and taps its first item. */
    private void pickFirstOfCategory(int n) {
        item(panelList(), n).findViewById(R.id.sub_item).performClick();
        phone.waitSeconds(1);
        ((ViewGroup) item(panelList(), n).findViewById(R.id.expandable_sub_items_container)).getChildAt(0).performClick();
        phone.settle();
    }

    /** Drags the speed panel's bar to a fraction of its length (0 slowest) and lets go. */
    private void setSpeed(float fraction) {
        tool(ToolType.SPEED);
        SeekBar bar = editor.findViewById(R.id.speed_controller_seek_bar);
        bar.setProgress(Math.round(bar.getMax() * fraction));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The preview and the clips are rebuilt 4 s after the bar is let go.
        phone.waitSeconds(5);
    }

    /** The request code the first screen of that class on the phone's stack was started for. */
    private int requestCodeOf(Class<? extends Activity> screen) {
        for (Phone.Entry entry : phone.stack) {
            if (screen.isInstance(entry.activity())) {
                return entry.requestCode;
            }
        }
        return -1;
    }

    @Test
    public void theContentListsFillThePanels() {
        open();
        // Fonts: every font of the list is downloaded and loaded after the empty first slot.
        assertEquals(3, app.typefaces.size());
        assertNull(app.typefaces.get(0));
        assertEquals(2, new File(AppStorage.fontsDir).list().length);

        tool(ToolType.PARTICLE);
        List<Effect> effects = ((FeaturePanel) editor.currentPanel).effectAdapter.effects;
        assertEquals(3, effects.size());
        assertEquals("None", effects.get(0).getName());
        assertEquals("Snow Fall", effects.get(2).getName());
        assertEquals("effects/Snow_Fall.zip", effects.get(2).getEffectUrl());

        tool(ToolType.FRAME);
        assertEquals(3, panelList().getAdapter().getItemCount());
        assertEquals("Christmas", ((FeaturePanel) editor.currentPanel).frameAdapter.categories.get(1).getName());

        tool(ToolType.MUSIC);
        assertEquals(4, panelList().getAdapter().getItemCount());
        assertEquals("My Music", ((FeaturePanel) editor.currentPanel).musicAdapter.categories.get(1).getName());
        assertEquals("Party", ((FeaturePanel) editor.currentPanel).musicAdapter.categories.get(3).getName());

        // One tile per transition of the server's list, in its order.
        tool(ToolType.ANIMATION);
        assertEquals(46, app.transitionVideos.size());
        assertEquals(46, panelList().getAdapter().getItemCount());
        assertEquals("None", app.getFeatureGroup(ToolType.ANIMATION).items.get(0).label);
        assertEquals("Fade", app.getFeatureGroup(ToolType.ANIMATION).items.get(2).label);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void theSlideAndFilterPanelsHoldTheToolBarUntilTheirTick() {
        open();
        for (ToolType open : new ToolType[]{ToolType.ANIMATION, ToolType.FILTER}) {
            touchTool(open);
            for (ToolType other : editor.featureAdapter.features) {
                touchTool(other);
                assertSame(editor, phone.top());
                assertEquals(open, editor.currentFeature);
            }
            touch(phone.find("op_bar_confirm"));
            // The tool bar scrolls back to its first tool.
            phone.waitSeconds(1);
            assertEquals(View.GONE, editor.transitionContainer.getVisibility());
        }
        // Then each tool opens its own panel, and a tap on its list reaches it.
        touchTool(ToolType.FRAME);
        touch(panelList().getChildAt(1).findViewById(R.id.sub_item));
        // The category opens out to its frames.
        phone.waitSeconds(1);
        touch(((ViewGroup) panelList().getChildAt(1).findViewById(R.id.expandable_sub_items_container)).getChildAt(0));
        waitUntil(() -> editor.editState.frame != null, 30);
        assertEquals(1, editor.editState.frameSubId);
        touchTool(ToolType.PARTICLE);
        touch(panelList().getChildAt(1));
        waitUntil(() -> editor.editState.effect == app.effects.get(1), 30);
        assertSame(app.effects.get(1), editor.editState.effect);
        touchTool(ToolType.MUSIC);
        touch(panelList().getChildAt(1).findViewById(R.id.sub_item));
        assertEquals(105, requestCodeOf(SelectSongActivity.class));
    }

    @Test
    public void aTransitionAppliesToTheProjectOrToOneClip() {
        open();
        // The timeline keeps a transition only between clips of 2.2 s or more: the slowest speed.
        setSpeed(0);
        tool(ToolType.ANIMATION);
        List<EffectItem> items = app.getFeatureGroup(ToolType.ANIMATION).items;
        EffectItem fade = items.get(2);
        EffectItem moveRight = items.get(3);
        phone.pick("ry_transition_list_container", 2);
        List<TimelineItem> clips = editor.videoProject.getClips();
        assertEquals(fade.sortOrder, editor.editState.animationId);
        assertNull(clips.get(0).headTransition);
        assertEquals(fade.level, clips.get(1).headTransition.index);
        assertEquals(fade.level, clips.get(2).headTransition.index);

        // A tap on the transition before the third clip makes the next choice that clip's alone.
        editor.tracksView.tracksListener.onAttachedClipTapped(clips.get(2), 2);
        assertEquals(1, editor.selectedClipIndex);
        phone.pick("ry_transition_list_container", 3);
        assertEquals(fade.level, clips.get(1).headTransition.index);
        assertEquals(moveRight.level, clips.get(2).headTransition.index);
        assertSame(moveRight, editor.editState.getEffectItems().get(1));
    }

    @Test
    public void speedChangesTheClipsAndMotionToggles() {
        open();
        double before = editor.videoProject.getClip(0).duration;
        setSpeed(1);
        assertEquals(1 / editor.speedFactor, editor.editState.durationScale, 1e-6);
        assertTrue(editor.videoProject.getClip(0).duration < before);

        boolean motion = editor.editState.motionEnabled;
        tool(ToolType.MOTION);
        phone.tap("motion_on_off_controller");
        assertEquals(!motion, editor.editState.motionEnabled);
    }

    @Test
    public void filterFrameAndParticlesAreChosenFromTheirPanels() {
        open();
        int before = editor.animBitmaps[0].getPixel(320, 320);
        tool(ToolType.FILTER);
        phone.pick("ry_transition_list_container", 3);
        waitUntil(() -> editor.animBitmaps[0].getPixel(320, 320) != before, 30);
        assertEquals(app.getFeatureGroup(ToolType.FILTER).groups.get(3).items.get(0).sortOrder, editor.editState.filterId);
        assertNotEquals(before, editor.animBitmaps[0].getPixel(320, 320));
        phone.tap("op_bar_confirm");

        // A frame is downloaded from the content server when first chosen.
        tool(ToolType.FRAME);
        pickFirstOfCategory(1);
        waitUntil(() -> editor.editState.frame != null, 30);
        assertEquals(1, editor.editState.frameId);
        assertEquals(1, editor.editState.frameSubId);
        assertTrue(new File(editor.editState.frame.getDownloadedPath()).length() > 0);
        // It lies over the square preview, edge to edge.
        phone.waitSeconds(1);
        ImageView shown = (ImageView) editor.animationView.stickerContainer.getChildAt(0);
        RectF drawn = new RectF(shown.getDrawable().getBounds());
        shown.getImageMatrix().mapRect(drawn);
        assertEquals(new RectF(0, 0, editor.animationView.getWidth(), editor.animationView.getHeight()), drawn);

        // So is a particle effect's zip.
        tool(ToolType.PARTICLE);
        Effect effect = app.effects.get(1);
        item(panelList(), 1).performClick();
        waitUntil(() -> editor.editState.effect == effect, 30);
        assertSame(effect, editor.editState.effect);
        assertTrue(new File(effect.getDownloadedeffectPath()).length() > 0);
    }

    @Test
    public void saveAtTheLowSizeStartsTheRenderScreen() throws Exception {
        open();
        phone.tap("top_bar_next_button");
        phone.tap("ly_low");
        waitUntil(() -> phone.top() instanceof VideoRenderingActivity, 60);
        assertEquals(640 * 18 / 16, editor.altWidth, 0.01);
        assertEquals(640 * 18 / 16, VideoRenderingActivity.pendingWidth);
        assertEquals(108, requestCodeOf(VideoRenderingActivity.class));
    }

    @Test
    public void saveAtTheHighSizeGoesThroughTheUnlockDialog() throws Exception {
        open();
        phone.tap("top_bar_next_button");
        phone.tap("ly_high");
        // No rewarded ad is to be had: the fallback interstitial closes and the save goes on.
        phone.tap("btn_watch_video");
        waitUntil(() -> phone.top() instanceof VideoRenderingActivity, 60);
        assertEquals(640 * 27 / 16, editor.altWidth, 0.01);
        assertEquals(640 * 27 / 16, VideoRenderingActivity.pendingWidth);
        assertEquals(108, requestCodeOf(VideoRenderingActivity.class));
    }

    @Test
    public void anUnlockedEffectIsStoredUnderKeyUnlockId() {
        open();
        Effect premium = app.effects.get(2);
        premium.setIsPremium(true);
        tool(ToolType.PARTICLE);
        item(panelList(), 2).performClick();
        waitUntil(() -> editor.pendingEffect == premium, 30);
        // Locked: it waits behind the premium dialog.
        assertNotEquals(premium, editor.editState.effect);
        phone.tap("btn_go");
        waitUntil(() -> !Prefs.getString("key_unlock_id", "").isEmpty(), 30);
        assertEquals("[{\"name\":\"" + premium.getName() + "\"}]", Prefs.getString("key_unlock_id", ""));

        // The next tap on it applies it at once.
        editor.editState.effect = null;
        item(panelList(), 2).performClick();
        waitUntil(() -> editor.editState.effect == premium, 30);
        assertSame(premium, editor.editState.effect);
    }

    @Test
    public void aSongFromTheServerListIsDownloadedAndTrimmed() {
        open();
        tool(ToolType.MUSIC);
        // The first tap downloads the song, the next opens the trim dialog.
        pickFirstOfCategory(2);
        MusicListAdapter songs = ((FeaturePanel) editor.currentPanel).musicAdapter;
        waitUntil(() -> songs.downloadTask.getStatus() == AsyncTask.Status.FINISHED, 30);
        assertTrue(new File(AppUtils.getMusicDirectory(editor), "JingleBeat0.mp3").length() > 0);
        ((ViewGroup) item(panelList(), 2).findViewById(R.id.expandable_sub_items_container)).getChildAt(0).performClick();
        phone.settle();

        // Drag the end of the range to the middle of the song.
        CustomRangeSeekBar range = (CustomRangeSeekBar) phone.find("range_bar");
        range.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        range.layout(0, 0, 1000, 100);
        double length = range.getSelectedMaxValue().doubleValue();
        drag(range, range.valueToX(length), range.valueToX(length / 2));
        phone.tap("item_add");
        waitUntil(() -> editor.editState.music.getTemppath() != null, 30);

        NewMusic music = editor.editState.music;
        assertEquals("Jingle Beat", music.getName());
        assertEquals(2, editor.editState.musicId);
        assertEquals(1, editor.editState.musicSubId);
        assertTrue(music.isIscutted());
        assertEquals((int) (length / 2) / 1000, music.getDuration(), 0.001);
        assertTrue(new File(music.getTemppath()).length() > 512);
        // The preview, and the export after it, play the cut song (ids 0 and 1 are the app's own).
        assertEquals(music.getTemppath(), editor.animationView.getMusicPath());
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void aSongFromThePhoneComesFromTheSongList() throws Exception {
        open();
        tool(ToolType.MUSIC);
        item(panelList(), 1).findViewById(R.id.sub_item).performClick();
        phone.settle();
        assertEquals(105, requestCodeOf(SelectSongActivity.class));
        phone.waitSeconds(1);
        phone.pick("rvMusicList", 0);
        phone.tap("item_add");
        waitUntil(() -> phone.top() == editor, 30);
        // The picker saves the song (its whole range here) and returns its path.
        File saved = new File(AppUtils.getMusicDirectory(editor), "temp.mp3");
        assertEquals(saved.getAbsolutePath(), editor.songPath);
        assertEquals(Uri.parse(saved.getAbsolutePath()), editor.editState.musicUri);
        assertTrue(saved.length() > 0);
        // The music panel marks "My Music".
        assertEquals(1, ((FeaturePanel) editor.currentPanel).musicAdapter.selectedPosition);
    }

    @Test
    public void theCropScreenSetsTheAspectRatio() throws Exception {
        open();
        tool(ToolType.CROP);
        assertEquals(305, requestCodeOf(CropActivity.class));
        CropActivity crop = (CropActivity) phone.top();
        // The ratio list: 1:1, 2:3, 3:2, ...
        item(crop.editPanel.recyclerView, 2).performClick();
        phone.waitSeconds(2);
        phone.tap("top_bar_next_button");
        waitUntil(() -> phone.top() == editor, 30);
        assertEquals("3:2", editor.aspectRatio);
        assertEquals(480, editor.animBitmaps[0].getWidth());
        assertEquals(320, editor.animBitmaps[0].getHeight());

        // Frames are for the square ratio only: the frame tool offers to switch back to it.
        tool(ToolType.FRAME);
        phone.tap("auto_start_btn_ok");
        phone.waitSeconds(1);
        assertEquals("1:1", editor.aspectRatio);
        assertEquals(640, editor.animBitmaps[0].getWidth());
        assertEquals(ToolType.FRAME, editor.currentFeature);
        assertTrue(((FeaturePanel) editor.currentPanel).frameAdapter != null);
    }

    @Test
    public void offlineItAsksForTheNetworkAndTheRetryFillsTheOpenPanel() {
        ConnectivityManager network = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        open();
        assertTrue(phone.find("btn_ok").isShown());
        // Retry while still offline: the dialog comes again.
        phone.tap("btn_ok");
        assertTrue(phone.find("btn_ok").isShown());
        tool(ToolType.PARTICLE);
        assertEquals(0, panelList().getAdapter().getItemCount());

        shadowOf(network).setActiveNetworkInfo(up);
        phone.tap("btn_ok");
        waitUntil(() -> panelList().getAdapter().getItemCount() > 0, 30);
        assertEquals(3, panelList().getAdapter().getItemCount());
        assertEquals(46, app.transitionVideos.size());
    }

    @Test
    @Config(shadows = host.MatrixCanvas.class)
    public void eachPhotoClipOnBothTimelinesShowsItsOwnPhoto() throws Exception {
        open();
        assertEachClipShowsItsPhoto(editor.tracksView);
        tool(ToolType.TEXT);
        assertEachClipShowsItsPhoto(((AddStickerActivity) phone.top()).tracksView);
    }

    /**
     * The strip's thumbnails made anew, as when the editor rebuilds its clips, while the playing
     * preview scrolls the strip frame by frame: each clip shows its own photo.
     */
    private void assertEachClipShowsItsPhoto(MultipleTracksView tracks) throws Exception {
        tracks.releaseResources();
        tracks.setTimeline(tracks.timeline);
        for (int frame = 0; frame < 40; frame++) {
            tracks.scrollBy(1.0, 0);
        }
        // Every load asked for has run (more than the pool's 31 bitmaps), and the loader has
        // handed each clip its thumbnail.
        FrameCache.getInstance().executor.submit(() -> { }).get();
        phone.waitSeconds(1);
        Color[] photos = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < photos.length; i++) {
            Bitmap thumbnail = ThumbnailLoader.getInstance().findEntry(tracks.videoTracks.get(i).filePath, 0).bitmap;
            int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
            assertEquals(Integer.toHexString(photos[i].getRGB()), Integer.toHexString(pixel));
        }
    }
}
