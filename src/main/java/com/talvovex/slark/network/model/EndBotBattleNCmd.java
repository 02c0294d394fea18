/*
 * Holds a winning Side, a playerWon flag and an int rating; the empty constructor leaves null,
 * false and zero.
 */
package com.talvovex.slark.network.model;

import com.talvovex.slark.ingame.model.Side;

public class EndBotBattleNCmd {
	public Side winSide;
	public boolean playerWon;
	public int rating;

	public EndBotBattleNCmd() {
	}

	public EndBotBattleNCmd(Side winSide, boolean playerWon, int rating) {
		this.winSide = winSide;
		this.playerWon = playerWon;
		this.rating = rating;
	}
}
