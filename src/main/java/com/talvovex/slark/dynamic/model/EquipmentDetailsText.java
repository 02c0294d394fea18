/*
 * Holds trade, pricing and stat data for one equipment: buy and sell flags, two PriceText values,
 * price ratios, an inc_map of named float increases and an EquipmentKind.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.dynamic.model.EquipmentKind;
import java.util.HashMap;

public class EquipmentDetailsText {
	public int border_level;
	public float buy_price_in_ad_point_additional_ratio;
	public boolean buyable;
	public boolean consumable;
	public String craftable_when_have_hero_or_higher_hero;
	public String description;
	public float hire_price_additional_ratio;
	public HashMap<String, Float> inc_map;
	public EquipmentKind kind;
	public PriceText price;
	public PriceText sell_price;
	public boolean sellable;
	public String use_sound;
	public boolean hidden;
}
