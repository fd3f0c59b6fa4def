package com.jalsanex.video.maker.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Overrides onNewToken with an empty body, so calls to it do nothing.
 */
public class MyFirebaseInstanceIdService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
    }
}
