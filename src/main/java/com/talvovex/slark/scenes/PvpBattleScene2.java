/*
 * Runs a replayed battle between two groups of heroes on top of the campaign battle scene, always
 * using level "cl001". The constructor stores both name lists and sizes one entity array per side.
 * afterSetup then spawns every hero near its side's start, makes the first own hero the controlled
 * entity, and gives each hero an AI controller aimed at the opposite array. initLayers fills
 * per-side equipment, upgrades and cosmetics by side index. loadEntities hands each array to the
 * stage, and the end callback opens the arena house scene with the same attack data and battle
 * model.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.ConstantsData;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.PvAttackBattle;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class PvpBattleScene2 extends CampaignBattleScene {

	/**
	 * Shared spawn delay handed to createHeroWithMultiplier for every hero on both sides.
	 */
	private static float spawnDelay = 6.0f;

	private String[] ownUnitNames;
	private String[] opponentUnitNames;
	private UpgradeData opponentUpgrade;
	private Entity[] ownUnits;
	private Entity[] opponentUnits;

	private AdRegion attackConfig;
	private PvHousesToAttackHttp.PvHouseToAttackHttp houseToAttack;

	public PvpBattleScene2(AdRegion aAttackConfig, PvHousesToAttackHttp.PvHouseToAttackHttp aHouseToAttack, Side side, String[] ownUnitNames, UpgradeData ownUpgrade, String[] opponentUnitNames, UpgradeData opponentUpgrade) {
		// The parent gets a PickData built only from the first own name, so ownUnitNames must have
		// at least one entry or this index throws.
		super("cl001", side, new PickData(ownUnitNames[0], new String[]{}, new String[]{}), ownUpgrade, false);
		this.ownUnitNames = ownUnitNames;
		this.opponentUnitNames = opponentUnitNames;
		this.opponentUpgrade = opponentUpgrade;
		// Entries stay null until afterSetup fills them, so code reading these arrays earlier sees
		// nulls.
		this.ownUnits = new Entity[ownUnitNames.length];
		this.opponentUnits = new Entity[opponentUnitNames.length];

		this.attackConfig = aAttackConfig;
		this.houseToAttack = aHouseToAttack;
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag parentRes = super.getResources();

		PointerGroup res = new PointerGroup();
		res.addPointer(Game.services.campaignFacebookAvatar);
		// Adds the avatar pointer to the parent's batch, so the avatar used for both sides in
		// loadEntities is loaded with the rest.
		return Game.resources.addGroupToBatch(parentRes, res);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);

		Entity ownEntity = battleController.getEntity(mySide);
		Entity opponentEntity = battleController.getEntity(mySide.getOpposite());

		// The camera follows the own side's entity only while both sides' entities are active;
		// once either goes inactive, the camera stays where it last panned.
		if (ownEntity.isActive() && opponentEntity.isActive()) {
			Transform t = ownEntity.getComponent(Transform.class);
			cameraController.panTo(t.posX.reveal(), t.posY.reveal(), false);
		}
	}

	@Override
	protected void afterSetup() {
		aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);

		aiControllers = new ArrayList<>();

		ConstantsData consts = Game.dynamicData.constants;
		// Both sides read the same speed and attack-speed bonuses from the constants.
		int addSpeed = consts.bossPartyHeroAddSpeed;
		int addAttackSpeed = consts.bossPartyHeroAddAttackSpeed;

		for (int i = 0; i < ownUnits.length; i++) {
			// random spot up to 250 units from the side's start, depth follows the lane offset
			float x = sideStart[mySide.index.reveal()] + battleController.random.nextFloat() * 250f * (mySide == Side.Left ? 1 : -1);
			// nextFloat is in [0,1), so y spans [-50,50); depth 21 - y maps y = -50 to 71 and y =
			// 50 to -29.
			float y = (battleController.random.nextFloat() - 0.5f) * 2f * 50f;
			Entity entity = battleSetup.createHeroWithMultiplier(Game.dynamicData.getHero(ownUnitNames[i]),
					mySide,
					Transform.obtainAtDepth(x, y, 21f - y), addSpeed, addAttackSpeed, spawnDelay);
			entity.addToWorld();
			ownUnits[i] = entity;

			// The first own hero becomes battleEntity, which the PlayerController below receives.
			if (i == 0) {
				battleEntity = entity;
			}
		}

		for (int i = 0; i < opponentUnits.length; i++) {
			float x = sideStart[mySide.getOpposite().index.reveal()] + battleController.random.nextFloat() * 250f * (mySide.getOpposite() == Side.Left ? 1 : -1);
			float y = (battleController.random.nextFloat() - 0.5f) * 2f * 50f;
			Entity entity = battleSetup.createHeroWithMultiplier(Game.dynamicData.getHero(opponentUnitNames[i]),
					mySide.getOpposite(),
					Transform.obtainAtDepth(x, y, 21f - y), addSpeed, addAttackSpeed, spawnDelay);
			entity.addToWorld();
			opponentUnits[i] = entity;
		}

		// Takes the opponent's equipment, which initLayers leaves empty, and the own side's
		// bounds.
		overlaySystem = new PlayerController(
				true,
				battleModel,
				pickData, upgradeData,
				gridCells[mySide.getOpposite().index.reveal()], mySide, sideBounds[mySide.index.reveal()],
				battleEntity,
				aiSystem, cameraController);

		// each unit targets its counterpart, or the last enemy when the other side has fewer units
		for (int i = 0; i < ownUnits.length; i++) {
			// The fallback index needs opponentUnits to be non-empty; with zero opponents, length
			// - 1 is -1 and the access throws.
			BaseAiController aiController = BaseAiController.create(AiType.Party, 3,
					ownUnits[i],
					Game.dynamicData.getHero(ownUnitNames[i]),
					this.upgradeData,
					gridCells[mySide.index.reveal()],
					gridCells[mySide.getOpposite().index.reveal()],
					mySide, battleController, boundarySystem,
					i < opponentUnits.length ? opponentUnits[i] : opponentUnits[opponentUnits.length - 1])
					.setTargets(opponentUnits);
			aiControllers.add(aiController);
		}

		for (int i = 0; i < opponentUnits.length; i++) {
			// Opponent heroes run Offensive AI with the opponent's upgrades, and the two grid
			// arguments are swapped relative to the own side's call.
			BaseAiController aiController = BaseAiController.create(AiType.Offensive, 3,
					opponentUnits[i],
					Game.dynamicData.getHero(opponentUnitNames[i]),
					opponentUpgrade,
					gridCells[mySide.getOpposite().index.reveal()],
					gridCells[mySide.index.reveal()],
					mySide.getOpposite(), battleController, boundarySystem,
					i < ownUnits.length ? ownUnits[i] : ownUnits[ownUnits.length - 1])
					.setTargets(ownUnits);
			aiControllers.add(aiController);
		}
	}

	@Override
	protected IngameStage createIngameStage() {
		// The stage runs in replay mode with its bottom panel hidden.
		IngameStage ingameStage = (PvAttackBattle) new PvAttackBattle(name, batch, pickData, battleModel, attackConfig, houseToAttack)
				.setReplayMode(true);
		ingameStage.setBottomPanelVisible(false);
		return ingameStage;
	}

	@Override
	protected void initLayers() {
		gridCells = new Equipment[2][];
		// Only the own side gets equipment, taken from pickData; the opponent's entry is an empty
		// array rather than null.
		gridCells[mySide.index.reveal()] = GameDataUtils.getPickItems(pickData);
		gridCells[mySide.getOpposite().index.reveal()] = new Equipment[0];

		// Each side index maps to its own upgrade data, so the opponent's heroes use
		// opponentUpgrade.
		upgrades = new UpgradeData[2];
		upgrades[mySide.index.reveal()] = upgradeData;
		upgrades[mySide.getOpposite().index.reveal()] = opponentUpgrade;

		bonusData = new Cosmetic[2];
		// No cosmetic bonus applies to either side.
		bonusData[mySide.index.reveal()] = null;
		bonusData[mySide.getOpposite().index.reveal()] = null;
	}

	@Override
	protected void addInputProcessors() {
		// Only the camera controller and the stage receive input; no player controls are added.
		addInputProcessor(cameraController);
		addInputProcessor(stage);
	}

	@Override
	protected Runnable createEndCallback() {
		return new Runnable() {
			@Override
			public void run() {
				// Hands the same attack config, house and battle model to the next scene when the
				// battle ends.
				Game.sceneManager.pushScene(new ArenaHouseScene(attackConfig, houseToAttack, battleModel));
			}
		};
	}

	@Override
	protected void addLevelResources(PointerGroup g) {
		// Level resources come first; then full resources for every listed hero, added once per
		// name, so a repeated name is added again.
		ResourceCollector.addHeroAndItemResources(g, (CampaignLevelInGame) this.levelData);

		g.addGroup(((GameScene) this.stage).createResourceLoader((CampaignLevelInGame) this.levelData));

		for (int i = 0; i < ownUnitNames.length; i++) {
			ResourceCollector.addHeroFullResources(g, Game.dynamicData.getHero(ownUnitNames[i]));
		}

		for (int i = 0; i < opponentUnitNames.length; i++) {
			ResourceCollector.addHeroFullResources(g, Game.dynamicData.getHero(opponentUnitNames[i]));
		}
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Runs after the parent's focus handling, so control bindings end up unbound whatever the
		// parent set.
		InputBindings.unbindControls(this);
	}

	@Override
	public Entity[] loadEntities(Side side) {
		// The own side is labelled with the profile's user name and the other side with the
		// house's user_name; both use the same avatar.
		if (side == mySide) {
			stage.setSideEntities(side, Game.profile.getUserName(), Game.services.campaignFacebookAvatar, ownUnits);
			return ownUnits;
		} else {
			stage.setSideEntities(side, houseToAttack.user_name, Game.services.campaignFacebookAvatar, opponentUnits);
			return opponentUnits;
		}
	}

}
