/*
 * Stand-in for Firebase Cloud Messaging's entry point, which is not served here. There is no
 * push server: it only keeps the auto-init flag the app sets. Messages reach the app's
 * FirebaseMessagingService when something (a test, the start command) delivers a RemoteMessage.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
