/*
 * Pushes a message on a booted phone and checks the single notification that is posted: its
 * channel, its title and text, and its auto-cancel flag. Opening the notification must bring
 * SplashActivity to the top and leave no active notifications.
 */
package com.jalsanex.video.maker.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalsanex.video.maker.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensTheApp() throws Exception {
        Phone phone = Phone.boot(null);
        try {
            phone.push("New effects", "Ten new effects are waiting");

            NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            // Exactly one notification is posted for one push.
            assertEquals(1, posted.size());
            Notification shown = posted.get(0);
            assertEquals("channel_id", shown.getChannelId());
            assertEquals("New effects", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Ten new effects are waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Because of the auto-cancel flag, the notification is gone once it is opened.
            assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

            phone.openNotification();
            assertTrue(phone.top() instanceof SplashActivity);
            assertEquals(0, manager.getActiveNotifications().length);
        } finally {
            // Shutdown runs in finally, so the phone is released even when an assertion fails.
            phone.shutdown();
        }
    }
}
