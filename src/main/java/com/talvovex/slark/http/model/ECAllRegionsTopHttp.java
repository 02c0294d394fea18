/*
 * Holds top rows across regions, each with a hero, a level, a region id and a user name.
 */
package com.talvovex.slark.http.model;

public class ECAllRegionsTopHttp extends ErrorableHttp {
	public ECAllRegionsTopHttp.EcRegionTopHttp[] list;

	public static class EcRegionTopHttp {
		public String hero;
		public int level;
		public int region_id;
		public String user_name;
	}
}
