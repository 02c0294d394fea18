package com.talvovex.slark.scenes.minigames.tool;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.AnalyticsLogger;

/**
 * The minigames' analytics and leaderboard-name helpers. A screen is reported as "minigame_GAME_SCREEN"
 * (screen "lobby" or "ingame").
 */
public class MinigameTracker {

	public static void track(String game, String screen) {
		AnalyticsLogger.logScreen("minigame_" + game + "_" + screen);
	}

	public static void logEvent(String game, String screen) {
		track(game, screen);
	}

	public static void trackScreen(String game, String screen) {
		track(game, screen);
	}

	/** A leaderboard name as shown: never null, without surrounding blanks. */
	public static String normalizeName(String name) {
		return name == null ? "" : name.trim();
	}

	public static String formatName(String name) {
		return normalizeName(name);
	}

	public static String formatUserName(String name) {
		return normalizeName(name);
	}

	public static void log(String message) {
		AppLog.debug(message);
	}
}
