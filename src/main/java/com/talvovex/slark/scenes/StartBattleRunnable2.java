package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.ArrayList;

/**
 * Opens the pre-battle scene with the attacker's formation and upgrades plus the defenders' ids
 * and upgrades.
 */
class StartBattleRunnable2 implements Runnable {
	final AttackResponseHandler handler;
	final ArrayList heroNames;
	final UpgradeData upgradeData;

	StartBattleRunnable2(AttackResponseHandler handler,
			ArrayList heroNames, UpgradeData upgradeData) {
		this.handler = handler;
		this.heroNames = heroNames;
		this.upgradeData = upgradeData;
	}

	@Override
	public void run() {
		// heroNames holds only String ids, so the array cast holds.
		Game.sceneManager.pushScene(new PvpBattleScene2(handler.scene.houseInfo,
				handler.house, Side.Left, handler.scene.formation,
				Game.profile.upgradeData,
				(String[]) heroNames
						.toArray(new String[heroNames.size()]), upgradeData));
	}
}
