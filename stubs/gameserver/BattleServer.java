package gameserver;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.NetworkConfig;
import com.talvovex.slark.network.NetworkUtils;
import com.talvovex.slark.network.model.BattleCompletedNCmd;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.ChatLocalNCmd;
import com.talvovex.slark.network.model.ChatNCmd;
import com.talvovex.slark.network.model.DealNCmd;
import com.talvovex.slark.network.model.EndBotBattleNCmd;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.network.model.PlayerInfoNCmd;
import com.talvovex.slark.network.model.PlayerInfoSimpleNCmd;
import com.talvovex.slark.network.model.ReconnectInfoNCmd;
import com.talvovex.slark.network.model.RequestFreeBattleListNCmd;
import com.talvovex.slark.network.model.RequestRecentChatsNCmd;
import com.talvovex.slark.network.model.RequestStartBatttleNCmd;
import com.talvovex.slark.network.model.ServerStatusNCmd;
import com.talvovex.slark.network.model.ShowDealNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.network.model.StartBotBattleNCmd;
import com.talvovex.slark.network.model.UpdateStatsNCmd;
import com.talvovex.slark.turncommands.model.GameTCmd;
import com.talvovex.slark.turncommands.model.SyncTCmd;
import com.talvovex.slark.turncommands.model.TCmd;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the game's real-time (KryoNet) server, not the real one: it keeps the players of
 * its lobby in memory, pairs two of them by matchmaking or by invite and deal, starts their battle
 * and relays the lockstep turn commands between them, and answers ping, status, chat and quit. It
 * registers the client's classes through the client's own NetworkUtils.registerClasses.
 */
public class BattleServer extends Listener {

	static final byte AVAILABLE = 1, IN_FREE_BATTLE = 2, QUEUED = 3, IN_MATCH = 4;
	private static final int PAGE_SIZE = 20;
	private static final int MAX_CONNECTIONS = 100;

	static class Player {
		Connection connection;
		PlayerInfoNCmd info = new PlayerInfoNCmd();
		byte status = AVAILABLE;
		final int joinOrder;
		/** The player of the pending invite, the deal or the battle. */
		Player partner;
		boolean matchMaking;
		Battle battle;

		Player(Connection connection, int joinOrder) {
			this.connection = connection;
			this.joinOrder = joinOrder;
		}
	}

	static class Battle {
		final Player[] players;
		final BattleType type;
		Side winSide;
		int reports;

		Battle(Player left, Player right, BattleType type) {
			this.players = new Player[] { left, right };
			this.type = type;
		}

		Player opponentOf(Player p) {
			return players[0] == p ? players[1] : players[0];
		}

		Side sideOf(Player p) {
			return players[0] == p ? Side.Left : Side.Right;
		}
	}

	private final Server server = new Server(NetworkConfig.BUFFER_SIZE, NetworkConfig.BUFFER_SIZE);
	private final HashMap<Integer, Player> players = new HashMap<Integer, Player>();
	private final List<ChatNCmd> chats = new ArrayList<ChatNCmd>();
	private final List<Player> queue = new ArrayList<Player>();
	private final Random random = new Random();
	private final Timer timer = new Timer(true);
	private final String[] levels;
	private final long matchWaitMs;
	private int joined;

	/** levels: the online level ids a battle is played on; matchWaitMs: how long a queued player waits for another. */
	public BattleServer(String[] levels, long matchWaitMs) {
		this.levels = levels;
		this.matchWaitMs = matchWaitMs;
		NetworkUtils.registerClasses(server.getKryo());
		server.addListener(this);
	}

	/** Binds TCP and UDP on the loopback address and starts the update thread. */
	public void start(int tcpPort, int udpPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server.bind(new InetSocketAddress(loopback, tcpPort), new InetSocketAddress(loopback, udpPort));
		server.start();
	}

	/** Closing the connections may still schedule a battle's timeout, so the timer goes last. */
	public void stop() {
		server.stop();
		timer.cancel();
	}

	@Override
	public synchronized void connected(Connection c) {
		players.put(c.getID(), new Player(c, joined++));
	}

