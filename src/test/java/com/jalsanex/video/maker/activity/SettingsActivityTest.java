/*
 * Boots a phone with no media, launches the app from the splash and waits seven seconds for the
 * dashboard, then opens settings through imgSetting. It checks that sharing sends a chooser
 * wrapping a text/plain ACTION_SEND whose text ends in the store link. It also checks that the
 * terms and privacy entries each open WebViewActivity at a page under the test server's base URL.
 */
package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void sharesTheAppAndOpensTheConfiguredTermsAndPrivacyPages() throws Exception {
        phone = Phone.boot(null);
        phone.launch();
        // Seven seconds lets the splash's timer move on to the dashboard, where imgSetting is
        // found.
        phone.waitSeconds(7);
        phone.tap("imgSetting");
        assertTrue(phone.top() instanceof SettingsActivity);

        phone.tap("linearLayoutShare");
        // Intents sent outside the app are recorded in phone.outside; the share is the latest, a
        // chooser whose EXTRA_INTENT holds the real send.
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.jalsanex.video.maker"));

        // The pages' addresses are the ones the remote config gave.
        phone.tap("linearLayoutFeedback");
        assertTrue(phone.top() instanceof WebViewActivity);
        assertEquals(phone.server.baseUrl() + "storage/pages/terms_and_conditions.html",
                phone.top().getIntent().getStringExtra("URL"));
        // Up to three back presses to leave the web page and reach settings again before the next
        // tap.
        for (int i = 0; i < 3 && !(phone.top() instanceof SettingsActivity); i++) {
            phone.back();
        }
        phone.tap("linearLayoutPrivacy");
        assertTrue(phone.top() instanceof WebViewActivity);
        assertEquals(phone.server.baseUrl() + "storage/pages/privacy_policy.html",
                phone.top().getIntent().getStringExtra("URL"));
    }
}
