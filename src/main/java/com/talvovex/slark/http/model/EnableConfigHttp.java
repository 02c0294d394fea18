/*
 * Holds switches as nullable Integers and an array of user ids.
 */
package com.talvovex.slark.http.model;

public class EnableConfigHttp extends ErrorableHttp {
	public Integer enable_lucifer2;
	public Integer enable_minigamesios;
	public Integer enable_tvads;
	public int[] whitelistuid;
}
