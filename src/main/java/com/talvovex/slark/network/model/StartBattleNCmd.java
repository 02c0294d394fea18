/*
 * Public-field data holder whose full constructor assigns all eleven fields in declaration order.
 * The no-argument constructor leaves every reference null and every number zero.
 */
package com.talvovex.slark.network.model;

import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;

public class StartBattleNCmd {
	public BattleType battleType;
	public int bettingGems;
	public int startMmRating;
	public String level;
	public PickData[] pickDatas;
	public UpgradeData[] upgradeDatas;
	public Side yourSide;
	public long randomSeed;
	public String opponentName;
	public int opponentRating;
	public int opponentDefense;

	public StartBattleNCmd() {
	}

	public StartBattleNCmd(BattleType battleType, int bettingGems, int startMmRating, String level, PickData[] pickDatas, UpgradeData[] upgradeDatas, Side yourSide, long randomSeed, String opponentName, int opponentRating, int opponentDefense) {
		this.battleType = battleType;
		this.bettingGems = bettingGems;
		this.startMmRating = startMmRating;
		this.level = level;
		// The arrays are stored by reference, not copied, so later changes the caller makes to
		// them show through here.
		this.pickDatas = pickDatas;
		this.upgradeDatas = upgradeDatas;
		this.yourSide = yourSide;
		this.randomSeed = randomSeed;
		this.opponentName = opponentName;
		this.opponentRating = opponentRating;
		this.opponentDefense = opponentDefense;
	}
}
