/*
 * Receives the result of a server time sync and decides what the houses area shows. A tick
 * converts the time to local time, refills the daily chances on a new day and updates the status
 * label. It then either fetches houses or offers to buy chances; a failed sync shows a connection
 * message.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.DateUtils;

class ChanceRenewCallback implements TimeListener {

	final HouseAttackScene2 scene;

	ChanceRenewCallback(HouseAttackScene2 scene) {
		this.scene = scene;
	}

	@Override
	public void onTick(long serverMillis) {
		// Converted first, so the day check and the stored renew time use the same local clock.
		serverMillis = DateUtils.toLocalMillis(serverMillis);

		boolean newDay = !DateUtils.isSameDay(serverMillis,
				scene.userData.lastRenewAttackChances);

		if (newDay) {
			// A new day refills chances to attacksPerDay and zeroes the bought count, so the buy
			// price starts again at the first price.
			scene.userData.attackChances
					.store(scene.attackConfig.attacksPerDay);
			scene.userData.makeHashAttackChances();
			scene.userData.boughtAttackChances.store(0);
			scene.userData.lastRenewAttackChances = serverMillis;
		}

		scene.userData.checkHashAttackChances();

		scene.statusLabel.setText(Game.tModel.today_attack_chances(
				scene.userData.attackChances.reveal(),
				scene.attackConfig.attacksPerDay));

		if (scene.userData.attackChances.reveal() > 0) {
			// HousesFetchHandler gets this callback so it can reach the scene and reuse onFinish
			// when the fetch fails.
			GameServerApi.fetchHousesToAttack(scene.houseInfo.id,
					new HousesFetchHandler(this,
							scene.taskQueue));
		} else {
			scene.showBuyChances();
		}
	}

	@Override
	public void onFinish() {
		scene.housesTable.clear();
		scene.housesTable.center();
		
		scene.housesTable.add(Game.uiController
				.createNormalLabel(Game.tModel.can_not_connect_to_server));
	}

}
