/*
 * Shows a pause popup for one level with its name, a quit button and a resume button. Quit picks
 * its target from two flags set through chained setters before the scene is shown. Resume goes
 * through handleBack, which closes the popup and logs the back event. The scene loads no resources
 * of its own, since both resource groups are empty.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;

public class PauseScene2 extends TablePopupScene {

	private ResourceBag loadedResources;
	/**
	 * Checked before returnToShop, so when both are set quit goes to BossPartyScene.
	 */
	private boolean returnToLevelSelect = false;
	private boolean returnToShop = false;
	private final String levelId;

	public PauseScene2(String levelId) {
		super(0.5f * GameConfig.viewportWidth, 0.4f * GameConfig.viewportHeight, false, true);
		this.levelId = levelId;
	}

	@Override
	public float getLoadProgress(boolean init) {
		// The group is empty, yet the batch must still be created by a first call with init true,
		// since later calls read it.
		if (init) {
			PointerGroup pg = new PointerGroup();
			loadedResources = Game.sharedResources.batchOf(pg);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag result = super.getResources();
		PointerGroup pg = new PointerGroup();
		return Game.resources.addGroupToBatch(result, pg);
	}

	/**
	 * Returns this so both setters can be chained onto the constructor.
	 */
	public PauseScene2 setReturnToLevelSelect(boolean b) {
		returnToLevelSelect = b;
		return this;
	}

	public PauseScene2 setReturnToShop(boolean b) {
		returnToShop = b;
		return this;
	}

	@Override
	public void create() {
		super.create();

		// levelId must name a level known to Game.dynamicData, since its name is read here.
		Label levelName = Game.uiController.createNormalLabel(Game.tModel.pause_level(Game.dynamicData.getLevel(levelId).name));

		DefaultsTable bottomTable = new DefaultsTable();
		bottomTable.setDefaultSpace(40).setDefaultMinWidth(120);

		Actor quitBtn = Game.uiController.createTextButton(Game.tModel.quit);
		quitBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Level select and main menu use gotoScene, while the shop branch pushes
				// DefaultScene2 with pushScene; the quit event is logged whichever branch ran.
				if (returnToLevelSelect) {
					Game.sceneManager.gotoScene(new BossPartyScene());
				} else if (returnToShop) {
					Game.sceneManager.pushScene(new DefaultScene2());
				} else {
					Game.sceneManager.gotoScene(new MainMenuScene2());
				}
				AnalyticsLogger.logBossPauseQuit();
			}
		});
		navigator.addFocusable(quitBtn);

		bottomTable.add(quitBtn);

		Actor returnBtn = Game.uiController.createTextButton(Game.tModel.resume);
		returnBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Resume reuses handleBack, which closes the popup and logs the back event.
				handleBack();
			}
		});
		navigator.addFocusable(returnBtn);

		bottomTable.add(returnBtn);

		bottomTable.pack();

		table.add(levelName);
		table.row().spaceTop(5);
		// An empty cell that expands and fills 80 percent of the width and all of the height,
		// pushing the buttons to the bottom.
		table.add().expand().fill(0.8f, 1);
		table.row().spaceTop(5);
		table.add(bottomTable);

		// Focus starts on resume, so confirming without moving does not quit.
		navigator.focusActor(returnBtn);
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		AnalyticsLogger.logScreen("BOSS_BATTLE_PAUSE_SCENE");
	}

	@Override
	public boolean handleBack() {
		close();
		AnalyticsLogger.logBossPauseBack();
		return true;
	}
}
