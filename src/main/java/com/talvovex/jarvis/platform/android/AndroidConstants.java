/*
 * Names the private SharedPreferences file and the keys stored in it, which the Android platform
 * code reads for notification and Play Games settings.
 */
package com.talvovex.jarvis.platform.android;

public class AndroidConstants {
	public static final String prefsName = "jarvis_android";
	
	public static final String parseNotificationKey = "parse_enable_notification";
	
	public static final String localNotificationKey = "enable_local_notification";
	
	public static final String scheduledNotificationIdsKey = "scheduled_local_notification_ids";
	
	public static final String gameServicesCancelledKey = "game_services_cancelled";
}
