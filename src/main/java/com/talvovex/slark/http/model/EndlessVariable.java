/*
 * Holds two highest level values as Integers; reset sets both to 0 rather than null.
 */
package com.talvovex.slark.http.model;

public class EndlessVariable extends ErrorableHttp {
	public Integer highest_level_endlesscamp;
	public Integer highest_level_endlessteam;

	public void reset() {
		highest_level_endlesscamp = 0;
		highest_level_endlessteam = 0;
	}
}
