/*
 * Holds one int botRating, zero when built with the no-argument constructor.
 */
package com.talvovex.slark.network.model;

public class StartBotBattleNCmd {
	public int botRating;

	public StartBotBattleNCmd() {
	}

	public StartBotBattleNCmd(int botRating) {
		this.botRating = botRating;
	}
}
