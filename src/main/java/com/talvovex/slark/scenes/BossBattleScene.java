/*
 * Runs a boss fight on top of the campaign battle flow, with level data taken from the boss level
 * table and a GameScene as the in-game stage. When the campaign use is recorded and a boss id is
 * set, the server time is fetched and stored in the profile under that boss id. If the fetch's
 * onFinish callback runs, it logs a warning, returns to the main menu and shows a connection
 * toast. When the battle ends, a BossLevelCompletedScene is pushed for the same boss, scene name
 * and battle model.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class BossBattleScene extends CampaignBattleScene {
	protected final String bossId;

	public BossBattleScene(String bossId, String levelId, Side side,
			PickData pickData, UpgradeData upgradeData) {
		super(levelId, side, pickData, upgradeData, false);
		this.bossId = bossId;
	}

	@Override
	protected IngameStage createIngameStage() {
		return new GameScene(name, batch, pickData, battleModel);
	}

	/**
	 * Only the camera controller and the in-game stage receive input, added in that order.
	 */
	@Override
	protected void addInputProcessors() {
		addInputProcessor(cameraController);
		addInputProcessor(ingameStage);
	}

	@Override
	protected DynamicIndex.LevelBase findLevelData(String levelId) {
		return Game.dynamicData.getBossLevel(levelId);
	}

	@Override
	protected void recordCampaignUse() {
		super.recordCampaignUse();
		// With a null boss id only the base campaign record is made, and no fight time is saved.
		if (bossId != null) {
			GameServerApi.syncServerTime(Game.core, new TimeListener() {
				@Override
				public void onTick(long serverMs) {
					// The server time is converted to local millis before it is stored, so the
					// saved fight time is on the local clock.
					long localMs = DateUtils.toLocalMillis(serverMs);
					Game.profile.lastBossPlaceFightTimeMap.put(bossId, localMs);
				}

				@Override
				public void onFinish() {
					AppLog.warning("Can not get server time to save when fight boss");
					Game.sceneManager.gotoScene(new MainMenuScene2());
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
				}
			});
		}
	}

	@Override
	protected Runnable createEndCallback() {
		return new Runnable() {
			@Override
			public void run() {
				Game.sceneManager.pushScene(new BossLevelCompletedScene(bossId, name,
						battleModel));
			}
		};
	}

	@Override
	protected void addLevelResources(PointerGroup group) {
		// levelData is cast to CampaignLevelInGame, so findLevelData's boss level must be of that
		// type or this throws ClassCastException.
		ResourceCollector.addHeroAndItemResources(group, (DynamicIndex.CampaignLevelInGame) levelData);
		// The cast holds because createIngameStage always builds a GameScene; its loader adds the
		// stage's own resources for this level.
		group.addGroup(((GameScene) ingameStage).createResourceLoader((DynamicIndex.CampaignLevelInGame) levelData));
	}

	@Override
	protected String getSceneTag() {
		return "BATTLE_BOSS_SCENE";
	}

}
