package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.GuildHelper;

/**
 * Battle whose quit confirmation only refreshes the guild profile.
 */
public class GaBattle extends GameScene {

	public GaBattle(String mapId,
			Batch batch,
			PickData playerPick,
			BattleContext battleContext) {
		super(mapId, batch, playerPick, battleContext);
	}

	@Override
	public boolean pause() {
		Game.sceneManager.pushResultScene(
				new YesNoDialogScene(
						Game.tModel.quit_ad_battle,
						Game.tModel.quit_ga_battle_description),
				new Listener2<Boolean>() {
							@Override
							public void accept(Object sender, Boolean arg) {
								if (arg) {
									// The refresh leaves the battle once the server answers: to the
									// guild, or to the main menu without one.
									GuildHelper.refreshGuildProfile();
								}
							}
						});
		return true;
	}
}
