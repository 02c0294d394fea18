/*
 * Describes one skill's combat and presentation data: damage, cooldown, mana cost and per-level
 * increase maps, a CollideModifierText, a HeroPresenterText, and enums for damage type, skill type
 * and suggestion hints. It reuses the back color and shake holders from HeroPresenterText rather
 * than defining its own.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.DamageType;
import com.talvovex.slark.ingame.model.SkillType;
import com.talvovex.slark.ingame.model.SuggestSituation;
import com.talvovex.slark.ingame.model.SuggestTarget;
import java.util.HashMap;

public class SkillDetailsText {
	public HeroPresenterText.BackColorSubPresenterText back_color;
	public CollideModifierText collide_modifier;
	public float cooldown;
	public float critical_chance;
	public int damage;
	public float damage_cycle;
	public int damage_max_hit_count;
	public boolean damage_to_hero_only;
	public DamageType damage_type;
	public float delay_default;
	public String description;
	public boolean fade;
	public HeroPresenterText hero_presenter;
	public HashMap<String, Float>[] inc_levels;
	public float inc_z;
	public float life_steal_ratio;
	public float life_time;
	public int mana_cost;
	public int max_level_for_player;
	public String play;
	public float play_loop_time;
	public HeroPresenterText.ShakeSubPresenterText skill_shake;
	public SkillType skill_type;
	public float speed;
	public float start_x;
	public float start_y;
	public int suggest_range;
	public SuggestSituation suggest_situation;
	public SuggestTarget suggest_target;
	/**
	 * target_x and target_y are Float and may be null, unlike start_x and start_y, which default
	 * to 0.
	 */
	public Float target_x;
	public Float target_y;
	public int unlocked_hero_level;
}
