/*
 * Networked battle stage whose pause dialog chooses how to leave. While connected, a yes sends a
 * command over TCP: EndBotBattleNCmd with the bot's side and index once setBotInfo has run, and
 * FastNCmd otherwise. While disconnected, a yes goes straight to the main menu. createResources
 * gathers preview resources for every pick.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.network.model.EndBotBattleNCmd;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.ResourceCollector;

public class OnlineBattle extends IngameStage {

	private Side botSide;
	private int botIndex;
	private PickData[] pickDatas;
	private boolean botMode;

	/**
	 * Starts outside bot mode. Only setBotInfo turns it on, and nothing here turns it off.
	 */
	public OnlineBattle(Batch batch, PickData pickData, PickData[] pickDatas, BattleContext battleContext) {
		super(batch, pickData, battleContext);
		this.pickDatas = pickDatas;
		this.botMode = false;
	}

	public PointerGroup createResources() {
		PointerGroup group = new PointerGroup();
		ResourceCollector.addAllPickPreviewResources(group, pickDatas);
		return group;
	}

	public void setBotInfo(Side botSide, int botIndex) {
		this.botMode = true;
		this.botSide = botSide;
		this.botIndex = botIndex;
	}

	@Override
	public boolean pause() {
		AnalyticsLogger.logOnlineBattlePause();

		Game.sceneManager.pushResultScene(
				new YesNoDialogScene(
						Game.tModel.quit_online_battle,
						Game.tModel.quit_online_battle_description),
				new Listener2<Boolean>() {
					@Override
					public void accept(Object sender, Boolean arg) {
						// The connected branch only sends a command and changes no scene itself.
						if (arg) {
							if (Game.network.isConnected()) {
								if (botMode) {
									Game.network.sendTCP(new EndBotBattleNCmd(botSide, false, botIndex));
								} else {
									Game.network.sendTCP(new FastNCmd(7));
								}
							} else {
								Game.sceneManager.gotoScene(new MainMenuScene2());
							}
							AnalyticsLogger.logOnlineBattlePauseQuit();
						} else {
							AnalyticsLogger.logOnlineBattlePauseBack();
						}
					}
				});
		// The dialog is pushed first, and the parent's pause supplies the return value.
		return super.pause();
	}

}
