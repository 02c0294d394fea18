package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.NetworkConfig;
import com.talvovex.slark.network.NetworkUtils;
import com.talvovex.slark.network.model.BattleCompletedNCmd;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.network.model.PlayerInfoNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.network.model.UpdateStatsNCmd;
import com.talvovex.slark.turncommands.model.HandShakeTCmd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BattleServerTest {

	private BattleServer server;
	private int tcpPort, udpPort;
	private final List<Client> clients = new ArrayList<Client>();

	@Before
	public void setUp() throws IOException {
		try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
			tcpPort = tcp.getLocalPort();
			udpPort = udp.getLocalPort();
		}
		server = new BattleServer(new String[] { "ol1" }, 60000);
		server.start(tcpPort, udpPort);
	}

	@After
	public void tearDown() {
		for (Client c : clients) {
			c.stop();
		}
		server.stop();
	}

	/** A client registered as GameClient registers, with what it receives queued. */
	private Client connect(BlockingQueue<Object> received, int userId, int mmRating) throws IOException {
		Client client = new Client(NetworkConfig.BUFFER_SIZE, NetworkConfig.BUFFER_SIZE);
		NetworkUtils.registerClasses(client.getKryo());
		client.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				received.add(object);
			}
		});
		client.start();
		client.connect(5000, "127.0.0.1", tcpPort, udpPort);
		clients.add(client);
		PlayerInfoNCmd info = new PlayerInfoNCmd();
		info.userId = userId;
		info.userName = "player" + userId;
		info.pickData = new PickData("hero" + userId, new String[] { "e1" }, new String[] { "u1" });
		info.upgradeData = new UpgradeData();
		info.mmRating = mmRating;
		client.sendTCP(info);
		return client;
	}

	@SuppressWarnings("unchecked")
	private static <T> T next(BlockingQueue<Object> queue, Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Object o = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (type.isInstance(o)) {
				return (T) o;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " received");
	}

	@Test
	public void matchmakingPairsTwoClientsRelaysTurnsAndEndsOnQuit() throws Exception {
		BlockingQueue<Object> inA = new LinkedBlockingQueue<Object>(), inB = new LinkedBlockingQueue<Object>();
		Client a = connect(inA, 1, 1000);
		Client b = connect(inB, 2, 1000);

		a.sendTCP(new FastNCmd(100));
		// The ping's echo also tells that the server has queued a before b asks.
		a.sendTCP(new FastNCmd(5000));
		assertEquals(5000, next(inA, FastNCmd.class).code);
		b.sendTCP(new FastNCmd(100));
		// The first in the queue is told to invite; the invite reaches the second, who accepts.
		assertEquals(104, next(inA, FastNCmd.class).code);
		InviteNCmd invite = new InviteNCmd();
		invite.fromUserId = 1;
		invite.fromUserName = "player1";
		invite.isMatchMaking = true;
		a.sendTCP(invite);
		InviteNCmd got = next(inB, InviteNCmd.class);
		assertEquals(1, got.fromUserId);
		assertTrue(got.isMatchMaking);
		b.sendTCP(new FastNCmd(105));

		StartBattleNCmd startA = next(inA, StartBattleNCmd.class), startB = next(inB, StartBattleNCmd.class);
		assertEquals(BattleType.MatchMaking, startA.battleType);
		assertEquals(Side.Left, startA.yourSide);
		assertEquals(Side.Right, startB.yourSide);
		assertEquals(startA.randomSeed, startB.randomSeed);
		assertEquals("ol1", startB.level);
		assertEquals("hero1", startB.pickDatas[0].hero);
		assertEquals("player2", startA.opponentName);

		a.sendTCP(new HandShakeTCmd());
		next(inB, HandShakeTCmd.class);
		b.sendTCP(new FastNCmd(15));
		assertEquals(15, next(inA, FastNCmd.class).code);

		a.sendTCP(new FastNCmd(7));
		assertEquals(9, next(inB, FastNCmd.class).code);
		BattleCompletedNCmd doneB = next(inB, BattleCompletedNCmd.class);
		assertEquals(Side.Right, doneB.winSide);
		assertEquals(1, doneB.opponentUserId);
		assertEquals(Side.Right, next(inA, BattleCompletedNCmd.class).winSide);
		UpdateStatsNCmd statsB = next(inB, UpdateStatsNCmd.class);
		assertEquals(16, statsB.deltaRating);
		assertEquals(1016, statsB.newRating);
		assertEquals(-16, next(inA, UpdateStatsNCmd.class).deltaRating);
	}
}
