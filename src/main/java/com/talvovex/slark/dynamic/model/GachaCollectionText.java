/*
 * Holds a flat array of stacks plus tabs, each tab naming a list of strings and a
 * condition_to_see.
 */
package com.talvovex.slark.dynamic.model;

public class GachaCollectionText {
	public GachaCollectionText.GachaStackText[] all;
	public GachaCollectionText.GachaCollectionTabText[] tabs;

	public static class GachaCollectionTabText {
		public ConditionText condition_to_see;
		public String[] list;
		public String name;
	}

	public static class GachaStackText {
		public String equipment;
		public String hero;
		public String lid;
		public PriceText price;
		public String require_equipment;
		public Integer require_equipment_amount;
		/**
		 * require_equipments and require_equipments_amount are separate arrays, so nothing here
		 * keeps their lengths equal.
		 */
		public String[] require_equipments;
		public int[] require_equipments_amount;
		public String require_hero;
		public String require_unit;
		public Integer require_unit_amount;
		public String unit;
	}
}
