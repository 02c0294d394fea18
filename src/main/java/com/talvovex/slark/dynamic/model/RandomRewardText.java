/*
 * Holds candidate lists per reward kind; each String[][] is an array of arrays, so inner lists may
 * differ in length.
 */
package com.talvovex.slark.dynamic.model;

public class RandomRewardText {
	public String[][] equipments_list;
	public int[] gems_list;
	public int[] gold_list;
	public String[][] heroes_list;
	public boolean only_one_kind;
	public int[] tickets_list;
	public String[][] units_list;
}
