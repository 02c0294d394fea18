/*
 * Configures a nation war map: guardian permissions, background strings, city placements with
 * floor animation frames and timings, guardians with AI type, points and UI offsets, and an array
 * of AttackDefendText.MaxPointGainByPlaceText.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.AiType;

public class NationWarText {
	/**
	 * A boolean array whose length the type does not tie to cities.
	 */
	public boolean[] allow_guardian_cities;
	public boolean allow_guardian_in_attack_mode;
	public String[] background;
	public NationWarText.NationWarCityText[] cities;
	public NationWarText.NwGuardianText[] guardians;
	public AttackDefendText.MaxPointGainByPlaceText[] max_point_gain_by_places;

	public static class NationWarCityText {
		public String base_name;
		public float first_place_dx;
		public float first_place_dy;
		public int[] floor_closed;
		public boolean floor_closed_loop;
		public float floor_closed_time;
		public int[] floor_open;
		public boolean floor_open_loop;
		public float floor_open_time;
		public int[] floor_pressed;
		public boolean floor_pressed_loop;
		public float floor_pressed_time;
		public int id;
		public String name;
		public float name_dy;
		public boolean open;
		public int[] split;
		public String sprite_sheet;
		public float x;
		public float y;
	}

	public static class NwGuardianText {
		public AiType ai_type;
		public boolean is_hero;
		public String lid;
		public int point;
		public float ui_delta_x;
		public float ui_delta_y;
		public float ui_scale;
	}
}
