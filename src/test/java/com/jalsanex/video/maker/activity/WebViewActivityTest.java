package com.jalsanex.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheUrlExtraAndOpensIntentLinksOutside() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", "https://example.com/terms");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        assertEquals("https://example.com/terms", shadowOf(activity.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // False means the web view loads the page itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/next"));
        // True means the client handled the link. The link parameter of the intent URI, with %3D
        // decoded to "=", becomes the data of the started intent.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                "intent://open?link=market://details?id%3Dsome.app#Intent;end"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=some.app", view.getDataString());
        // After handing the link off, the activity is finishing.
        assertTrue(activity.isFinishing());
    }
}