	@Override
	public synchronized void disconnected(Connection c) {
		Player p = players.get(c.getID());
		if (p == null || p.connection != c) {
			return;
		}
		if (p.battle != null) {
			// Kept for ReconnectInfoNCmd; the battle is lost if it does not come back in time.
			final Player gone = p;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (BattleServer.this) {
						if (gone.battle != null && !gone.connection.isConnected()) {
							quit(gone);
						}
					}
				}
			}, (long) (NetworkConfig.LONG_TIMEOUT * 1000));
			return;
		}
		players.remove(c.getID());
		leave(p);
	}

	@Override
	public synchronized void received(Connection c, Object o) {
		Player p = players.get(c.getID());
		if (p == null) {
			return;
		}
		if (o instanceof FastNCmd) {
			fast(p, (FastNCmd) o);
		} else if (o instanceof TCmd) {
			if (p.battle != null) {
				send(p.battle.opponentOf(p), o, udp(o));
			}
		} else if (o instanceof PlayerInfoNCmd) {
			p.info = (PlayerInfoNCmd) o;
		} else if (o instanceof ReconnectInfoNCmd) {
			reconnect(p, ((ReconnectInfoNCmd) o).oldConnectionId);
		} else if (o instanceof RequestFreeBattleListNCmd) {
			sendList(p, (RequestFreeBattleListNCmd) o);
		} else if (o instanceof RequestRecentChatsNCmd) {
			send(p, new FastNCmd(30), false);
			for (int i = Math.max(0, ((RequestRecentChatsNCmd) o).fromIndex); i < chats.size(); i++) {
				send(p, chats.get(i), false);
			}
			send(p, new FastNCmd(31), false);
		} else if (o instanceof ChatNCmd) {
			ChatNCmd chat = (ChatNCmd) o;
			chat.index = chats.size();
			chat.sender = p.info.userName;
			chat.color = 0xffffffff;
			chats.add(chat);
		} else if (o instanceof InviteNCmd) {
			invite(p, (InviteNCmd) o);
		} else if (o instanceof DealNCmd || o instanceof ChatLocalNCmd) {
			send(p.partner, o, false);
		} else if (o instanceof RequestStartBatttleNCmd) {
			// Only the side that completes the deal last asks, with the agreed bet: the first request starts the battle.
			if (p.partner != null && p.partner.partner == p && p.battle == null) {
				startBattle(p.partner, p, BattleType.Free, ((RequestStartBatttleNCmd) o).gemsBet);
			}
		} else if (o instanceof StartBotBattleNCmd) {
			leave(p);
			p.status = IN_MATCH;
		} else if (o instanceof EndBotBattleNCmd) {
			EndBotBattleNCmd end = (EndBotBattleNCmd) o;
			BattleCompletedNCmd done = new BattleCompletedNCmd();
			done.winSide = end.winSide;
			send(p, done, false);
			// A bot battle is rated against the bot's rating.
			send(p, stats(p.info.mmRating, end.rating, end.playerWon), false);
			p.status = AVAILABLE;
		}
	}

	private void fast(Player p, FastNCmd cmd) {
		switch (cmd.code) {
		case 1:
			ServerStatusNCmd status = new ServerStatusNCmd();
			status.currentConnections = players.size();
			status.maxConnections = MAX_CONNECTIONS;
			send(p, status, false);
			break;
		case 5000:
			send(p, cmd, false);
			break;
		case NetworkConfig.QUIT_CODE:
			if (p.battle != null) {
				quit(p);
			}
			p.connection.close();
			break;
		case 200:
		case 300:
			if (p.battle == null && p.status != QUEUED) {
				p.status = AVAILABLE;
			}
			break;
		case 100:
			queue(p);
			break;
		case 101:
		case 40:
		case 106:
			if (p.battle == null) {
				Player partner = p.partner;
				boolean matchMaking = p.matchMaking;
				leave(p);
				if (partner != null) {
					send(partner, new FastNCmd(matchMaking ? 102 : 40), false);
				}
			}
			break;
		case 105:
			if (p.partner != null && p.matchMaking && p.battle == null) {
				startBattle(p.partner, p, BattleType.MatchMaking, 0);
			}
			break;
		case 41:
			if (p.partner != null) {
				send(p.partner, cmd, false);
				leave(p);
			}
			break;
		case 42:
			if (p.partner != null) {
				send(p.partner, cmd, false);
				send(p, showDeal(p.partner), false);
				send(p.partner, showDeal(p), false);
			}
			break;
		case 10:
		case 48:
			if (p.partner != null && p.battle == null) {
				send(p.partner, cmd, false);
				leave(p);
			}
			break;
		case 5:
		case 6:
			if (p.battle != null) {
				Battle b = p.battle;
				if (b.winSide == null) {
					b.winSide = cmd.code == 5 ? b.sideOf(p) : b.sideOf(p).getOpposite();
				}
				if (++b.reports == 2) {
					finish(b);
				}
			}
			break;
		case 7:
			if (p.battle != null) {
				quit(p);
			}
			break;
		default:
			// 15/16/17 in battle and the deal codes 46-53 go to the other player unchanged.
			if (p.battle != null) {
				send(p.battle.opponentOf(p), cmd, false);
			} else if (p.partner != null) {
				send(p.partner, cmd, false);
			}
		}
	}

	private void queue(Player p) {
		if (p.battle != null) {
			return;
		}
		leave(p);
		for (Player other : queue) {
			if (other.info.userId != p.info.userId || other.info.userId == 0) {
				queue.remove(other);
				other.partner = p;
				p.partner = other;
				other.matchMaking = p.matchMaking = true;
				// The first of the pair invites the second, who answers 105 or 106.
				send(other, new FastNCmd(104), false);
				return;
			}
		}
		queue.add(p);
		p.status = QUEUED;
		final Player waiting = p;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (BattleServer.this) {
					if (queue.remove(waiting)) {
						waiting.status = AVAILABLE;
						send(waiting, new FastNCmd(103), false);
					}
				}
			}
		}, matchWaitMs);
	}

	private void invite(Player p, InviteNCmd invite) {
		Player target = invite.isMatchMaking ? p.partner : players.get(invite.toConnectionId);
		if (target == null || target == p || target.battle != null
				|| (!invite.isMatchMaking && (target.partner != null || p.partner != null))) {
			send(p, new FastNCmd(invite.isMatchMaking ? 102 : 41), false);
			return;
		}
		invite.toConnectionId = target.connection.getID();
		invite.toUserId = target.info.userId;
		p.partner = target;
		target.partner = p;
		send(target, invite, false);
	}

	private ShowDealNCmd showDeal(Player opponent) {
		ShowDealNCmd deal = new ShowDealNCmd();
		deal.opponent = simple(opponent);
		return deal;
	}

	private PlayerInfoSimpleNCmd simple(Player p) {
		PlayerInfoSimpleNCmd row = new PlayerInfoSimpleNCmd();
		row.connectionId = p.connection.getID();
		row.userId = p.info.userId;
		row.userName = p.info.userName;
		row.hero = p.info.pickData != null ? p.info.pickData.hero : null;
		row.heroLevel = p.info.upgradeData != null && row.hero != null ? p.info.upgradeData.getLevelIndexOf(row.hero) + 1 : 1;
		row.rating = p.info.mmRating;
		row.defense = p.info.defense;
		row.ping = p.info.ping;
		row.status = p.status;
		return row;
	}

	private void sendList(Player p, RequestFreeBattleListNCmd request) {
		final boolean byDefense = request.sortMode >= 2;
		final boolean descending = request.sortMode % 2 == 1;
		List<Player> rows = new ArrayList<Player>();
		for (Player other : players.values()) {
			if (other != p && other.info.userName != null && other.connection.isConnected()) {
				rows.add(other);
			}
		}
		rows.sort((a, b) -> {
			int order = byDefense ? Integer.compare(a.info.defense, b.info.defense) : Integer.compare(a.joinOrder, b.joinOrder);
			return descending ? -order : order;
		});
		int from = Math.max(0, request.fromIndex);
		int to = Math.min(rows.size(), from + PAGE_SIZE);
		for (int i = from; i < to; i++) {
			PlayerInfoSimpleNCmd row = simple(rows.get(i));
			row.index = i;
			send(p, row, false);
		}
		send(p, new FastNCmd(to < rows.size() ? 60 : 61), false);
	}

	private void startBattle(Player left, Player right, BattleType type, int bettingGems) {
		Battle b = new Battle(left, right, type);
		PickData[] picks = { left.info.pickData, right.info.pickData };
		UpgradeData[] upgrades = { left.info.upgradeData, right.info.upgradeData };
		long seed = random.nextLong();
		String level = levels.length > 0 ? levels[random.nextInt(levels.length)] : null;
		for (Player p : b.players) {
			Player opponent = b.opponentOf(p);
			queue.remove(p);
			p.battle = b;
			p.partner = opponent;
			p.status = type == BattleType.MatchMaking ? IN_MATCH : IN_FREE_BATTLE;
			send(p, new StartBattleNCmd(type, bettingGems, p.info.mmRating, level, picks, upgrades, b.sideOf(p), seed,
					opponent.info.userName, opponent.info.mmRating, opponent.info.defense), false);
		}
	}

	private void quit(Player p) {
		Battle b = p.battle;
		b.winSide = b.sideOf(p).getOpposite();
		send(b.opponentOf(p), new FastNCmd(9), false);
		finish(b);
	}

	private void finish(Battle b) {
		for (Player p : b.players) {
			Player opponent = b.opponentOf(p);
			BattleCompletedNCmd done = new BattleCompletedNCmd();
			done.winSide = b.winSide;
			done.opponentUserId = opponent.info.userId;
			done.opponentConnectionId = opponent.connection.getID();
			send(p, done, false);
			if (b.type == BattleType.MatchMaking) {
				send(p, stats(p.info.mmRating, opponent.info.mmRating, b.sideOf(p) == b.winSide), false);
			}
		}
		for (Player p : b.players) {
			p.battle = null;
			p.partner = null;
			p.matchMaking = false;
			p.status = AVAILABLE;
			if (!p.connection.isConnected()) {
				players.remove(p.connection.getID());
			}
		}
	}

	/** Elo with K = 32 from the ratings the players reported. */
	private static UpdateStatsNCmd stats(int rating, int opponentRating, boolean won) {
		double expected = 1 / (1 + Math.pow(10, (opponentRating - rating) / 400.0));
		UpdateStatsNCmd stats = new UpdateStatsNCmd();
		stats.deltaRating = (int) Math.round(32 * ((won ? 1 : 0) - expected));
		stats.newRating = rating + stats.deltaRating;
		stats.scoreMultipler = 1f;
		return stats;
	}

	private void reconnect(Player p, int oldId) {
		Player old = players.get(oldId);
		if (old == null || old == p) {
			return;
		}
		players.remove(oldId);
		old.connection = p.connection;
		players.put(p.connection.getID(), old);
	}

	/** Leaves the queue and drops a pending invite or deal. */
	private void leave(Player p) {
		queue.remove(p);
		if (p.partner != null && p.partner.partner == p && p.battle == null) {
			p.partner.partner = null;
			p.partner.matchMaking = false;
		}
		p.partner = null;
		p.matchMaking = false;
		if (p.status == QUEUED) {
			p.status = AVAILABLE;
		}
	}

	private static boolean udp(Object o) {
		return o instanceof GameTCmd ? ((GameTCmd) o).useUdp : o instanceof SyncTCmd && ((SyncTCmd) o).useUdp;
	}

	private static void send(Player p, Object o, boolean udp) {
		if (p == null || !p.connection.isConnected()) {
			return;
		}
		if (udp && p.connection.getRemoteAddressUDP() != null) {
			p.connection.sendUDP(o);
		} else {
			p.connection.sendTCP(o);
		}
	}
}
