/*
 * Starts MyFirebaseMessagingService with message Intents shaped as Firebase delivers them, and
 * inspects the notification it posts through Robolectric's NotificationManager shadow. Messages
 * with a title and body show them on the "channel" channel at high importance and open
 * HomeActivity when tapped. They reuse notification id 1, so each message replaces the last. A
 * data-only message gets empty texts and a channel named after the app.
 */
package com.gallavex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification deliver(Intent message) {
        // Flags 0 and start id 1; the MESSAGING_EVENT action marks the Intent as a message event.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                message.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        // Exactly one notification even after a second delivery shows that the new message
        // replaced the old one under id 1.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void messagePostsNotificationThatOpensHomeAndTheNextReplacesIt() {
        deliver(new Intent().putExtra(RemoteMessage.EXTRA_TITLE, "Sale").putExtra(RemoteMessage.EXTRA_BODY, "Today"));
        Notification posted = deliver(new Intent().putExtra(RemoteMessage.EXTRA_TITLE, "Order").putExtra(RemoteMessage.EXTRA_BODY, "Shipped"));
        assertEquals("Order", shadowOf(posted).getContentTitle());
        assertEquals("Shipped", shadowOf(posted).getContentText());
        assertEquals(R.mipmap.ic_app_noti, posted.getSmallIcon().getResId());
        assertEquals("channel", posted.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("channel").getImportance());
        // The channel takes its name from the latest message's title.
        assertEquals("Order", notifications.getNotificationChannel("channel").getName());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsEmptyNotificationOnTheAppNamedChannel() {
        Notification posted = deliver(new Intent().putExtra("orderId", "7"));
        assertEquals("", shadowOf(posted).getContentTitle());
        assertEquals("", shadowOf(posted).getContentText());
        // With no title, the channel falls back to the app's name instead of an empty one.
        assertEquals("the system rejects a channel without a name",
                RuntimeEnvironment.getApplication().getString(R.string.app_name),
                notifications.getNotificationChannel("channel").getName());
    }
}
