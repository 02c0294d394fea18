package com.talvovex.slark.network;

import static com.talvovex.warcry.DesktopGame.inert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.jarvis.network.NetworkListener;
import com.talvovex.jarvis.scenes.SceneInput.InputProcessorChain;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.network.model.PlayerInfoSimpleNCmd;
import com.talvovex.slark.network.model.RequestFreeBattleListNCmd;
import com.talvovex.slark.network.model.RequestStartBatttleNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.turncommands.model.MoveTCmd;
import com.talvovex.slark.uinew.HintButtonPopup;
import com.talvovex.slark.uinew.TopUi;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.warcry.WarCryDesktop;

import gameserver.BattleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Two of the game's own GameClients against the real-time server stand-in on loopback: they are
 * paired by matchmaking as the arena screen asks for it, and a turn command of one reaches the
 * other. One process holds one player, so Game's globals are switched to the player whose
 * events are handled, as that player's own process would hold them. No GL device.
 */
public class GameClientTest {

	/** One player: its client, its profile and what its scenes' listener received. */
	private static class Player implements NetworkListener {
		final GameClient client = new GameClient();
		final Profile profile;
		final List<Object> received = new ArrayList<Object>();

		Player(Profile profile) {
			this.profile = profile;
			client.addListener(this);
		}

		@Override
		public void received(Connection connection, Object object) {
			received.add(object);
		}
	}

	/** The HUD's hint, which the player taps to take a matchmaking invite. */
	private static class Hint extends HintButtonPopup {
		Runnable onClick;

		@Override
		public void showHint(boolean underline, float rightTime, Runnable onClick, Runnable onTimeout) {
			this.onClick = onClick;
		}
	}

	private BattleServer server;
	private int tcpPort, udpPort;
	private Player a, b;
	private final Hint hint = new Hint();
	private final GL20 savedGl = Gdx.gl;
	private final Graphics savedGraphics = Gdx.graphics;

