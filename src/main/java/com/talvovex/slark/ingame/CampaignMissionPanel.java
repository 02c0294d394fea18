/*
 * Campaign battle stage with a panel that lists the conditions of one uncompleted mission and
 * stores that choice in the player's campaign profile data. initLevelResources builds one
 * ConditionChecker per uncompleted mission and must run before buildHeroPanel, because
 * buildHeroPanel reads that list when it restores the stored mission. selectMission fills the
 * table and saves the mission id, and restoreSelectedMission reads the id back when the panel is
 * built and after each round. Each act frame refreshes the selected checker, and the pause dialog
 * receives the same checker list.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.CampaignPauseDialog;
import com.talvovex.slark.uinew.ItemButton;
import com.talvovex.slark.uinew.TooltipTable;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.SoundPlayer;

import java.util.ArrayList;

public class CampaignMissionPanel extends IngameStage {

	private ArrayList<DynamicIndex.CampaignLevelDetails.CampaignMission> missionDefs;
	private TooltipTable panelStyle;
	/**
	 * One checker per uncompleted mission, in the order the helper returns them; null until
	 * initLevelResources runs.
	 */
	private ArrayList<ConditionChecker> missionViews;
	/**
	 * The checker that act refreshes; while it is null, act skips the refresh.
	 */
	private ConditionChecker selectedMission;
	private Table missionTable;

	protected SoundPlayer soundPlayer;

	private final String campaignId;
	private DynamicIndex.CampaignLevelDetails levelData;
	private DynamicIndex.CampaignLevelInGame levelInfo;

	public CampaignMissionPanel(String campaignId, Batch batch, PickData playerPick, BattleContext battleContext) {
		super(batch, playerPick, battleContext);
		this.campaignId = campaignId;
	}

	/**
	 * Rebuilds missionTable with one active ItemButton per condition, styled by panelStyle, then
	 * saves the mission id so restoreSelectedMission can pick it again. The list needs at least
	 * one condition, because conds.get(0) is read whenever it has one or none. Example: a lone
	 * WinLose condition leaves the table empty, while WinLose plus one more condition shows two
	 * rows.
	 */
	private void selectMission(ConditionChecker checker) {
		missionTable.clearChildren();
		ArrayList<ConditionChecker.Condition> conds = checker.getConditions();
		// a mission whose only condition is winning the battle shows no list
		if (conds.size() > 1 || conds.get(0).type != ConditionChecker.Condition.ConditionType.WinLose) {
			for (int i = 0, n = conds.size(); i < n; ++i) {
				ItemButton itemButton = new ItemButton(conds.get(i), panelStyle, true, imageResources);
				itemButton.setActiveStyle(true);
				missionTable.add(itemButton).left();
				missionTable.row().spaceTop(5);

			}
		}
		selectedMission = checker;
		CampaignLevelUserData data = Game.profile.getCampaignUserData(campaignId);
		data.currentMissionToCheck = checker.config.mid;
	}

	/**
	 * Picks the checker whose mid equals the saved currentMissionToCheck, or the first checker
	 * when nothing is saved or no id matches. With no checkers nothing is selected and the table
	 * is left as it was.
	 */
	private void restoreSelectedMission() {
		if (missionViews.size() > 0) {
			CampaignLevelUserData data = Game.profile.getCampaignUserData(campaignId);

			ConditionChecker selectedMission = missionViews.get(0);
			if (data.currentMissionToCheck != null) {
				for (int i = 0, n = missionViews.size(); i < n; ++i) {
					ConditionChecker checker = missionViews.get(i);
					if (checker.config.mid.equals(data.currentMissionToCheck)) {
						selectedMission = checker;
						break;
					}
				}
			}
			selectMission(selectedMission);
		}
	}

	private void buildMissionViews() {
		missionDefs = CampaignDropHelper.getUncompletedMissions(levelData, campaignId);

		missionViews = new ArrayList<>();
		for (int i = 0, n = missionDefs.size(); i < n; ++i) {
			ConditionChecker mv = new ConditionChecker(missionDefs.get(i), battleContext);
			missionViews.add(mv);
		}
	}

	private void refreshSelectedMission() {
		if (selectedMission != null) {
			selectedMission.refreshConditions();
		}
	}

	/**
	 * Needs registerBag to have run first so soundPlayer exists, and the nextheroEffect resource
	 * that getResourceManager requests. Plays the sound and adds one pooled particle effect at the
	 * stage's top right, offset by 80 and 50.
	 */
	public void addLoadingEffect() {
		soundPlayer.play();

		ParticleEffectPool effectPool = (ParticleEffectPool) resources.getResource(Game.services.nextheroEffect);
		ParticleActor pa = new ParticleActor(effectPool.obtain());
		addActor(pa);

		ActorLayout.alignTopRightInStage(pa, this, 80, 50);
	}

	/**
	 * Stores the level data that buildMissionViews and pause use, then returns the pick previews
	 * plus the level's basic resources to load.
	 */
	public PointerGroup initLevelResources(DynamicIndex.CampaignLevelDetails data, DynamicIndex.CampaignLevelInGame levelInGame) {
		levelData = data;
		levelInfo = levelInGame;
		buildMissionViews();
		PointerGroup group = new PointerGroup();
		ResourceCollector.addPickPreviewResources(group, pickData);
		ResourceCollector.addBasicResources(group, levelData, levelInfo);
		return group;
	}

	@Override
	public PointerGroup getResourceManager() {
		PointerGroup group = super.getResourceManager();
		group.addPointer(Game.services.battleNextHeroSound);
		group.addPointer(Game.services.nextheroEffect);
		return group;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		refreshSelectedMission();
	}

	@Override
	public void registerBag(ResourceBag bag) {
		super.registerBag(bag);
		soundPlayer = new SoundPlayer(resources.getResourceTyped(Game.services.battleNextHeroSound, Sound.class));
	}

	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		restoreSelectedMission();
	}

	@Override
	protected void buildHeroPanel() {
		super.buildHeroPanel();

		// panelStyle and missionTable must exist before restoreSelectedMission runs, because
		// selectMission uses both.
		panelStyle = new TooltipTable();

		missionTable = Game.uiController.createTable();
		innerTable.add(missionTable).top().left().padLeft(10);

		restoreSelectedMission();
	}

	@Override
	public boolean pause() {
		Game.sceneManager.pushScene(new CampaignPauseDialog(campaignId, levelData, missionViews));
		AnalyticsLogger.logCampaignPauseGame();
		return true;
	}
}
