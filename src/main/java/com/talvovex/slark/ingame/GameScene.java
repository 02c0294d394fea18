/*
 * An in-battle stage that remembers its level id and two mode flags, and pushes a pause scene
 * built from them when paused. The chained setters must run before pause for the flags to reach
 * that scene. createResourceLoader gathers pick-preview and hero-icon assets into one pointer
 * group.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.PauseScene2;
import com.talvovex.slark.utils.ResourceCollector;

public class GameScene extends IngameStage {
	
	private boolean replayMode = false;
	private boolean savedMode = false;
	private final String levelId;

    public GameScene(String levelId, Batch batch, PickData data, BattleContext state) {
    	super(batch, data, state);
    	this.levelId = levelId;
    }
    
	public PointerGroup createResourceLoader(DynamicIndex.CampaignLevelInGame levelTemplate) {
		PointerGroup resources = new PointerGroup();
		ResourceCollector.addPickPreviewResources(resources, pickData);
		ResourceCollector.addHeroIconResources(resources, levelTemplate);
		return resources;
	}
	
	public GameScene setReplayMode(boolean replayMode) {
		this.replayMode = replayMode;
		return this;
	}
	
	public GameScene setSavedMode(boolean savedMode) {
		this.savedMode = savedMode;
		return this;
	}
	
	@Override
	public boolean pause() {
		// replayMode decides whether the pause scene returns to level select, and savedMode
		// whether it returns to the shop; returning true reports the pause as handled.
		Game.sceneManager.pushScene(new PauseScene2(this.levelId)
                .setReturnToLevelSelect(this.replayMode)
				.setReturnToShop(this.savedMode));
		AnalyticsLogger.logBossPause();
		return true;
	}

	@Override
	public void setImageResources(ResourceBag resources) {
		this.imageResources = resources;
	}
}
