/*
 * Runs a guild boss battle on top of BattleBossPartyScene: the ingame stage is a GameScene in
 * saved mode with its bottom panel hidden, and when the battle ends a BossLevelCompletedScene is
 * pushed that carries the guild score reward for key.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;

public class GuildBossBattleScene extends BattleBossPartyScene {

	public GuildBossBattleScene(String levelId, Side aiSide, String[] aisToUnlock, UpgradeData upgradeData) {
		super(levelId, aiSide, aisToUnlock, upgradeData);
	}

	@Override
	protected IngameStage createIngameStage() {
		IngameStage ret = new GameScene(levelId, batch, pickData, battleModel).setSavedMode(true);
		ret.setBottomPanelVisible(false);
		return ret;
	}

	@Override
	protected Runnable createEndCallback() {
		return new Runnable() {
			@Override
			public void run() {
				Game.sceneManager.pushScene(new BossLevelCompletedScene(null, levelId, battleModel).setGuildScoreReward(key));
			}
		};
	}

	@Override
	protected String getSceneTag() {
		return "BATTLE_GUILD_BOSS_SCENE";
	}

}
