package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.network.NetworkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's HTTP API server, not the real one: it answers each action that
 * GameServerApi posts to http_api_prefix + action, plus the dynamic-data versions and news
 * addresses, in the shapes the client parses. All state is in memory and built from the requests
 * alone: accounts and their uploaded profiles, house places, guilds, auction bids, farms and
 * score boards. Nothing is kept after it stops.
 */
public class HttpApi {

	interface Action {
		/** A JSONObject, a JSONArray or plain text. */
		Object answer(Call call);
	}

	/** One request: its form and query parameters and the account they log in as, if any. */
	static class Call {
		final Map<String, String> params;
		final Account user;

		Call(Map<String, String> params, Account user) {
			this.params = params;
			this.user = user;
		}

		String s(String key) {
			return params.get(key);
		}

		long l(String key) {
			String v = params.get(key);
			if (v == null || v.isEmpty()) return 0;
			if (v.equals("true") || v.equals("false")) return v.equals("true") ? 1 : 0;
			return (long) Double.parseDouble(v);
		}

		int i(String key) {
			return (int) l(key);
		}
	}

	static class Account {
		final int id;
		final String name;
		String password;
		String profile;
		String nwData;
		int rating;
		/** What it has taken once: "gift" + auto_gift_id, "code" + gift code, "race" + race_info_id, "boss" + boss_id. */
		final Set<String> claimed = new HashSet<String>();

		Account(int id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}

		/** The password itself, or the form the client keeps it in its profile and sends with each call. */
		boolean signsIn(String sent) {
			return password.equals(sent) || ("@#!D!#@" + HashCrypto.md5String(password)).equals(sent);
		}
	}

	private static final long HOUR = 3600000L, DAY = 24 * HOUR;
	private static final int GAME_CODE_VERSION = NetworkConfig.PROTOCOL_VERSION;

	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final List<JSONObject> log = new ArrayList<JSONObject>();
	private final Map<String, Map<Integer, JSONObject>> boards = new HashMap<String, Map<Integer, JSONObject>>();
	private final Random random = new Random();
	/** The lids of the heroes in the shipped dynamic data. */
	private final List<String> shippedHeroes = shippedHeroes();
	private final long startTime = System.currentTimeMillis();
	private final int dataVersion, tcpPort, udpPort;
	private int nextId = 1;
	private HttpServer server;
	/** The shipped dynamic-data as one zip and its checksum, made on first use by zipShippedData. */
	private byte[] dataZip;
	private String dataChecksum;

	/** dataVersion: the shipped dynamic-data version; tcpPort, udpPort: the KryoNet server's. */
	public HttpApi(int dataVersion, int tcpPort, int udpPort) {
		this.dataVersion = dataVersion;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		session();
		accounts();
		logs();
		gifts();
		new Houses("", "", "informAdAttack");
		new Houses("Pv", "", "informPvAttack");
		new Houses("Pv", "2024", "informPvAttack2024");
		new Houses("Ga", "", "informGaAttack");
		nationWar(new Houses("Nw", "", null));
		new Guilds();
		auction();
		races();
		bosses();
		endless();
		minigames();
		new Farms();
	}

	/** Listens on the loopback address; port 0 takes a free one. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", ex -> handle(ex, actions.get(ex.getRequestURI().getPath().substring(5))));
		server.createContext("/dynamic-data-versions/", ex -> handle(ex, call -> versions("http://" + ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/dynamic-data/", ex -> {
			zipShippedData();
			ex.sendResponseHeaders(200, dataZip.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(dataZip);
			}
		});
		server.createContext("/news/", ex -> handle(ex, call -> new JSONArray()));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex, Action action) throws IOException {
		byte[] body;
		int status = 200;
		try {
			if (action == null) {
				status = 404;
				body = "no such action".getBytes(StandardCharsets.UTF_8);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				Account user = accounts.get((int) new Call(params, null).l("user_id"));
				if (user != null && !user.signsIn(params.get("password"))) {
					user = null;
				}
				body = String.valueOf(action.answer(new Call(params, user))).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	// --------Helpers--------------------------------

	private static JSONObject ok() {
		return error(0);
	}

	private static JSONObject error(int code) {
		return new JSONObject().put("errorcode", code);
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A JSON value that a request carried as text, or null. */
	private static Object json(String text) {
		if (text == null || text.isEmpty() || text.equals("null")) return null;
		try {
			return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
		} catch (JSONException e) {
			return text;
		}
	}

	private static JSONObject obj(String text) {
		Object value = json(text);
		return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
	}

	private Account needUser(Call call) {
		if (call.user == null) throw new NoUser();
		return call.user;
	}

	/** Ends a call that needs a logged-in user with errorcode 10. */
	private static class NoUser extends RuntimeException {
	}

	/** Registers an action that needs a logged-in user. */
	private void userAction(String name, Action action) {
		actions.put(name, call -> {
			try {
				return action.answer(call);
			} catch (NoUser e) {
				return error(10);
			}
		});
	}

	/** The row of user on the board, made on first use. */
	private JSONObject row(String board, Account user) {
		Map<Integer, JSONObject> rows = boards.computeIfAbsent(board, k -> new LinkedHashMap<Integer, JSONObject>());
		return rows.computeIfAbsent(user.id, k -> new JSONObject().put("user_id", user.id).put("user_name", user.name)
				.put("banned", false));
	}

	/** The rows of the board, highest field first, each with its rank; at most limit. */
	private JSONArray top(String board, String field, int limit) {
		List<JSONObject> rows = new ArrayList<JSONObject>(boards.getOrDefault(board, new HashMap<Integer, JSONObject>()).values());
		rows.sort((a, b) -> Double.compare(b.optDouble(field, 0), a.optDouble(field, 0)));
		JSONArray list = new JSONArray();
		for (int i = 0; i < rows.size() && i < limit; i++) {
			list.put(rows.get(i).put("rank", i + 1));
		}
		return list;
	}

	/**
	 * The first row of an endless board with the hero its user plays, or the first shipped hero when that is none of
	 * the shipped data's; the asking user's row is made on first use.
	 */
	private JSONObject endlessTop(String board, Account user) {
		JSONObject mine = row(board, user);
		mine.put("level", mine.optLong("level"));
		JSONObject first = top(board, "level", 1).getJSONObject(0);
		return first.put("hero", heroOf(accounts.get(first.getInt("user_id"))));
	}

	/** The hero the user plays in its last uploaded profile, or the first shipped hero when that is none of the shipped data's. */
	private String heroOf(Account user) {
		String hero = obj(user == null ? null : user.profile).optString("hero");
		return shippedHeroes.contains(hero) ? hero : shippedHeroes.get(0);
	}

	private void best(String board, Account user, String field, long value) {
		JSONObject row = row(board, user);
		row.put(field, Math.max(row.optLong(field, Long.MIN_VALUE), value));
	}

	private void add(String board, Account user, String field, long value) {
		JSONObject row = row(board, user);
		row.put(field, row.optLong(field, 0) + value);
	}

	// --------Session, versions, server list--------------------------------

