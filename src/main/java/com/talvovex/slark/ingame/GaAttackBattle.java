/*
 * Battle scene against a house chosen in a region. Pausing asks whether to quit. A yes reports a
 * loss for that house to the game server and opens the house placement scene for the same region.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GaHousesToAttackHttp;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.HousesPlaceScene2;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

public class GaAttackBattle extends GameScene {

	private AdRegion houseInfo;
	private GaHousesToAttackHttp.GaHouseToAttackHttp houseToAttack;

	public GaAttackBattle(String mapIdp,
			Batch batch,
			PickData playerPick,
			BattleContext battleContext,
			AdRegion houseInfo,
			GaHousesToAttackHttp.GaHouseToAttackHttp houseToAttack) {
		super(mapIdp, batch, playerPick, battleContext);
		this.houseInfo = houseInfo;
		this.houseToAttack = houseToAttack;
	}

	/**
	 * Returns true without calling the parent's pause. On a yes, the loss report carries the
	 * region id, the defender's user_id and 0, and the scene change follows it. A no answer
	 * triggers nothing here.
	 */
	@Override
	public boolean pause() {
		Game.sceneManager.pushResultScene(
				new YesNoDialogScene(
						Game.tModel.quit_ad_battle,
						Game.tModel.quit_pv_battle_description),
				new Listener2<Boolean>() {
							@Override
							public void accept(Object sender, Boolean arg) {
								if (arg) {
									GameServerApi.reportLoseGaHouse(houseInfo.id, houseToAttack.user_id, 0);
									Game.sceneManager.gotoScene(new HousesPlaceScene2(houseInfo));
									AnalyticsLogger.logTowerBattlePauseQuit();
								}
							}
						});
		return true;
	}
}
