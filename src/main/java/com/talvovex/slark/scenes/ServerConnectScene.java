/*
 * Loading screen that connects to a chosen battle server and decides whether the player may join.
 * create() registers the scene as a network listener and starts the connection. Once connected, it
 * sends FastNCmd(1) and notes the time, and a ServerStatusNCmd reply is checked against the
 * server's ping limit, the device speed limit and its connection count. Passing all checks stores
 * the ping as latency and moves to BattleArenaScene; failing one quits the network, closes the
 * scene and shows why.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.GameServerListHttp.GameServerInfoHttp;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.ServerStatusNCmd;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

public class ServerConnectScene extends LoadingScene implements NetworkListener {

	private final GameServerInfoHttp serverInfo;
	private long connectStartMillis;

	/**
	 * Passed to connectTo; when run, it closes this scene.
	 */
	private class ConnectCallback extends ExecutorTask {
		public ConnectCallback() {
			super(Game.core);
		}

		@Override
		protected void execute() {
			ServerConnectScene.this.close();
		}
	};

	public ServerConnectScene(GameServerInfoHttp serverInfo) {
		super(Game.tModel.connecting);
		this.serverInfo = serverInfo;
		this.connectStartMillis = 0;
	}

	private void connectToServer() {
		Game.network.addListener(this);
		if (!Game.network.connectTo(serverInfo.id, serverInfo.host, serverInfo.port_tcp, serverInfo.port_udp,
				new ConnectCallback())
		) {
			enterBattleArena();
		}
	}

	private void enterBattleArena() {
		BattleUtils.sendPlayerInfo();
		Game.sceneManager.gotoScene(new BattleArenaScene());
	}

	private void showErrorAndExit(String title, String msg) {
		Game.network.sendQuit();
		close();
		Toast2.showMessageSimple(title, msg);
	}

	@Override
	public void create() {
		super.create();
		connectToServer();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Removing the listener on dispose stops further messages from reaching a closed scene.
		Game.network.removeListener(this);
	}

	@Override
	public void onFocusGained() {
		AnalyticsLogger.logScreen("SERVER_CONNECT_SCENE");
	}

	@Override
	public void connected(Connection connection) {
		connection.sendTCP(new FastNCmd(1));
		// The time from here until the status reply is used as the ping.
		connectStartMillis = System.currentTimeMillis();
	}

	@Override
	public void disconnected(Connection connection) {
	}

	@Override
	public void received(Connection connection, Object object) {
		if (object instanceof ServerStatusNCmd) {
			ServerStatusNCmd msg = (ServerStatusNCmd) object;

			long ping = System.currentTimeMillis() - connectStartMillis;
			int score = BattleUtils.getSpeedScore();
			// A limit is checked only when the server sets it; ping comes first, then device
			// speed, then the connection count.
			if (serverInfo.max_ping_to_join != null && ping > serverInfo.max_ping_to_join) {
				showErrorAndExit(Game.tModel.ping_high_title, Game.tModel
						.ping_high_please_choose_other(ping, serverInfo.max_ping_to_join.intValue()));
			} else if (serverInfo.min_device_speed_to_join != null && score < serverInfo.min_device_speed_to_join) {
				showErrorAndExit(Game.tModel.device_speed_low_title, Game.tModel
						.device_speed_slow_please_choose_other(score, serverInfo.min_device_speed_to_join));
			} else {
				// A maxConnections of 0 or less turns off the full-server check.
				if (msg.maxConnections > 0 && msg.currentConnections > msg.maxConnections) {
					showErrorAndExit(Game.tModel.server_full, Game.tModel.server_full_cant_connect(msg.currentConnections));
				} else {
					Game.network.setLatency(ping);
					enterBattleArena();
				}
			}
		}
	}

	@Override
	public void idle(Connection connection) {
	}

}
