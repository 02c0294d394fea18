/*
 * Configures the base local-notification service with WarCryActivity's class, a fixed numeric id
 * and WarCryActivityCommon's foreground flag.
 */
package com.talvovex.warcry;

import com.talvovex.jarvis.platform.android.JaLocalNotificationService;

public class LocalNotificationService extends JaLocalNotificationService {

	public LocalNotificationService() {
		super(WarCryActivity.class, 
				2131099759, 
				WarCryActivityCommon.isActivityNotInForeground);
	}
	
}
