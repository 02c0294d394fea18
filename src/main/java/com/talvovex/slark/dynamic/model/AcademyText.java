/*
 * Holds an array of tabs, each a nested AcademyTabText of string lists, a name, an opening flag
 * and an int payment.
 */
package com.talvovex.slark.dynamic.model;

public class AcademyText {
	public AcademyText.AcademyTabText[] tabs;

	public static class AcademyTabText {
		public String[] have_one_items;
		public String[] in_campaign_levels_to_see;
		public String[] list;
		public String name;
		public boolean open_at_first;
		public int payment;
	}
}
