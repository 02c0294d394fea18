/*
 * Reports a finished battle: the winning Side and the opponent's user and connection ids.
 */
package com.talvovex.slark.network.model;

import com.talvovex.slark.ingame.model.Side;

public class BattleCompletedNCmd {
	public Side winSide;
	public int opponentUserId;
	public int opponentConnectionId;
}