	@Before
	public void setUp() throws Exception {
		GdxNativesLoader.load();
		Gdx.gl = Gdx.gl20 = inert(GL20.class);
		Gdx.graphics = inert(Graphics.class);
		Gdx.files = new Lwjgl3Files();
		Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
		Game.core = new TaskExecutor();
		Game.executor = Executors.newCachedThreadPool();
		Game.config = new Config();
		Game.sceneManager = new SceneManager(inert(Batch.class), 60, new InputProcessorChain(), null);
		TopUi hud = (TopUi) unsafe().getClass().getMethod("allocateInstance", Class.class).invoke(unsafe(), TopUi.class);
		Field rightPanel = TopUi.class.getField("rightPanel");
		rightPanel.setAccessible(true);
		rightPanel.set(hud, hint);
		Game.hudView = hud;

		// Each new profile gets the data's first heroes, as at a first start.
		Profile first = profile(1, "alice"), second = profile(2, "bobby");
		Game.profile = first;
		DynamicDataLoader.rebuildResourceManager();
		DynamicDataLoader.reloadDynamicIndex();
		Game.profile = second;
		RewardUtils.initFirstData();
		a = new Player(first);
		b = new Player(second);

		try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
			tcpPort = tcp.getLocalPort();
			udpPort = udp.getLocalPort();
		}
		server = new BattleServer(new String[] { "ol001" }, 60000);
		server.start(tcpPort, udpPort);
	}

	@After
	public void tearDown() {
		for (Player p : new Player[] { a, b }) {
			if (p != null) {
				as(p);
				p.client.dispose();
			}
		}
		server.stop();
		Game.executor.shutdownNow();
		Game.hudView = null;
		Gdx.gl = Gdx.gl20 = savedGl;
		Gdx.graphics = savedGraphics;
	}

	private static Profile profile(int userId, String name) {
		Profile p = new Profile();
		p.setUserId(userId);
		p.setUserName(name);
		return p;
	}

	/** Game's globals as the player's own process holds them. */
	private static void as(Player p) {
		Game.network = p.client;
		Game.profile = p.profile;
	}

	/** Runs frames of both players (GameClient.checkListenerCount, as WarCryGame.render) until p received a type. */
	@SuppressWarnings("unchecked")
	private <T> T await(Player p, Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Player q : new Player[] { a, b }) {
				as(q);
				q.client.checkListenerCount();
				Game.core.update(0.016f);
			}
			for (Object o : p.received) {
				if (type.isInstance(o)) {
					p.received.remove(o);
					return (T) o;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError(p.profile.getUserName() + " received no " + type.getSimpleName());
	}

	private void connect(Player p) throws InterruptedException {
		as(p);
		p.client.connectTo(1, "127.0.0.1", tcpPort, udpPort, null);
		long end = System.currentTimeMillis() + 10000;
		while (!p.client.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(p.client.isConnected());
	}

	@Test
	public void matchmakingPairsTwoClientsAndATurnCommandReachesTheOther() throws Exception {
		connect(a);
		connect(b);

		// The arena's "find match": player info, then 100. The ping's echo tells that a is queued first.
		as(a);
		BattleUtils.sendPlayerInfo();
		Game.network.sendTCP(new FastNCmd(100));
		Game.network.sendTCP(new FastNCmd(5000));
		assertEquals(5000, await(a, FastNCmd.class).code);
		as(b);
		BattleUtils.sendPlayerInfo();
		Game.network.sendTCP(new FastNCmd(100));

		// The first of the pair is told to invite (104) and answers as the arena does.
		assertEquals(104, await(a, FastNCmd.class).code);
		as(a);
		InviteNCmd invite = new InviteNCmd();
		invite.fromUserId = Game.profile.getUserId();
		invite.fromUserName = Game.profile.getUserName();
		invite.fromHero = Game.profile.hero;
		invite.isMatchMaking = true;
		Game.network.sendTCP(invite);

		// GameClient shows b the invite on the HUD; b takes it as the yes of the dialog does.
		assertEquals("alice", await(b, InviteNCmd.class).fromUserName);
		assertNotNull(hint.onClick);
		as(b);
		BattleUtils.sendPlayerInfo();
		Game.network.sendTCP(new FastNCmd(105));

		StartBattleNCmd startA = await(a, StartBattleNCmd.class), startB = await(b, StartBattleNCmd.class);
		assertEquals(BattleType.MatchMaking, startB.battleType);
		assertEquals(Side.Left, startA.yourSide);
		assertEquals(Side.Right, startB.yourSide);
		assertEquals(startA.randomSeed, startB.randomSeed);
		assertEquals("bobby", startA.opponentName);
		assertEquals(a.profile.hero, startB.pickDatas[0].hero);

		as(a);
		Game.network.sendTCP(MoveTCmd.create(7, 1));
		MoveTCmd move = await(b, MoveTCmd.class);
		assertEquals(7, move.entityUid);
		assertEquals(1, move.direction);
	}

	@Test
	public void aFreeBattleStartsOnTheOneRequestOfTheSideThatCompletesTheDealLast() throws Exception {
		connect(a);
		connect(b);
		// A bet is saved with the profile when the battle starts.
		File saves = File.createTempFile("profile", ".json");
		saves.deleteOnExit();
		Game.profileStore = new LocalSavingManager<Profile>(Profile.class, new FileHandle(saves));
		Game.profileStore.load();

		// a lists the lobby and invites b's row, as the arena's Invite does. The ping's echo tells that b is known.
		as(b);
		BattleUtils.sendPlayerInfo();
		Game.network.sendTCP(new FastNCmd(5000));
		assertEquals(5000, await(b, FastNCmd.class).code);
		as(a);
		BattleUtils.sendPlayerInfo();
		Game.network.sendTCP(new RequestFreeBattleListNCmd((byte) 0, 0));
		PlayerInfoSimpleNCmd row = await(a, PlayerInfoSimpleNCmd.class);
		as(a);
		InviteNCmd invite = new InviteNCmd();
		invite.fromUserId = Game.profile.getUserId();
		invite.fromUserName = Game.profile.getUserName();
		invite.toConnectionId = row.connectionId;
		invite.toUserId = row.userId;
		Game.network.sendTCP(invite);
		assertEquals("alice", await(b, InviteNCmd.class).fromUserName);

		// DealScene: only the side whose Ready completes the deal asks to start, with the agreed bet.
		as(b);
		Game.network.sendTCP(new RequestStartBatttleNCmd(20));

		StartBattleNCmd startA = await(a, StartBattleNCmd.class), startB = await(b, StartBattleNCmd.class);
		assertEquals(BattleType.Free, startA.battleType);
		assertEquals(20, startA.bettingGems);
		assertEquals(20, startB.bettingGems);
		assertEquals(startA.randomSeed, startB.randomSeed);
		assertEquals(Side.Left, startA.yourSide);
	}

	private static Object unsafe() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return f.get(null);
	}
}
