/*
 * Connects the game's GameServicesHelper calls to Google Play Games through a GoogleApiClient that
 * follows the host activity's lifecycle. activityOnCreate builds the client, activityOnStart
 * connects, activityOnStop disconnects, and the activity must forward activityOnResult here.
 * Sign-in is asynchronous: signIn or automaticSignIn starts a connection, onConnectionFailed may
 * open a resolution screen, and onConnected or activityOnResult then runs or drops the stored
 * callbacks. Score, achievement and event calls are sent only while connected; otherwise they are
 * skipped without notice.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Players;

import base.GameServicesHelper;

public class PlayGameServices extends GameServicesHelper
implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * These request codes let activityOnResult tell apart results from the achievements screen,
	 * the leaderboard screen and the connection resolution screen.
	 */
	final public static int REQUEST_ACHIEVEMENTS = 9696; 
	final public static int REQUEST_LEADERBOARD = 9595; 
	final public static int REQUEST_RESOLUTION = 9494; 
	final public static String ERROR_MESSAGE = "Error while connecting to Play Game Services, please try again later";
	final public static int TOAST_DURATION = Toast.LENGTH_LONG;
	
	/**
	 * Set by automaticSignIn. Together with signInRequested, it decides whether a failed
	 * connection should prompt the player.
	 */
	public boolean autoSignIn;
	/**
	 * True while a resolution screen is open, so further connection failures do not start a second
	 * one.
	 */
	public boolean resolvingError;
	public boolean signInRequested;
	/**
	 * Each stored callback is queued at most once and then cleared.
	 */
	public ExecutorTask signInCallback;
	public ExecutorTask signInFailCallback;
	final public Activity activity;

	public GoogleApiClient apiClient;
	
	public PlayGameServices(Activity activity) {
		this.activity = activity;
		this.resolvingError = false;
		this.signInRequested = false;
		this.signInCallback = null;
		this.signInFailCallback = null;
	}
	
	/**
	 * Also called by signOut to replace the disconnected client with a fresh one.
	 */
	public final void buildApiClient() {
		this.apiClient = new GoogleApiClient.Builder(activity)
								.addConnectionCallbacks(this)
						        .addOnConnectionFailedListener(this)
						        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
						        .build();
	}
	
	public void activityOnCreate(Bundle bundle) {
		buildApiClient();
	}

	public void activityOnStart() {
		apiClient.connect();
	}

	public void activityOnStop() {
		if (this.apiClient.isConnected())
			this.apiClient.disconnect();
	}
	
	public void activityOnResult(int requestCode, int resultCode, Intent data) {
		AppLog.info("pgs activity on result, request ", requestCode, ", result ", resultCode);
		// After a resolution screen: OK reconnects. Cancel stores a flag that stops automatic
		// sign-in on later launches and queues the failure callback. Any other result queues the
		// failure callback and shows a toast.
		if (requestCode == REQUEST_RESOLUTION) {
			this.resolvingError = false;
			if (resultCode == Activity.RESULT_OK) {
				AppLog.info("pgs connect again after resolution");
				apiClient.connect();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				activity.getSharedPreferences(PreferenceKeys.SHARED_PREFERENCES_NAME, 0)
						.edit().putBoolean(PreferenceKeys.SHARED_PREFERENCES_GAME_SERVICES_CANCELLED_KEY, true)
						.commit();
				if (signInFailCallback != null) {
					signInFailCallback.schedule();
					signInFailCallback = null;
				}
				this.signInCallback = null;
			} else {
				if (signInFailCallback != null) {
					signInFailCallback.schedule();
					signInFailCallback = null;
				}
				this.signInCallback = null;
				Toast.makeText(activity, "Error while connecting to Play Game Services, please try again later", TOAST_DURATION).show();
			}
		}

		if (requestCode == REQUEST_RESOLUTION || requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD) {
			// This check covers all three request codes. A reconnect-required result reconnects;
			// an error result from the achievements or leaderboard screen shows a toast.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				apiClient.reconnect();
			} else if (requestCode != REQUEST_RESOLUTION && resultCode != Activity.RESULT_CANCELED) {
				Toast.makeText(activity, ERROR_MESSAGE, TOAST_DURATION).show();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		AppLog.info("pgs connected");
		this.resolvingError = false;
		// The success callback is queued once. The failure callback is cleared as well, so a
		// connection never triggers both.
		if (signInCallback != null) {
			AppLog.info("pgs call on signed in");
			signInCallback.schedule();
			signInCallback = null;
		}
		this.signInFailCallback = null;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// After a suspension the client simply connects again.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		AppLog.info("pgs connection failed ", connectionResult.toString());
		// Failures that arrive while a resolution screen is open are ignored.
		if (resolvingError)
			return;
		// Only failures from a sign-in the game asked for show UI; other failed connects are
		// silent. Both flags are reset, so one attempt produces at most one prompt.
		if (signInRequested || autoSignIn) {
			signInRequested = false;
			autoSignIn = false;
			resolvingError = true;
			
			if (connectionResult.hasResolution()) {
				try {
					// The outcome comes back through activityOnResult with REQUEST_RESOLUTION.
					connectionResult.startResolutionForResult(activity, REQUEST_RESOLUTION);
				} catch (IntentSender.SendIntentException e) {
					AppLog.errorWithThrowable("start resolution for connect play game services failed", e);
					resolvingError = false;
					if (signInFailCallback != null) {
						signInFailCallback.schedule();
						signInFailCallback = null;
					}
					this.signInCallback = null;
					Toast.makeText(activity, ERROR_MESSAGE, TOAST_DURATION).show();					
				}
			} else {
				resolvingError = false;
				if (signInFailCallback != null) {
					signInFailCallback.schedule();
					signInFailCallback = null;
				}
				this.signInCallback = null;
				Toast.makeText(activity, ERROR_MESSAGE, TOAST_DURATION).show();
			}
		}
	}

	@Override
	public boolean isConnected() {
		return apiClient.isConnected();
	}
	
	@Override
	public void submitScore(String leaderboardId, long score) {
		if (leaderboardId == null) {
			AppLog.info("pgs can not submit score to null leader board");
			return;
		}
		if (apiClient.isConnected()) 
			Games.Leaderboards.submitScore(apiClient, leaderboardId, score);
	}

	@Override
	public void unlockAchievement(String achievementId) {
		if (achievementId == null) {
			AppLog.info("pgs can not unlock null achievement");
			return;
		}
		if (apiClient.isConnected())
			Games.Achievements.unlock(apiClient, achievementId);
	}

	@Override
	public void increaseAchievement(String achievementId, int step) {
		if (achievementId == null) {
			AppLog.info("pgs can not increase null achievement");
			return;
		}
		if (apiClient.isConnected())
			Games.Achievements.increment(apiClient, achievementId, step);
	}

	@Override
	public void logCurrency(String eventId, int value) {
		if (isConnected()) {
			Games.Events.increment(apiClient, eventId, value);
		}
	}
	
	@Override
	public void automaticSignIn() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(PreferenceKeys.SHARED_PREFERENCES_NAME, 0);
		// Once the player has cancelled a resolution, automatic sign-in is never tried again,
		// because nothing shown here clears the flag.
		if (sharedPreferences.getBoolean(PreferenceKeys.SHARED_PREFERENCES_GAME_SERVICES_CANCELLED_KEY, false))
			return;
		this.autoSignIn = true;
		apiClient.connect();
	}
	
	@Override
	public void signIn(ExecutorTask callback, ExecutorTask failCallback) {
		// If already connected, the success callback is queued right away and failCallback is not
		// used.
		if (apiClient.isConnected()) {
			callback.schedule();
		} else { 
			// Calls made while a request is pending or a connection is in progress are ignored,
			// and their callbacks are dropped.
			if (!signInRequested && !apiClient.isConnecting()) {
				signInRequested = true;
				apiClient.connect();
				this.signInCallback = callback;
				this.signInFailCallback = failCallback;
			}
		}
	}
	
	@Override
	public String getPGSUserDisplayName() {
		if (isConnected()) {
			try {
				// Any exception from the player lookup yields an empty string, the same as being
				// disconnected.
				return Games.Players.getCurrentPlayer(this.apiClient).getDisplayName();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	@Override
	public String getPGSUserID() {
		if (isConnected()) {
			try {
				Players players = Games.Players;
				String playerId = players.getCurrentPlayer(this.apiClient).getPlayerId();
				players.getCurrentPlayer(this.apiClient).getDisplayName();
				return playerId;
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}
	
	public void signOut() {
		// A new client is built after disconnecting, so a later connect starts from a clean
		// client.
		Games.signOut(this.apiClient);
		this.apiClient.disconnect();
		buildApiClient();
	}

	@Override
	public void showLeaderBoard(final String leaderBoardId) {
		if (leaderBoardId == null) {
			AppLog.info("pgs can not show null leader board");
			return;
		}
		AppLog.info("pgs show leader board");
		if (isConnected()) {
			AppLog.info("pgs show leader board ok");
			// The leaderboard screen is started on the UI thread; its result comes back as
			// REQUEST_LEADERBOARD.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderBoardId), REQUEST_LEADERBOARD);	
				}
				
			});
		}
	}

	@Override
	public void showAchievements() {
		if (isConnected()) {
			// The achievements screen is started on the UI thread; its result comes back as
			// REQUEST_ACHIEVEMENTS.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), REQUEST_ACHIEVEMENTS);	
				}
				
			});
		}
	}

}
