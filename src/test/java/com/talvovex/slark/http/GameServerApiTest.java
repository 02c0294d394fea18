package com.talvovex.slark.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.RunConfigData;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.http.model.HouseHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/** Calls go through the real GameServerApi and HttpUtil to a small server on 127.0.0.1. */
public class GameServerApiTest {

	private HttpServer server;
	private final TaskExecutor executor = new TaskExecutor();
	private volatile String lastForm;
	private volatile String gameVersionAnswer;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			lastForm = read(exchange.getRequestBody());
			String action = exchange.getRequestURI().getPath().substring("/api/".length());
			String answer;
			int status = 200;
			if (action.equals("getServerTime")) {
				answer = "1700000000000";
			} else if (action.equals("getHouse")) {
				answer = "{\"errorcode\":0,\"place\":3,\"point_gain_per_hour\":40,\"unknown\":1,"
						+ "\"details\":{\"hero\":\"h001\",\"hero_level\":5,\"hero_skills_level\":[1,2]}}";
			} else if (action.equals("checkGameVersion") && gameVersionAnswer != null) {
				answer = gameVersionAnswer;
			} else {
				answer = "";
				status = 500;
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();

		RunConfigData data = new RunConfigData();
		data.platform = RunConfig.Platform.Desktop;
		data.store = RunConfig.StoreChannel.Development;
		data.language = RunConfig.Language.English;
		data.partner = RunConfig.Partner.None;
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		data.http_api_prefix = base + "api/";
		data.http_dynamic_data_versions = base + "versions";
		data.http_news = base + "news";
		Game.sessionApi = new RunConfig(data);
		Game.executor = Executors.newSingleThreadExecutor();
		Game.config = new Config();
		Game.config.clientToken = "token-1";
		GameServerApi.serverTime = null;
	}

	@After
	public void tearDown() {
		server.stop(0);
		Game.executor.shutdownNow();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private void drain() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (executor.getPendingCount() > 0 && System.currentTimeMillis() < end) {
			executor.update(0.016f);
			Thread.sleep(5);
		}
		assertEquals("callback did not run", 0, executor.getPendingCount());
	}

	@Test
	public void syncServerTimeTicksAndFillsTheCache() throws Exception {
		final long[] ticked = { -1 };
		assertFalse(GameServerApi.isCacheValid());
		GameServerApi.syncServerTime(executor, new TimeListener() {
			@Override
			public void onTick(long time) {
				ticked[0] = time;
			}

			@Override
			public void onFinish() {
				ticked[0] = -2;
			}
		});
		drain();
		assertEquals(1700000000000L, ticked[0]);
		assertTrue(GameServerApi.isCacheValid());
		assertTrue(GameServerApi.serverTime >= 1700000000000L);
	}

	@Test
	public void getHouseSendsItsArgumentsAndTheAnswerParses() throws Exception {
		final HouseHttp[] parsed = new HouseHttp[1];
		GameServerApi.getHouse(7, new HttpCallback(executor) {
			@Override
			protected void execute() {
				assertTrue(success && responseCode == 200);
				parsed[0] = GameServerApi.parseJson(HouseHttp.class, body);
			}
		});
		drain();
		assertTrue(lastForm, lastForm.contains("house_id=7"));
		assertTrue(lastForm, lastForm.contains("client_token=token-1"));
		assertEquals(0, parsed[0].errorcode.intValue());
		assertEquals(3, parsed[0].place);
		assertEquals(40, parsed[0].point_gain_per_hour);
		assertEquals("h001", parsed[0].details.hero);
		assertEquals(2, parsed[0].details.hero_skills_level[1].intValue());
	}

	@Test
	public void checkGameVersionTellsUpdateFromGoAheadAndFailure() throws Exception {
		final String[] outcome = new String[1];
		StateListener listener = new StateListener() {
			@Override
			public void onStart() {
				outcome[0] = "start";
			}

			@Override
			public void onStateChanged(boolean needApp, boolean needData) {
				outcome[0] = "update " + needApp + " " + needData;
			}

			@Override
			public void onProgress(int code) {
				outcome[0] = "fail " + code;
			}
		};
		gameVersionAnswer = "{\"errorcode\":0,\"require_game_code_version\":243,\"require_dynamic_data_version\":0}";
		GameServerApi.checkGameVersion("login", executor, listener);
		drain();
		assertEquals("start", outcome[0]);

		gameVersionAnswer = "{\"errorcode\":0,\"require_game_code_version\":244,\"require_dynamic_data_version\":0}";
		GameServerApi.checkGameVersion("login", executor, listener);
		drain();
		assertEquals("update true false", outcome[0]);

		gameVersionAnswer = null;
		GameServerApi.checkGameVersion("login", executor, listener);
		drain();
		assertEquals("fail 500", outcome[0]);
	}
}
