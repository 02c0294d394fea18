/*
 * Exercises GameServerApi end to end against gameserver.HttpApi on a loopback port: registering,
 * logging in, profile upload, version and time checks, guilds, data downloads and auction bids.
 * Game.executor gets a single background thread and Game.core gets a TaskExecutor, and callbacks
 * bound to that TaskExecutor run when the test thread drains it, so every request is followed by
 * drain before its result is read. Game's static fields and the GameServerApi session are set up
 * again before each test, and the server is stopped afterwards. The error codes checked are the
 * ones the game's scenes react to.
 */
package com.talvovex.slark.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.model.DynamicDataVersionsHttp;
import com.talvovex.slark.http.model.AuctionHouseBidLogsHttp;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.http.model.UserLogInResultHttp;
import com.talvovex.slark.http.model.UserSignInResultHttp;
import com.talvovex.slark.scenes.ChangePasswordScene;
import com.talvovex.warcry.DesktopGame;
import com.talvovex.warcry.WarCryDesktop;

import gameserver.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;

/**
 * The real GameServerApi against the server stand-in (stubs/gameserver) on a free loopback port,
 * reached through the warcry.server setting as the desktop start reads it.
 */
public class GameServerApiTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpApi server;
	/**
	 * Callbacks are handed to this executor; they run when drain updates it on the test thread.
	 */
	private final TaskExecutor executor = new TaskExecutor();

	@Before
	public void setUp() throws Exception {
		// Data version 1 for most tests; the download test restarts the server with a newer one.
		startServer(1);
		Game.executor = Executors.newSingleThreadExecutor();
		Game.core = executor;
		Game.config = new Config();
		// Each test gets an empty profile from a file in its own temporary folder.
		Game.profileStore = new LocalSavingManager<Profile>(Profile.class, new FileHandle(folder.getRoot() + "/profile.json"));
		Game.profileStore.load();
		Game.profile = Game.profileStore.getData();
		// The session is static, so one left by an earlier test is cleared.
		GameServerApi.setSession(null);
	}

	/** The stand-in with the given data version, reached as the desktop start reaches it. */
	private void startServer(int dataVersion) throws Exception {
		server = new HttpApi(dataVersion, 0, 0);
		// Port 0 lets the server choose a free port, read back through getPort.
		server.start(0);
		System.setProperty("warcry.server", "http://127.0.0.1:" + server.getPort() + "/");
		// The RunConfig is built only after the property is set, since building it is where the
		// server address is taken from.
		Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
	}

	@After
	public void tearDown() {
		server.stop();
		// shutdownNow also interrupts a request still running on the background thread.
		Game.executor.shutdownNow();
	}

	/** Sends a call through GameServerApi and returns its answer's body once the callback ran. */
	private String call(java.util.function.Consumer<HttpCallback> send) throws InterruptedException {
		// A one-element array, since the anonymous callback cannot assign a local variable.
		final String[] answer = new String[1];
		send.accept(new HttpCallback(executor) {
			@Override
			protected void execute() {
				// Fails unless the request succeeded with HTTP 200; the message carries the code.
				assertTrue("HTTP " + responseCode, success && responseCode == 200);
				answer[0] = body;
			}
		});
		drain();
		return answer[0];
	}

	private void drain() throws InterruptedException {
		// Waits at most 10 seconds, stepping the executor by about one 60 fps frame and sleeping 5
		// ms between checks.
		long end = System.currentTimeMillis() + 10000;
		while (executor.getPendingCount() > 0 && System.currentTimeMillis() < end) {
			executor.update(0.016f);
			Thread.sleep(5);
		}
		// Fails if any callback is still pending once the time is up.
		assertEquals("callback did not run", 0, executor.getPendingCount());
	}

	/** Registers and keeps the session as LoginRegisterScene does after a successful register. */
	private int registerAs(final String name, final String password) throws InterruptedException {
		UserSignInResultHttp signIn = GameServerApi.parseJson(UserSignInResultHttp.class,
				call(cb -> GameServerApi.register(name, password, cb)));
		assertEquals(0, signIn.errorcode.intValue());
		// The profile keeps the new id, name and password before refreshUserState, and the calls
		// that follow a registration rely on this.
		Game.profile.setUserId(signIn.user_id);
		Game.profile.setUserName(signIn.user_name);
		Game.profile.setPassword(password);
		GameServerApi.refreshUserState();
		return signIn.user_id;
	}

	@Test
	public void registeredAccountLogsInAndGetsTheProfileItUploaded() throws Exception {
		int userId = registerAs("alice", "secret");
		// A value to recognise in the profile that login hands back.
		Game.profile.highestGameCodeVersion = 243;
		final boolean[] uploaded = new boolean[1];
		GameServerApi.updateProfile(false, () -> uploaded[0] = true, null, false);
		drain();
		assertTrue(uploaded[0]);

		final boolean[] goAhead = new boolean[1];
		// goAhead ends true if the check starts and no state change reports that a new app is
		// needed.
		GameServerApi.checkGameVersion("login", executor, new StateListener() {
			@Override
			public void onStart() {
				goAhead[0] = true;
			}

			@Override
			public void onStateChanged(boolean needApp, boolean needData) {
				goAhead[0] = !needApp;
			}

			@Override
			public void onProgress(int code) {
			}
		});
		drain();
		assertTrue(goAhead[0]);

		UserLogInResultHttp login = GameServerApi.parseJson(UserLogInResultHttp.class,
				call(cb -> GameServerApi.login("Alice", "secret", cb)));
		assertEquals(0, login.errorcode.intValue());
		assertEquals(userId, login.user_id);
		// login.config holds the uploaded profile as JSON, so the marker comes back, and the
		// profile store accepts that text.
		assertEquals(243, GameServerApi.parseJson(Profile.class, login.config).highestGameCodeVersion);
		assertTrue(Game.profileStore.loadFromString(login.config));
	}

	@Test
	public void accountLogsOutAfterItsPasswordChanged() throws Exception {
		registerAs("erin", "secret");
		ChangePasswordScene scene = new ChangePasswordScene();
		// the scene's OK button, which create() builds with the game's skin: a font without glyphs will do
		Gdx.files = new Lwjgl3Files();
		BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false);
		DesktopGame.set(scene, "okButton", new TextButton("OK", new TextButton.TextButtonStyle(null, null, null, font)));
		scene.changePassword("secret", "secret2", "secret2");
		drain();
		// Logout still answers with code 0 once the password has changed.
		assertEquals(0, GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.logoutUser(cb))).errorcode.intValue());
	}

	@Test
	public void wrongPasswordOrTakenNameGiveTheCodesTheLoginSceneShows() throws Exception {
		registerAs("bobby", "secret");
		// Dropping the session makes the next login a fresh one.
		GameServerApi.setSession(null);
		// Code 10 for a wrong password, and code 1 for registering a name already taken, even in
		// other letter case.
		assertEquals(10, GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.login("bobby", "wrong", cb))).errorcode.intValue());
		assertEquals(1, GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.register("BOBBY", "other", cb))).errorcode.intValue());
	}

	@Test
	public void serverTimeTicksAndFillsTheCache() throws Exception {
		long before = System.currentTimeMillis();
		// -1 marks that no tick has arrived.
		final long[] ticked = { -1 };
		GameServerApi.syncServerTime(executor, new TimeListener() {
			@Override
			public void onTick(long time) {
				ticked[0] = time;
			}

			@Override
			public void onFinish() {
			}
		});
		drain();
		// The ticked time lies between the test's start and now.
		assertTrue(ticked[0] >= before && ticked[0] <= System.currentTimeMillis());
		assertTrue(GameServerApi.isCacheValid());
	}

	@Test
	public void createdGuildIsInTheGuildListAndAGuildOnlyOnce() throws Exception {
		registerAs("carol", "secret");
		assertEquals(0, GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.createGuild("Owls", "hi", 3, "h001", cb))).errorcode.intValue());
		// Searching a lower-case part of the name finds the guild, with its icon and one member.
		GuildListHttp list = GameServerApi.parseJson(GuildListHttp.class, call(cb -> GameServerApi.searchGuild("owl", cb)));
		assertEquals(1, list.list.length);
		assertEquals("Owls", list.list[0].name);
		assertEquals(3, list.list[0].icon);
		assertEquals(1, list.list[0].numMember.intValue());
		// GuildCreateScene: 3 is "already in a guild".
		assertEquals(3, GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.createGuild("Hawks", "", 1, "h001", cb))).errorcode.intValue());
	}

	@Test
	public void newerDataVersionDownloadsAsAFileWithTheChecksumTheClientComputes() throws Exception {
		server.stop();
		// The restarted server offers a version above the packaged one, which a client would have
		// to download.
		startServer(GameConfig.packageVersion + 1);
		DynamicDataVersionsHttp versions = GameServerApi.parseJson(DynamicDataVersionsHttp.class,
				call(cb -> GameServerApi.getServerInfo(cb)));
		// The newest version is taken as the last entry of the list.
		DynamicDataVersionsHttp.DynamicDataVersionHttp newest = versions.versions[versions.versions.length - 1];
		assertEquals(GameConfig.packageVersion + 1, newest.version);
		// As DynamicDataPrepareScene's download and check do.
		File file = folder.newFile("dynamic-data-v" + newest.version);
		try (InputStream in = new URL(newest.download_url).openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// md5File over the downloaded bytes must equal the checksum the server announced.
		assertEquals(newest.downloaded_checksum, HashCrypto.md5File(file, false));
	}

	@Test
	public void freshPlayerBidsOnAListedLotAndFindsTheBidInItsLog() throws Exception {
		registerAs("dave", "secret");
		final AuctionHouseInfoHttp.AuctionHouseBidItem item = GameServerApi.parseJson(AuctionHouseInfoHttp.class,
				call(cb -> GameServerApi.requestAuctionBidList("", cb))).list_current_bid[0];
		// The lowest bid that tops the lot: its current bid plus one step.
		final int price = item.current_bid + item.bid_step;
		assertEquals(0, GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.placeAuctionBid(item.id.toString(), price, cb))).errorcode.intValue());
		// AuctionHouseScene shows acution_bid_failed for a bid that does not top the highest one.
		assertTrue(GameServerApi.parseJson(ErrorableHttp.class,
				call(cb -> GameServerApi.placeAuctionBid(item.id.toString(), price, cb))).errorcode.intValue() != 0);
		// The log's first entry is this player's bid at that price.
		AuctionHouseBidLogsHttp.AuctionHouseBidLog log = GameServerApi.parseJson(AuctionHouseBidLogsHttp.class,
				call(cb -> GameServerApi.getAuctionBidLogs(item.id.toString(), cb))).logs[0];
		assertEquals("dave", log.user_name);
		assertEquals(price, log.bid_price.intValue());
	}
}
