package com.talvovex.slark.utils;

import com.badlogic.gdx.net.HttpStatus;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GameServerListHttp;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.ServerStatusNCmd;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

public class GameServerAutoConnect {

	/**
	 * Connects to at most one server: the first whose auto-connect sources include this client's
	 * source id. A nonzero errorcode skips everything.
	 */
	private static void tryAutoConnect(GameServerListHttp serverList_) {
		if (serverList_.errorcode != 0) return;

		// The exact version checks below still apply to whichever list is picked, so a fallback
		// list that matches only the game version is still rejected.
		final GameServerListHttp serverList = GameCommonUtil.selectMatchingServerList(serverList_);

		// Only connect if this client game version matches
		if (serverList.require_game_code_version != (GameConfig.overrideGameCodeVersion ? GameConfig.gameCodeVersionOverride : GameServerApi.GAME_CODE_VERSION)) return;

		// Only connect if this client dynamic data version matches
		if (serverList.require_dynamic_data_version != (GameConfig.overrideDynamicDataVersion ? GameConfig.dynamicDataVersionOverride : Game.config.dynamicDataVersion)) return;

		int mySourceId = Game.sessionApi.store.sourceId;
		for (int i = 0, sz = serverList.list.length; i < sz; i++) {
			final GameServerListHttp.GameServerInfoHttp info = serverList.list[i];

			// A server without a source list never auto-connects.
			if (info.sources_id_to_auto_connect == null) continue;

			for (int j = 0, sz2 = info.sources_id_to_auto_connect.length; j < sz2; j++) {
				if (info.sources_id_to_auto_connect[j] == mySourceId) {
					if (!Game.network.isConnected()) {
						connectToServer(info);
					}
					// Returns on the first match even when already connected, so later servers are
					// never tried.
					return;
				}
			}

		}

	}

	/**
	 * Stays or leaves based on the first ServerStatusNCmd. The listener is removed after that
	 * reply, when a later connection goes to another server, or when the connect fails.
	 */
	private static void connectToServer(final GameServerListHttp.GameServerInfoHttp info) {
		NetworkListener listener = new NetworkListener() {

			private long connectTime = 0;

			@Override
			public void connected(Connection connection) {
				if (!Game.network.isConnectedTo(info.host, info.port_tcp, info.port_udp)) {
					Game.network.removeListener(this);
					return;
				}
				connection.sendTCP(new FastNCmd(1));
				// The timestamp is taken right after the request is sent, so ping covers the round
				// trip up to the status reply.
				connectTime = System.currentTimeMillis();
			}

			@Override
			public void received(Connection connection, Object object) {
				if (object instanceof ServerStatusNCmd) {
					ServerStatusNCmd cmd = (ServerStatusNCmd) object;

					// Calculate ping
					final long ping = System.currentTimeMillis() - connectTime;

					// Calculate speed score
					final int speedScore = BattleUtils.getSpeedScore();

					boolean ok = true;

					// A null limit means no ping or speed requirement.
					if (info.max_ping_to_join != null) {
						if (ping > info.max_ping_to_join.intValue()) {
							ok = false;
						}
					}
					if (info.min_device_speed_to_join != null) {
						if (speedScore < info.min_device_speed_to_join.intValue()) {
							ok = false;
						}
					}
					// A maxConnections of zero or less means no cap. Otherwise a full server is
					// refused.
					if (cmd.maxConnections > 0) {
						if (cmd.currentConnections >= cmd.maxConnections) {
							ok = false;
						}
					}

					if (ok) {
						// Pass the measured ping to the network client
						Game.network.setLatency(ping);

						// Send my player info
						BattleUtils.sendPlayerInfo();

						Game.network.sendTCP(new FastNCmd(300));
						Game.network.sendTCP(new FastNCmd(200));
					} else {
						// Server does not meet the join requirements, we should not join it
						Game.network.close();
					}

					// Only the first status reply is handled. Later ones reach no listener from
					// here.
					Game.network.removeListener(this);
				}

			}

		};

		Game.network.addListener(listener);

		Game.network.connectTo(info.id, info.host, info.port_tcp,
				info.port_udp, new ExecutorTask(Game.core) {
					@Override
					protected void execute() {
						Game.network.removeListener(listener);
						AppLog.debug("auto connect to host ", info.host, " failed");
					}

				});
	}

	public static void autoConnect() {
		// Check disable auto connect setting
		if (GameConfig.serverConnectDisabled) return;

		// Are we already in live session, just do nothing
		if (Game.network.isConnected()) return;

		// Only auto connect if the last played campaign level was won
		String lastPlayedCampaignLevelId = Game.dynamicData.constants.winCampaignLevelToJoinOnline;
		// With no last played level, the win check is skipped.
		if (lastPlayedCampaignLevelId != null) {
			if (!Game.profile.getCampaignUserData(lastPlayedCampaignLevelId).win) return;
		}

		// Try to query the auto connect server list
		GameServerApi.getServerList("auto_connect", new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				if (success && responseCode == HttpStatus.SC_OK) {
					try {
						GameServerListHttp serverList = GameServerApi.parseJson(GameServerListHttp.class, body);
						tryAutoConnect(serverList);
					} catch (Exception ex) {
						// Parse failures are logged and swallowed, and no connection is attempted.
						AppLog.errorWithThrowable("error while parsing game server list in auto connect", ex);
					}
				} else {
					AppLog.debug("can not get game server list in auto connect");
				}
			}
		});
	}

}
