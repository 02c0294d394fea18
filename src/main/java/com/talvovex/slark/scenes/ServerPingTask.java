package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.http.model.GameServerListHttp;
import com.talvovex.slark.network.NetworkUtils;
import com.esotericsoftware.kryonet.Client;

import java.io.IOException;

/**
 * Opens a short-lived KryoNet client to one server to time a round trip. It runs on Game.executor
 * because connect blocks.
 */
class ServerPingTask implements Runnable {

	final GameServerListScene scene;
	final GameServerListHttp.GameServerInfoHttp info;
	final Label label;

	ServerPingTask(GameServerListScene scene, Label label, GameServerListHttp.GameServerInfoHttp info) {
		this.scene = scene;
		this.label = label;
		this.info = info;
	}

	@Override
	public void run() {
		// 10 KB write buffer and 10 KB object buffer, which is enough for the small ping command.
		Client client = new Client(10240, 10240);
		// Classes are registered before connect, so commands serialize the same way as in game.
		NetworkUtils.registerClasses(client.getKryo());

		client.addListener(new PingListener(this, client));
		client.start();
		try {
			// Waits up to 60 000 ms. On failure the error is logged, the client is stopped and the
			// label keeps the plain server name.
			client.connect(60000, info.host, info.port_tcp, info.port_udp);
		} catch (IOException e) {
			AppLog.errorWithThrowable("can not connect to server to do ping", e);
			client.stop();
		}

	}

}
