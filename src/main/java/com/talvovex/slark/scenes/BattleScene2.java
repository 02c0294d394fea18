/*
 * Runs a campaign battle with several heroes per side, each driven by an AI controller, while the
 * camera follows the player's first hero. The constructor sizes the entity arrays from the name
 * arrays, and afterSetup fills them. It also builds a PlayerController around the first left hero
 * and attaches one AI per hero, each targeting the whole opposing array. initLayers fills per-side
 * equipment, upgrade and cosmetic arrays indexed by side index. When the battle ends, the callback
 * records a round win or loss in session state and pushes a HouseAttackScene. loadEntities hands
 * the stage the entities and display name for a requested side.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.InputBindings;
import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.http.model.GaHousesToAttackHttp;
import com.talvovex.slark.ingame.GaAttackBattle;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class BattleScene2 extends CampaignBattleScene {

	/**
	 * Hero names for the player's side; leftEntities holds the created hero at the same index, and
	 * the two right-side arrays pair the same way.
	 */
	private String[] leftUnitNames;
	private Entity[] leftEntities;
	private String[] rightUnitNames;
	private Entity[] rightEntities;

	private UpgradeData rightUpgrade;

	/**
	 * Scale passed to every hero created in afterSetup; being static, it is shared by all
	 * instances.
	 */
	private static float unitScale = 6;

	private AdRegion adRegion;
	private GaHousesToAttackHttp.GaHouseToAttackHttp attackHouse;

	public BattleScene2(AdRegion levelData, GaHousesToAttackHttp.GaHouseToAttackHttp attackHouse,
		Side side, String[] leftUnitNames, UpgradeData upgradeData,
		String[] rightUnitNames, UpgradeData rightUpgrade) {
		// The pick data carries only the first left hero name with empty item lists, so
		// leftUnitNames needs at least one entry and initLayers derives the player's items from
		// that hero alone.
		super("cl001", side,
			new PickData(leftUnitNames[0], new String[0], new String[0]),
			upgradeData, false);
		this.leftUnitNames = leftUnitNames;
		this.rightUnitNames = rightUnitNames;
		this.rightUpgrade = rightUpgrade;
		// Entries stay null until afterSetup creates the heroes.
		leftEntities = new Entity[leftUnitNames.length];
		rightEntities = new Entity[rightUnitNames.length];
		this.adRegion = levelData;
		this.attackHouse = attackHouse;
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag r = super.getResources();
		PointerGroup pg = new PointerGroup();
		// loadEntities shows this same avatar for both sides, so it is loaded with the scene.
		pg.addPointer(Game.services.campaignFacebookAvatar);
		return Game.resources.addGroupToBatch(r, pg);
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);
		Entity l = battleController.getEntity(playerSide);
		Entity r = battleController.getEntity(playerSide.getOpposite());
		// The camera follows the player's battle entity only while it and the opposing one are
		// both active; once either is not, the view stays where it was.
		if (l.isActive() && r.isActive()) {
			Transform t = l.getComponent(Transform.class);
			cameraController.panTo(t.posX.reveal(), t.posY.reveal(), false);
		}

	}

	@Override
	protected void afterSetup() {
		aiSystem = new LockstepGameLoop(
			battleController, battleModel, world, battleSetup, boundarySystem);

		aiControllers = new ArrayList<>();

		// Both sides get the same speed and attack-speed bonuses from the dynamic constants.
		int addSpeedPerSecond = Game.dynamicData.constants.bossPartyHeroAddSpeed;
		int addAttackSpeedPerSecond = Game.dynamicData.constants.bossPartyHeroAddAttackSpeed;

		// <editor-fold defaultstate="collapsed" desc="create player units">
		for (int i = 0, len = leftEntities.length; i < len; i++) {
			// Random spread from the side's start: for Left, x lies in [start, start + 250); for
			// Right, in (start - 250, start]. y lies in [-50, 50), and depth is 21 - y, so y = 30
			// gives depth -9 and y = -40 gives 61. Draws come from battleController.random, so the
			// order of heroes here fixes the sequence that generator yields afterwards.
			float x = sideStart[playerSide.index.reveal()] + battleController.random.nextFloat()
				* 250 * (playerSide == Side.Left ? 1 : -1);
			float y = (battleController.random.nextFloat() - 0.5f) * 2 * 50;
			Entity entity = battleSetup.createHeroWithMultiplier(
				Game.dynamicData.getHero(leftUnitNames[i]),
				playerSide,
				Transform.obtainAtDepth(x, y, 21f - y),
				addSpeedPerSecond,
				addAttackSpeedPerSecond,
				unitScale
			);
			entity.addToWorld();
			leftEntities[i] = entity;
			if (i == 0) {
				// The first left unit becomes battleEntity, which PlayerController and the camera use.
				battleEntity = entity;
			}
		}
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="create opponent units">
		for (int i = 0, len = rightEntities.length; i < len; i++) {
			// Same placement as above, mirrored to the opponent's side start and direction.
			float x = sideStart[playerSide.getOpposite().index.reveal()] + battleController.random.nextFloat()
				* 250 * (playerSide.getOpposite() == Side.Left ? 1 : -1);
			float y = (battleController.random.nextFloat() - 0.5f) * 2 * 50;
			Entity entity = battleSetup.createHeroWithMultiplier(
				Game.dynamicData.getHero(rightUnitNames[i]),
				playerSide.getOpposite(),
				Transform.obtainAtDepth(x, y, 21f - y),
				addSpeedPerSecond,
				addAttackSpeedPerSecond,
				unitScale
			);
			entity.addToWorld();
			rightEntities[i] = entity;
		}
		// </editor-fold>

		// set up players
		overlaySystem = new PlayerController(
			true,
			battleModel, pickData, upgradeData,
			gridCells[playerSide.getOpposite().index.reveal()], playerSide, sideBounds[playerSide.index.reveal()],
			battleEntity, aiSystem, cameraController);

		// <editor-fold defaultstate="collapsed" desc="init AI">
		// set up ai

		for (int i = 0, len = leftEntities.length; i < len; i++) {
			// Each player hero gets a Party AI targeting all opponents. Its initial opponent is
			// the hero at the same index or, if there are fewer opponents, the last one: with 3
			// left and 2 right, left hero 2 pairs with right hero 1. rightUnitNames must therefore
			// not be empty.
			BaseAiController ai = BaseAiController.create(
				AiType.Party, 3,
				leftEntities[i],
				Game.dynamicData.getHero(leftUnitNames[i]),
				upgradeData,
				gridCells[playerSide.index.reveal()],
				gridCells[playerSide.getOpposite().index.reveal()],
				playerSide,
				battleController,
				boundarySystem,
				i < rightEntities.length ? rightEntities[i] : rightEntities[rightEntities.length - 1]
			).setTargets(rightEntities);
			aiControllers.add(ai);
		}

		for (int i = 0, len = rightEntities.length; i < len; i++) {
			// Opponents use Offensive AI with rightUpgrade and the grid arrays swapped relative to
			// the player loop, pairing with left heroes by the same index rule.
			BaseAiController ai = BaseAiController.create(
				AiType.Offensive, 3,
				rightEntities[i],
				Game.dynamicData.getHero(rightUnitNames[i]),
				rightUpgrade,
				gridCells[playerSide.getOpposite().index.reveal()],
				gridCells[playerSide.index.reveal()],
				playerSide.getOpposite(),
				battleController,
				boundarySystem,
				i < leftEntities.length ? leftEntities[i] : leftEntities[leftEntities.length - 1]
			).setTargets(leftEntities);
			aiControllers.add(ai);
		}
		// </editor-fold>
	}

	@Override
	protected IngameStage createIngameStage() {
		// The stage runs in replay mode with its bottom panel hidden.
		GaAttackBattle stage = new GaAttackBattle(name, batch, pickData, battleModel, adRegion, attackHouse);
		stage.setReplayMode(true);
		stage.setBottomPanelVisible(false);

		return stage;
	}

	@Override
	protected void initLayers() {

		// All three per-side arrays are indexed by side index: only the player side gets items,
		// drawn from pickData, the opponent gets none, and neither side gets cosmetics.
		gridCells = new Equipment[2][];
		gridCells[playerSide.index.reveal()] = GameDataUtils.getPickItems(pickData);
		gridCells[playerSide.getOpposite().index.reveal()] = new Equipment[0];

		upgrades = new UpgradeData[2];
		upgrades[playerSide.index.reveal()] = upgradeData;
		upgrades[playerSide.getOpposite().index.reveal()] = rightUpgrade;

		bonusData = new Cosmetic[2];
		bonusData[playerSide.index.reveal()] = null;
		bonusData[playerSide.getOpposite().index.reveal()] = null;
	}

	@Override
	protected void addInputProcessors() {
		// Only the camera and the stage take input; onFocusGained also unbinds the controls bound
		// for this scene.
		addInputProcessor(cameraController);
		addInputProcessor(ingameStage);
	}

	@Override
	protected Runnable createEndCallback() {

		return new Runnable() {
			@Override
			public void run() {

				// A finished battle model is recorded as a won round and any other end as a lost
				// one; either way the house attack scene is pushed next.
				if (battleModel.finished) {

					Game.SessionState.winGaCurrentRoundAndProceedNextRound();
				} else {

					Game.SessionState.loseGaCurrentRoundAndProceedNextRound();
				}

				HouseAttackScene houseScene = new HouseAttackScene(adRegion, Game.SessionState.houseDetails, Game.SessionState.houseToAttack, false);
				Game.sceneManager.pushScene(houseScene);
			}
		};
	}

	@Override
	protected void addLevelResources(PointerGroup pg) {

		// levelData must be a CampaignLevelInGame, or these casts throw.
		ResourceCollector.addHeroAndItemResources(pg, (CampaignLevelInGame) levelData);

		pg.addGroup(((GameScene) ingameStage).createResourceLoader((CampaignLevelInGame) levelData));

		// Full resources are added for every hero on both sides, matching the heroes afterSetup
		// creates.
		for (int i = 0, len = leftUnitNames.length; i < len; i++) {
			ResourceCollector.addHeroFullResources(pg, Game.dynamicData.getHero(leftUnitNames[i]));
		}

		for (int i = 0, len = rightUnitNames.length; i < len; i++) {
			ResourceCollector.addHeroFullResources(pg, Game.dynamicData.getHero(rightUnitNames[i]));
		}
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		InputBindings.unbindControls(this);
	}

	@Override
	public Entity[] loadEntities(Side side) {
		// Any side other than playerSide is shown with the attacked house's user name and the
		// opponent heroes.
		if (side == playerSide) {
			ingameStage.setSideEntities(side, Game.profile.getUserName(), Game.services.campaignFacebookAvatar, leftEntities);
			return leftEntities;
		} else {
			ingameStage.setSideEntities(side, attackHouse.user_name, Game.services.campaignFacebookAvatar, rightEntities);
			return rightEntities;
		}

	}

}
