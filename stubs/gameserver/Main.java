package gameserver;

import com.talvovex.slark.network.NetworkConfig;

/**
 * Starts the stand-in for the game's server (not the real one): HttpApi for the client's HTTP
 * calls and BattleServer for its real-time battles, both on the loopback address only. Settings,
 * as system properties: gameserver.http (port, 8080), gameserver.tcp and gameserver.udp (the
 * KryoNet ports, NetworkConfig's 14307 and 19303), gameserver.dataVersion (the shipped dynamic-data
 * version, 1), gameserver.levels (comma-separated online level ids that battles are played on, the
 * shipped data's ol001,ol002; the client can't start a battle without one),
 * gameserver.matchWait (ms a queued player waits for another, 20000) and HttpApi's gifts, gift
 * codes, race day and race rewards (README). The desktop game reaches it
 * with -Dwarcry.server=http://127.0.0.1:8080/.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		int httpPort = Integer.getInteger("gameserver.http", 8080);
		int tcpPort = Integer.getInteger("gameserver.tcp", NetworkConfig.SERVER_PORT);
		int udpPort = Integer.getInteger("gameserver.udp", NetworkConfig.UDP_PORT);
		String levels = System.getProperty("gameserver.levels", "ol001,ol002");

		BattleServer battles = new BattleServer(levels.isEmpty() ? new String[0] : levels.split(","),
				Long.getLong("gameserver.matchWait", 20000L));
		battles.start(tcpPort, udpPort);
		HttpApi api = new HttpApi(Integer.getInteger("gameserver.dataVersion", 1), tcpPort, udpPort);
		api.start(httpPort);
		System.out.println("game server stand-in: http://127.0.0.1:" + api.getPort() + "/, KryoNet tcp " + tcpPort
				+ " udp " + udpPort);
	}
}
