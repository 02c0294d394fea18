/*
 * Public-field holder of user id and name, defense, mmRating and ping, alongside one PickData and
 * one UpgradeData object.
 */
package com.talvovex.slark.network.model;

import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.UpgradeData;

public class PlayerInfoNCmd {
	public int userId;
	public String userName;
	public PickData pickData;
	public UpgradeData upgradeData;
	public int defense;
	public int mmRating;
	public int ping;
}
