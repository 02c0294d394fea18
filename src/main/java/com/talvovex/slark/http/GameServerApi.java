/*
 * Wraps the calls to the game server. url joins the session API's prefix with an action name.
 * params puts the logged-in user's id, name and session hash and the client token before the
 * call's own key-value pairs. post sends that form asynchronously on Game.executor, while postNow
 * blocks. A shared Json instance parses answers and skips unknown fields, and the static session,
 * serverTime and pending upload count are shared by all calls. The session is taken lazily from
 * the profile the first time a logged-in request needs it.
 */
package com.talvovex.slark.http;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.net.HttpStatus;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.http.HttpUtil;
import com.talvovex.jarvis.http.HttpUtil.HttpConfig;
import com.talvovex.jarvis.http.HttpUtil.HttpResponse;
import com.talvovex.jarvis.http.UrlUtil;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.http.model.GameServerListHttp;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp;
import com.talvovex.slark.http.model.RaceType;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Client of the game's HTTP server. Every call is a form POST to the RunConfig's http_api_prefix
 * followed by an action name (mostly the method's own); the answer goes to the given HttpCallback,
 * which parses it with parseJson. The logged-in user and the client token go with every request.
 * News and dynamic data versions are GETs of their own RunConfig addresses; the partner and
 * mobile-card calls post to theirs.
 */
public class GameServerApi {

	/** Game code version that the server's required versions are compared with. */
	public static final int GAME_CODE_VERSION = 243;

	/** Last known server time in ms, null until the first sync; isCacheValid() brings it up to date. */
	public static Long serverTime = null;

	/**
	 * One config for every request, whether asynchronous or blocking.
	 */
	private static final HttpConfig CONFIG = new HttpConfig();
	/**
	 * The json output type writes standard JSON with quoted names.
	 */
	private static final Json JSON = new Json(JsonWriter.OutputType.json);
	static {
		// Answers may carry fields the model classes lack; these are skipped instead of failing
		// the parse.
		JSON.setIgnoreUnknownFields(true);
		// Without prototypes, toJson writes every field, including those still at their default
		// value.
		JSON.setUsePrototypes(false);
	}

	/** Password hash of the logged-in user, sent with each request; null when logged out. */
	private static String session = null;
	/**
	 * Count of updateProfile posts still waiting for an answer: raised before each post and
	 * lowered in its callback whatever the outcome.
	 */
	private static volatile int pendingProfileUploads = 0;

	// --------Transport--------------------------------

	private static String url(String action) {
		// Plain concatenation: the prefix must already end with whatever separator the server
		// expects before the action name.
		return Game.sessionApi.http_api_prefix + action;
	}

	private static HashMap<String, Object> params(Object... keyValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// User fields go only with a profile whose user id is positive; a guest request carries
		// just the token and the call's own pairs.
		if (Game.profile != null && Game.profile.getUserId() > 0) {
			// With no session held yet, it is read from the profile here, so a request made right
			// after login still carries the password hash.
			if (session == null) {
				refreshUserState();
			}
			params.put("user_id", Game.profile.getUserId());
			params.put("user_name", Game.profile.getUserName());
			params.put("password", session);
		}
		// The token is added only once one is known; fetchClientToken stores it and
		// resetClientToken clears it.
		if (Game.config != null && Game.config.clientToken != null) {
			params.put("client_token", Game.config.clientToken);
		}
		// Pairs are read two at a time, and each key must be a String or the cast throws. A
		// trailing key without a value is dropped. A key matching a default replaces it: login's
		// user_name and password overwrite the ones put above.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	private static void post(String action, HttpCallback callback, Object... keyValues) {
		// Asynchronous; callers that ignore the answer pass a null callback.
		HttpUtil.postAsync(Game.executor, url(action), params(keyValues), CONFIG, callback);
	}

	private static HttpResponse postNow(String action, Object... keyValues) {
		// Blocks the calling thread until the server answers or the request fails.
		return HttpUtil.postWithConfig(url(action), params(keyValues), CONFIG);
	}

	private static boolean ok(HttpResponse res) {
		// Counts only when the transport succeeded and the status is exactly 200; any other 2xx
		// code is treated as a failure as well.
		return res.success && res.responseCode == HttpStatus.SC_OK;
	}

	// --------JSON--------------------------------

	public static <T> T parseJson(Class<T> type, String body) {
		// Uses the shared Json, so fields in body that type lacks are ignored.
		return JSON.fromJson(type, body);
	}

	public static <T> T parseJsonGeneric(Class<T> type, Class<?> elementType, String body) {
		// For a container type such as ArrayList, elementType names the class of its elements.
		return JSON.fromJson(type, elementType, body);
	}

	public static String toJsonString(Object object) {
		return JSON.toJson(object);
	}

	// --------Session, token, errors--------------------------------

	public static void setSession(String session) {
		GameServerApi.session = session;
	}

	/** Takes the session from the profile's logged-in user. */
	public static void refreshUserState() {
		// A profile without a positive user id counts as logged out and clears the session.
		setSession(Game.profile.getUserId() > 0 ? Game.profile.getPassword() : null);
	}

	public static void fetchClientToken() {
		post("fetchClientToken", new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				// A failed, non-200 or empty answer leaves the stored token as it was.
				if (success && responseCode == HttpStatus.SC_OK && body != null && body.length() > 0) {
					// Surrounding whitespace, such as a trailing newline, is stripped before the
					// token is kept.
					Game.config.clientToken = body.trim();
					// Stored through configStore together with the rest of the config.
					Game.configStore.save();
				}
			}
		});
	}

	public static void resetClientToken() {
		// Requests go without client_token until fetchClientToken obtains a new one.
		Game.config.clientToken = null;
		Game.configStore.save();
	}

	public static void showRequestError(boolean success, int responseCode) {
		// success false means no usable reply came back; a reply with an unexpected code shows
		// that code instead.
		if (!success) {
			Toast2.showToast(Game.tModel.cant_connect_to_server);
		} else {
			Toast2.showToast(Game.tModel.unknown_return_code(responseCode));
		}
	}

	// --------Server time--------------------------------

	private static void setServerTime(long time) {
		// ServerClock gets the sample first, then the cached field, which isCacheValid later
		// refreshes from ServerClock.
		ServerClock.setServerTime(time);
		serverTime = time;
	}

	/** True once the server time was synced; serverTime then holds the server's time now. */
	public static boolean isCacheValid() {
		// Before the first successful sync the field is null and callers must sync first.
		if (serverTime == null) {
			return false;
		}
		// Each call overwrites serverTime with ServerClock's current value, so the field is only
		// as fresh as the last call here.
		serverTime = ServerClock.getServerTime();
		return true;
	}

	/** True when no profile upload is waiting for its answer. */
	public static boolean isRetryAllowed() {
		// Reads the volatile counter that updateProfile raises and lowers.
		return pendingProfileUploads == 0;
	}

	/** Asks the server for its time; listener.onTick(ms) on success, onFinish() on failure. */
	public static void syncServerTime(TaskExecutor executor, final TimeListener listener) {
		post("getServerTime", new HttpCallback(executor) {
			@Override
			protected void execute() {
				// Any failure, including a body that is not a whole number, ends as a null time.
				Long time = success && responseCode == HttpStatus.SC_OK ? parseTime(body) : null;
				if (time != null) {
					// The clock is set before the listener hears of it, so onTick can already rely
					// on the synced time.
					setServerTime(time);
				}
				// With a null listener the call only syncs the clock.
				if (listener == null) {
					return;
				}
				if (time != null) {
					listener.onTick(time);
				} else {
					listener.onFinish();
				}
			}
		});
	}

	/** Blocking; returns the server time in ms, or null without a connection. */
	public static Long fetchServerTime() {
		// Sends the default user and token fields and nothing else.
		HttpResponse res = postNow("getServerTime");
		Long time = ok(res) ? parseTime(res.body) : null;
		if (time != null) {
			setServerTime(time);
		}
		return time;
	}

	private static Long parseTime(String body) {
		try {
			// Trimming lets a body such as 12345 followed by a newline parse. A non-numeric body
			// throws NumberFormatException, and a null body throws NullPointerException; both are
			// RuntimeExceptions, so both are logged and yield null.
			return Long.valueOf(body.trim());
		} catch (RuntimeException ex) {
			AppLog.warning("bad server time: ", body);
			return null;
		}
	}

	// --------Versions, feature gates, server lists--------------------------------

	/**
	 * onStart() when the client is up to date for the feature, onStateChanged(needAppUpdate,
	 * needDataUpdate) when it is not, onProgress(httpCode) when the server can't be reached.
	 */
	public static void checkGameVersion(String feature, TaskExecutor executor, final StateListener listener) {
		post("checkGameVersion", new HttpCallback(executor) {
			@Override
			protected void execute() {
				// A transport failure and a non-200 code both end here, and responseCode is passed
				// on in either case.
				if (!success || responseCode != HttpStatus.SC_OK) {
					listener.onProgress(responseCode);
					return;
				}
				// A 200 answer is parsed as GameServerListHttp to read the two required versions.
				GameServerListHttp res = parseJson(GameServerListHttp.class, body);
				// Versions compare as plain integers: a required code version of 244 against
				// GAME_CODE_VERSION 243 asks for an app update, while 243 or lower does not.
				boolean needApp = res.require_game_code_version > GAME_CODE_VERSION;
				// The same rule for data, checked against the data version held in the config.
				boolean needData = res.require_dynamic_data_version > Game.config.dynamicDataVersion;
				// Either need reports both flags in one call; onStart runs only when neither
				// applies.
				if (needApp || needData) {
					listener.onStateChanged(needApp, needData);
				} else {
					listener.onStart();
				}
			}
		}, "feature", feature, "game_code_version", GAME_CODE_VERSION);
	}

	/** Blocking; the address to update the application from, or null. */
	public static String fetchVersionInfo() {
		// Builds without an update address skip the request and return null.
		if (Game.sessionApi.http_get_update_url == null) {
			return null;
		}
		// Posts to the update address itself rather than the API prefix, with only the default
		// fields.
		HttpResponse res = HttpUtil.postWithConfig(Game.sessionApi.http_get_update_url, params(), CONFIG);
		// The raw body is the answer; any failure gives null.
		return ok(res) ? res.body : null;
	}

	public static void getServerInfo(HttpCallback callback) {
		// A plain GET to the data-versions address without the user fields; the callback reads the
		// answer.
		HttpUtil.getAsync(Game.executor, Game.sessionApi.http_dynamic_data_versions, CONFIG, callback);
	}

	public static void getEnableConfig(HttpCallback callback) {
		// Posts only the default user and token fields.
		post("getEnableConfig", callback);
	}

	public static void getServerList(String listName, HttpCallback callback) {
		// listName tells the server which list to return.
		post("getServerList", callback, "list", listName);
	}

	public static void requestWithSourceId(HttpCallback callback) {
		// The news GET carries the store's source id as a query parameter added to the news
		// address.
		HttpUtil.getAsync(Game.executor, UrlUtil.appendQuery(Game.sessionApi.http_news, "source_id", Game.sessionApi.store.sourceId),
				CONFIG, callback);
	}

	/** Sends a request that the dynamic data describes. */
	public static void sendDynamicRequest(DynamicIndex.HttpMessage message, TaskExecutor executor,
			final DynamicIndex.HttpMessage.HttpCallback callback) {
		// Goes to the message's own URL; its parameters are laid over the default fields.
		HttpUtil.postAsync(Game.executor, message.url, withParameters(message), CONFIG, new HttpCallback(executor) {
			@Override
			protected void execute() {
				// The caller gets either the body or the connection message; the HTTP code itself
				// is not passed on.
				if (success && responseCode == HttpStatus.SC_OK) {
					callback.onResponse(body);
				} else {
					callback.onError(Game.tModel.cant_connect_to_server);
				}
			}
		});
	}

	public static void fetchText(DynamicIndex.HttpMessage source, TaskExecutor executor,
			final DynamicIndex.TextQuery.Callback callback) {
		// Same shape as sendDynamicRequest, but reporting through the text query's callback.
		HttpUtil.postAsync(Game.executor, source.url, withParameters(source), CONFIG, new HttpCallback(executor) {
			@Override
			protected void execute() {
				if (success && responseCode == HttpStatus.SC_OK) {
					callback.onSuccess(body);
				} else {
					callback.onFailure(Game.tModel.cant_connect_to_server);
				}
			}
		});
	}

	/** Blocking; null when the server answers the condition's success result, else the message to show. */
	public static String validateResponse(DynamicIndex.HttpConditionRequest condition) {
		// Blocks until the condition's URL answers.
		HttpResponse res = HttpUtil.postWithConfig(condition.url, withParameters(condition), CONFIG);
		if (!ok(res)) {
			return Game.tModel.cant_connect_to_server;
		}
		// The body must equal successResult exactly, with no trimming: ok and ok followed by a
		// newline differ, and the body then becomes the message shown.
		return condition.successResult.equals(res.body) ? null : res.body;
	}

	private static HashMap<String, Object> withParameters(DynamicIndex.HttpMessage message) {
		// Starts from the default user and token fields.
		HashMap<String, Object> params = params();
		if (message.parameters != null) {
			// putAll lets a message parameter replace a default with the same name.
			params.putAll(message.parameters);
		}
		return params;
	}

	// --------Login, account--------------------------------

	public static void login(String userName, String password, HttpCallback callback) {
		// The typed name and password replace the session defaults because params puts the call's
		// pairs last.
		post("login", callback, "user_name", userName, "password", password);
	}

	public static void register(String userName, String password, HttpCallback callback) {
		post("register", callback, "user_name", userName, "password", password);
	}

	public static void checkServer(HttpCallback callback) {
		post("checkServer", callback);
	}

	public static void confirmLogin(HttpCallback callback) {
		post("confirmLogin", callback);
	}

	public static void submitRating(int rating) {
		// Null callback: the answer is ignored.
		post("submitRating", null, "rating", rating);
	}

	/** Tells the partner of this build, if it has one, about a new account. */
	public static void trackRegistration(int userId, String userName) {
		// Builds with no partner address send nothing.
		if (Game.sessionApi.http_send_register_info_to_partner == null) {
			return;
		}
		// Posted to the partner address instead of the API prefix, with the default user fields as
		// well as the new account's id and name.
		HttpUtil.postAsync(Game.executor, Game.sessionApi.http_send_register_info_to_partner,
				params("new_user_id", userId, "new_user_name", userName), CONFIG, null);
	}

	public static void changePassword(String oldPassword, String newPassword, HttpCallback callback) {
		post("changePassword", callback, "old_password", oldPassword, "new_password", newPassword);
	}

	public static void deleteAccount(HttpCallback callback) {
		post("deleteAccount", callback);
	}

	public static void logoutUser(HttpCallback callback) {
		post("logoutUser", callback);
	}

	public static void forceLoadProfile(HttpCallback callback) {
		post("forceLoadProfile", callback);
	}

	public static void loginWithStoredSession(HttpCallback callback) {
		// Posts only the default fields, to the mobile-card check address rather than the API
		// prefix.
		HttpUtil.postAsync(Game.executor, Game.sessionApi.http_check_use_mobile_card, params(), CONFIG, callback);
	}

	// --------Profile upload, audit logs--------------------------------

	public static void updateProfile() {
		// No force flag and no callbacks.
		updateProfile(false, null, null, false);
	}

	/**
	 * Uploads the saved profile. onSuccess runs when the server took it, onFailure otherwise; with
	 * runOnFailure the onSuccess action also runs after a failed upload.
	 */
	public static void updateProfile(boolean force, final Runnable onSuccess, final Runnable onFailure,
			final boolean runOnFailure) {
		// Raised before posting, so isRetryAllowed reports false from the moment the upload
		// starts.
		pendingProfileUploads++;
		// The profile is serialized when the call is made, so any change after it goes with the
		// next upload.
		post("updateProfile", new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				// Lowered first whatever the result, so the count returns to zero once every
				// answer is in.
				pendingProfileUploads--;
				if (success && responseCode == HttpStatus.SC_OK) {
					if (onSuccess != null) onSuccess.run();
				} else {
					if (onFailure != null) onFailure.run();
					// With runOnFailure, a failed upload runs onFailure first and then onSuccess.
					if (runOnFailure && onSuccess != null) onSuccess.run();
				}
			}
		}, "force", force, "profile", Game.profileStore.toJson());
	}

	public static void uploadUserData(HttpCallback callback) {
		// nwData is serialized with the shared Json when the call is made.
		post("uploadUserData", callback, "nw_user_data", toJsonString(Game.profile.nwData));
	}

	public static void logPaidWithNormal(String orderId, String item, int gold, int gems) {
		post("logPaidWithNormal", null, "order_id", orderId, "item", item, "gold", gold, "gems", gems);
	}

	public static void logPaidSpecialOffer(String offer) {
		post("logPaidSpecialOffer", null, "offer", offer);
	}

	public static void syncItemSources(int heroSource, int equipmentSource, HttpCallback callback) {
		post("syncItemSources", callback, "hero_source", heroSource, "equipment_source", equipmentSource);
	}

	public static void reportVipPoints(HttpCallback callback, int a, int b, int c, int d, int e, int f, String key) {
		post("reportVipPoints", callback, "a", a, "b", b, "c", c, "d", d, "e", e, "f", f, "key", key);
	}

	public static void reportBossHeroes(HttpCallback callback) {
		post("reportBossHeroes", callback);
	}

	public static void reportCurrencyOverflow(HttpCallback callback) {
		post("reportCurrencyOverflow", callback);
	}

	public static void reportSuspiciousOrders(String gpa, String autoGift, String suspiciousOrderId, HttpCallback callback) {
		post("reportSuspiciousOrders", callback, "gpa", gpa, "auto_gift", autoGift, "order_id", suspiciousOrderId);
	}

	// --------Real-time side effects--------------------------------

	public static void submitRatingDelta(int newRating, int deltaRating, float scoreMultiplier) {
		// No callback: the answer is ignored.
		post("submitRatingDelta", null, "rating", newRating, "delta", deltaRating, "multiplier", scoreMultiplier);
	}

	public static void trackBetting(int opponentUserId, int userId, int opponentDefense, int power, int gemsWon) {
		// The caller's own id goes as bet_user_id, next to the default user_id.
		post("trackBetting", null, "opponent_user_id", opponentUserId, "bet_user_id", userId,
				"opponent_defense", opponentDefense, "power", power, "gems_won", gemsWon);
	}

	// --------Ad houses--------------------------------

	public static void getHousesPlace(HttpCallback callback) {
		// Each house call below posts its action name with house_id and its own values; the Pv, Pv
		// 2024 and Ga groups repeat this pattern under their own action names.
		post("getHousesPlace", callback);
	}

	public static void getHouse(int houseId, HttpCallback callback) {
		post("getHouse", callback, "house_id", houseId);
	}

	public static void getHouseHistory(int houseId, HttpCallback callback) {
		post("getHouseHistory", callback, "house_id", houseId);
	}

	public static void updateHouseDetails(int houseId, String details, HttpCallback callback) {
		post("updateHouseDetails", callback, "house_id", houseId, "details", details);
	}

	public static void claimHousePoint(int houseId, HttpCallback callback) {
		post("claimHousePoint", callback, "house_id", houseId);
	}

	public static void boostHouse(int houseId, int duration, HttpCallback callback) {
		post("boostHouse", callback, "house_id", houseId, "duration", duration);
	}

	public static void findHousesToAttack(int attackerId, HttpCallback callback) {
		post("findHousesToAttack", callback, "attacker_id", attackerId);
	}

	public static void informAdAttack(int attackerId, int targetUserId, int damage, int actor, int power,
			int towerLevel, int boost, HttpCallback callback) {
		post("informAdAttack", callback, "attacker_id", attackerId, "target_user_id", targetUserId, "damage", damage,
				"actor", actor, "power", power, "tower_level", towerLevel, "boost", boost);
	}

	public static void swapHousesPlace(int houseId, int targetUserId, int damage, int attackChance, int power,
			int towerLevel, int boost, int rage, HttpCallback callback) {
		post("swapHousesPlace", callback, "house_id", houseId, "target_user_id", targetUserId, "damage", damage,
				"attack_chance", attackChance, "power", power, "tower_level", towerLevel, "boost", boost, "rage", rage);
	}

	public static void reportLoseHouse(int houseId, int targetUserId, int damage, int attackChance, int power,
			int towerLevel, int boost, int rage) {
		// No callback: the loss report's answer is ignored.
		post("reportLoseHouse", null, "house_id", houseId, "target_user_id", targetUserId, "damage", damage,
				"attack_chance", attackChance, "power", power, "tower_level", towerLevel, "boost", boost, "rage", rage);
	}

	public static void getRegionTop(int houseId, HttpCallback callback) {
		post("getRegionTop", callback, "house_id", houseId);
	}

	// --------Pv houses--------------------------------

	public static void getPvHousesPlace(HttpCallback callback) {
		post("getPvHousesPlace", callback);
	}

	public static void getPvHouse(int houseId, HttpCallback callback) {
		post("getPvHouse", callback, "house_id", houseId);
	}

	public static void getPvHouseHistory(int houseId, HttpCallback callback) {
		post("getPvHouseHistory", callback, "house_id", houseId);
	}

	public static void updatePvHouseDetails(int houseId, String details, HttpCallback callback) {
		post("updatePvHouseDetails", callback, "house_id", houseId, "details", details);
	}

	public static void claimPvHousePoint(int houseId, HttpCallback callback) {
		post("claimPvHousePoint", callback, "house_id", houseId);
	}

	public static void findPvHousesToAttack(int houseId, HttpCallback callback) {
		post("findPvHousesToAttack", callback, "house_id", houseId);
	}

	public static void informPvAttack(int houseId, int targetUserId, HttpCallback callback) {
		post("informPvAttack", callback, "house_id", houseId, "target_user_id", targetUserId);
	}

	public static void swapPvHousesPlace(int houseId, int targetUserId, int score, HttpCallback callback) {
		post("swapPvHousesPlace", callback, "house_id", houseId, "target_user_id", targetUserId, "score", score);
	}

	public static void reportLosePvHouse(int houseId, int targetUserId, int score) {
		post("reportLosePvHouse", null, "house_id", houseId, "target_user_id", targetUserId, "score", score);
	}

	public static void getPvRegionTop(int houseId, HttpCallback callback) {
		post("getPvRegionTop", callback, "house_id", houseId);
	}

	// --------Pv 2024 houses--------------------------------

	public static void getPvHousesPlace2024(HttpCallback callback) {
		post("getPvHousesPlace2024", callback);
	}

	public static void getPvHouse2024(int houseId, HttpCallback callback) {
		post("getPvHouse2024", callback, "house_id", houseId);
	}

	public static void getPvHouseHistory2024(int houseId, HttpCallback callback) {
		post("getPvHouseHistory2024", callback, "house_id", houseId);
	}

	public static void updatePvHouseDetails2024(int houseId, String details, HttpCallback callback) {
		post("updatePvHouseDetails2024", callback, "house_id", houseId, "details", details);
	}

	public static void claimPvHousePoint2024(int houseId, HttpCallback callback) {
		post("claimPvHousePoint2024", callback, "house_id", houseId);
	}

	public static void fetchHousesToAttack(int houseId, HttpCallback callback) {
		// The method name differs from the action it posts, findPvHousesToAttack2024.
		post("findPvHousesToAttack2024", callback, "house_id", houseId);
	}

	public static void informPvAttack2024(int houseId, int targetUserId, HttpCallback callback) {
		post("informPvAttack2024", callback, "house_id", houseId, "target_user_id", targetUserId);
	}

	public static void swapPvHousesPlace2024(int houseId, int targetUserId, int score, HttpCallback callback) {
		post("swapPvHousesPlace2024", callback, "house_id", houseId, "target_user_id", targetUserId, "score", score);
	}

	public static void reportPvHouseLoss(int houseId, int targetUserId, int score) {
		// Posts reportLosePvHouse2024, with the answer ignored.
		post("reportLosePvHouse2024", null, "house_id", houseId, "target_user_id", targetUserId, "score", score);
	}

	// --------Ga houses--------------------------------

	public static void getGaHousesPlace(HttpCallback callback) {
		post("getGaHousesPlace", callback);
	}

	public static void getGaHouse(int houseId, HttpCallback callback) {
		post("getGaHouse", callback, "house_id", houseId);
	}

	public static void getGaHouseHistory(int houseId, HttpCallback callback) {
		post("getGaHouseHistory", callback, "house_id", houseId);
	}

	public static void updateGaHouseDetails(int houseId, String details, HttpCallback callback) {
		post("updateGaHouseDetails", callback, "house_id", houseId, "details", details);
	}

	public static void claimGaHousePoint(int houseId, HttpCallback callback) {
		post("claimGaHousePoint", callback, "house_id", houseId);
	}

	public static void findGaHousesToAttack(int houseId, HttpCallback callback) {
		post("findGaHousesToAttack", callback, "house_id", houseId);
	}

	public static void informGaAttack(int houseId, int targetUserId, HttpCallback callback) {
		post("informGaAttack", callback, "house_id", houseId, "target_user_id", targetUserId);
	}

	public static void swapGaHousesPlace(int houseId, int targetUserId, int rage, HttpCallback callback) {
		post("swapGaHousesPlace", callback, "house_id", houseId, "target_user_id", targetUserId, "rage", rage);
	}

	public static void reportLoseGaHouse(int houseId, int targetUserId, int rage) {
		post("reportLoseGaHouse", null, "house_id", houseId, "target_user_id", targetUserId, "rage", rage);
	}

	public static void getGaRegionTop(int houseId, HttpCallback callback) {
		post("getGaRegionTop", callback, "house_id", houseId);
	}

	// --------Nation war--------------------------------

	public static void getNwInfo(HttpCallback callback) {
		post("getNwInfo", callback);
	}

	public static void claimNwPoint(HttpCallback callback) {
		post("claimNwPoint", callback);
	}

	public static void searchOpponents(HttpCallback callback) {
		post("searchOpponents", callback);
	}

	public static void nwInformAttack(HttpCallback callback, NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent) {
		// Only the opponent's user name goes with the defaults.
		post("nwInformAttack", callback, "target_user_name", opponent.user_name);
	}

	public static void nwInformLose(NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent) {
		post("nwInformLose", null, "target_user_name", opponent.user_name);
	}

	public static void swapHousesPlace(HttpCallback callback, NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent, int rage) {
		// Overloads the house swap above but posts nwSwapPlace, keyed by the opponent's name.
		post("nwSwapPlace", callback, "target_user_name", opponent.user_name, "rage", rage);
	}

	public static void getNwTop(HttpCallback callback) {
		post("getNwTop", callback);
	}

	public static void loadHouseHistory(HttpCallback callback) {
		// Posts getNwHistory, not an action named after the method.
		post("getNwHistory", callback);
	}

	// --------Guilds--------------------------------

	public static void checkStillInGuild(HttpCallback callback) {
		// The guild id comes from the profile at the moment of the call.
		post("checkStillInGuild", callback, "guild_id", Game.profile.getGuildId());
	}

	public static void getGuildInfo(HttpCallback callback) {
		post("getGuildInfo", callback);
	}

	public static void getGuildMembers(int guildId, HttpCallback callback) {
		post("getGuildMembers", callback, "guild_id", guildId);
	}

	public static void getGuildRequestList(int guildId, HttpCallback callback) {
		post("getGuildRequestList", callback, "guild_id", guildId);
	}

	public static void getGuildCurrentSeason(HttpCallback callback) {
		post("getGuildCurrentSeason", callback);
	}

	public static void fetchGuildList(HttpCallback callback) {
		post("fetchGuildList", callback);
	}

	public static void searchGuild(String name, HttpCallback callback) {
		post("searchGuild", callback, "name", name);
	}

	public static void getAppliedGuilds(HttpCallback callback) {
		post("getAppliedGuilds", callback);
	}

	public static void requestJoinGuild(int guildId, String donateHero, HttpCallback callback) {
		post("requestJoinGuild", callback, "guild_id", guildId, "donate_hero", donateHero);
	}

	public static void cancelGuildRequest(int requestId, int guildId, HttpCallback callback) {
		post("cancelGuildRequest", callback, "request_id", requestId, "guild_id", guildId);
	}

	public static void createGuild(String name, String about, Integer icon, String donateHero, HttpCallback callback) {
		post("createGuild", callback, "name", name, "about", about, "icon", icon, "donate_hero", donateHero);
	}

	public static void updateGuildInfo(int guildId, CharSequence name, CharSequence about, CharSequence notice, int icon,
			HttpCallback callback) {
		// The CharSequence values go into the form map as they are.
		post("updateGuildInfo", callback, "guild_id", guildId, "name", name, "about", about, "notice", notice, "icon", icon);
	}

	public static void updateMemberHero(String donateHero, HttpCallback callback) {
		post("updateMemberHero", callback, "donate_hero", donateHero);
	}

	public static void kickPlayer(Integer membershipId, HttpCallback callback) {
		post("kickPlayer", callback, "membership_id", membershipId);
	}

	public static void leaveGuild(Integer membershipId, HttpCallback callback) {
		post("leaveGuild", callback, "membership_id", membershipId);
	}

	public static void promoteGuildMember(Integer membershipId, HttpCallback callback) {
		post("promoteGuildMember", callback, "membership_id", membershipId);
	}

	public static void approveGuildRequest(int requestId, int guildId, int memberUserId, String donateHero,
			HttpCallback callback) {
		post("approveGuildRequest", callback, "request_id", requestId, "guild_id", guildId, "member_user_id", memberUserId,
				"donate_hero", donateHero);
	}

	public static void rejectGuildRequest(int requestId, int guildId, int memberUserId, HttpCallback callback) {
		post("rejectGuildRequest", callback, "request_id", requestId, "guild_id", guildId, "member_user_id", memberUserId);
	}

	public static void getGuildRanking(HttpCallback callback) {
		post("getGuildRanking", callback);
	}

	public static void getGuildWarRanking(HttpCallback callback) {
		post("getGuildWarRanking", callback);
	}

	public static void getGuildWarBattleLogs(HttpCallback callback) {
		post("getGuildWarBattleLogs", callback, "guild_id", Game.profile.getGuildId());
	}

	public static void updateMemberGuildScore(HttpCallback callback) {
		post("updateMemberGuildScore", callback, "guild_id", Game.profile.getGuildId());
	}

	public static void searchGuildWarOpponents(HttpCallback callback) {
		post("searchGuildWarOpponents", callback, "guild_id", Game.profile.getGuildId());
	}

	public static void updateGuildWarBattleResult(int targetGuildId, boolean win, HttpCallback callback) {
		// Booleans go as 1 or 0 here and in the other flag calls below, while updateProfile's
		// force flag goes as a Boolean.
		post("updateGuildWarBattleResult", callback, "target_guild_id", targetGuildId, "win", win ? 1 : 0);
	}

	// --------Auction--------------------------------

	public static void requestAuctionBidList(String itemIds, HttpCallback callback) {
		// itemIds is a single string holding the caller's list.
		post("requestAuctionBidList", callback, "id_list", itemIds);
	}

	public static void placeAuctionBid(String itemId, int price, HttpCallback callback) {
		post("placeAuctionBid", callback, "item_id", itemId, "price", price);
	}

	public static void getAuctionBidLogs(String itemId, HttpCallback callback) {
		post("getAuctionBidLogs", callback, "item_id", itemId);
	}

	public static void generateRandomItem() {
		// Posts only the default fields and ignores the answer.
		post("generateRandomItem", null);
	}

	// --------Races--------------------------------

	public static void getCurrentRace(RaceType type, HttpCallback callback) {
		// The race type goes by its index field, not by its ordinal or name.
		post("getCurrentRace", callback, "type", type.index);
	}

	public static void getRaceResult(RaceType type, int level, HttpCallback callback) {
		post("getRaceResult", callback, "type", type.index, "level", level);
	}

	public static void getRaceRewards(HttpCallback callback) {
		post("getRaceRewards", callback);
	}

	public static void claimRaceRewards(Integer raceInfoId, HttpCallback callback) {
		post("claimRaceRewards", callback, "race_info_id", raceInfoId);
	}

	// --------Server boss--------------------------------

	public static void getServerBoss(String token, HttpCallback callback) {
		post("getServerBoss", callback, "token", token);
	}

	public static void getServerBossStatus(int bossId, HttpCallback callback) {
		post("getServerBossStatus", callback, "boss_id", bossId);
	}

	public static void getServerBossTop(int bossId, int size, HttpCallback callback) {
		post("getServerBossTop", callback, "boss_id", bossId, "size", size);
	}

	public static void fetchServerBossUserLastFightTime(int bossId, HttpCallback callback) {
		// Posts getServerBossLastFightTime under a different method name.
		post("getServerBossLastFightTime", callback, "boss_id", bossId);
	}

	public static void updateFightTime(int bossId, HttpCallback callback) {
		post("updateFightTime", callback, "boss_id", bossId);
	}

	public static void skipServerBossWait(int bossId, HttpCallback callback) {
		post("skipServerBossWait", callback, "boss_id", bossId);
	}

	public static void submitServerBossDamage(int bossId, String hero, long damage, boolean killed, int seconds,
			HttpCallback callback) {
		// killed goes as 1 or 0 and damage as a long.
		post("submitServerBossDamage", callback, "boss_id", bossId, "hero", hero, "damage", damage,
				"killed", killed ? 1 : 0, "seconds", seconds);
	}

	public static void claimServerBossReward(int bossId, int rank, HttpCallback callback) {
		post("claimServerBossReward", callback, "boss_id", bossId, "rank", rank);
	}

	// --------Boss party, boss and legend boards--------------------------------

	public static void getBossPartyRanks(int bossPartyId, int size, boolean previous, HttpCallback callback) {
		post("getBossPartyRanks", callback, "boss_party_id", bossPartyId, "size", size, "previous", previous ? 1 : 0);
	}

	public static void claimBossPartyRank(int bossPartyId, int rank, HttpCallback callback) {
		post("claimBossPartyRank", callback, "boss_party_id", bossPartyId, "rank", rank);
	}

	public static void updateBossParty(HttpCallback callback) {
		post("updateBossParty", callback);
	}

	public static void fetchLeaderboard(boolean solo, HttpCallback callback) {
		// solo goes as 1 or 0 and picks which board is returned.
		post("getBossLeaderboard", callback, "solo", solo ? 1 : 0);
	}

	public static void getLeaderboardInfo(HttpCallback callback) {
		post("getLeaderboardInfo", callback);
	}

	public static void informBattle(HttpCallback callback) {
		post("informBattle", callback);
	}

	public static void updateBattle(long damage, float battleTime, HttpCallback callback) {
		// damage goes as a long and battle time as a float.
		post("updateBattle", callback, "damage", damage, "battle_time", battleTime);
	}

	public static void dummyUpdateBattleLog() {
		post("dummyUpdateBattleLog", null);
	}

	// --------Island farm, rob--------------------------------

	public static void getIslandState(int island, HttpCallback callback) {
		post("getIslandState", callback, "island", island);
	}

	public static void startFarm(int island, String hero, int score, Integer minutes, String reward,
			int invisibility, HttpCallback callback) {
		// minutes is an Integer and goes into the form as it is.
		post("startFarm", callback, "island", island, "hero", hero, "score", score, "minutes", minutes,
				"reward", reward, "invisibility", invisibility);
	}

	public static void doneFarm(int island, String hero, int defense, int minutes, String reward, HttpCallback callback) {
		post("doneFarm", callback, "island", island, "hero", hero, "defense", defense, "minutes", minutes,
				"reward", reward);
	}

	public static void findPlayersToRob(int island, int count, int minutes, HttpCallback callback) {
		post("findPlayersToRob", callback, "island", island, "count", count, "minutes", minutes);
	}

	public static void robPlayer(int island, String myHero, int targetUserId, String targetUserName,
			String targetHero, String reward, HttpCallback callback) {
		post("robPlayer", callback, "island", island, "hero", myHero, "target_user_id", targetUserId,
				"target_user_name", targetUserName, "target_hero", targetHero, "reward", reward);
	}

	public static void getFarmRobHistory(int island, HttpCallback callback) {
		post("getFarmRobHistory", callback, "island", island);
	}

	// --------Gifts, gift codes, mobile card--------------------------------

	public static void getAutoGiftMultipleV2(HttpCallback callback, boolean includeClaimed) {
		// include_claimed goes as 1 or 0.
		post("getAutoGiftMultipleV2", callback, "include_claimed", includeClaimed ? 1 : 0);
	}

	public static void claimAutoGift(Integer autoGiftId) {
		post("claimAutoGift", null, "auto_gift_id", autoGiftId);
	}

	public static void claimAutoGiftMultiple(AutoGiftHttp[] gifts) {
		// Joins the ids with commas and no spaces: gifts 3, 7 and 9 give 3,7,9, and an empty array
		// sends an empty string.
		StringBuilder ids = new StringBuilder();
		for (AutoGiftHttp gift : gifts) {
			if (ids.length() > 0) ids.append(',');
			ids.append(gift.auto_gift_id);
		}
		post("claimAutoGiftMultiple", null, "auto_gift_ids", ids.toString());
	}

	public static void getGiftCode(String code, HttpCallback callback) {
		post("getGiftCode", callback, "code", code);
	}

	public static void payWithMobileCard(boolean forGold, String pin, String serial, String carrier, HttpCallback callback) {
		// Posted to the mobile-card payment address, not the API prefix; for_gold goes as 1 or 0.
		HttpUtil.postAsync(Game.executor, Game.sessionApi.http_pay_with_mobile_card,
				params("for_gold", forGold ? 1 : 0, "pin", pin, "serial", serial, "carrier", carrier), CONFIG, callback);
	}

	public static void reportMobileCardPayment(String transactionId, String pin, String serial, String carrier,
			int money, int gold, int gems) {
		// Logged to its own address with the default fields; the answer is ignored.
		HttpUtil.postAsync(Game.executor, Game.sessionApi.http_paid_log_with_mobile_card,
				params("transaction_id", transactionId, "pin", pin, "serial", serial, "carrier", carrier,
						"money", money, "gold", gold, "gems", gems), CONFIG, null);
	}

	// --------Endless, daily quest, combination--------------------------------

	public static void getEtvsBossChallengeLeaderboard(HttpCallback callback) {
		post("getEtvsBossChallengeLeaderboard", callback);
	}

	public static void getEtvsLeaderboard(HttpCallback callback) {
		post("getEtvsLeaderboard", callback);
	}

	public static void updateBossChallengePoint(long point, HttpCallback callback) {
		post("updateBossChallengePoint", callback, "point", point);
	}

	public static void fetchTopList(HttpCallback callback) {
		// Posts getEtvsTop.
		post("getEtvsTop", callback);
	}

	public static void updateProgress(int level, boolean reset, HttpCallback callback) {
		// reset goes as 1 or 0.
		post("updateEtvsProgress", callback, "level", level, "reset", reset ? 1 : 0);
	}

	public static void getEndlessVariables(HttpCallback callback) {
		post("getEndlessVariables", callback);
	}

	public static void getEcRegionTop(HttpCallback callback) {
		post("getEcRegionTop", callback);
	}

	public static void getEcLeaderboard(int regionId, HttpCallback callback) {
		post("getEcLeaderboard", callback, "region_id", regionId);
	}

	public static void updateEcProgress(int regionId, int level, boolean reset, HttpCallback callback) {
		// Same shape as updateProgress, with the region id added.
		post("updateEcProgress", callback, "region_id", regionId, "level", level, "reset", reset ? 1 : 0);
	}

	public static void submitGlobalDailyQuest(HttpCallback callback) {
		post("submitGlobalDailyQuest", callback);
	}

	public static void getGlobalDailyQuestLastResult(int size, HttpCallback callback) {
		post("getGlobalDailyQuestLastResult", callback, "size", size);
	}

	public static void claimGlobalDailyQuestReward(String openDate, int rank, HttpCallback callback) {
		post("claimGlobalDailyQuestReward", callback, "open_date", openDate, "rank", rank);
	}

	public static void checkHeroCombination(boolean combined, ArrayList<String> requiredHeroes,
			ArrayList<String> slotHeroes, String hero, boolean allOwned, HttpCallback callback) {
		// Both hero lists go as JSON array strings made by the shared Json, e.g. ["a","b"].
		post("checkHeroCombination", callback, "combined", combined ? 1 : 0, "required_heroes", toJsonString(requiredHeroes),
				"slot_heroes", toJsonString(slotHeroes), "hero", hero, "all_owned", allOwned ? 1 : 0);
	}

	// --------Minigames--------------------------------

	private static void submitMinigameScore(String game, HttpCallback callback, Object... keyValues) {
		// Puts the game pair before the caller's pairs: runner with score 50 becomes game, runner,
		// score, 50, so params reads game=runner and score=50.
		Object[] all = new Object[keyValues.length + 2];
		all[0] = "game";
		all[1] = game;
		System.arraycopy(keyValues, 0, all, 2, keyValues.length);
		post("submitMinigameScore", callback, all);
	}

	private static void getMinigameTop(String game, HttpCallback callback) {
		// Every board below goes through this one action, told apart only by the game key.
		post("getMinigameTop", callback, "game", game);
	}

	public static void submitBlockScore(HttpCallback callback, int score, int level, int time) {
		submitMinigameScore("blockblast", callback, "score", score, "level", level, "time", time);
	}

	public static void getBlockTop(HttpCallback callback) {
		getMinigameTop("blockblast", callback);
	}

	public static void send(HttpCallback callback) {
		// Asks for the gomoku top list, whatever the method's name says.
		getMinigameTop("gomoku", callback);
	}

	public static void submitGomokuScore(HttpCallback callback, boolean won) {
		// A win sends score 1 and a loss sends 0.
		submitMinigameScore("gomoku", callback, "score", won ? 1 : 0);
	}

	public static void getMinesweeperTop(HttpCallback callback) {
		getMinigameTop("minesweeper", callback);
	}

	public static void submitMinesweeperScore(HttpCallback callback, int score, int level) {
		submitMinigameScore("minesweeper", callback, "score", score, "level", level);
	}

	public static void getRunnerTop(HttpCallback callback) {
		getMinigameTop("runner", callback);
	}

	public static void submitRunnerScore(HttpCallback callback, int score) {
		submitMinigameScore("runner", callback, "score", score);
	}

	public static void updateStickfightScore(long score, HttpCallback callback) {
		// The score goes as a long here, unlike the int scores of the other games.
		submitMinigameScore("stickfight", callback, "score", score);
	}

	public static void getMinigameStickfightLastWeekTop(HttpCallback callback) {
		// Last week's board has its own action, still keyed by game.
		post("getMinigameLastWeekTop", callback, "game", "stickfight");
	}

	public static void getMinigameStickfightTop(HttpCallback callback) {
		getMinigameTop("stickfight", callback);
	}

	public static void getTappybirdTop(HttpCallback callback) {
		getMinigameTop("tappybird", callback);
	}

	public static void submitTappybirdScore(HttpCallback callback, int score) {
		submitMinigameScore("tappybird", callback, "score", score);
	}

	public static void getTappydunkTop(HttpCallback callback) {
		getMinigameTop("tappydunk", callback);
	}

	public static void submitScore(HttpCallback callback, int score) {
		// Posts the tappydunk score.
		submitMinigameScore("tappydunk", callback, "score", score);
	}

	public static void getBrickTop(HttpCallback callback) {
		// The brick board is the tetris entry.
		getMinigameTop("tetris", callback);
	}

	public static void submitTetrisScore(HttpCallback callback, int score, int level, int time) {
		submitMinigameScore("tetris", callback, "score", score, "level", level, "time", time);
	}

	public static void getTicTacToeTop(HttpCallback callback) {
		getMinigameTop("tictactoe", callback);
	}

	public static void submitTicTacToeScore(HttpCallback callback, int score) {
		submitMinigameScore("tictactoe", callback, "score", score);
	}
}
