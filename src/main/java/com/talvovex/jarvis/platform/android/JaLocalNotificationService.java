/*
 * Each start request posts at most one notification and then calls stopSelf with that request's
 * id, so the service only stops when no newer start is pending. START_NOT_STICKY keeps Android
 * from restarting a killed service with a null intent. The shared AtomicBoolean is read again at
 * every start.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service that LocalNotificationScheduler's alarms start. It posts the notification from the
 * intent's id, title and message while the activity is not in the foreground; tapping it opens the
 * activity with the intent's payload extra, which the activity's resume hands to the game.
 */
public class JaLocalNotificationService extends Service {

    private static final String CHANNEL_ID = "local_notifications";

    private final Class<?> activityClass;
    private final int iconId;
    private final AtomicBoolean activityNotInForeground;

    public JaLocalNotificationService(Class<?> activityClass, int iconId, AtomicBoolean activityNotInForeground) {
        this.activityClass = activityClass;
        this.iconId = iconId;
        this.activityNotInForeground = activityNotInForeground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && activityNotInForeground.get()) {
            showNotification(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Intent intent) {
        // The id serves as both the pending intent's request code and the notification id, so
        // distinct ids give separate notifications, while a repeated id replaces the earlier
        // notification and its payload through FLAG_UPDATE_CURRENT; a missing id becomes 0.
        int id = intent.getIntExtra("id", 0);
        Intent open = new Intent(this, activityClass);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
        // running activity instead of stacking another copy.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.putExtra("payload", intent.getStringExtra("payload"));
        PendingIntent content = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 on; creating one that already exists does no harm, so this
        // runs for every notification, with the channel named after the app's label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setAutoCancel removes the notification once it is tapped.
        builder.setSmallIcon(iconId)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(content)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
