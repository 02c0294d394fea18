/*
 * Public-field data holder with no constructors; fromHeroLevel is a boxed Integer, so unlike the
 * other numbers it can be null.
 */
package com.talvovex.slark.network.model;

public class InviteNCmd {
	public int toConnectionId;
	public int toUserId;
	public int fromUserId;
	public String fromUserName;
	public int fromPower;
	public int fromMmRating;
	public String fromHero;
	public Integer fromHeroLevel;
	public boolean isMatchMaking;
}
