/*
 * Fills in the hooks of WarCryActivityCommon for this build. It supplies GameConfig as run data
 * and an AndroidRun tied to LocalNotificationService.
 */
package com.talvovex.warcry;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.talvovex.epicheroeswar.en.R;

public class WarCryActivity extends WarCryActivityCommon {

	@Override
	public AndroidRunData createRunData() {
		return new GameConfig();
	}

	@Override
	public Class<?> getApkExpansionDownloaderService() {
		// No expansion downloader service class is supplied for this build.
		return null;
	}

	@Override
	public AndroidRun createRunSpecific(AndroidApplicationConfiguration config, AndroidRunData settings) {
		// Gives the run this activity and the notification service class alongside the config and
		// settings.
		return new AndroidRun(config, settings, this, LocalNotificationService.class);
	}

	@Override
	public Drawable getSplashDrawable() {
		// Shown behind the game view until createGame clears it.
		return ContextCompat.getDrawable(this, R.drawable.centered);
	}

}
