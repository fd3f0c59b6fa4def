/*
 * Drives the saved-creations screen on a simulated phone. Setup writes three creation files,
 * grants both storage permissions, opens the dashboard with the extra the splash sends, and waits
 * for it to list all three. It then taps tv_view_more and waits until MyCreationActivity is on top
 * with its own three entries. One test checks the order, the first row's duration text and that
 * picking a row plays that file. The other deletes the newest creation and checks that both
 * screens drop it.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.util.AppUtils;
import host.MediaFiles;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private Phone phone;
    /**
     * Kept in the order Creations.write returns them; both screens list them reversed, so files[2]
     * comes first.
     */
    private File[] files;
    private DashBoardActivity dashboard;

    /** Three creations on the phone, the dashboard listing them, and "view more" tapped. */
    @Before
    public void openMyCreations() throws Exception {
        phone = Phone.boot(null);
        files = Creations.write(phone, 3);
        phone.grant("android.permission.READ_EXTERNAL_STORAGE");
        phone.grant("android.permission.WRITE_EXTERNAL_STORAGE");
        dashboard = (DashBoardActivity) phone.open(new Intent(phone.app, DashBoardActivity.class)
                .putExtra("is_from_splash", true));
        // The list fills after the screen opens, so the tap below waits until all three entries
        // are in.
        Creations.waitFor(phone, () -> dashboard.creations.size() == 3);
        phone.tap("tv_view_more");
        // Both checks are needed: the new screen can be on top before its own list has loaded.
        Creations.waitFor(phone, () -> phone.top() instanceof MyCreationActivity
                && ((MyCreationActivity) phone.top()).creations.size() == 3);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** Presses back until the screen on top is one of that class. */
    private void backTo(Class<? extends Activity> screen) {
        // Capped at four presses, so a screen that never comes back fails the assert below instead
        // of looping.
        for (int i = 0; i < 4 && !screen.isInstance(phone.top()); i++) {
            phone.back();
        }
        assertTrue(screen.isInstance(phone.top()));
    }

    @Test
    public void listsNewestFirstWithDurationsAndPlaysOne() {
        MyCreationActivity creations = (MyCreationActivity) phone.top();
        for (int i = 0; i < 3; i++) {
            // With i = 0 this expects files[2], and with i = 2 it expects files[0]: the last file
            // written is listed first.
            assertEquals(files[2 - i], creations.creations.get(i).file);
        }
        RecyclerView list = (RecyclerView) phone.find("recycler_view");
        TextView info = list.findViewHolderForAdapterPosition(0).itemView.findViewById(phone.id("info_text"));
        // The row text is three spaces followed by the formatted duration of the newest file.
        assertEquals("   " + AppUtils.formatDurationMillis(MediaFiles.durationMs(files[2])), info.getText().toString());

        // Row 1 holds the middle file, files[1], which the player's intent must carry.
        phone.pick("recycler_view", 1);
        assertTrue(phone.top() instanceof VideoPlayActivity);
        assertEquals(files[1].getAbsolutePath(), phone.top().getIntent().getStringExtra("video_file_path"));
        backTo(MyCreationActivity.class);
    }

    @Test
    public void deleteAfterConfirmingRemovesTheCreationHereAndOnTheDashboard() {
        MyCreationActivity creations = (MyCreationActivity) phone.top();
        // Row 0 is the newest creation, files[2]; its option button opens the menu with the delete
        // item.
        Creations.tapInItem(phone, "recycler_view", 0, "option_button");
        phone.menu("delete_menu_item");
        phone.tap("btnYes");
        Creations.waitFor(phone, () -> creations.creations.size() == 2);

        // Deleting removes the file from storage, not only the entry from the list.
        assertFalse(files[2].exists());
        assertEquals(files[1], creations.creations.get(0).file);
        assertEquals(2, creations.adapter.getItemCount());

        backTo(DashBoardActivity.class);
        DashBoardActivity shown = (DashBoardActivity) phone.top();
        // The dashboard reloads its list on return, so the test waits for the shorter list.
        Creations.waitFor(phone, () -> shown.creations.size() == 2);
        assertEquals(files[1], shown.creations.get(0).file);
    }
}
