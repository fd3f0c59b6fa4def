package com.jalsanex.video.maker.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Overrides h with an empty body, so calls to it do nothing.
 */
public class MyFirebaseInstanceIdService extends FirebaseMessagingService {
    @Override
    public void h(String s) {
    }
}
