/*
 * Each test boots its own Phone host under Robolectric, writes any creations as small MP4s through
 * Creations, and opens the dashboard, then acts through the phone's taps, permission grants, list
 * picks and back presses. It checks the activity's fields, its list adapter and the phone's
 * activity stack. tearDown shuts the phone down after every test, so each test assigns phone
 * first.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import c.d.a.a.model.export.ExportResult;
import host.MediaFiles;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private DashBoardActivity openDashboard() {
        // Starts the dashboard with the is_from_splash extra and casts what the phone returns to
        // the dashboard.
        return (DashBoardActivity) phone.open(new Intent(phone.app, DashBoardActivity.class)
                .putExtra("is_from_splash", true));
    }

    @Test
    public void listsTheFiveNewestCreationsOnceStorageIsAllowed() throws Exception {
        phone = Phone.boot(null);
        // Seven creations, each modified a minute after the one before, so files[6] is the newest
        // and files[0] the oldest.
        File[] files = Creations.write(phone, 7);
        DashBoardActivity dashboard = openDashboard();
        // Before any grant, the permission layout shows and no creations are loaded.
        assertEquals(View.VISIBLE, dashboard.permissionLayout.getVisibility());
        assertTrue(dashboard.creations.isEmpty());

        phone.tap("btn_allow_access");
        phone.grant("android.permission.READ_EXTERNAL_STORAGE");
        phone.grant("android.permission.WRITE_EXTERNAL_STORAGE");
        // The list fills in the background, so this lets app time pass until five rows are in.
        Creations.waitFor(phone, () -> dashboard.creations.size() == 5);

        assertEquals(View.GONE, dashboard.permissionLayout.getVisibility());
        assertEquals(5, dashboard.creationRecycler.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            ExportResult row = dashboard.creations.get(i);
            // Rows run newest first: row 0 is files[6] and row 4 is files[2], so files[0] and
            // files[1] are left out; index holds the duration in milliseconds.
            assertEquals(files[6 - i], row.file);
            assertEquals(MediaFiles.durationMs(files[6 - i]), row.index);
        }
        assertEquals(View.VISIBLE, phone.find("tv_view_more").getVisibility());

        // A row opens the creation in the player.
        phone.pick("ry_mycreation", 1);
        // Row 1 is files[5], the second newest, and its path reaches the player as
        // video_file_path.
        assertTrue(phone.top() instanceof VideoPlayActivity);
        assertEquals(files[5].getAbsolutePath(), phone.top().getIntent().getStringExtra("video_file_path"));
    }

    @Test
    public void deleteInARowsMenuRemovesTheCreation() throws Exception {
        phone = Phone.boot(null);
        File[] files = Creations.write(phone, 2);
        // Granting before opening skips the permission step.
        phone.grant("android.permission.READ_EXTERNAL_STORAGE");
        phone.grant("android.permission.WRITE_EXTERNAL_STORAGE");
        DashBoardActivity dashboard = openDashboard();
        Creations.waitFor(phone, () -> dashboard.creations.size() == 2);

        // Item 0 is files[1], the newer of the two, so deleting it leaves only files[0].
        Creations.tapInItem(phone, "ry_mycreation", 0, "option_button");
        phone.menu("delete_menu_item");
        Creations.waitFor(phone, () -> dashboard.creations.size() == 1);

        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
        assertEquals(files[0], dashboard.creations.get(0).file);
        assertEquals(1, dashboard.creationRecycler.getAdapter().getItemCount());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        phone = Phone.boot(null);
        DashBoardActivity dashboard = openDashboard();
        phone.back();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        phone.tap("btncancel");
        assertFalse(exit.isShowing());
        assertFalse(dashboard.isFinishing());

        phone.back();
        // The second back finds the dialog still up, and btnexit then ends the dashboard and
        // empties the stack.
        phone.back(); // the dialog can't be cancelled: it stays until a button is tapped
        phone.tap("btnexit");
        assertTrue(dashboard.isFinishing() || dashboard.isDestroyed());
        assertTrue(phone.stack.isEmpty());
    }
}
