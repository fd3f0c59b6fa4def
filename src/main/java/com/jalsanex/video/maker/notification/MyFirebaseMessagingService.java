/*
 * Turns incoming Firebase Cloud Messaging notification payloads into local system notifications
 * that open SplashActivity when tapped. onMessageReceived reads the title, body and optional image
 * URL, builds the notification with the context held by the shared ContextHolder, may download the
 * image for a big-picture style, makes sure the "channel_id" channel exists on Android O and
 * later, and then posts it. Messages that carry only data and no notification payload produce
 * nothing.
 */
package com.jalsanex.video.maker.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;



import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SplashActivity;
import c.d.a.a.context.ContextHolder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Only onMessageReceived posts notifications. onNewToken, onMessageSent, onSendError and
 * onDeletedMessages are left empty, and onTaskRemoved may reschedule this
 * service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Token refreshes are ignored, so nothing here stores or forwards the registration token.
     */
    @Override
    public void onNewToken(String s) {
    }



    @Override
    public void onMessageSent(String s) {
    }

    @Override
    public void onSendError(String s, Exception exception) {
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only Android M and earlier get the restart; newer versions skip it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
            restartServiceIntent.setPackage(getPackageName());
            // FLAG_ONE_SHOT lets the pending intent fire once, and request code 1 keeps it apart
            // from the activity pending intent built with code 0.
            @SuppressLint("WrongConstant") PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notificationPayload = remoteMessage.getNotification();
        remoteMessage.getData();

        // A null payload means a data-only message, which is dropped without a notification.
        if (notificationPayload != null) {

            Intent intent = new Intent(this, SplashActivity.class);
            String title = notificationPayload.getTitle();
            String message = notificationPayload.getBody();
            // The image URL is optional; when it is absent, uri stays null and the text-only style
            // is used.
            String linkurl = notificationPayload.getImageUrl() != null ? notificationPayload.getImageUrl().toString() : null;

            Uri uri = null;
            if (linkurl != null) {
                uri = Uri.parse(linkurl);
            }

            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, and each new message updates it in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ContextHolder contextHolder;
            // Lazily creates the process-wide ContextHolder under the class lock, so concurrent
            // first calls build only one instance; the first caller's context is the one kept.
            synchronized (ContextHolder.class) {
                if (ContextHolder.instance == null) {
                    ContextHolder.instance = new ContextHolder(this);
                }
                contextHolder = ContextHolder.instance;
            }
            Bitmap largeIcon = BitmapFactory.decodeResource(contextHolder.context.getResources(), R.drawable.square_logo);
            // The channel id must match the channel created below, or the notification won't show
            // on Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(contextHolder.context, "channel_id");
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(title);
            builder.setColor(contextHolder.context.getResources().getColor(R.color.notification_color));
            builder.setLargeIcon(largeIcon);
            builder.setContentText(message);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            builder.setPriority(4);
            builder.setAutoCancel(true);
            if (uri != null) {
                // The picture download blocks inside onMessageReceived. On IOException the big-text style set
                // above stays, and the notification is still posted.
                try {
                    if (!"".equals(uri)) {
                        Bitmap picture;
                        // try-with-resources closes the stream even if decoding throws;
                        // decodeStream returns null for data it can't decode.
                        try (InputStream in = new URL(uri.toString()).openConnection().getInputStream()) {
                            picture = BitmapFactory.decodeStream(in);
                        }
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(picture);
                        // The summary repeats the body, since the big picture replaces the
                        // big-text view when expanded.
                        bigPictureStyle.setSummaryText(message);
                        builder.setStyle(bigPictureStyle);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            // The pattern alternates wait and vibrate times in milliseconds, starting with a 100
            // ms pause; on Android O and later the channel's own pattern below governs instead.
            builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager = (NotificationManager) contextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("channel_id",
                        "videomaker",
                        NotificationManager.IMPORTANCE_HIGH
                );
                notificationChannel.setDescription("description");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                // Creating a channel that already exists is allowed, and the user's changes to its
                // settings are kept, so this is done on every message.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            // The millisecond clock is cast to int, which keeps only its low 32 bits, so each
            // message gets a fresh id and doesn't replace an earlier notification.
            int notificationId = (int) System.currentTimeMillis();
            // getSystemService may return null, so notify is guarded.
            if (notificationManager != null) {
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

}
