/*
 * Holds the current and previous boss party ids and details (combination end date, featured
 * combination, rank rewards); it does not extend ErrorableHttp, so it has no errorcode.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardByRankText;

public class BossPartyInfoHttp {
	public int boss_party_id;
	public BossPartyDetailsHttp info;
	public int previous_boss_party_id;

	public static class BossPartyDetailsHttp {
		public String combination_component_end_date;
		public String featured_combination;
		public RewardByRankText[] rank_rewards;
	}
}
