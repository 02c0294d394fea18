/*
 * Gems, gold and tickets are int and default to 0, unlike PriceText's nullable Integer fields; the
 * lists and maps default to null.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class RewardText {
	public HashMap<String, Integer> cosmetic_use_map;
	public String[] equipments;
	public int gems;
	public int gold;
	public String[] heroes;
	public int tickets;
	public String[] units;
	public HashMap<String, Integer> upgrade_level_map;
}
