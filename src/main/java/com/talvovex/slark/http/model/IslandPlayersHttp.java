/*
 * Lists island players, each with defense, hero, remaining reward, user id and user name.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class IslandPlayersHttp extends ErrorableHttp {
	public IslandPlayersHttp.IslandPlayerHttp[] list;

	public static class IslandPlayerHttp {
		public int defense;
		public String hero;
		public RewardText remain_reward;
		public int user_id;
		public String user_name;
	}
}
