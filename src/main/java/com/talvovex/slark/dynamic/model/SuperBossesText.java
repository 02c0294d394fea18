/*
 * Holds an array of boss entries plus one shared coming-soon background string. Each entry carries
 * art strings with border sizes, an enable flag, a fight condition, a daily attempt cap,
 * day-of-week flags and open time ranges.
 */
package com.talvovex.slark.dynamic.model;

public class SuperBossesText {
	public SuperBossesText.SuperBossText[] bosses;
	public String coming_soon_background;

	public static class SuperBossText {
		public String background;
		public String boss_level;
		public String chooser_background;
		public int chooser_background_border_x;
		public int chooser_background_border_y;
		public String effect;
		public boolean enable;
		public ConditionText fight_condition;
		public String fight_disable;
		public String fight_down;
		public String fight_normal;
		public String lid;
		public int max_attempts_per_day;
		public boolean[] open_days_of_week;
		public TimeRangeText[] open_time_ranges;
		public boolean use_custom_ui_position;
	}
}
