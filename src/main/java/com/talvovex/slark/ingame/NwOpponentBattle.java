/*
 * Battle scene against an opponent found by a search. Pausing shows a quit dialog, and a yes
 * answer goes to the city map.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.CityMapScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

public class NwOpponentBattle extends GameScene {

	private NwSearchOpponentsHttp.NwOpponentDetailsHttp opponentDetails;

	public NwOpponentBattle(String mapIdp,
			Batch batch,
			PickData playerPick,
			BattleContext battleContext,
			NwSearchOpponentsHttp.NwOpponentDetailsHttp opponentDetails) {
		super(mapIdp, batch, playerPick, battleContext);
		this.opponentDetails = opponentDetails;
	}

	/**
	 * Returns true without calling the parent's pause. Quitting makes no server call and sends
	 * nothing from opponentDetails, and a no answer triggers nothing here.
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
									Game.sceneManager.gotoScene(new CityMapScene());
								}
							}
						});
		return true;
	}
}
