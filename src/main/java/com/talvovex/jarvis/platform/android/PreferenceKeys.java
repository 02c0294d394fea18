/*
 * Names the shared preferences file and its keys, including the flag PlayGameServices stores when
 * the player cancels a sign-in resolution.
 */
package com.talvovex.jarvis.platform.android;

public class PreferenceKeys {
	final public static String SHARED_PREFERENCES_NAME = "jarvis_android";
	final public static String SHARED_PREFERENCES_ENABLE_LOCAL_NOTIFICATION_KEY = "enable_local_notification";
	final public static String SHARED_PREFERENCES_ENABLE_PARSE_PUSH_NOTIFICATION_KEY = "parse_enable_notification";
	final public static String SHARED_PREFERENCES_SCHEDULED_LOCAL_NOTIFICATION_IDS_KEY = "scheduled_local_notification_ids";
	final public static String SHARED_PREFERENCES_GAME_SERVICES_CANCELLED_KEY = "game_services_cancelled";
}
