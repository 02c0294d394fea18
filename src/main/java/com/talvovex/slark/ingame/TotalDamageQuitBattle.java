/*
 * Subclass of OnlineBotBattle whose quit dialog shows total_damage_dealt_s joined with the negated
 * battleContext.runningTime. A yes goes to the boss challenge scene.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.BossChallengeScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

public class TotalDamageQuitBattle extends OnlineBotBattle {

	public TotalDamageQuitBattle(Batch batch,
			PickData playerPick,
			PickData[] allPlayerPicks,
			BattleContext battleContext) {
		super(batch, playerPick, allPlayerPicks, battleContext);
	}

	/**
	 * Replaces the parent's pause entirely, so its logging and arena exit never run, and returns
	 * true. The dialog title is a fixed English string, not a text-model entry.
	 */
	@Override
	public boolean pause() {
		SceneManager sceneManager = Game.sceneManager;
		sceneManager.pushResultScene(
				new YesNoDialogScene(
						"Quit Battle?",
						TextFormat.join(Game.tModel.total_damage_dealt_s, TextFormat.format(-battleContext.runningTime.reveal()))
						),
				new Listener2<Boolean>() {
					@Override
					public void accept(Object sender, Boolean arg) {
						if (arg) {
							Game.sceneManager.gotoScene(new BossChallengeScene());
						}
					}
				});
		return true;
	}

}
