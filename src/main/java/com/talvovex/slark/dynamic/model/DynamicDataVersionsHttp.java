/*
 * Lists data versions, each with a download URL and checksum, plus required and allowed game code
 * versions.
 */
package com.talvovex.slark.dynamic.model;

public class DynamicDataVersionsHttp {
	public DynamicDataVersionsHttp.DynamicDataVersionHttp[] versions;
	public int require_game_code_version;
	public int[] allow_game_code_versions;

	public static class DynamicDataVersionHttp {
		public int version;
		/**
		 * Integer, so it can be null, unlike require_game_code_version, which defaults to 0.
		 */
		public Integer min_game_code_version_to_use;
		public String description;
		public String download_url;
		public String downloaded_checksum;
	}
}
