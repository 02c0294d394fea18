/*
 * Wraps a Google Play Games API client for one Activity: it signs the player in, reads their name
 * and id, and reports achievements, events and scores. onCreate must run first, since it builds
 * the client that every other method uses. A connection attempt started by connect or signIn ends
 * in onConnected, which schedules the stored success task, or in onConnectionFailed, which may
 * launch a resolution screen whose outcome comes back through onActivityResult. The flags
 * resolving, pendingConnect and connectRequested are shared across these callbacks so that each
 * failed attempt is handled once. Cancelling the resolution is saved in shared preferences and
 * makes later connect calls do nothing.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.gms.games.Player;

import base.BaseGameServices;

public class PlayGamesService extends BaseGameServices implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {

	private final Activity activity;
	private GoogleApiClient apiClient;
	
	/**
	 * True while a resolution screen started by onConnectionFailed is open; further failures are
	 * ignored until onActivityResult or onConnected clears it.
	 */
	private boolean resolving;
	/**
	 * Set by signIn and by connect respectively; onConnectionFailed acts on a failure only when
	 * one of them is set, and onConnected clears pendingConnect but not connectRequested.
	 */
	private boolean pendingConnect;
	private boolean connectRequested;
	/**
	 * Tasks stored by signIn for the attempt in progress; each is scheduled at most once and both
	 * are cleared when the attempt ends.
	 */
	private ExecutorTask signedInCallback;
	private ExecutorTask signInFailedCallback;
	
	/**
	 * Request codes that let onActivityResult tell the resolution, achievements and leaderboard
	 * screens apart.
	 */
	private static final int resolveRequestCode = 9494;
	private static final int achievementRequestCode = 9696;
	private static final int leaderboardRequestCode = 9595;
	/**
	 * Same value as Toast.LENGTH_LONG.
	 */
	private static final int toastLengthLong = 1;
	private static final String connectErrorMessage = "Error while connecting to Play Game Services, please try again later";
	
	public PlayGamesService(Activity activity) {
		this.activity = activity;
		
		resolving = false;
		pendingConnect = false;
		signedInCallback = null;
		signInFailedCallback = null;
	}
	
	private void createClient() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
		builder.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES);
		
		apiClient = builder.build();
	}
	
	@Override
	public void connect() {
		SharedPreferences prefs = activity.getSharedPreferences(
				AndroidConstants.prefsName, Context.MODE_PRIVATE);
		// Once the player has cancelled a resolution, onActivityResult stores this flag and
		// connect stops trying; signIn does not check it.
		boolean cancelled = prefs.getBoolean(AndroidConstants.gameServicesCancelledKey, false);
		if (cancelled) {
			return;
		}
		
		connectRequested = true;
		apiClient.connect();
	}
	
	@Override
	public String getPlayerName() {
		if (!isSignedIn()) {
			return "";
		}
		
		String playerName = "";
		try {
			Player player = Games.Players.getCurrentPlayer(apiClient);
			playerName = player.getDisplayName();
		} catch (Exception e) {
			playerName = "";
		}
		
		return playerName;
	}
	
	@Override
	public String getPlayerId() {
		if (!isSignedIn()) {
			return "";
		}
		String playerId = "";
		try {
			// Any exception from the API yields the empty string, the same value returned when not
			// signed in.
			Player player = Games.Players.getCurrentPlayer(apiClient);
			playerId = player.getPlayerId();
			Games.Players.getCurrentPlayer(apiClient).getDisplayName();
		} catch (Exception e) {
			playerId = "";
		}
		return playerId;
	}

	@Override
	public void incrementAchievement(String achievementKey, int step) {
		if (achievementKey == null) {
			AppLog.info("pgs can not increase null achievement");
			return ;
		}

		if (apiClient.isConnected()) {
			Games.Achievements.increment(apiClient, achievementKey, step);
		}
	}
	
	@Override
	public boolean isSignedIn() {
		return apiClient.isConnected();
	}
	
	@Override
	public void incrementEvent(String eventKey, int step) {
		if (isSignedIn()) {
			Games.Events.increment(apiClient, eventKey, step);
		}
	}

	@Override
	public void showAchievements() {
		if (isSignedIn()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(
						Games.Achievements.getAchievementsIntent(apiClient),
						achievementRequestCode);
				}
			});
		}
	}

	@Override
	public void showLeaderboard(final String idLeaderboard) {
		if (idLeaderboard == null) {
			AppLog.info("pgs can not show null leader board");
			return ;
		}
		AppLog.info("pgs show leader board");
		if (isSignedIn()) {
			AppLog.info("pgs show leader board ok");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(apiClient, idLeaderboard),
						leaderboardRequestCode);
				}
			});
		}
	}

	@Override
	public void signIn(ExecutorTask signedInCallback, ExecutorTask signInFailedCallback) {
		if (!apiClient.isConnected()) {
			// If a connect is already in flight, this call returns and its callbacks are dropped;
			// the first caller's callbacks stay in place.
			if (pendingConnect || apiClient.isConnecting()) {
				return ;
			}
			
			pendingConnect = true;
			apiClient.connect();
			
			this.signedInCallback = signedInCallback;
			this.signInFailedCallback = signInFailedCallback;
		} else {
			// Already connected: the success task runs right away and the failure task is never
			// used.
			signedInCallback.schedule();
		}
	}

	@Override
	public void signOut() {
		Games.signOut(apiClient);
		apiClient.disconnect();
		
		// Builds a fresh client to replace the disconnected one, so a later connect or signIn
		// starts a new session.
		createClient();
	}

	@Override
	public void submitScore(String idLeaderboard, long score) {
		if (idLeaderboard == null) {
			AppLog.info("pgs can not submit score to null leader board");
			return ;
		}

		if (apiClient.isConnected()) {
			Games.Leaderboards.submitScore(apiClient, idLeaderboard, score);
		}
	}

	@Override
	public void unlockAchievement(String achievementKey) {
		if (achievementKey == null) {
			AppLog.info("pgs can not unlock null achievement");
			return ;
		}

		if (apiClient.isConnected()) {
			Games.Achievements.unlock(apiClient, achievementKey);
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		AppLog.info("pgs connected");
		resolving = false;
		pendingConnect = false;
		
		if (signedInCallback != null) {
			AppLog.info("pgs call on signed in");
			signedInCallback.schedule();
			signedInCallback = null;
		}
		
		// Cleared so that a later failure cannot run the failure task of an attempt that already
		// succeeded.
		signInFailedCallback = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppLog.info("pgs connection failed ", result.toString());
		if (resolving) {
			return ;
		}
		if (!pendingConnect && !connectRequested) {
			return ;
		}
		
		// Both request flags are cleared so the same attempt is not handled twice, and resolving
		// blocks further failures while the resolution screen is open.
		pendingConnect = false;
		connectRequested = false;
		resolving = true;
		
		boolean success = false;
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, resolveRequestCode);
				success = true;
			} catch (IntentSender.SendIntentException e) {
				AppLog.errorWithThrowable("start resolution for connect play game services failed", e);
				success = false;
			}
		}
		// No resolution, or it could not be started: the attempt ends here with the failure task
		// scheduled and an error toast shown.
		if (!success) {
			resolving = false;
			if (signInFailedCallback != null) {
				signInFailedCallback.schedule();
				signInFailedCallback = null;
			}
			signedInCallback = null;
			Toast.makeText(activity, connectErrorMessage, toastLengthLong).show();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		apiClient.connect();
	}
	
	public void onCreate(Bundle savedInstantState) {
		createClient();
	}
	
	public void onActivityResult(int request, int result, Intent data) {
		AppLog.info("pgs activity on result, request ", request, ", result ", result);
		if (request == resolveRequestCode) {
			resolving = false;
			if (result == Activity.RESULT_OK) {
				AppLog.info("pgs connect again after resolution");
				apiClient.connect();
			} else if (result == Activity.RESULT_CANCELED) {
				// The cancel is remembered so connect will not retry on later launches; commit
				// writes it synchronously.
				activity.getSharedPreferences(AndroidConstants.prefsName,
						Context.MODE_PRIVATE).edit()
					.putBoolean(AndroidConstants.gameServicesCancelledKey, true).commit();
				if (signInFailedCallback != null) {
					signInFailedCallback.schedule();
					signInFailedCallback = null;
				}
				signedInCallback = null;
			} else {
				// auth failed, notify listener
				if (signInFailedCallback != null) {
					signInFailedCallback.schedule();
					signInFailedCallback = null;
				}
				signedInCallback = null;
				Toast.makeText(activity, connectErrorMessage, toastLengthLong).show();
			}
		}
		
		// Applies to all three screens: when the Games API returns RESULT_RECONNECT_REQUIRED, the
		// client reconnects.
		if (request == resolveRequestCode
			|| request == achievementRequestCode
			|| request == leaderboardRequestCode) {
			if (result == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				 apiClient.reconnect();
		    } else if (request != resolveRequestCode && result != Activity.RESULT_CANCELED) {
				Toast.makeText(activity, connectErrorMessage, toastLengthLong).show();
			}
		}
	}
	
	/**
	 * Connects without setting pendingConnect or connectRequested, and without checking the
	 * cancelled flag that connect honours.
	 */
	public void connectClient() {
		apiClient.connect();
	}
	
	public void disconnectClient() {
		if (apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}
}
