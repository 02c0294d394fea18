package com.talvovex.warcry;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.talvovex.epicheroeswar.en.R;

public class WarCryActivity extends WarCryActivityCommon {

	@Override
	protected GameConfig3 createSettings() {
		return new GameConfig();
	}

	/**
	 * Returning null makes the WarCryActivityCommon constructor skip its notification branch.
	 */
	@Override
	protected Class<?> getNotificationClass() {
		return null;
	}

	/**
	 * The notification service class reaches the platform here.
	 */
	@Override
	protected AndroidPlatform createLauncher(AndroidApplicationConfiguration config, GameConfig3 settings) {
		return new AndroidPlatform(config, settings, this, LocalNotificationService.class);
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		// Shown behind the game view until startGame clears it.
		return ContextCompat.getDrawable(this, R.drawable.centered);
	}

}
