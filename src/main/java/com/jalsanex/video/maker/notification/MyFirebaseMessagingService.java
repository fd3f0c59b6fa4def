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

import b.i.b.j;
import b.i.b.k;
import b.i.b.l;

import c.g.e.x.o0;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SplashActivity;
import c.d.a.a.context.ContextHolder;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.net.URL;

/**
 * Only f posts notifications. h, g, i and e are left empty, and onTaskRemoved may reschedule this
 * service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void h(String s) {
    }



    @Override
    public void g(String s) {
    }

    @Override
    public void i(String s, Exception exception) {
    }

    @Override
    public void e() {
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only on API 23 and lower, removing the task schedules this service to start again about
        // one second later.
        if (Build.VERSION.SDK_INT <= 23) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
            restartServiceIntent.setPackage(getPackageName());
            @SuppressLint("WrongConstant") PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, 1073741824);
            ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(3, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
    }

    @Override
    public void onDestroy() {
        String str = getClass().toString();
        super.onDestroy();
    }

    @Override
    public void f(o0 remoteMessage) {
        o0.b_2 notificationPayload = remoteMessage.u0();
        remoteMessage.getData();

        // Messages without a notification payload are ignored, even when they carry data.
        if (notificationPayload != null) {

            Intent intent = new Intent(this, SplashActivity.class);
          String str = "onMessageReceived: " + remoteMessage.getData();
            String title = notificationPayload.a;
            String message = notificationPayload.b;
            String linkurl = notificationPayload.c;

            Uri uri = null;
            // A null link leaves uri null, so no picture is downloaded.
            if (linkurl != null) {
                uri = Uri.parse(linkurl);
            }

            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(335544320);
            // Every message uses request code 0, so all notifications share one PendingIntent,
            // which is updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ContextHolder contextHolder;
            // The instance is created lazily under the class lock, so concurrent calls share one
            // ContextHolder.
            synchronized (ContextHolder.class) {
                if (ContextHolder.instance == null) {
                    ContextHolder.instance = new ContextHolder(this);
                }
                contextHolder = ContextHolder.instance;
            }
            Bitmap largeIcon = BitmapFactory.decodeResource(contextHolder.context.getResources(), R.drawable.square_logo);
            l builder = new l(contextHolder.context, "channel_id");
            builder.w.icon = R.drawable.notification_icon;
            builder.d(title);
            builder.s = contextHolder.context.getResources().getColor(R.color.notification_color);
            builder.f(largeIcon);
            builder.c(message);
            k bigTextStyle = new k();
            bigTextStyle.d(message);
            builder.h(bigTextStyle);
            builder.j = 4;
            builder.e(16, true);
            if (uri != null) {
                // The picture download blocks inside f. On IOException the big-text style set
                // above stays, and the notification is still posted.
                try {
                    if (!"".equals(uri)) {
                        Bitmap picture = BitmapFactory.decodeStream(new URL(uri.toString()).openConnection().getInputStream());
                        j bigPictureStyle = new j();
                        bigPictureStyle.d = picture;
                        bigPictureStyle.b_4 = l.b(message);
                        bigPictureStyle.c = true;
                        builder.h(bigPictureStyle);
                    }
                } catch (IOException e) {
                    String str2 = "sendNotification: " + e;
                    e.printStackTrace();
                }
            }


            builder.g = pendingIntent;
            Notification notification = builder.w;
            notification.defaults = 1;
            notification.vibrate = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            NotificationManager notificationManager = (NotificationManager) contextHolder.context.getSystemService("notification");
            if (Build.VERSION.SDK_INT >= 26) {
                // This id must match the one given to the builder. Re-creating an existing channel
                // leaves its importance and vibration unchanged.
                NotificationChannel notificationChannel = new NotificationChannel("channel_id",
                        "videomaker",
                        NotificationManager.IMPORTANCE_HIGH
                );
                notificationChannel.setDescription("description");
                notificationChannel.enableVibration(true);
                // Keep this pattern equal to the one set on the notification itself.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder.a().flags |= Notification.FLAG_AUTO_CANCEL;
            // The int cast keeps the low 32 bits of the clock, so each message gets a new id. Two
            // messages in the same millisecond share one.
            int notificationId = (int) System.currentTimeMillis();
            if (notificationManager != null) {
                notificationManager.notify(notificationId, builder.a());
            }
        }
    }

}
