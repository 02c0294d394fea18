/*
 * Flat public-field record of connection, user and hero identifiers, numeric stats, a byte status
 * and an index.
 */
package com.talvovex.slark.network.model;

public class PlayerInfoSimpleNCmd {
	public int connectionId;
	public int userId;
	public String userName;
	public String hero;
	public int heroLevel;
	public int rating;
	public int defense;
	public int ping;
	public byte status;
	public int index;
}
