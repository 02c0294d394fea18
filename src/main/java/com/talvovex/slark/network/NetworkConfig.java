/*
 * Holds the client's fixed network settings, such as buffer size, timeouts, ports, protocol
 * version and chat limit, along with a small key table read through getKey.
 */
package com.talvovex.slark.network;

import java.net.InetSocketAddress;

public class NetworkConfig {
	private NetworkConfig() {}
	
	public static boolean enableLogging = true;

	public static final int BUFFER_SIZE = 10240;

	public static final int CONNECT_TIMEOUT_MS = 60000;
	
	public static final int UDP_PORT = 19303;

	public static final int PROTOCOL_VERSION = 243;

	public static final int MAX_CHAT_LENGTH = 100;
	
	public static final float INVITE_TIMEOUT_SECONDS = 5;

	public static final float RECONNECT_DELAY = 10;
	
	public static final float HEARTBEAT_INTERVAL = 10;

	public static final float LONG_TIMEOUT = 20;

	public static final int QUIT_CODE = -1;

	public static final int HASH_SEED = 0x999999FF;

	private static final int KEY_BASE = 0x65b2bb;

	public static final InetSocketAddress SERVER_ADDRESS = new InetSocketAddress(14307);
	public static final int SERVER_PORT = SERVER_ADDRESS.getPort();

	// Values are stored XOR-ed with KEY_BASE
	private static final int[] keyTable = new int[] {
			0x65b2bb, 0x65b2af, 0x65b289, 0x65b2df
		};
	
	public static int getKey(int index) {
		// An index at or past the end of the table is clamped to the last entry. A negative index
		// is not clamped and throws ArrayIndexOutOfBoundsException. Each stored entry is XOR-ed
		// with KEY_BASE before it is returned.
		if (index >= getKeyCount()) {
			index = getKeyCount() - 1;
		}
		return keyTable[index] ^ KEY_BASE;
	}

	public static int getKeyCount() {
		return keyTable.length;
	}

}
