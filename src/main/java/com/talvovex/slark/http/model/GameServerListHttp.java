/*
 * Holds game servers with their host, ports, join limits and auto-connect source ids, a reason
 * text for an empty list, and two required version numbers. other_lists is of the same type, so
 * lists can nest inside lists.
 */
package com.talvovex.slark.http.model;

public class GameServerListHttp extends ErrorableHttp {
	public String empty_list_reason;
	public GameServerListHttp.GameServerInfoHttp[] list;
	public GameServerListHttp[] other_lists;
	public int require_dynamic_data_version;
	public int require_game_code_version;

	public static class GameServerInfoHttp {
		public String host;
		public int id;
		public Integer max_ping_to_join;
		public Integer min_device_speed_to_join;
		public String name;
		public int port_tcp;
		public int port_udp;
		public Integer[] sources_id_to_auto_connect;
	}
}
