/*
 * Turns each received FCM message into a system notification that opens HomeActivity when tapped.
 * FCM calls onMessageReceived for notification messages only while the app is in the foreground.
 * Title and body come only from the notification payload, so a data-only message gives a
 * notification with empty text. On Android 8.0 and later the channel "channel" is created again
 * before every notify call.
 */
package com.gallavex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String title = "";
        String body = "";
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        }

        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
        }

        Intent intent = new Intent(this, HomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent; Android 12 and later require a mutability flag, here FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8.0 and later the notification shows only if this channel id matches the one
        // created below.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "channel")
                        .setSmallIcon(R.mipmap.ic_app_noti)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel;
        // Creating an existing channel again is allowed; it updates only the name, here the latest
        // title or, without one, the app name (the system rejects an empty name), and not the
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //IMPORTANCE_HIGH: Makes a sound & appears as a heads up
            channel = NotificationChannelFactory.create("channel",
                    TextUtils.isEmpty(title) ? getString(R.string.app_name) : title,
                    NotificationManager.IMPORTANCE_HIGH);
        } else {
            // Channels do not exist before API 26, where the builder's channel id is ignored.
            channel = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id of 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
        Log.i("PushNoti MTK", title + " , " + body);

    }

}
