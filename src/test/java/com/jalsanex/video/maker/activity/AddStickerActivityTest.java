/*
 * Robolectric tests of the text and sticker screen, opened from the video editor with a red and a
 * green photo selected. Helpers open a tool by its position in the editor's tool bar, add a text
 * through the input dialog, and pick the second hearts image. Other helpers build multi-finger
 * touch events and read a sticker's screen centre, scale and clockwise angle from its matrix at a
 * given time. Synthetic gestures share the fields downTime and events, so timestamps keep rising
 * across a test. Each test either finishes on the editor's timeline or checks the sticker's
 * geometry and the text style panels.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.Color;
import java.io.File;
import java.util.List;


import app.editor.tool.ToolType;
import app.sticker.KeyframedSticker;
import app.sticker.Sticker;
import app.sticker.text.TextLine;
import app.sticker.text.TextSticker;
import app.sticker.view.StickerView;
import app.text.layout.TextRenderer;
import app.timeline.view.TimelineItem;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;
import com.jalsanex.video.maker.sticker2.libsticker.StickerActivityLibSticker;
import com.jalsanex.video.maker.PickedPhotos;
import host.Phone;

/**
 * Texts and stickers on the video, from the editor as the app opens it with two photos: its text
 * and sticker tools open AddStickerActivity, which adds a text through the text input dialog or
 * an image from the sticker picker, moves a sticker with the fingers, restyles a text with its
 * panels, and on done hands the project back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.PhoneBitmap.class)
public class AddStickerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;
    private VideoEditActivity editor;
    /**
     * Reset on each ACTION_DOWN and used by every event of that gesture.
     */
    private long downTime;
    /**
     * Counts every event made in this test and drives the rising timestamps.
     */
    private int events;

    @Before
    public void openTheEditorWithTwoPhotos() throws Exception {
        File dir = folder.newFolder("DCIM");
        PickedPhotos.write(dir, Color.RED, Color.GREEN);
        phone = Phone.boot(dir);
        ThisApplication.getInstance().setSelectedItems(PickedPhotos.handOn(phone));
        editor = (VideoEditActivity) phone.open(new Intent(phone.app, VideoEditActivity.class));
        phone.waitSeconds(3);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** Taps a tool in the editor's tool bar; text and sticker open AddStickerActivity. */
    private AddStickerActivity tool(ToolType type) {
        // Takes the child at the tool's index in features, which assumes the container lays its
        // children out in that list's order.
        editor.featureAdapter.itemContainer.getChildAt(editor.featureAdapter.features.indexOf(type)).performClick();
        phone.settle();
        phone.waitSeconds(1);
        return (AddStickerActivity) phone.top();
    }

    /** Adds a text through the text input dialog. */
    private TextSticker addText(AddStickerActivity screen, String text) {
        phone.tap("iv_add_text");
        phone.type("edit_text", text);
        phone.tap("btn_done");
        // The newest overlay is the one just typed.
        return (TextSticker) screen.timeline.overlays.get(screen.timeline.overlays.size() - 1);
    }

    /** Adds the second image of the picker's first category (hearts); returns the screen. */
    private AddStickerActivity addPickedSticker() {
        tool(ToolType.STICKER);
        phone.tap("iv_add_sticker");
        phone.waitSeconds(1);
        StickerActivityLibSticker picker = (StickerActivityLibSticker) phone.top();
        // Page 0 of the picker is the first category; child 1 on that page is its second image.
        RecyclerView hearts = (RecyclerView) picker.pager.getChildAt(0);
        hearts.getChildAt(1).performClick();
        phone.settle();
        // Once an image is picked, the picker closes and AddStickerActivity is on top again.
        return (AddStickerActivity) phone.top();
    }

    /** One touch event; xy holds each finger's position. */
    private MotionEvent touch(int action, float... xy) {
        // Two values per finger, so 2 values give one finger and 4 give two. With integer
        // division, an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids match pointer indexes, so the index encoded in POINTER_DOWN/UP refers to the
            // same finger.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        events++;
        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture's down time lies 1000 ms per event made so far past now, so a new
            // gesture never overlaps an earlier one. Within a gesture, event times grow by 20 ms
            // per event.
            downTime = SystemClock.uptimeMillis() + 1000L * events;
        }
        // Built as a finger on a touchscreen source, with unit precision and no meta state,
        // buttons, device, edge flags or flags.
        return MotionEvent.obtain(downTime, downTime + 20L * events, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float[] centre(Sticker sticker, long time) {
        // The bitmap's middle mapped through the matrix at that time gives the sticker's centre on
        // screen.
        float[] centre = {sticker.getBitmapWidth() / 2f, sticker.getBitmapHeight() / 2f};
        sticker.getMatrixAt(time).mapPoints(centre);
        return centre;
    }

    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The length of the mapped x axis, which a turn leaves unchanged. For example, scale 2
        // turned 90° has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Clockwise on the screen, in degrees. */
    private static float angle(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // With y pointing down the screen, a 90° turn gives MSKEW_Y > 0 and MSCALE_X = 0, so atan2
        // returns 90.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /** Taps the button showing that label on the screen on top. */
    private void tapLabel(String label) {
        // Finds the first view showing the label, depth first, then climbs to the nearest ancestor
        // that handles clicks.
        View view = withText(phone.top().getWindow().getDecorView(), label);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        phone.settle();
    }

    private static View withText(View view, String text) {
        // contentEquals compares the characters only, so a styled CharSequence still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches by identity, returning null when no track shows the sticker so that assertNotNull
     * fails.
     */
    private static TimelineItem trackOf(List<TimelineItem> tracks, Sticker sticker) {
        for (TimelineItem track : tracks) {
            if (track.timeline == sticker) {
                return track;
            }
        }
        return null;
    }

    @Test
    public void aTextTypedInTheTextToolComesBackOnTheEditorsTimeline() {
        AddStickerActivity screen = tool(ToolType.TEXT);
        assertEquals(View.VISIBLE, phone.find("iv_add_text").getVisibility());

        TextSticker text = addText(screen, "Hello there");
        assertEquals("Hello there", text.text.toString());
        assertTrue(screen.animationView.touchStickerView.stickers.contains(text));
        assertSame(text, screen.textEditContainer.getTextSticker());
        // It starts just before the cursor and lasts 3 s at most, within the video.
        assertEquals(Math.max(0, screen.currentTime - 100), text.startTime);
        // At most 3000 ms long, cut short at the video's end.
        assertEquals(Math.min(text.startTime + 3000, screen.timeline.getTotalDuration()), text.endTime);

        phone.tap("top_bar_next_button");
        assertSame(editor, phone.top());
        assertEquals(1, editor.videoProject.overlays.size());
        TextSticker back = (TextSticker) editor.videoProject.overlays.get(0);
        assertEquals("Hello there", back.text.toString());
        // A text comes back among the editor's subtitle tracks.
        assertNotNull(trackOf(editor.tracksView.getSubtitleTracks(), back));
    }

    @Test
    public void anImagePickedInTheStickerPickerComesBackOnTheEditorsTimeline() {
        AddStickerActivity screen = addPickedSticker();

        KeyframedSticker sticker = (KeyframedSticker) screen.timeline.overlays.get(0);
        // The shadow records the path the bitmap was decoded from; .image_1 is the second image of
        // the hearts category.
        String path = ((ShadowLegacyBitmap) Shadow.extract(sticker.bitmap)).getCreatedFromPath();
        assertTrue(path, path.endsWith("/Stickers/hearts/.image_1.png"));
        assertTrue(new File(path).exists());
        // A sixth of the screen wide, in the middle of the preview, selected, for 5 s at most.
        StickerView preview = screen.animationView.touchStickerView;
        // The drawn width is the bitmap width times the matrix scale. For a 1080-pixel-wide
        // display that would be 180.
        assertEquals(Math.round(phone.app.getResources().getDisplayMetrics().widthPixels / 6f),
                sticker.getBitmapWidth() * scale(sticker.getMatrixAt(sticker.startTime)), 0.01f);
        float[] middle = centre(sticker, sticker.startTime);
        assertEquals(preview.getWidth() / 2f, middle[0], 0.01f);
        assertEquals(preview.getHeight() / 2f, middle[1], 0.01f);
        assertSame(sticker, preview.selectedSticker);
        assertSame(sticker, screen.partEditContainer.part);
        assertEquals(Math.min(sticker.startTime + 5000, screen.timeline.getTotalDuration()), sticker.endTime);

        phone.tap("top_bar_next_button");
        assertSame(editor, phone.top());
        assertEquals(1, editor.videoProject.overlays.size());
        // The same bitmap object reaches the editor, and a picked image comes back among the
        // effect tracks.
        assertSame(sticker.bitmap, ((KeyframedSticker) editor.videoProject.overlays.get(0)).bitmap);
        assertNotNull(trackOf(editor.tracksView.getEffectTracks(), editor.videoProject.overlays.get(0)));
    }

    @Test
    public void fingersDragPinchAndTurnAStickerAndATurnNearNinetyDegreesSnapsToIt() {
        AddStickerActivity screen = addPickedSticker();
        phone.tap("view_play");
        StickerView preview = screen.animationView.touchStickerView;
        KeyframedSticker sticker = (KeyframedSticker) screen.timeline.overlays.get(0);
        // Every matrix read below uses this one time, so only the gestures change the sticker.
        long time = preview.currentTime;
        float before = scale(sticker.getMatrixAt(time));
        // Sets pointer index 1 in the action, so the second finger goes down and comes up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        // One finger drags it 30 right and 20 down.
        float[] c = centre(sticker, time);
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1] + 20));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c[0] + 30, c[1] + 20));
        float[] dragged = centre(sticker, time);
        assertEquals(c[0] + 30, dragged[0], 0.01f);
        assertEquals(c[1] + 20, dragged[1], 0.01f);
        // A one-finger drag only moves the sticker; its scale stays the same.
        assertEquals(before, scale(sticker.getMatrixAt(time)), 0.0001f);

        // Two fingers spreading from 200 to 300 apart make it 1.5 times larger around its centre.
        float x = dragged[0];
        // The fingers' midpoint sits 42 below the sticker's centre, yet the centre stays put:
        // scaling is around the sticker's own centre.
        float y = dragged[1] + 42;
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, dragged[1]));
        preview.dispatchTouchEvent(touch(secondDown, x, dragged[1], x, dragged[1] + 80));
        // The first two-finger move (200 apart) sets the baseline, not the 80 apart at the second
        // finger's down. 300 / 200 = 1.5, whereas measuring from 80 would give 3.75.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 100, x, y + 100));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 150, x, y + 150));
        preview.dispatchTouchEvent(touch(secondUp, x, y - 150, x, y + 150));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - 150));
        assertEquals(1.5f * before, scale(sticker.getMatrixAt(time)), 0.0001f);
        assertEquals(dragged[0], centre(sticker, time)[0], 0.01f);
        assertEquals(dragged[1], centre(sticker, time)[1], 0.01f);

        // Two fingers turning 88 degrees clockwise turn it by 90; 10 degrees more turn it by 98.
        y = dragged[1] + 52;
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, dragged[1]));
        preview.dispatchTouchEvent(touch(secondDown, x, dragged[1], x, dragged[1] + 100));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 50, x, y + 50));
        float[] turns = {178, 188};
        float[] expected = {90, 98};
        for (int i = 0; i < turns.length; i++) {
            float dx = (float) (50 * Math.cos(Math.toRadians(turns[i])));
            float dy = (float) (50 * Math.sin(Math.toRadians(turns[i])));
            // The fingers sit opposite each other, 50 from the point (x, y), along the given
            // angle.
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - dx, y - dy, x + dx, y + dy));
            assertEquals(expected[i], angle(sticker.getMatrixAt(time)), 0.01f);
        }
        // Turning leaves both the scale and the centre where the pinch left them.
        assertEquals(1.5f * before, scale(sticker.getMatrixAt(time)), 0.0001f);
        assertEquals(dragged[0], centre(sticker, time)[0], 0.01f);
        assertEquals(dragged[1], centre(sticker, time)[1], 0.01f);
    }

    @Test
    public void theTextPanelsChangeTheTextsColourAlphaShadowAnchorAndSpacing() {
        AddStickerActivity screen = tool(ToolType.TEXT);
        TextSticker text = addText(screen, "Hello there");
        // A new text opens with the style panel showing.
        phone.waitSeconds(1);

        // The style panel opens with a new text: a finger drags the colour strip to another
        // colour, and the opacity bar to half.
        TextColorSelectView colours = (TextColorSelectView) phone.find("view_color_select");
        float x = colours.getWidth() / 2f;
        float y = colours.getHeight() / 2f;
        colours.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // A 40-pixel drag left of the strip's middle picks a colour that is no longer white.
        colours.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 40, y));
        colours.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 40, y));
        assertNotEquals(android.graphics.Color.WHITE, text.textColor);
        assertEquals(colours.getNowColor(), text.textColor);
        ((SeekBar) phone.find("text_alpha_bar")).setProgress(128);
        // Progress 128 shows as 50% and becomes each letter's alpha.
        assertEquals("50%", ((TextView) phone.find("txt_alpha_size_number")).getText().toString());
        // Every laid-out item takes on the new fill colour and alpha, not just the sticker.
        for (int i = 0; i < text.layout.getItemCount(); i++) {
            TextLine letter = text.layout.getItem(i);
            assertEquals(text.textColor, letter.fillColor);
            assertEquals(128, letter.alpha);
        }

        // The shadow panel: the fifth step of the direction bar puts the shadow at the bottom right.
        phone.waitSeconds(1);
        tapLabel("Shadow");
        ((SeekBar) phone.find("shadow_direction_bar")).setProgress(4);
        assertEquals(TextRenderer.Anchor.RIGHT_BOTTOM, text.shadowType);
        assertEquals(TextRenderer.Anchor.RIGHT_BOTTOM, text.layout.getItem(0).shadowType);
        // Choosing a direction deselects the "none" shadow button.
        assertFalse(phone.find("btn_text_shadow_none").isSelected());

        // The spacing panel: letter spacing 3, line spacing 12 (dp), right alignment.
        phone.waitSeconds(1);
        tapLabel("Spacing");
        ((SeekBar) phone.find("shadow_word_padding_seek_bar")).setProgress(30);
        ((SeekBar) phone.find("shadow_line_padding_seek_bar")).setProgress(12);
        phone.tap("btn_text_align_right");
        float density = phone.app.getResources().getDisplayMetrics().density;
        // Letter-spacing progress 30 means 3 dp, shown as "3". At density 2 that would be 6 px,
        // and the line gap 24 px.
        assertEquals(Math.round(3 * density), text.textRenderer.letterSpacing);
        assertEquals(Math.round(12 * density), text.textRenderer.lineGap);
        assertEquals(TextRenderer.Alignment.RIGHT, text.textRenderer.alignment);
        assertEquals("3", ((TextView) phone.find("txt_spacing_word_number")).getText().toString());
    }
}
