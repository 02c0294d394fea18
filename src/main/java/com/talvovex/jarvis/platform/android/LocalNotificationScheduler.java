/*
 * Schedules one-shot local notifications through AlarmManager, each alarm firing a PendingIntent
 * that starts the given receiver class as a service with the id, title, message and payload as
 * extras. Every scheduled id is also added to a string set in the jarvis_android
 * SharedPreferences, and cancelScheduled rebuilds and cancels alarms from that set alone.
 * cancelAll only clears notifications already posted.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvovex.jarvis.log.AppLog;

import services.NotificationScheduler;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class LocalNotificationScheduler extends NotificationScheduler {

    private final Class<?> receiverClass;
    private Activity activity = null;

    public LocalNotificationScheduler(Activity activity, Class<?> receiverClass) {
        this.activity = activity;
        this.receiverClass = receiverClass;
    }

    @Override
    public void schedule(int timeFromNowInSeconds, String title, String message, String payload) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timeFromNowInSeconds);
        AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // The id is the current millisecond clock modulo 10000, so it lies in 0 to 9999; a clock
        // reading ending in 1234567 gives 4567. It serves both as the intent extra and as the
        // PendingIntent request code.
        int id = (int) (System.currentTimeMillis() % 10000);
        Intent notificationIntent = new Intent(activity, receiverClass);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("payload", payload);

        SharedPreferences sp = activity.getSharedPreferences("jarvis_android", 0);
        Set<String> scheduleIds = sp.getStringSet("scheduled_local_notification_ids", null);

        if (scheduleIds == null) {
            scheduleIds = new HashSet<String>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            scheduleIds = new HashSet<String>(scheduleIds);
        }

        scheduleIds.add(String.valueOf(id));

        // commit writes synchronously, so the id is stored before the alarm is set.
        sp.edit().putStringSet("scheduled_local_notification_ids", scheduleIds).commit();

        // Flags 0 with the id as request code; cancelScheduled relies on recreating a
        // PendingIntent with the same component and request code, since PendingIntent matching
        // ignores extras.
        PendingIntent pendingIntent = PendingIntent.getService(activity.getApplicationContext(), id,
                notificationIntent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    @Override
    public void cancelScheduled() {
        SharedPreferences sp = activity.getSharedPreferences("jarvis_android", 0);
        Set<String> scheduleIds = sp.getStringSet("scheduled_local_notification_ids", null);
        if (scheduleIds != null) {
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            // A stored value that fails to parse is logged and skipped, and the remaining ids are
            // still cancelled.
            for (String idText : scheduleIds) {
                try {
                    int id = Integer.parseInt(idText);
                    Intent notificationIntent = new Intent(activity, receiverClass);
                    PendingIntent pendingIntent = PendingIntent.getService(
                            activity.getApplicationContext(), id,
                            notificationIntent, 0);
                    alarmManager.cancel(pendingIntent);
                } catch (Exception ex) {
                    AppLog.errorWithThrowable("Parse scheduled alarm error", ex);
                }
            }
            // The whole set is removed after the loop, including any ids that failed to parse.
            sp.edit().remove("scheduled_local_notification_ids").commit();
        }
    }

    @Override
    public void cancelAll() {
            NotificationManager nMgr = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
    }
}