	/** address: this server as the client reached it. */
	private JSONObject versions(String address) {
		JSONObject version = new JSONObject().put("version", dataVersion).put("description", "");
		if (dataVersion > GameConfig.packageVersion) {
			// The shipped dynamic-data stands for the newer version, with the checksum the client checks it by.
			zipShippedData();
			version.put("download_url", address + "/dynamic-data/dynamic-data-v" + dataVersion).put("downloaded_checksum", dataChecksum);
		}
		return new JSONObject().put("require_game_code_version", GAME_CODE_VERSION)
				.put("allow_game_code_versions", new JSONArray().put(GAME_CODE_VERSION))
				.put("versions", new JSONArray().put(version));
	}

	/**
	 * Makes dataZip, the shipped dynamic-data folder (on the classpath) as one zip, the form of the client's data
	 * files, and dataChecksum, its checksum by HashCrypto.md5File as the client computes it for a downloaded file.
	 */
	private synchronized void zipShippedData() {
		if (dataZip == null) {
			try {
				Path root = Paths.get(HttpApi.class.getResource("/dynamic-data").toURI());
				List<Path> files;
				try (Stream<Path> walk = Files.walk(root)) {
					files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					for (Path file : files) {
						zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
						zip.write(Files.readAllBytes(file));
					}
				}
				File file = File.createTempFile("dynamic-data", ".zip");
				Files.write(file.toPath(), bytes.toByteArray());
				dataChecksum = HashCrypto.md5File(file, false);
				file.delete();
				dataZip = bytes.toByteArray();
			} catch (IOException | URISyntaxException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void session() {
		actions.put("fetchClientToken", call -> UUID.randomUUID().toString());
		actions.put("getServerTime", call -> String.valueOf(System.currentTimeMillis()));
		actions.put("checkGameVersion", call -> ok().put("require_game_code_version", GAME_CODE_VERSION)
				.put("require_dynamic_data_version", dataVersion));
		actions.put("getServerList", call -> {
			// Every store channel's client connects to this one server by itself.
			JSONArray sources = new JSONArray();
			for (RunConfig.StoreChannel store : RunConfig.StoreChannel.values()) {
				sources.put(store.sourceId);
			}
			JSONObject local = new JSONObject().put("id", 1).put("name", "Local").put("host", "127.0.0.1")
					.put("port_tcp", tcpPort).put("port_udp", udpPort).put("sources_id_to_auto_connect", sources);
			return ok().put("require_game_code_version", GAME_CODE_VERSION).put("require_dynamic_data_version", dataVersion)
					.put("empty_list_reason", "").put("other_lists", new JSONArray()).put("list", new JSONArray().put(local));
		});
		// The stand-in's own feature switches: TV ads off, the rest on, no white list.
		actions.put("getEnableConfig", call -> ok().put("enable_tvads", 0).put("enable_minigamesios", 1)
				.put("enable_lucifer2", 1).put("whitelistuid", new JSONArray()));
		actions.put("checkServer", call -> ok());
		// Mobile-card top-up: the method is allowed, and every card is refused, as a payment that can't be had here.
		actions.put("checkUseMobileCard", call -> "ok");
		actions.put("payWithMobileCard", call -> new JSONObject().put("payment", new JSONObject().put("money", 0).put("amount", 0)
				.put("type", call.i("for_gold") == 1 ? 2 : 1).put("messenger", "Card refused: no card payment can be made here.")));
		actions.put("confirmLogin", call -> ok());
		actions.put("checkHeroCombination", call -> ok().put("current_time_in_milis", System.currentTimeMillis()));
	}

	// --------Accounts and profiles--------------------------------

	private Account byName(String name) {
		for (Account a : accounts.values()) {
			if (a.name.equalsIgnoreCase(name)) return a;
		}
		return null;
	}

	private void accounts() {
		actions.put("register", call -> {
			String name = call.s("user_name") == null ? "" : call.s("user_name").trim();
			if (name.length() < 4) return error(7);
			if (name.length() > 32) return error(8);
			if (byName(name) != null) return error(1);
			Account a = new Account(nextId++, name, call.s("password"));
			accounts.put(a.id, a);
			return ok().put("user_id", a.id).put("user_name", a.name);
		});
		actions.put("login", call -> {
			Account a = byName(String.valueOf(call.s("user_name")));
			if (a == null || !a.password.equals(call.s("password"))) return error(10);
			if (a.profile == null) return error(11);
			return ok().put("user_id", a.id).put("user_name", a.name).put("config", a.profile);
		});
		userAction("changePassword", call -> {
			Account a = needUser(call);
			if (!a.password.equals(call.s("old_password"))) return error(11);
			a.password = call.s("new_password");
			return ok();
		});
		userAction("deleteAccount", call -> {
			accounts.remove(needUser(call).id);
			return ok();
		});
		userAction("logoutUser", call -> {
			needUser(call);
			return ok();
		});
		userAction("forceLoadProfile", call -> ok().put("forceload", 0).put("is_force_logout", 0).put("user_id", needUser(call).id));
		userAction("updateProfile", call -> {
			needUser(call).profile = call.s("profile");
			return ok();
		});
		userAction("uploadUserData", call -> {
			needUser(call).nwData = call.s("nw_user_data");
			return ok();
		});
		userAction("submitRating", call -> {
			needUser(call).rating = call.i("rating");
			return ok();
		});
		userAction("submitRatingDelta", call -> {
			Account a = needUser(call);
			a.rating = call.i("rating");
			for (int type = 0; type < 3; type++) {
				add(raceBoard(type, 0), a, "score", call.l("delta"));
			}
			return ok();
		});
	}

	/** Reports the client sends without reading the answer: kept in the log. */
	private void logs() {
		String[] names = { "logPaidWithNormal", "logPaidSpecialOffer", "syncItemSources", "reportVipPoints",
				"checkItemsSource", "notifyFullcard", "reportBossHeroes", "reportCurrencyOverflow", "reportSuspiciousOrders",
				"trackBetting", "dummyUpdateBattleLog" };
		for (final String name : names) {
			actions.put(name, call -> {
				log.add(new JSONObject(call.params).put("action", name).put("time", date(System.currentTimeMillis())));
				return ok();
			});
		}
	}

	/**
	 * Auto gifts from the setting gameserver.gifts, a JSON array of gifts in the client's AutoGiftHttp fields
	 * (amounts below 0 punish), each listed to an account until it claims it; their ids count from 1. Gift codes from
	 * gameserver.giftCodes, a JSON object of codes to the ClaimGiftCodeResponseHttp fields they pay, each answered
	 * once per account.
	 */
	private void gifts() {
		final JSONArray gifts = new JSONArray(System.getProperty("gameserver.gifts", "[]"));
		final JSONObject codes = new JSONObject(System.getProperty("gameserver.giftCodes", "{}"));
		userAction("getAutoGiftMultipleV2", call -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < gifts.length(); i++) {
				if (!needUser(call).claimed.contains("gift" + (i + 1))) {
					JSONObject gift = gifts.getJSONObject(i);
					list.put(new JSONObject(gift.toMap()).put("auto_gift_id", i + 1).put("message", gift.optString("message"))
							.put("gold", gift.optInt("gold")).put("gems", gift.optInt("gems")));
				}
			}
			return ok().put("list", list);
		});
		userAction("claimAutoGift", call -> {
			needUser(call).claimed.add("gift" + call.i("auto_gift_id"));
			return ok();
		});
		userAction("claimAutoGiftMultiple", call -> {
			for (String id : String.valueOf(call.s("auto_gift_ids")).split(",")) {
				needUser(call).claimed.add("gift" + id);
			}
			return ok();
		});
		userAction("getGiftCode", call -> {
			// The client sends the code in capitals.
			for (String code : codes.keySet()) {
				if (code.toUpperCase(Locale.US).equals(call.s("code")) && needUser(call).claimed.add("code" + call.s("code"))) {
					return new JSONObject(codes.getJSONObject(code).toMap()).put("errorcode", 0);
				}
			}
			return error(16);
		});
	}

	// --------Houses: one list of places per region and mode--------------------------------

	private static class Place {
		final Account user;
		JSONObject details = new JSONObject();
		double points;
		long since = System.currentTimeMillis();
		long boostUntil;
		int best = Integer.MAX_VALUE;
		final List<JSONObject> history = new ArrayList<JSONObject>();

		Place(Account user) {
			this.user = user;
		}
	}

	private class Houses {
		final Map<Integer, List<Place>> houses = new HashMap<Integer, List<Place>>();
		int changeId;

		/** Registers the actions of mode m (get{m}House{y}, ...); inform is the name of its attack report. */
		Houses(String m, String y, String inform) {
			if (inform == null) return;
			userAction("get" + m + "HousesPlace" + y, call -> placesMap(call.user));
			userAction("get" + m + "House" + y, call -> house(call));
			userAction("get" + m + "HouseHistory" + y, call -> history(join(call.i("house_id"), needUser(call))));
			userAction("update" + m + "HouseDetails" + y, call -> {
				join(call.i("house_id"), needUser(call)).details = obj(call.s("details"));
				return house(call);
			});
			userAction("claim" + m + "HousePoint" + y, call -> claim(join(call.i("house_id"), needUser(call))));
			userAction("find" + m + "HousesToAttack" + y, call -> {
				int house = houseOf(needUser(call), call.params.containsKey("house_id") ? call.i("house_id") : call.i("attacker_id"));
				return ok().put("list", above(house, call.user, 5));
			});
			userAction(inform, call -> inform(call.i("house_id"), needUser(call), byId(call.i("target_user_id"))));
			userAction("swap" + m + "HousesPlace" + y, call -> swap(call.i("house_id"), needUser(call), byId(call.i("target_user_id"))));
			userAction("reportLose" + m + "House" + y, call -> lose(call.i("house_id"), needUser(call), byId(call.i("target_user_id"))));
			if (y.isEmpty()) {
				userAction("get" + m + "RegionTop", call -> ok().put("list", topOf(call.i("house_id"))));
			}
			if (m.isEmpty()) {
				userAction("boostHouse", call -> {
					Place p = join(call.i("house_id"), needUser(call));
					p.boostUntil = System.currentTimeMillis() + call.l("duration") * 1000;
					return ok().put("boost_duration", boost(p));
				});
			}
		}

		int gain(int place) {
			return 100 / place;
		}

		/** The user's place in the house as get{m}House answers it; a new place starts at tower level 1. */
		JSONObject house(Call call) {
			Place p = join(call.i("house_id"), needUser(call));
			int place = placeOf(call.i("house_id"), p);
			if (!p.details.has("tower_level")) p.details.put("tower_level", 1);
			return ok().put("banned", false).put("place", place).put("point_current", (long) p.points)
					.put("point_gain_per_hour", gain(place)).put("boost_duration", boost(p)).put("details", p.details);
		}

		int boost(Place p) {
			return (int) Math.max(0, (p.boostUntil - System.currentTimeMillis()) / 1000);
		}

		/** Adds the points each place earned since the last change of the house. */
		void accrue(List<Place> places) {
			long now = System.currentTimeMillis();
			for (int i = 0; i < places.size(); i++) {
				Place p = places.get(i);
				p.points += gain(i + 1) * (now - p.since) / (double) HOUR;
				p.since = now;
				p.best = Math.min(p.best, i + 1);
			}
		}

		/** The user's place in the house, added last when the user has none there yet. */
		Place join(int house, Account user) {
			List<Place> places = houses.computeIfAbsent(house, k -> new ArrayList<Place>());
			Place p = find(places, user);
			if (p == null) {
				p = new Place(user);
				places.add(p);
			}
			accrue(places);
			return p;
		}

		int placeOf(int house, Place p) {
			return houses.get(house).indexOf(p) + 1;
		}

		/** The given house when the user holds a place there, else the first house that has one. */
		int houseOf(Account user, int house) {
			for (Map.Entry<Integer, List<Place>> e : houses.entrySet()) {
				if (find(e.getValue(), user) != null && (e.getKey() == house || !holds(house, user))) return e.getKey();
			}
			return house;
		}

		boolean holds(int house, Account user) {
			return houses.containsKey(house) && find(houses.get(house), user) != null;
		}

		Place find(List<Place> places, Account user) {
			for (Place p : places) {
				if (p.user == user) return p;
			}
			return null;
		}

		JSONObject row(List<Place> places, int i) {
			Place p = places.get(i);
			return new JSONObject().put("user_id", p.user.id).put("user_name", p.user.name).put("place", i + 1)
					.put("point_gain_per_hour", gain(i + 1)).put("boost_duration", boost(p)).put("details", p.details);
		}

		/** Up to count places just above the user's, the nearest last. */
		JSONArray above(int house, Account user, int count) {
			JSONArray list = new JSONArray();
			List<Place> places = houses.get(house);
			if (places == null) return list;
			Place mine = find(places, user);
			int index = mine == null ? places.size() : places.indexOf(mine);
			for (int i = Math.max(0, index - count); i < index; i++) {
				list.put(row(places, i));
			}
			return list;
		}

		JSONArray topOf(int house) {
			JSONArray list = new JSONArray();
			List<Place> places = houses.getOrDefault(house, new ArrayList<Place>());
			for (int i = 0; i < places.size() && i < 20; i++) {
				JSONObject r = row(places, i);
				JSONObject d = places.get(i).details;
				list.put(r.put("hero", d.optString("hero", heroOf(places.get(i).user))).put("hero_level", d.opt("hero_level"))
						.put("tower_level", d.optInt("tower_level")));
			}
			return list;
		}

		/** The user's own place in each house where it has one (none when logged out), with each house's boosts and first place. */
		JSONObject placesMap(Account user) {
			JSONObject map = new JSONObject(), boosts = new JSONObject(), first = new JSONObject();
			for (Map.Entry<Integer, List<Place>> e : houses.entrySet()) {
				String id = String.valueOf(e.getKey());
				List<Place> places = e.getValue();
				int boosted = 0;
				for (Place p : places) {
					if (boost(p) > 0) boosted++;
				}
				Place mine = find(places, user);
				if (mine != null) map.put(id, places.indexOf(mine) + 1);
				boosts.put(id, boosted);
				if (!places.isEmpty()) {
					Place p = places.get(0);
					JSONArray team = p.details.optJSONArray("heroes");
					Object hero = p.details.has("hero") ? p.details.get("hero")
							: team != null && team.length() > 0 ? team.getJSONObject(0).opt("hero") : null;
					first.put(id, new JSONObject().put("user_name", p.user.name).put("hero", hero).put("details", p.details));
				}
			}
			return ok().put("map", map).put("map_boost", boosts).put("map_first_place", first);
		}

		JSONObject claim(Place p) {
			for (List<Place> places : houses.values()) {
				if (places.contains(p)) accrue(places);
			}
			long point = (long) p.points;
			p.points -= point;
			return ok().put("point", point);
		}

		JSONObject history(Place p) {
			return ok().put("list", new JSONArray(p.history));
		}

		Account byId(int userId) {
			return accounts.get(userId);
		}

		/** The given house when both hold a place there, else another one where they do, or null. */
		List<Place> shared(int house, Account a, Account b) {
			List<Place> given = houses.get(house);
			if (given != null && find(given, a) != null && find(given, b) != null) return given;
			for (List<Place> places : houses.values()) {
				if (find(places, a) != null && find(places, b) != null) return places;
			}
			return null;
		}

		void record(Place p, int type, int offset, boolean start, Account attacker, Account defender) {
			p.history.add(0, new JSONObject().put("type", type).put("place_offset", offset).put("start_attacking", start)
					.put("attacker_user_name", attacker.name).put("defender_user_name", defender.name)
					.put("time", date(System.currentTimeMillis())));
		}

		JSONObject inform(int house, Account attacker, Account defender) {
			List<Place> places = defender == null ? null : shared(house, attacker, defender);
			if (places == null) return error(1);
			record(find(places, defender), 2, 0, true, attacker, defender);
			return ok().put("change_id", ++changeId);
		}

		/** The attacker won: it takes the defender's place when that one is higher. */
		JSONObject swap(int house, Account attacker, Account defender) {
			List<Place> places = defender == null ? null : shared(house, attacker, defender);
			if (places == null) return error(1);
			accrue(places);
			Place a = find(places, attacker), d = find(places, defender);
			int ai = places.indexOf(a), di = places.indexOf(d), best = a.best;
			if (di < ai) {
				places.set(di, a);
				places.set(ai, d);
				accrue(places);
			}
			int offset = Math.max(0, ai - di);
			record(a, 1, -offset, false, attacker, defender);
			record(d, 2, offset, false, attacker, defender);
			return ok().put("attacker_place_after", places.indexOf(a) + 1).put("attacker_last_highest_place", best);
		}

		JSONObject lose(int house, Account attacker, Account defender) {
			List<Place> places = defender == null ? null : shared(house, attacker, defender);
			if (places == null) return error(1);
			record(find(places, attacker), 1, 0, false, attacker, defender);
			record(find(places, defender), 2, 0, false, attacker, defender);
			return ok();
		}
	}

	/** Nation war: one list of places for everyone, opponents named by user name, teams from uploadUserData. */
	private void nationWar(final Houses nw) {
		userAction("getNwInfo", call -> {
			Place p = nw.join(0, needUser(call));
			int place = nw.placeOf(0, p);
			return ok().put("place", place).put("point_current", (long) p.points).put("point_gain_per_hour", nw.gain(place));
		});
		userAction("claimNwPoint", call -> nw.claim(nw.join(0, needUser(call))));
		userAction("searchOpponents", call -> {
			nw.join(0, needUser(call));
			JSONArray list = nw.above(0, call.user, 5);
			for (int i = 0; i < list.length(); i++) {
				JSONObject r = list.getJSONObject(i);
				r.put("details", json(accounts.get(r.getInt("user_id")).nwData));
			}
			return ok().put("list", list);
		});
		userAction("nwInformAttack", call -> nw.inform(0, needUser(call), byName(String.valueOf(call.s("target_user_name")))));
		userAction("nwSwapPlace", call -> nw.swap(0, needUser(call), byName(String.valueOf(call.s("target_user_name")))));
		userAction("nwInformLose", call -> nw.lose(0, needUser(call), byName(String.valueOf(call.s("target_user_name")))));
		userAction("getNwTop", call -> ok().put("list", nw.topOf(0)));
		userAction("getNwHistory", call -> nw.history(nw.join(0, needUser(call))));
	}

	// --------Guilds--------------------------------

	private class Guilds {
		final Map<Integer, JSONObject> guilds = new LinkedHashMap<Integer, JSONObject>();
		/** Members and join requests, each {id (user), username, membership_id or request_id, guild, donate_hero}. */
		final List<JSONObject> members = new ArrayList<JSONObject>(), requests = new ArrayList<JSONObject>();
		final Map<Integer, List<JSONObject>> warLogs = new HashMap<Integer, List<JSONObject>>();
		/** The rank_list of getGuildRanking at the end of each ended season, by season number (the first is 1). */
		final Map<Long, JSONArray> seasonRankings = new LinkedHashMap<Long, JSONArray>();
		int nextGuild = 1, nextMembership = 1, nextRequest = 1;

		Guilds() {
			userAction("getGuildInfo", call -> {
				JSONObject m = membership(needUser(call));
				JSONObject info = m == null ? null : info(m.getInt("guild")).put("membership_id", m.get("membership_id"))
						.put("donate_hero", m.get("donate_hero"));
				// The guild's rank in each ended season that it ended in the top ten, whom top_10_guild_ranking_reward_point pays.
				JSONArray previous = new JSONArray();
				for (Map.Entry<Long, JSONArray> e : seasonRankings.entrySet()) {
					for (Object r : e.getValue()) {
						JSONObject g = (JSONObject) r;
						if (m != null && g.getInt("id") == m.getInt("guild") && g.getInt("rank") <= 10) {
							previous.put(new JSONObject().put("seasonId", e.getKey()).put("guildId", g.get("id")).put("guildName", g.get("name"))
									.put("rank", g.get("rank")));
						}
					}
				}
				return ok().put("info", info == null ? JSONObject.NULL : info).put("previous_ranking", previous).put("message", "");
			});
			userAction("checkStillInGuild", call -> {
				JSONObject m = membership(needUser(call));
				return error(m != null && m.getInt("guild") == call.i("guild_id") ? 0 : 1);
			});
			// GuildListScene, the applied-guilds list, fetches the player's own requests, each with its hero.
			userAction("fetchGuildList", call -> applied(needUser(call)));
			userAction("searchGuild", call -> list(String.valueOf(call.s("name")).toLowerCase()));
			userAction("getAppliedGuilds", call -> applied(needUser(call)));
			userAction("createGuild", call -> {
				Account a = needUser(call);
				// GuildCreateScene's codes: 1 the name is taken, 3 already in a guild.
				if (membership(a) != null) return error(3);
				for (JSONObject g : guilds.values()) {
					if (g.getString("name").equalsIgnoreCase(String.valueOf(call.s("name")))) return error(1);
				}
				int id = nextGuild++;
				guilds.put(id, new JSONObject().put("id", id).put("name", call.s("name")).put("about", call.s("about"))
						.put("notice", "").put("icon", call.i("icon")).put("leaderId", a.id).put("max_members", 30));
				members.add(person(a, id, call.s("donate_hero")).put("membership_id", nextMembership++));
				return ok();
			});
			userAction("updateGuildInfo", call -> {
				JSONObject g = guilds.get(call.i("guild_id"));
				if (g == null || g.getInt("leaderId") != needUser(call).id) return error(1);
				g.put("name", call.s("name")).put("about", call.s("about")).put("notice", call.s("notice")).put("icon", call.i("icon"));
				return ok();
			});
			userAction("requestJoinGuild", call -> {
				if (!guilds.containsKey(call.i("guild_id"))) return error(1);
				requests.add(person(needUser(call), call.i("guild_id"), call.s("donate_hero")).put("request_id", nextRequest++));
				return ok();
			});
			userAction("cancelGuildRequest", call -> removed(requests, "request_id", call.i("request_id"), needUser(call).id));
			userAction("rejectGuildRequest", call -> removed(requests, "request_id", call.i("request_id"), leaderOf(call)));
			userAction("approveGuildRequest", call -> {
				JSONObject r = byKey(requests, "request_id", call.i("request_id"));
				if (r == null || guilds.get(r.getInt("guild")).getInt("leaderId") != needUser(call).id) return error(1);
				requests.removeIf(x -> x.getInt("id") == r.getInt("id"));
				r.remove("request_id");
				members.add(r.put("membership_id", nextMembership++));
				return ok();
			});
			userAction("updateMemberHero", call -> {
				JSONObject m = membership(needUser(call));
				if (m == null) return error(2);
				m.put("donate_hero", obj(call.s("donate_hero")));
				return ok();
			});
			userAction("kickPlayer", call -> removed(members, "membership_id", call.i("membership_id"), leaderOf(call)));
			userAction("leaveGuild", call -> removed(members, "membership_id", call.i("membership_id"), needUser(call).id));
			userAction("promoteGuildMember", call -> {
				JSONObject m = byKey(members, "membership_id", call.i("membership_id"));
				if (m == null || leaderOf(call) != guilds.get(m.getInt("guild")).getInt("leaderId")) return error(1);
				guilds.get(m.getInt("guild")).put("leaderId", m.getInt("id"));
				return ok();
			});
			userAction("getGuildMembers", call -> ok().put("list", people(members, call.i("guild_id"))));
			userAction("getGuildRequestList", call -> ok().put("list", people(requests, call.i("guild_id"))));
			userAction("updateMemberGuildScore", call -> {
				JSONObject m = membership(needUser(call));
				if (m == null) return error(2);
				// The score is the one the profile that the client uploaded last has earned.
				m.put("score", obj(call.user.profile).optInt("totalGuildScoreEarned"));
				return ok();
			});
			userAction("getGuildCurrentSeason", call -> {
				long now = System.currentTimeMillis(), start = startTime + (season() - 1) * 7 * raceDay;
				return ok().put("season_start", start).put("season_end", start + 7 * raceDay).put("current_time", now);
			});
			userAction("getGuildRanking", call -> ranking(needUser(call), "score"));
			userAction("getGuildWarRanking", call -> ranking(needUser(call), "war_score"));
			userAction("searchGuildWarOpponents", call -> {
				JSONObject m = membership(needUser(call));
				JSONArray list = new JSONArray();
				for (JSONObject g : guilds.values()) {
					if (m != null && g.getInt("id") == m.getInt("guild")) continue;
					JSONArray donated = new JSONArray();
					for (JSONObject member : members) {
						if (member.getInt("guild") == g.getInt("id")) donated.put(member.get("donate_hero"));
					}
					list.put(new JSONObject().put("guild_name", g.get("name")).put("guild_id", g.get("id")).put("donated_heroes", donated));
				}
				return ok().put("list_opponents", list);
			});
			userAction("updateGuildWarBattleResult", call -> {
				JSONObject m = membership(needUser(call));
				JSONObject target = guilds.get(call.i("target_guild_id"));
				if (m == null || target == null) return error(2);
				JSONObject own = guilds.get(m.getInt("guild"));
				own.put("war_score", own.optInt("war_score") + call.i("win"));
				long now = System.currentTimeMillis();
				warLogs.computeIfAbsent(target.getInt("id"), k -> new ArrayList<JSONObject>()).add(0, new JSONObject()
						.put("attacker_guild_name", own.get("name")).put("win", call.i("win")).put("attack_time", date(now)));
				return ok();
			});
			userAction("getGuildWarBattleLogs", call -> {
				JSONArray list = new JSONArray();
				for (JSONObject entry : warLogs.getOrDefault(call.i("guild_id"), new ArrayList<JSONObject>())) {
					list.put(new JSONObject(entry.toMap()).put("now", date(System.currentTimeMillis())));
				}
				return ok().put("list", list);
			});
		}

		/** The current season's number, from 1: a guild season lasts seven race days. */
		long season() {
			return (System.currentTimeMillis() - startTime) / (7 * raceDay) + 1;
		}

		/** Registers a guild action that first keeps the ranking of each season ended since the last guild call, as it stood at its end. */
		void userAction(String name, Action action) {
			HttpApi.this.userAction(name, call -> {
				while (seasonRankings.size() + 1 < season()) {
					seasonRankings.put(seasonRankings.size() + 1L, ranking(call.user, "score").getJSONArray("rank_list"));
				}
				return action.answer(call);
			});
		}

		JSONObject person(Account a, int guild, String donateHero) {
			return new JSONObject().put("id", a.id).put("username", a.name).put("guild", guild).put("score", 0)
					.put("donate_hero", obj(donateHero));
		}

		JSONObject applied(Account a) {
			JSONArray list = new JSONArray();
			for (JSONObject r : requests) {
				if (r.getInt("id") == a.id) {
					list.put(info(r.getInt("guild")).put("request_id", r.get("request_id")).put("donate_hero", r.get("donate_hero")));
				}
			}
			return ok().put("list", list);
		}

		JSONObject membership(Account a) {
			return byKey(members, "id", a.id);
		}

		JSONObject byKey(List<JSONObject> rows, String key, int value) {
			for (JSONObject r : rows) {
				if (r.getInt(key) == value) return r;
			}
			return null;
		}

		int leaderOf(Call call) {
			JSONObject m = membership(needUser(call));
			return m != null && guilds.get(m.getInt("guild")).getInt("leaderId") == call.user.id ? call.user.id : -1;
		}

		/** Removes the row with key = value when it is by (its own user) or by its guild's leader. */
		JSONObject removed(List<JSONObject> rows, String key, int value, int by) {
			JSONObject r = byKey(rows, key, value);
			if (r == null || (r.getInt("id") != by && guilds.get(r.getInt("guild")).getInt("leaderId") != by)) return error(1);
			rows.remove(r);
			JSONObject g = guilds.get(r.getInt("guild"));
			if (rows == members && g.getInt("leaderId") == r.getInt("id")) {
				JSONArray left = people(members, g.getInt("id"));
				if (left.isEmpty()) {
					guilds.remove(g.getInt("id"));
				} else {
					g.put("leaderId", left.getJSONObject(0).getInt("id"));
				}
			}
			return ok();
		}

		JSONArray people(List<JSONObject> rows, int guild) {
			JSONArray list = new JSONArray();
			for (JSONObject r : rows) {
				if (r.getInt("guild") == guild) list.put(r);
			}
			return list;
		}

		JSONObject info(int guild) {
			JSONObject g = new JSONObject(guilds.get(guild).toMap());
			return g.put("numMember", people(members, guild).length()).put("season_id", season());
		}

		JSONObject list(String search) {
			JSONArray list = new JSONArray();
			for (JSONObject g : guilds.values()) {
				if (search == null || g.getString("name").toLowerCase().contains(search)) list.put(info(g.getInt("id")));
			}
			return ok().put("list", list);
		}

		JSONObject ranking(Account a, String field) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : guilds.values()) {
				int score = g.optInt(field);
				if (field.equals("score")) {
					for (Object m : people(members, g.getInt("id"))) score += ((JSONObject) m).optInt("score");
				}
				rows.add(info(g.getInt("id")).put("score", score));
			}
			rows.sort((x, y) -> y.getInt("score") - x.getInt("score"));
			JSONArray list = new JSONArray();
			JSONObject mine = a == null ? null : membership(a), yours = null;
			for (int i = 0; i < rows.size(); i++) {
				list.put(rows.get(i).put("rank", i + 1));
				if (mine != null && rows.get(i).getInt("id") == mine.getInt("guild")) yours = rows.get(i);
			}
			return ok().put("rank_list", list).put("your_guild", yours == null ? JSONObject.NULL : yours);
		}
	}

	// --------Auction--------------------------------

	private void auction() {
		final Map<Integer, JSONObject> items = new LinkedHashMap<Integer, JSONObject>();
		final Map<Integer, List<JSONObject>> bids = new HashMap<Integer, List<JSONObject>>();
		final List<String> lots = shippedHeroes;
		final Consumer<String> putUpItem = hero -> {
			// A hero of the shipped dynamic data, sold for gold or gems over one race day.
			long now = System.currentTimeMillis();
			int id = items.size() + 1;
			items.put(id, new JSONObject().put("id", id).put("currency", random.nextBoolean() ? "gold" : "gems")
					.put("current_bid", 0).put("bid_step", 10).put("bid_start_time", date(now)).put("bid_end_time", date(now + raceDay))
					.put("end", now + raceDay).put("last_bidder_userid", 0)
					.put("item_details", new JSONObject().put("type", "hero").put("lid", hero)));
		};
		actions.put("generateRandomItem", call -> {
			putUpItem.accept(lots.get(random.nextInt(lots.size())));
			return ok();
		});
		userAction("requestAuctionBidList", call -> {
			needUser(call);
			long now = System.currentTimeMillis();
			// The auction always has a session running: every hero goes up again once the last session has ended.
			if (items.values().stream().noneMatch(item -> item.getLong("end") > now)) lots.forEach(putUpItem);
			JSONArray current = new JSONArray(), ended = new JSONArray();
			for (JSONObject item : items.values()) {
				if (item.getLong("end") > now) current.put(item);
			}
			for (String id : String.valueOf(call.s("id_list")).split(",")) {
				JSONObject item = id.matches("\\d+") ? items.get(Integer.parseInt(id)) : null;
				if (item != null && item.getLong("end") <= now) ended.put(item);
			}
			return ok().put("current_time", date(now)).put("list_current_bid", current).put("list_last_bidded", ended);
		});
		userAction("placeAuctionBid", call -> {
			Account a = needUser(call);
			JSONObject item = items.get(call.i("item_id"));
			if (item == null || item.getLong("end") <= System.currentTimeMillis()) return error(1);
			if (call.i("price") < item.getInt("current_bid") + item.getInt("bid_step")) return error(2);
			item.put("current_bid", call.i("price")).put("last_bidder_userid", a.id);
			bids.computeIfAbsent(item.getInt("id"), k -> new ArrayList<JSONObject>()).add(0, new JSONObject()
					.put("user_name", a.name).put("bid_price", call.i("price")).put("bid_time", date(System.currentTimeMillis())));
			return ok();
		});
		userAction("getAuctionBidLogs", call -> ok().put("logs", new JSONArray(bids.getOrDefault(call.i("item_id"), new ArrayList<JSONObject>()))));
	}

	/** The lids of the heroes in the shipped dynamic data, read from dynamic-data/index.txt on the classpath. */
	private static List<String> shippedHeroes() {
		List<String> lids = new ArrayList<String>();
		try (InputStream in = HttpApi.class.getResourceAsStream("/dynamic-data/index.txt")) {
			JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("heroes");
			for (int i = 0; i < list.length(); i++) lids.add(list.getJSONObject(i).getString("lid"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lids;
	}

	// --------Races: rating gained per day, week and month--------------------------------

	/** The length of a race day in ms (setting gameserver.raceDay), of which the daily, weekly and monthly races last 1, 7 and 30, a global daily quest 1, an auction lot 1, a minigame week and a guild season 7 and a legend battle season 30. */
	private final long raceDay = Long.getLong("gameserver.raceDay", DAY);
	private final long[] RACE_LENGTH = { raceDay, 7 * raceDay, 30 * raceDay };
	private static final int RACE_TOP = 50;
	/** The reward table: what each of the top RACE_TOP rows of an ended daily, weekly and monthly race is paid. */
	private final JSONArray raceRewards = new JSONArray(System.getProperty("gameserver.raceRewards",
			"[{\"gold\":1000,\"gems\":5},{\"gold\":5000,\"gems\":20},{\"gold\":20000,\"gems\":50}]"));

	/** The board of race type in its period now + offset (0 now, -1 the one before). */
	private String raceBoard(int type, int offset) {
		return "race" + type + ":" + ((System.currentTimeMillis() - startTime) / RACE_LENGTH[type] + offset);
	}

	/** A race's reward row for the user, when the race has ended and the user is in its top rows; else null. */
	private JSONObject raceReward(Account user, int type, long period) {
		boolean ended = period < (System.currentTimeMillis() - startTime) / RACE_LENGTH[type];
		for (Object r : top("race" + type + ":" + period, "score", RACE_TOP)) {
			if (ended && ((JSONObject) r).getInt("user_id") == user.id) {
				return new JSONObject().put("race_info_id", period * 3 + type + 1).put("type", type)
						.put("start", date(startTime + period * RACE_LENGTH[type])).put("reward", raceRewards.get(type));
			}
		}
		return null;
	}

	private void races() {
		userAction("getCurrentRace", call -> {
			int type = call.i("type");
			long end = startTime + ((System.currentTimeMillis() - startTime) / RACE_LENGTH[type] + 1) * RACE_LENGTH[type];
			return new JSONObject().put("remain_seconds", (end - System.currentTimeMillis()) / 1000).put("top_size", RACE_TOP)
					.put("list", top(raceBoard(type, 0), "score", RACE_TOP)).put("reward", raceRewards.get(type));
		});
		userAction("getRaceResult", call -> {
			int type = call.i("type");
			long start = startTime + ((System.currentTimeMillis() - startTime) / RACE_LENGTH[type] - 1) * RACE_LENGTH[type];
			return new JSONObject().put("start", date(start)).put("list", top(raceBoard(type, -1), "score", RACE_TOP))
					.put("reward", raceRewards.get(type));
		});
		userAction("getRaceRewards", call -> {
			JSONArray list = new JSONArray();
			for (String board : new ArrayList<String>(boards.keySet())) {
				String[] race = board.startsWith("race") ? board.substring(4).split(":") : null;
				JSONObject reward = race == null ? null : raceReward(needUser(call), Integer.parseInt(race[0]), Long.parseLong(race[1]));
				if (reward != null && !call.user.claimed.contains("race" + reward.get("race_info_id"))) list.put(reward);
			}
			return list;
		});
		userAction("claimRaceRewards", call -> {
			long id = call.l("race_info_id") - 1;
			boolean paid = id >= 0 && raceReward(needUser(call), (int) (id % 3), id / 3) != null;
			return error(paid && call.user.claimed.add("race" + (id + 1)) ? 0 : 1);
		});
	}

	// --------Server boss, boss party, boss and legend boards--------------------------------

	/**
	 * The one scheduled server boss: id 1, the shipped boss hero b006 with BOSS_HEALTH health (setting
	 * gameserver.bossHealth) and waves of the shipped units, open all day from the stand-in's start for 7 race days,
	 * its rewards claimable for a day after. Its damage board is "boss1".
	 */
	private static final int BOSS_ID = 1;
	private static final long BOSS_HEALTH = Long.getLong("gameserver.bossHealth", 1000000);

	private long bossDamaged() {
		long damaged = 0;
		for (Object r : top("boss" + BOSS_ID, "damage", Integer.MAX_VALUE)) damaged += ((JSONObject) r).getLong("damage");
		return damaged;
	}

	private JSONObject serverBoss() {
		long due = startTime + 7 * raceDay;
		JSONObject hero = new JSONObject().put("hero", "b006").put("ai_type", "BigBoss").put("ai_level", 1);
		// Waves of the shipped units come at the player while the boss stands.
		JSONArray waves = new JSONArray().put(new JSONObject().put("time", 5).put("loop_time", 15).put("units", new JSONArray().put("u001")))
				.put(new JSONObject().put("time", 10).put("loop_time", 20).put("units", new JSONArray().put("u001").put("u002")));
		JSONArray byRanks = new JSONArray().put(new JSONObject().put("rank_range", new JSONArray().put(1).put(1))
				.put("reward", new JSONObject().put("gold", 5000).put("gems", 50)))
				.put(new JSONObject().put("rank_range", new JSONArray().put(2).put(10)).put("reward", new JSONObject().put("gold", 2000).put("gems", 20)))
				.put(new JSONObject().put("rank_range", new JSONArray().put(11)).put("reward", new JSONObject().put("gold", 500).put("gems", 5)));
		JSONObject info = new JSONObject().put("gems_to_skip_wait", new JSONArray().put(5).put(10).put(20)).put("top_size", 50)
				.put("wait_after_fight", 60).put("time_ranges", new JSONArray().put(new JSONObject().put("start", "00:00").put("end", "23:59")))
				.put("rewards", new JSONObject().put("by_ranks", byRanks).put("last_hit", new JSONObject().put("gems_list", new JSONArray().put(20).put(50))));
		return ok().put("id", BOSS_ID).put("now", date(System.currentTimeMillis())).put("start_date", date(startTime))
				.put("due_date", date(due)).put("reward_due_date", date(due + DAY)).put("health", BOSS_HEALTH).put("damaged", bossDamaged())
				.put("info", info).put("in_game_details", new JSONObject().put("hero", hero).put("waves", waves)
						.put("equipments", new JSONArray()).put("upgrades", new JSONObject()));
	}

	/**
	 * The legend battle's season at now, from 1: each lasts 30 race days from the stand-in's start. Its damage board is
	 * "legend" + season, read without adding the reader, so a new season's board starts empty.
	 */
	private long legendSeason(long now) {
		return (now - startTime) / (30 * raceDay) + 1;
	}

	private void bosses() {
		userAction("getServerBoss", call -> serverBoss());
		userAction("getServerBossStatus", call -> new JSONObject().put("current_time", System.currentTimeMillis())
				.put("health", call.i("boss_id") == BOSS_ID ? BOSS_HEALTH : 0).put("damaged", bossDamaged()));
		userAction("getServerBossTop", call -> top("boss" + call.i("boss_id"), "damage", call.i("size")));
		userAction("getServerBossLastFightTime", call -> {
			JSONObject r = row("bossFight" + call.i("boss_id"), needUser(call));
			// Never fought: the epoch, which the client reads as a fight long ago.
			return ok().put("last_fight_time", date(r.optLong("time")));
		});
		userAction("updateFightTime", call -> {
			row("bossFight" + call.i("boss_id"), needUser(call)).put("time", System.currentTimeMillis());
			return ok();
		});
		userAction("skipServerBossWait", call -> {
			row("bossFight" + call.i("boss_id"), needUser(call)).remove("time");
			return ok();
		});
		userAction("submitServerBossDamage", call -> {
			String board = "boss" + call.i("boss_id");
			boolean firstKill = call.i("killed") == 1 && !boards.containsKey(board + "kill");
			add(board, needUser(call), "damage", call.l("damage"));
			row(board, call.user).put("last_hero", call.s("hero"));
			if (firstKill) row(board + "kill", call.user);
			return firstKill ? "last hit" : "ok";
		});
		userAction("claimServerBossReward", call -> {
			// Once per account, for a boss that the player has damaged.
			String board = "boss" + call.i("boss_id");
			boolean fought = boards.getOrDefault(board, new HashMap<Integer, JSONObject>()).containsKey(needUser(call).id);
			return fought && call.user.claimed.add(board) ? "ok" : "refused";
		});

		userAction("updateBossParty", call -> {
			// One point a boss party level cleared, in the party the uploaded profile is in.
			int party = obj(needUser(call).profile).optInt("currentBossPartyId");
			add("party" + party, call.user, "points", 1);
			return ok();
		});
		userAction("getBossPartyRanks", call -> ok().put("info", new JSONObject().put("boss_party_id", call.i("boss_party_id")))
				.put("list", top("party" + call.i("boss_party_id"), "points", call.i("size"))));
		userAction("claimBossPartyRank", call -> ok());

		userAction("informBattle", call -> {
			String board = "legend" + legendSeason(System.currentTimeMillis());
			add(board, needUser(call), "num_battles", 1);
			return ok().put("battle_id", row(board, call.user).getInt("num_battles")).put("current_time_in_milis", System.currentTimeMillis());
		});
		userAction("updateBattle", call -> {
			add("legend" + legendSeason(System.currentTimeMillis()), needUser(call), "total_damage", call.l("damage"));
			return ok();
		});
		userAction("getLeaderboardInfo", call -> {
			long now = System.currentTimeMillis(), season = legendSeason(now);
			JSONObject mine = boards.getOrDefault("legend" + season, new HashMap<Integer, JSONObject>()).getOrDefault(needUser(call).id, new JSONObject());
			JSONArray last = top("legend" + (season - 1), "total_damage", 10);
			for (Object r : last) ((JSONObject) r).put("season_id", season - 1);
			return ok().put("season_id", season).put("current_time_in_milis", now).put("current_time_string", date(now))
					.put("end_date", date(startTime + season * 30 * raceDay)).put("current_ranking_list", top("legend" + season, "total_damage", 50))
					.put("last_season_ranking", last)
					.put("lb_info", new JSONObject().put("num_battles", mine.optInt("num_battles")).put("total_damage", mine.optLong("total_damage")));
		});
		// Nothing the client sends fills the boss damage board of this build.
		userAction("getBossLeaderboard", call -> ok().put("result", top("bossBoard" + call.i("solo"), "damage", 50)));
	}

	// --------Endless modes and the global daily quest--------------------------------

	private void endless() {
		userAction("updateBossChallengePoint", call -> {
			best("etvsBoss", needUser(call), "level", call.l("point"));
			return ok();
		});
		userAction("updateEtvsProgress", call -> {
			JSONObject r = row("etvs", needUser(call));
			r.put("level", call.i("reset") == 1 ? call.l("level") : Math.max(r.optLong("level"), call.l("level")));
			return ok();
		});
		userAction("getEtvsBossChallengeLeaderboard", call -> ok().put("limit", 50).put("list", top("etvsBoss", "level", 50)));
		userAction("getEtvsLeaderboard", call -> ok().put("limit", 50).put("list", top("etvs", "level", 50)));
		userAction("getEtvsTop", call -> ok().put("campaign_top", endlessTop("etvs", needUser(call)))
				.put("boss_challenge_top", endlessTop("etvsBoss", call.user)));
		userAction("updateEcProgress", call -> {
			JSONObject r = row("ec" + call.i("region_id"), needUser(call)).put("region_id", call.i("region_id")).put("hero", heroOf(call.user));
			r.put("level", call.i("reset") == 1 ? call.l("level") : Math.max(r.optLong("level"), call.l("level")));
			return ok();
		});
		userAction("getEcLeaderboard", call -> ok().put("limit", 50).put("list", top("ec" + call.i("region_id"), "level", 50)));
		userAction("getEcRegionTop", call -> {
			JSONArray list = new JSONArray();
			for (String board : boards.keySet()) {
				if (board.startsWith("ec")) list.put(top(board, "level", 1).get(0));
			}
			return ok().put("list", list);
		});
		userAction("getEndlessVariables", call -> {
			long camp = 0;
			for (Map.Entry<String, Map<Integer, JSONObject>> e : boards.entrySet()) {
				JSONObject r = e.getKey().startsWith("ec") ? e.getValue().get(needUser(call).id) : null;
				if (r != null) camp = Math.max(camp, r.getLong("level"));
			}
			return ok().put("highest_level_endlesscamp", camp).put("highest_level_endlessteam", row("etvs", needUser(call)).optLong("level"));
		});

		userAction("submitGlobalDailyQuest", call -> {
			String board = "quest" + (System.currentTimeMillis() - startTime) / raceDay;
			JSONObject r = row(board, needUser(call));
			if (!r.has("rank")) {
				r.put("rank", boards.get(board).size()).put("received_reward", 0)
						.put("submit_local_time", (int) ((System.currentTimeMillis() - startTime) % raceDay / 1000));
			}
			return ok();
		});
		userAction("getGlobalDailyQuestLastResult", call -> {
			long day = (System.currentTimeMillis() - startTime) / raceDay - 1;
			List<JSONObject> rows = new ArrayList<JSONObject>(boards.getOrDefault("quest" + day, new HashMap<Integer, JSONObject>()).values());
			rows.sort((a, b) -> a.getInt("rank") - b.getInt("rank"));
			return new JSONObject().put("local_open_date", date(startTime + day * raceDay))
					.put("list", new JSONArray(rows.subList(0, Math.min(rows.size(), Math.max(0, call.i("size"))))));
		});
		userAction("claimGlobalDailyQuestReward", call -> {
			for (Map.Entry<String, Map<Integer, JSONObject>> e : boards.entrySet()) {
				if (e.getKey().startsWith("quest") && date(startTime + Long.parseLong(e.getKey().substring(5)) * raceDay).equals(call.s("open_date"))) {
					JSONObject r = e.getValue().get(needUser(call).id);
					if (r == null || r.getInt("received_reward") == 1) return error(1);
					r.put("received_reward", 1);
					return ok();
				}
			}
			return error(1);
		});
	}

	// --------Minigames: best score per game, all time and per week--------------------------------

	private void minigames() {
		userAction("submitMinigameScore", call -> {
			String game = call.s("game");
			long week = (System.currentTimeMillis() - startTime) / (7 * raceDay);
			best("minigame" + game, needUser(call), "highestScore", call.l("score"));
			best("minigame" + game + ":" + week, call.user, "score", call.l("score"));
			row("minigame" + game, call.user).put("score", row("minigame" + game, call.user).get("highestScore"));
			row("minigame" + game + ":" + week, call.user).put("week_id", week);
			return ok();
		});
		userAction("getMinigameTop", call -> ok().put("list", top("minigame" + call.s("game"), "highestScore", 50)));
		userAction("getMinigameLastWeekTop", call -> {
			long week = (System.currentTimeMillis() - startTime) / (7 * raceDay) - 1;
			return ok().put("list", top("minigame" + call.s("game") + ":" + week, "score", 50));
		});
	}

	// --------Island farms--------------------------------

	private class Farms {
		/** One farm a user and island: {hero, defense, score, start, minutes, reward, full_reward, robbed, history}. */
		final Map<String, JSONObject> farms = new HashMap<String, JSONObject>();

		JSONObject farm(int island, Account user) {
			return farms.computeIfAbsent(island + ":" + user.id, k -> new JSONObject().put("state", 0)
					.put("history", new JSONArray()).put("user_id", user.id));
		}

		Farms() {
			userAction("getIslandState", call -> {
				JSONObject f = farm(call.i("island"), needUser(call));
				JSONObject answer = ok().put("state", f.getInt("state")).put("now", date(System.currentTimeMillis()));
				if (f.getInt("state") == 1) {
					answer.put("hero", f.get("hero")).put("start_time", date(f.getLong("start"))).put("farm_duration", f.getInt("minutes"))
							.put("defense", f.getInt("score")).put("robbed", f.getInt("robbed"))
							.put("remain_reward", f.get("reward")).put("full_reward", f.get("full_reward"));
				}
				return answer;
			});
			userAction("startFarm", call -> {
				JSONObject f = farm(call.i("island"), needUser(call));
				if (f.getInt("state") == 1) return error(-5);
				long now = System.currentTimeMillis();
				f.put("state", 1).put("hero", call.s("hero")).put("score", call.i("score")).put("minutes", call.i("minutes"))
						.put("start", now).put("robbed", 0).put("reward", obj(call.s("reward"))).put("full_reward", obj(call.s("reward")));
				return ok().put("start_time", now);
			});
			userAction("doneFarm", call -> {
				farm(call.i("island"), needUser(call)).put("state", 0);
				return "ok";
			});
			userAction("findPlayersToRob", call -> {
				JSONArray list = new JSONArray();
				for (JSONObject f : farms.values()) {
					Account owner = accounts.get(f.getInt("user_id"));
					if (owner != null && owner != needUser(call) && f.getInt("state") == 1 && farms.get(call.i("island") + ":" + owner.id) == f
							&& list.length() < Math.max(1, call.i("count"))) {
						list.put(new JSONObject().put("user_id", owner.id).put("user_name", owner.name).put("hero", f.get("hero"))
								.put("defense", f.getInt("score")).put("remain_reward", f.get("reward")));
					}
				}
				return ok().put("list", list);
			});
			userAction("robPlayer", call -> {
				Account target = accounts.get(call.i("target_user_id"));
				JSONObject f = target == null ? null : farms.get(call.i("island") + ":" + target.id);
				if (f == null || f.getInt("state") != 1) return error(1);
				JSONObject robbed = obj(call.s("reward")), remain = f.getJSONObject("reward");
				// A lost rob sends no reward: nothing is robbed, and the answer carries none.
				if (robbed.isEmpty()) return ok();
				for (String key : robbed.keySet()) {
					if (robbed.get(key) instanceof Number && remain.opt(key) instanceof Number) {
						remain.put(key, Math.max(0, remain.getLong(key) - robbed.getLong(key)));
					}
				}
				f.put("robbed", f.getInt("robbed") + 1);
				f.getJSONArray("history").put(new JSONObject().put("action", "rob").put("time", date(System.currentTimeMillis()))
						.put("robber_user_id", needUser(call).id).put("robber_user_name", call.user.name).put("robbed_reward", robbed));
				return ok().put("robbed_reward", robbed);
			});
			userAction("getFarmRobHistory", call -> ok().put("server_timezone_offset", 0)
					.put("list", farm(call.i("island"), needUser(call)).getJSONArray("history")));
		}
	}
}
