/*
 * Holds the inputs, output and cost of one combination: an array of components, the result name
 * and ItemKind, a price and optional level maps.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class CombinationDetailsText {
	public CombinationDetailsText.CombinationComponentText[] components;
	public ConditionText condition_to_use;
	public String description;
	public HttpConditionText http_condition_to_combine;
	public HashMap<String, String> move_level_map;
	public float move_level_ratio;
	public PriceText price;
	public String result;
	public HashMap<String, Integer> result_force_level_map;
	public ItemKind result_kind;
	public int start_level_to_use_move_level_ratio;

	public static class CombinationComponentText {
		/**
		 * Integer, unlike the int fields of the outer class, so a null amount or border level
		 * needs a check before unboxing.
		 */
		public Integer amount;
		public String component;
		public ItemKind kind;
		public Integer required_border_level;
	}
}
