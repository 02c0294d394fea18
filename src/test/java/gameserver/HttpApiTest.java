package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpApiTest {

	private HttpApi api;

	@Before
	public void setUp() throws IOException {
		api = new HttpApi(7, 14307, 19303);
		api.start(0);
	}

	@After
	public void tearDown() {
		api.stop();
	}

	/** A form POST as GameServerApi sends it; the body of the answer. */
	private String post(String action, String... keyValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + api.getPort() + "/api/" + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString(StandardCharsets.UTF_8);
		}
	}

	private JSONObject json(String action, String... keyValues) throws IOException {
		return new JSONObject(post(action, keyValues));
	}

	@Test
	public void registeredAccountLogsInWithItsUploadedProfileAndListsWhatItSubmitted() throws IOException {
		long before = System.currentTimeMillis();
		long time = Long.parseLong(post("getServerTime"));
		assertTrue(time >= before && time <= System.currentTimeMillis());

		JSONObject reg = json("register", "user_name", "alice", "password", "secret");
		assertEquals(0, reg.getInt("errorcode"));
		String id = String.valueOf(reg.getInt("user_id"));
		assertEquals(1, json("register", "user_name", "Alice", "password", "x").getInt("errorcode"));
		assertEquals(7, json("register", "user_name", "abc", "password", "secret").getInt("errorcode"));
		// No profile on the server yet, then the one the account uploaded.
		assertEquals(11, json("login", "user_name", "alice", "password", "secret").getInt("errorcode"));
		json("updateProfile", "user_id", id, "user_name", "alice", "password", "secret", "profile", "{\"totalGuildScoreEarned\":40}");
		JSONObject login = json("login", "user_name", "alice", "password", "secret");
		assertEquals(0, login.getInt("errorcode"));
		assertEquals(Integer.parseInt(id), login.getInt("user_id"));
		assertEquals("{\"totalGuildScoreEarned\":40}", login.getString("config"));
		assertEquals(10, json("login", "user_name", "alice", "password", "wrong").getInt("errorcode"));
		// A call with the wrong password acts for nobody.
		assertEquals(10, json("createGuild", "user_id", id, "password", "wrong", "name", "Owls").getInt("errorcode"));

		json("createGuild", "user_id", id, "password", "secret", "name", "Owls", "about", "hi", "icon", "3",
				"donate_hero", "{\"lid\":\"h1\",\"level\":2}");
		json("updateMemberGuildScore", "user_id", id, "password", "secret");
		JSONArray guilds = json("fetchGuildList", "user_id", id, "password", "secret").getJSONArray("list");
		assertEquals(1, guilds.length());
		assertEquals("Owls", guilds.getJSONObject(0).getString("name"));
		assertEquals(1, guilds.getJSONObject(0).getInt("numMember"));
		JSONObject ranking = json("getGuildRanking", "user_id", id, "password", "secret");
		assertEquals(40, ranking.getJSONObject("your_guild").getInt("score"));
	}
}
