/*
 * Holds the string keys that name stats, plus a special character and the "@@" prefix. Base keys
 * such as armor or damage come first, followed by variants scoped to heroes, skills, units and
 * opponents. The class holds only constants, and the private constructor blocks instances.
 */
package com.talvovex.slark.dynamic;

public final class StatKeys {
	private StatKeys() {
	}

	/**
	 * Special char is !
	 */
	public static final char SPECIAL_CHAR = '!';
	/**
	 * Same "@@" text as the prefix JsonPathResolver keeps privately. The two are separate
	 * constants, so changing one does not change the other.
	 */
	public static final String PREFIX = "@@";

	/**
	 * Has a hero-scoped form, HERO_REFLECT_DAMAGE_RATIO, just as LIFE_STEAL_RATIO has
	 * SKILL_LIFE_STEAL_RATIO.
	 */
	public static final String REFLECT_DAMAGE_RATIO = "reflect_damage_ratio";

	public static final String LIFE_STEAL_RATIO = "life_steal_ratio";
	
	public static final String COLLIDE_MODIFIER_DURATION = "collide_modifier_duration";
	public static final String COLLIDE_MODIFIER_VALUE = "collide_modifier_value";

	/**
	 * GENERATE_AMOUNT has a unit-scoped form, UNIT_GENERATE_AMOUNT. The boost and ad point keys
	 * below have no scoped forms in this class.
	 */
	public static final String GENERATE_AMOUNT = "generate_amount";
	public static final String MAX_AD_POINT_CAN_HOLD = "max_ad_point_can_hold";
	public static final String BOOST_TICKETS_PRICE = "boost_tickets_price";
	public static final String BOOST_DURATION = "boost_duration";
	public static final String BOOST_DAMAGE = "boost_damage";
	public static final String BOOST_ARMOR = "boost_armor";

	// Stat keys
	public static final String HEALTH = "health";
	/**
	 * Together with HEALTH above, these are base keys. Each hero, skill and unit key below is
	 * written as the scope word, an underscore and a base key: hero_ plus armor gives hero_armor.
	 */
	public static final String ARMOR = "armor";
	public static final String SPEED = "speed";
	public static final String RANGE = "range";
	public static final String DAMAGE = "damage";
	public static final String ATTACK_SPEED = "attack_speed";
	public static final String ATTACK_DELAY = "attack_delay";
	public static final String MANA = "mana";
	public static final String MANA_REGEN_SPEED = "mana_regen_speed";
	public static final String MANA_COST = "mana_cost";
	public static final String COOLDOWN = "cooldown";
	public static final String FOOD = "food";
	public static final String FOOD_REGEN_SPEED = "food_regen_speed";
	public static final String FOOD_COST = "food_cost";
	public static final String CRITICAL_CHANCE = "critical_chance";
	public static final String UPGRADE_GOLD_PRICE = "upgrade_gold_price";
	public static final String UPGRADE_GEMS_PRICE = "upgrade_gems_price";
	public static final String DELAY = "delay";
	public static final String AI_LEVEL = "ai_level";
	public static final String LIFE_TIME = "life_time";

	/**
	 * Each scoped key is its own literal rather than being built from the base constant. Renaming
	 * a base key therefore leaves its scoped forms unchanged.
	 */
	public final static String HERO_ARMOR = "hero_armor";
	public final static String HERO_HEALTH = "hero_health";
	public final static String HERO_MANA_REGEN_SPEED = "hero_mana_regen_speed";
	public final static String HERO_MANA = "hero_mana";

	public final static String HERO_SPEED = "hero_speed";
	public final static String HERO_REFLECT_DAMAGE_RATIO = "hero_reflect_damage_ratio";
	public final static String SKILL_MANA_COST = "skill_mana_cost";
	public final static String SKILL_COOLDOWN = "skill_cooldown";
	public final static String SKILL_ATTACK_SPEED = "skill_attack_speed";

	public final static String SKILL_DAMAGE = "skill_damage";
	public final static String SKILL_CRITICAL_CHANCE = "skill_critical_chance";
	public final static String SKILL_SPEED = "skill_speed";
	public final static String SKILL_LIFE_TIME = "skill_life_time";
	public final static String SKILL_LIFE_STEAL_RATIO = "skill_life_steal_ratio";

	public final static String UNIT_ARMOR = "unit_armor";
	public final static String UNIT_HEALTH = "unit_health";
	public final static String UNIT_SPEED = "unit_speed";
	public final static String UNIT_RANGE = "unit_range";
	public final static String UNIT_DAMAGE = "unit_damage";

	public final static String UNIT_CRITICAL_CHANCE = "unit_critical_chance";
	public final static String UNIT_ATTACK_DELAY = "unit_attack_delay";
	public final static String UNIT_FOOD_COST = "unit_food_cost";
	public final static String UNIT_ATTACK_SPEED = "unit_attack_speed";
	public final static String UNIT_COOLDOWN = "unit_cooldown";
	public final static String UNIT_GENERATE_AMOUNT = "unit_generate_amount";

	/**
	 * Opponent keys put opponent_ in front of a hero, skill or unit key, so opponent_ plus
	 * hero_mana gives opponent_hero_mana. The two food keys are the exception: they add opponent_
	 * directly to the base key.
	 */
	public final static String OPPONENT_HERO_MANA = "opponent_hero_mana";
	public final static String OPPONENT_HERO_HEALTH = "opponent_hero_health";
	public final static String OPPONENT_HERO_MANA_REGEN_SPEED = "opponent_hero_mana_regen_speed";
	public final static String OPPONENT_HERO_ARMOR = "opponent_hero_armor";
	public final static String OPPONENT_FOOD = "opponent_food";
	public final static String OPPONENT_FOOD_REGEN_SPEED = "opponent_food_regen_speed";
	public final static String OPPONENT_HERO_SPEED = "opponent_hero_speed";
	public final static String OPPONENT_SKILL_DAMAGE = "opponent_skill_damage";
	public final static String OPPONENT_SKILL_ATTACK_SPEED = "opponent_skill_attack_speed";
	public final static String OPPONENT_SKILL_COOLDOWN = "opponent_skill_cooldown";
	public final static String OPPONENT_UNIT_DAMAGE = "opponent_unit_damage";
	public final static String OPPONENT_UNIT_COOLDOWN = "opponent_unit_cooldown";

}
