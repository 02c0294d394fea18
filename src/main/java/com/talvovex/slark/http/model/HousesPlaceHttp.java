/*
 * Holds three String-keyed maps: Integer values in map and map_boost, and in map_first_place an
 * entry per key with hero, user name and PvHouseHttp details.
 */
package com.talvovex.slark.http.model;

import java.util.HashMap;

public class HousesPlaceHttp extends ErrorableHttp {
	public HashMap<String,Integer> map;
	public HashMap<String,Integer> map_boost;
	public HashMap<String,HousesPlaceHttp.RegionFirstPlaceHttp> map_first_place;

	public static class RegionFirstPlaceHttp {
		public PvHouseHttp.PvHouseDetails details;
		public String hero;
		public String user_name;
	}
}
