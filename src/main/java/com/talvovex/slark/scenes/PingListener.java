/*
 * Measures a ping over a kryonet connection: on connect it sends a FastNCmd with code 5000 and
 * records the time. Any received object stops the client, and only a code-5000 FastNCmd reply
 * reports the elapsed milliseconds.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.network.model.FastNCmd;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

class PingListener extends Listener {

	private long connectStartTime = 0;
	final Client client;
	final ServerPingTask task;

	PingListener(ServerPingTask task, Client client) {
		this.task = task;
		this.client = client;
	}

	@Override
	public void connected(Connection connection) {
		FastNCmd ncmd = new FastNCmd(5000);
		connection.sendTCP(ncmd);
		connectStartTime = System.currentTimeMillis();
	}

	@Override
	public void received(Connection connection, Object object) {
		if (object instanceof FastNCmd) {
			FastNCmd cmd = (FastNCmd) object;
			if (cmd.code == 5000) {
				long elapsed = System.currentTimeMillis() - connectStartTime;
				// The label is changed through the scene's scheduler rather than on this network
				// thread.
				new PingLabelUpdater(this, task.scene.scheduler, elapsed).schedule();
			}
		}
		client.stop();
	}

}
