package com.talvovex.jarvis.network;

import com.esotericsoftware.kryonet.Connection;

/**
 * Receives a kryonet connection's events. An interface, so that scenes and controllers that
 * extend other classes can listen; every event is optional.
 */
public interface NetworkListener {

	default void connected(Connection connection) {
	}

	default void disconnected(Connection connection) {
	}

	default void received(Connection connection, Object object) {
	}

	default void idle(Connection connection) {
	}
}
