/*
 * Describes a server boss: its health and damage taken, dates as strings, in-game fight settings,
 * and info on rewards and time ranges. The next boss is nested as another ServerBossHttp, which
 * may be null. ServerBossInfoHttp keeps time ranges twice: as TimeRangeText and as a transient
 * TimeRange array.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.DynamicIndex.TimeRange;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.RandomRewardText;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.dynamic.model.TimeRangeText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import java.util.HashMap;

public class ServerBossHttp extends ErrorableHttp {
	public long damaged;
	public String due_date;
	public long health;
	public int id;
	public ServerBossHttp.ServerBossInGameDetailsHttp in_game_details;
	public ServerBossInfoHttp info;
	/**
	 * Same type as the outer class, so one response can chain bosses; a null here ends the chain.
	 */
	public ServerBossHttp next_server_boss;
	public String now;
	public String reward_due_date;
	public String start_date;

	public static class ServerBossInGameDetailsHttp {
		public float double_armor_interval;
		public float double_damage_interval;
		public String[] equipments;
		public AiHeroText hero;
		public int increase_armor;
		public float increase_armor_interval;
		public int increase_damage;
		public float increase_damage_interval;
		public HashMap<String,Integer> upgrades;
		public UnitWaveText[] waves;
	}

	public static class ServerBossInfoHttp {
		public int[] gems_to_skip_wait;
		public ServerBossRewardsHttp rewards;
		public TimeRangeText[] time_ranges;
		/**
		 * Marked transient, so Java serialization skips it; it is a separate field from
		 * time_ranges.
		 */
		public transient TimeRange[] timeRanges;
		public int top_size;
		public int wait_after_fight;

		public static class ServerBossRewardsHttp {
			public RewardByRankText[] by_ranks;
			public RandomRewardText last_hit;

			/**
			 * Returns by_ranks as it is, null when unset.
			 */
			public RewardByRankText[] byRanks() {
				return by_ranks;
			}

			public RandomRewardText lastHit() {
				return last_hit;
			}
		}
	}
}
