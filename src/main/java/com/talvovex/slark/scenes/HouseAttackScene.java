/*
 * Shows the pre-battle summary of a three-round house attack: the player's and the target's teams
 * for each round side by side, each round's result, and either an action button or a countdown.
 * create first loads the hidden-slot groups from session state and runs checkX, so rounds with an
 * empty team are resolved before any label is built. The button and the countdown both lead to
 * onActionClicked. In attack mode, onActionClicked spends one attack chance and saves the profile
 * before handing a shared action to GameServerApi.updateProfile; otherwise it runs that action at
 * once. The action ends the match with a result scene or a loss report, or starts the current
 * round's battle through startBattle. Round progress and per-round results are read from
 * Game.SessionState.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GaHouseHttp.GaHeroDetailsHttp;
import com.talvovex.slark.http.model.GaHouseHttp.GaHouseDetails;
import com.talvovex.slark.http.model.GaHousesToAttackHttp.GaHouseToAttackHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;
import java.util.Arrays;

public class HouseAttackScene extends TablePopupScene {

	/**
	 * Slots per team; checkTeamNotEmpty and addHeroResources index every non-null team array up to
	 * this count, so such arrays need at least five entries.
	 */
	private static final int TEAM_SIZE = 5;

	/**
	 * Batch of hero assets built on the first getLoadProgress call; each SlotCell made in
	 * getTeamTable uses it as its resource manager.
	 */
	private ResourceBag sceneResources;

	/**
	 * Enemy slot indices shown as the hide-spot image in rounds 1, 2 and 3 while those rounds are
	 * unplayed; filled by loadSlotGroups in create.
	 */
	private int[] slotGroup1;
	private int[] slotGroup2;
	private int[] slotGroup3;

	/**
	 * Set only by withAttackMode; when true, the popup shows a button instead of the countdown,
	 * each click costs an attack chance, and back is passed to the superclass.
	 */
	private boolean attackMode = false;

	/**
	 * Advanced every frame by updateScene.
	 */
	private TaskExecutor taskExecutor = new TaskExecutor();

	private GaHouseDetails playerDetails;
	private GaHouseDetails targetDetails;
	private AdRegion adRegion;
	private GaHouseToAttackHttp houseToAttackHttp;

	public HouseAttackScene(AdRegion adRegion, GaHouseDetails gaHouseDetails, GaHouseToAttackHttp houseToAttackHttp, boolean overlap) {
		super(GameConfig.viewportWidth * 0.9f, GameConfig.viewportHeight * 0.85f, overlap, false);
		this.playerDetails = gaHouseDetails;
		// houseToAttackHttp must be non-null, since its details are read here.
		this.targetDetails = houseToAttackHttp.details;
		this.houseToAttackHttp = houseToAttackHttp;
		this.adRegion = adRegion;
		this.attackMode = false;
	}

	/**
	 * True when any of the first five entries is non-null; a null array counts as empty.
	 */
	private boolean checkTeamNotEmpty(GaHeroDetailsHttp[] team) {
		if (team != null) {
			for (int i = 0; i < TEAM_SIZE; i++) {
				if (team[i] != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds basic resources for every non-null hero in all three teams of the house, so one batch
	 * covers every slot image of that side.
	 */
	private void addHeroResources(GaHouseDetails house, PointerGroup pointerGroup) {
		for (int i = 0; i < TEAM_SIZE; i++) {
			if (house.team1 != null && house.team1[i] != null) {
				ResourceCollector.addHeroBasicResources(pointerGroup, Game.dynamicData.getHero(house.team1[i].hero));
			}
			if (house.team2 != null && house.team2[i] != null) {
				ResourceCollector.addHeroBasicResources(pointerGroup, Game.dynamicData.getHero(house.team2[i].hero));
			}
			if (house.team3 != null && house.team3[i] != null) {
				ResourceCollector.addHeroBasicResources(pointerGroup, Game.dynamicData.getHero(house.team3[i].hero));
			}
		}
	}

	/**
	 * Copies the first three, three and four indices of the session's slot groups; getSlotGroups
	 * must return at least three arrays, and Arrays.copyOfRange pads a shorter source with zeros.
	 */
	private void loadSlotGroups() {
		int[][] slotGroups = Game.SessionState.getSlotGroups();
		slotGroup1 = Arrays.copyOfRange(slotGroups[0], 0, 3);
		slotGroup2 = Arrays.copyOfRange(slotGroups[1], 0, 3);
		slotGroup3 = Arrays.copyOfRange(slotGroups[2], 0, 4);
	}

	/**
	 * For the current round, calls winGaCurrentRoundAndProceedNextRound when the target team is empty, or otherwise loseGaCurrentRoundAndProceedNextRound
	 * when the player team is empty. gaCurrentRound is read again before each block, so a change made by
	 * either call lets the next round's block run in the same pass.
	 */
	private void checkX() {
		if (Game.SessionState.gaCurrentRound == 0) {
			if (!checkTeamNotEmpty(targetDetails.team1)) {
				Game.SessionState.winGaCurrentRoundAndProceedNextRound();
			} else if (!checkTeamNotEmpty(playerDetails.team1)) {
				Game.SessionState.loseGaCurrentRoundAndProceedNextRound();
			}
		}
		if (Game.SessionState.gaCurrentRound == 1) {
			if (!checkTeamNotEmpty(targetDetails.team2)) {
				Game.SessionState.winGaCurrentRoundAndProceedNextRound();
			} else if (!checkTeamNotEmpty(playerDetails.team2)) {
				Game.SessionState.loseGaCurrentRoundAndProceedNextRound();
			}
		}
		if (Game.SessionState.gaCurrentRound == 2) {
			if (!checkTeamNotEmpty(targetDetails.team3)) {
				Game.SessionState.winGaCurrentRoundAndProceedNextRound();
			} else if (!checkTeamNotEmpty(playerDetails.team3)) {
				Game.SessionState.loseGaCurrentRoundAndProceedNextRound();
			}
		}
	}

	/**
	 * Both kinds of button run onActionClicked; the text button appears once the whole match is
	 * decided, and the fight image button appears otherwise. Registering with the navigator makes
	 * it reachable by focus navigation.
	 */
	private Actor getActionButton() {
		Actor actionButton;
		if (shouldContinueBattle()) {
			actionButton = Game.uiController.createTextButton("Continue");
		} else {
			actionButton = Game.uiController.createButton(assets.get(Game.services.levelStartButtonFight, TextureRegion.class),
					assets.get(Game.services.levelStartButtonFightTouched, TextureRegion.class));
		}
		actionButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onActionClicked();
			}
		});
		navigator.addFocusable(actionButton);
		return actionButton;
	}

	/**
	 * first marks the player's panel, whose flag is mirrored by scaleX -1 about its centre; the
	 * name label is stacked over the flag and pushed down 20 pixels.
	 */
	private Actor getUserPanel(String username, boolean first) {
		Stack flagImage = new Stack();
		Image flag = new Image(assets.get(Game.services.commonFlagGrand, TextureRegion.class));
		flag.setScaling(Scaling.fillX);
		flag.setOrigin(Align.center);
		flag.setScaleX(first ? -1f : 1f);
		Container<Label> label = new Container<Label>(Game.uiController.createNormalLabel(username));
		label.padTop(20);

		flagImage.add(flag);
		flagImage.add(label);

		return flagImage;
	}

	private static Image getColorImage(float r, float g, float b, float a) {
		Image image = new Image(Game.uiController.createBlankDrawable());
		image.setColor(r, g, b, a);
		return image;
	}

	/**
	 * Builds a three-column row: a thin translucent rule, "Round n" with n one-based (index 0
	 * shows Round 1), and a second rule; both rules expand to share the spare width.
	 */
	private Table getRoundHeader(int roundIndex) {
		Table table = Game.uiController.createTable();
		table.add(getColorImage(255, 255, 255, 0.4f)).height(1).expandX()
				.fill().pad(5);
		table.add(Game.uiController.createLargeLabel("Round " + (roundIndex + 1)));
		table.add(getColorImage(255, 255, 255, 0.4f)).height(1).expandX()
				.fill().pad(5).row();
		return table;
	}

	private Table getTeamTable(GaHeroDetailsHttp[] team) {
		return getTeamTable(team, -1);
	}

	/**
	 * side 1 to 3 picks slotGroup1 to slotGroup3; any other value, such as the -1 passed by the
	 * one-argument overload, hides nothing. Each of the five slots shows its hero and that hero's
	 * first skill level when present. A slot whose index is in the group is blanked with the
	 * hide-spot image and level 0, even if a hero stands there. For example, with slotGroup1 = {0,
	 * 2, 4} and side 1, slots 0, 2 and 4 are hidden and slots 1 and 3 show heroes.
	 */
	private Table getTeamTable(GaHeroDetailsHttp[] team, int side) {
		int[] slotGroup = null;
		switch (side) {
		case 1:
			slotGroup = slotGroup1;
			break;
		case 2:
			slotGroup = slotGroup2;
			break;
		case 3:
			slotGroup = slotGroup3;
			break;
		}
		Table table = Game.uiController.createTable();
		for (int i = 0; i < TEAM_SIZE; i++) {
			SlotCell slot = new SlotCell<>(null, 0);
			slot.setShowLevel(false);
			slot.setResourceManager(sceneResources);
			// Unlike checkTeamNotEmpty, this tolerates arrays shorter than five; the missing
			// entries become empty slots.
			if (team != null && i < team.length && team[i] != null) {
				slot.setUnit(Game.dynamicData.getHero(team[i].hero));
				slot.setLevel(team[i].skill_level[0]);
				slot.setShowLevel(true);
			}
			if (slotGroup != null) {
				for (int j = 0; j < slotGroup.length; j++) {
					if (i == slotGroup[j]) {
						slot.setUnit(null);
						slot.getContainer().setActor(
								new Image(assets.get(Game.services.commonHideSpot, TextureRegion.class)));
						slot.setLevel(0);
						break;
					}
				}
			}
			table.add(slot).size(64).space(5);
		}
		return table;
	}

	private Actor getRoundResult(int roundIndex) {
		Label label = Game.uiController.createNormalLabel("");
		// Rounds below gaCurrentRound are finished and gaBattleWin holds their result. The current round reads
		// NEXT, or SKIP once a side has won. Later rounds stay blank.
		if (Game.SessionState.gaCurrentRound > roundIndex) {
			if (Game.SessionState.gaBattleWin[roundIndex]) {
				label.setText("WIN");
				label.setColor(Color.GREEN);
			} else {
				label.setText("LOSE");
				label.setColor(Color.RED);
			}
		} else if (Game.SessionState.gaCurrentRound == roundIndex) {
			if (!Game.SessionState.gaIsUserWin() && !Game.SessionState.gaIsUserLose()) {
				label.setText("NEXT");
				label.setColor(Color.YELLOW);
			} else {
				label.setText("SKIP");
				label.setColor(Color.GRAY);
			}
		}
		return label;
	}

	private Actor getVs() {
		Image vs = new Image(assets.get(Game.services.commonVs, TextureRegion.class));
		vs.setScaling(Scaling.fillY);
		return vs;
	}

	/**
	 * The outcome checks sit inside the Runnable, so the same decision applies whether it runs at
	 * once or is handed to updateProfile.
	 */
	private void onActionClicked() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				if (Game.SessionState.gaIsUserWin()) { // Player win
					// PvBattleResultScene receives a finished BattleContext on the Left side as
					// the result of a match the player won.
					BattleContext result = new BattleContext(Side.Left, null);
					result.finished = true;
					// Finish the battle
					close();
					Game.sceneManager.pushScene(new PvBattleResultScene(
							adRegion, houseToAttackHttp, result));
				} else if (Game.SessionState.gaIsUserLose()) { // Enemy win
					// Finish the battle
					close();
					
					// The loss is reported for this region and target user before the houses scene
					// replaces this one.
					GameServerApi.reportLoseGaHouse(adRegion.id, houseToAttackHttp.user_id, 0);
					Game.sceneManager.gotoScene(
							new HousesPlaceScene2(adRegion));
				} else { // Continue the battle
					startBattle();
				}
			}
		};

		// In attack mode, each click spends one chance. The hash check runs before the count is
		// read, the hash is rebuilt after subtracting, and the profile is stored locally before
		// the action goes to the server update. With zero chances left, the click has no effect.
		if (attackMode) {
			AdHouseUserData adRegionUserData = 
					Game.profile.getGaHouseUserData(adRegion.id);
			adRegionUserData.checkHashAttackChances();
			if (adRegionUserData.attackChances.reveal() > 0) {
				adRegionUserData.attackChances.subtract(1);
				adRegionUserData.makeHashAttackChances();
				Game.profile.increaseSaveCount(100);
				Game.profileStore.save();
				GameServerApi.updateProfile(true, action, null, true);
			}
		} else {
			action.run();
		}
	}

	/**
	 * Null entries are skipped, so positions compress: {A, null, B} gives [A, B].
	 */
	private ArrayList<String> getUnitNames(GaHeroDetailsHttp[] team) {
		ArrayList<String> names = new ArrayList<String>();
		if (team != null) {
			for (int i = 0; i < team.length; i++) {
				if (team[i] != null) {
					names.add(team[i].hero);
				}
			}
		}
		return names;
	}

	private GaHeroDetailsHttp[] getTargetTeam(GaHouseDetails houseDetails) {
		GaHeroDetailsHttp[] team = null;
		// Returns null for any gaCurrentRound outside 0 to 2.
		switch (Game.SessionState.gaCurrentRound) {
		case 0:
			team = houseDetails.team1;
			break;
		case 1:
			team = houseDetails.team2;
			break;
		case 2:
			team = houseDetails.team3;
			break;
		}
		return team;
	}

	/**
	 * True once the match as a whole is won or lost; create and getActionButton then show the
	 * Continue button.
	 */
	private boolean shouldContinueBattle() {
		return Game.SessionState.gaIsUserWin() || Game.SessionState.gaIsUserLose();
	}

	@Override
	public float getLoadProgress(boolean firstTime) {
		if (firstTime) {
			PointerGroup pointerGroup = new PointerGroup();
			addHeroResources(playerDetails, pointerGroup);
			addHeroResources(targetDetails, pointerGroup);
			sceneResources = Game.sharedResources.batchOf(pointerGroup);
		}
		sceneResources.update();
		return sceneResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the fixed textures used by create and its helpers (border background, fight
		// buttons, hide spot, vs image, flag) to the superclass batch.
		ResourceBag resources = super.getResources();
		PointerGroup pointerGroup = new PointerGroup();

		pointerGroup.addPointer(Game.services.commonMissionBg);
		pointerGroup.addPointer(Game.services.commonHeroBorder);

		pointerGroup.addPointers(
				Game.services.levelStartButtonFight,
				Game.services.levelStartButtonFightTouched);

		pointerGroup.addPointer(Game.services.commonHideSpot);

		pointerGroup.addPointer(Game.services.commonVs);

		pointerGroup.addPointer(Game.services.commonFlagGrand);

		return Game.resources.addGroupToBatch(resources, pointerGroup);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		taskExecutor.update(delta);
	}

	/**
	 * Changes the layout only if called before create, which reads attackMode to choose between
	 * the button and the countdown.
	 */
	public HouseAttackScene withAttackMode() {
		this.attackMode = true;
		return this;
	}

	@Override
	public void create() {
		super.create();
		// Slot groups must be loaded before the team tables use them, and checkX must run before
		// the result labels and the button-or-countdown choice read the session round.
		loadSlotGroups();
		checkX();
		Table team = Game.uiController.createTable().top();
		team.add().colspan(3).expand().row();

		// Team description
		team.add(getUserPanel(Game.profile.getUserName(), true)).padTop(-10);
		team.add(getVs()).padTop(-10);
		team.add(getUserPanel(houseToAttackHttp.user_name, false)).padTop(-10)
				.row();

		// Round 1
		team.add(getRoundHeader(0)).colspan(3).expandX().fill().row();
		team.add(getTeamTable(playerDetails.team1)).top().fill();
		team.add(getRoundResult(0)).expandX();
		// Rounds not yet played (gaCurrentRound at or below the round) hide the enemy's grouped slots.
		// Played rounds pass -1 and show the whole team.
		team.add(
				getTeamTable(targetDetails.team1,
						Game.SessionState.gaCurrentRound > 0 ? -1 : 1)).row();

		// Round 2
		team.add(getRoundHeader(1)).colspan(3).expandX().fill().row();
		team.add(getTeamTable(playerDetails.team2)).top().fill();
		team.add(getRoundResult(1)).expandX();
		team.add(
				getTeamTable(targetDetails.team2,
						Game.SessionState.gaCurrentRound > 1 ? -1 : 2)).row();

		// Round 3
		team.add(getRoundHeader(2)).colspan(3).expandX().fill().row();
		team.add(getTeamTable(playerDetails.team3)).top().fill();
		team.add(getRoundResult(2)).expandX();
		team.add(
				getTeamTable(targetDetails.team3,
						Game.SessionState.gaCurrentRound > 2 ? -1 : 3)).row();

		// Button or count down
		team.add().colspan(3).expand().row();
		// If the match is undecided and attack mode is off, a countdown reset to 5 calls
		// onActionClicked when it ends, so the next round starts without a tap.
		if (shouldContinueBattle() || attackMode) {
			team.add(getActionButton()).colspan(3);
		} else {
			TimerLabel label = new TimerLabel("Next battle start in:");
			label.reset(5);
			label.setFinishListener(new Runnable() {
				@Override
				public void run() {
					onActionClicked();
				}
			});
			team.add(label);
		}

		// The NinePatch split of 50 left, 50 right, 30 top and 30 bottom pixels keeps the border
		// corners from stretching.
		team.setBackground(
				new NinePatchDrawable(
						new NinePatch(
								assets.get(Game.services.commonHeroBorder, TextureRegion.class),
								50, 50, 30, 30)
				)
		);
		team.pad(15);
		table.add(team).pad(5).expand().fill().top();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showDefault();
	}

	protected void onHidden() {
	}

	protected void startBattle() {
		// Both sides use the team for Game.SessionState.gaCurrentRound; outside rounds 0 to 2 both
		// teams are null and both name lists are empty.
		GaHeroDetailsHttp[] playerTeam = getTargetTeam(playerDetails);
		GaHeroDetailsHttp[] enemyTeam = getTargetTeam(targetDetails);

		ArrayList<String> playerNames = getUnitNames(playerTeam);
		ArrayList<String> enemyNames = getUnitNames(enemyTeam);

		UpgradeData enemyUpgradeData = new UpgradeData();
		// Each enemy hero's own level and its first skill both use skill_level[0], and skills 1 to
		// 3 use skill_level[1] to skill_level[3]. The hero's details must list at least four
		// skills, and skill_level must hold four values.
		if (enemyTeam != null) {
			for (int i = 0; i < enemyTeam.length; i++) {
				if (enemyTeam[i] != null) {
					Hero heroData = Game.dynamicData.getHero(enemyTeam[i].hero);
					Skill[] skillDatas = heroData.loadDetails().skills;
					enemyUpgradeData.putUpgrade(heroData.lid,
							enemyTeam[i].skill_level[0]);
					enemyUpgradeData.putUpgrade(skillDatas[0].lid,
							enemyTeam[i].skill_level[0]);
					enemyUpgradeData.putUpgrade(skillDatas[1].lid,
							enemyTeam[i].skill_level[1]);
					enemyUpgradeData.putUpgrade(skillDatas[2].lid,
							enemyTeam[i].skill_level[2]);
					enemyUpgradeData.putUpgrade(skillDatas[3].lid,
							enemyTeam[i].skill_level[3]);
				}
			}
		}

		// These session fields are set before gotoScene, so they are already in place when
		// BattleScene2 is shown.
		Game.SessionState.houseDetails = playerDetails;
		Game.SessionState.houseToAttack = houseToAttackHttp;
		BattleScene2 battleScene = new BattleScene2(adRegion, houseToAttackHttp,
				Side.Left, playerNames.toArray(new String[playerNames.size()]),
				Game.profile.upgradeData,
				enemyNames.toArray(new String[enemyNames.size()]),
				enemyUpgradeData);
		Game.sceneManager.gotoScene(battleScene);
	}

	@Override
	public boolean handleBack() {
		// Outside attack mode, the superclass handler is skipped and false is returned.
		if (attackMode) {
			return super.handleBack();
		} else {
			return false;
		}
	}

	@Override
	public void close() {
		super.close();
	}
}
