/*
 * Runs LocalNotificationService under Robolectric with a fixed intent and reads the result from
 * the NotificationManager shadow. Each test first sets the shared static flag
 * WarCryActivityCommon.isActivityNotInForeground, which decides whether anything is posted.
 */
package com.talvovex.warcry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alarm's service posts the notification only while the game is not in the foreground, and
 * tapping it opens the game's activity with the payload that the game then handles.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

    /**
     * The flag is static and shared by every test in the JVM; resetting it to true keeps a test
     * that sets false from affecting the next one.
     */
    @After
    public void restoreFlag() {
        WarCryActivityCommon.isActivityNotInForeground.set(true);
    }

    /**
     * Builds the service with an intent carrying id 7, a title, a message and a payload, then runs
     * onStartCommand once; if a notification is posted, it is kept under id 7.
     */
    private NotificationManager deliver() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, LocalNotificationService.class);
        intent.putExtra("id", 7);
        intent.putExtra("title", "Free gacha");
        intent.putExtra("message", "Open it now");
        intent.putExtra("payload", "gacha_free 3");
        Robolectric.buildService(LocalNotificationService.class, intent).create().startCommand(0, 1);
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void postsNotificationThatOpensGameWithPayload() {
        WarCryActivityCommon.isActivityNotInForeground.set(true);
        NotificationManager manager = deliver();

        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Free gacha", shadowOf(notification).getContentTitle().toString());
        // The saved intent of the notification's PendingIntent is the intent a tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WarCryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("gacha_free 3", open.getStringExtra("payload"));
    }

    @Test
    public void staysSilentWhileGameIsInForeground() {
        WarCryActivityCommon.isActivityNotInForeground.set(false);
        NotificationManager manager = deliver();

        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
