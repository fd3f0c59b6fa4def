/*
 * Tests the launch screen on a simulated phone. The splash fetches the remote config, copies its
 * values into Prefs, and after about seven seconds either opens the dashboard or, when the config
 * names a newer version, stays behind an update dialog. Without serveConfig, the config gives
 * phone.server's base URL and version 1. serveConfig replaces it by serving a chosen config from a
 * loopback HttpServer and setting remote.config.url, so it must run before launch. The offline
 * test shows the no-network dialog on each retry until a connected network is set.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.ui.Prefs;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Phone phone;
    private HttpServer configServer;

    @After
    public void tearDown() {
        // configServer is set only by serveConfig, so it stays null in the tests that use the
        // default config.
        if (configServer != null) {
            configServer.stop(0);
        }
        phone.shutdown();
    }

    @Test
    public void copiesTheRemoteConfigAndOpensTheDashboard() throws Exception {
        phone = Phone.boot(null);
        Activity splash = phone.launch();
        // The fetch runs over a real socket; configFetched lets it finish before the clock moves,
        // so the timer cannot fire first.
        configFetched();
        assertEquals(phone.server.baseUrl(), Prefs.getString("base_url", ""));
        assertEquals(phone.server.baseUrl() + "storage/pages/privacy_policy.html",
                Prefs.getString("privacy_policy_url", ""));
        assertEquals(1, new JSONObject(Prefs.getString("update_app", "")).getInt("version"));
        // Right after the fetch the splash is still on top: only the timer opens the dashboard.
        assertTrue(splash instanceof SplashActivity && phone.top() == splash);

        phone.waitSeconds(7);
        // The config's version is the app's own: no update dialog, the timer opens the dashboard.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(phone.top() instanceof DashBoardActivity);
        // The splash marks the dashboard intent with is_from_splash = true.
        assertTrue(phone.top().getIntent().getBooleanExtra("is_from_splash", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndHoldsTheSplash() throws Exception {
        phone = Phone.boot(null);
        String link = "https://example.com/update";
        // update_app carries version 2, higher than the app's own version 1, plus the dialog text
        // and the link the positive button opens.
        serveConfig(new JSONObject()
                .put("base_url", phone.server.baseUrl())
                .put("update_app", new JSONObject().put("version", 2)
                        .put("update_message", "Version 2 is out").put("redirect_link", link)));
        phone.launch();
        configFetched();
        phone.waitSeconds(7);

        // Seven seconds later the splash is still on top, because the update dialog holds it.
        assertTrue(phone.top() instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2 is out",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's view intent go out before phone.outside is read.
        phone.settle();
        Intent store = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(link, store.getDataString());
        // Following the link does not move past the splash.
        assertTrue(phone.top() instanceof SplashActivity);
    }

    @Test
    public void offlineShowsTheNoNetworkDialogUntilARetryFindsTheNetwork() throws Exception {
        phone = Phone.boot(null);
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.launch();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        // btn_ok marks this as the no-network dialog, whose button retries.
        assertNotNull(offline.findViewById(phone.id("btn_ok")));

        // Still offline: the retry shows the dialog again a second later.
        phone.tap("btn_ok");
        assertFalse(offline.isShowing());
        phone.waitSeconds(2);
        Dialog again = ShadowDialog.getLatestDialog();
        // The retry closes the dialog and a second later shows a new instance, not the old one
        // again.
        assertTrue(again != offline && again.isShowing());
        assertTrue(phone.top() instanceof SplashActivity);

        // Back online: the retry fetches the config and the timer opens the dashboard.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        phone.tap("btn_ok");
        // One second lets the retry start the fetch; configFetched then waits for it as in the
        // first test.
        phone.waitSeconds(1);
        configFetched();
        phone.waitSeconds(7);
        assertEquals(phone.server.baseUrl(), Prefs.getString("base_url", ""));
        assertTrue(phone.top() instanceof DashBoardActivity);
    }

    /** Lets the config fetch finish over the network while the app's clock stands still. */
    private void configFetched() {
        // update_app stays empty until the fetched config is stored; each settle runs pending work
        // without moving the clock, for at most 100 rounds.
        for (int i = 0; i < 100 && Prefs.getString("update_app", "").isEmpty(); i++) {
            phone.settle();
        }
    }

    /** Serves the remote config with these app values, as the config server would. */
    private void serveConfig(JSONObject values) throws Exception {
        // The body is one key whose value is the app values serialized as a string, for example
        // {"new_christmas_video_maker_data":"{\"base_url\":...}"}, not a nested object.
        byte[] body = new JSONObject().put("new_christmas_video_maker_data", values.toString())
                .toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on the loopback address; a backlog of 0 uses the
        // system default.
        configServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        configServer.createContext("/remote-config", exchange -> {
            // Status 200 with the exact body length, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        configServer.start();
        // The app reads its config address from this property, so it must be set before
        // phone.launch, as the update test does.
        System.setProperty("remote.config.url",
                "http://127.0.0.1:" + configServer.getAddress().getPort() + "/remote-config");
    }
}
