/*
 * A boss battle against a shared server boss, where the player's damage is reported back to the
 * server when the fight ends. The constructor builds the opponent's pick and upgrades from the
 * server's in-game details, and it picks a boss level or a campaign level. `getLoadProgress` then
 * loads that level's resources, and `afterSetup` creates the player hero, the player controller
 * and a wave spawner. When the opponent's hero is picked, `createEntity` spawns the boss and
 * stores its components. `advance` then makes the boss stronger on four timers. `finishAttack`
 * submits the damage and saves failed submissions as pending on the profile.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.ServerBossUserData;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.OnlineBotBattle;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.SpawnDeckAi;
import com.talvovex.slark.ingame.ai.WaveSpawner;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class ServerBossBattleScene extends BattleScene {
	private final ServerBossHttp serverBoss;
	private final ServerBossStatusHttp bossStatus;
	/**
	 * When true, the big-boss level, background and AI choice are used whatever AI type the server
	 * sent.
	 */
	private final boolean forceBigBossAi;
	private final DynamicIndex.AiHero bossHeroData;
	private final ServerBossHttp.ServerBossInGameDetailsHttp inGameDetails;

	protected final DynamicIndex.UnitWave[] waves;
	protected final PickData[] pickDatas;

	private final DynamicIndex.LevelBase levelBase;

	/**
	 * Every controller here is updated on each `advance`. The wave spawner stays for the whole
	 * fight, while the boss AI is swapped whenever a boss spawns.
	 */
	protected ArrayList<AiBehavior> aiControllers;
	protected AiBehavior currentAi;

	private Entity bossEntity;
	private Combatant bossHealthComponent;
	private AbilityComponent bossDamageComponent;
	/**
	 * Each timer counts down seconds until its next boost. A timer that starts at zero or below
	 * never runs, so a zero interval turns that boost off.
	 */
	private float doubleDamageTimer;
	private float doubleArmorTimer;
	private float increaseDamageTimer;
	private float increaseArmorTimer;
	/**
	 * Holds the boss's armor value read at spawn. The current armor is rebuilt from it each frame
	 * as `round(baseDamage * armorMultiplier) + bonusArmor`.
	 */
	private int baseDamage;
	private float armorMultiplier;
	private int bonusArmor;

	public ServerBossBattleScene(String levelId, Side playerSide,
			PickData pickData, UpgradeData upgradeData,
			ServerBossHttp serverBoss, ServerBossStatusHttp bossStatus) {
		this(levelId, playerSide, pickData, upgradeData, serverBoss,
				bossStatus, false);
	}

	public ServerBossBattleScene(String levelId, Side playerSide,
			PickData pickData, UpgradeData upgradeData,
			ServerBossHttp serverBoss, ServerBossStatusHttp bossStatus,
			boolean forceBigBossAi) {
		super(GameMode.Normal, levelId, pickData, playerSide);

		this.serverBoss = serverBoss;
		this.bossStatus = bossStatus;
		this.forceBigBossAi = forceBigBossAi;
		this.inGameDetails = serverBoss.in_game_details;
		this.bossHeroData = new DynamicIndex.AiHero(inGameDetails.hero);
		this.waves = new DynamicIndex.UnitWave[inGameDetails.waves.length];
		for (int i = 0, l = waves.length; i < l; ++i) {
			waves[i] = new DynamicIndex.UnitWave(inGameDetails.waves[i]);
		}
		// The same condition is checked again in `getLoadProgress`, so the level chosen here and
		// the resources loaded there always match.
		if (serverBoss.in_game_details.hero.ai_type == AiType.BigBoss
				|| forceBigBossAi) {
			levelBase = Game.dynamicData.getBossLevel(levelId);
		} else {
			levelBase = Game.dynamicData.getCampaignLevel(levelId);
		}

		this.pickDatas = new PickData[2];
		// Both arrays are indexed by the side's index, so the player and the opponent each get
		// their own slot.
		this.pickDatas[playerSide.index.reveal()] = pickData;
		this.pickDatas[playerSide.getOpposite().index.reveal()] = new PickData(
				inGameDetails.hero.hero, inGameDetails.equipments,
				GameDataUtils.collectUniqueKeys(waves));

		this.upgrades = new UpgradeData[2];
		this.upgrades[playerSide.index.reveal()] = upgradeData;
		this.upgrades[playerSide.getOpposite().index.reveal()] = new UpgradeData(
				inGameDetails.upgrades);

		this.gameParameters = new GameParameters();
		// The seed comes from the clock, so each fight starts with a different random sequence.
		this.gameParameters.randomSeed = System.currentTimeMillis();

		assetManager = Game.sharedResources.batchOfPointers(levelBase.ingameDetails);

		bossEntity = null;
		bossHealthComponent = null;
		bossDamageComponent = null;

		doubleDamageTimer = inGameDetails.double_damage_interval;
		doubleArmorTimer = inGameDetails.double_armor_interval;
		increaseDamageTimer = inGameDetails.increase_damage_interval;
		increaseArmorTimer = inGameDetails.increase_armor_interval;
		baseDamage = 0;
		armorMultiplier = 1;
		bonusArmor = 0;
	}

	@Override
	protected String getSceneTag() {
		return "BATTLE_SERVER_BOSS_SCENE";
	}

	@Override
	public float getLoadProgress(boolean first) {
		// On the first call this blocks until the level data is loaded, then queues the picks,
		// background or level pair, music and stage resources. Every call then moves loading
		// forward and returns the progress.
		if (first) {
			assetManager.waitUntilLoaded();
			levelData = assetManager.getResourceTyped(
					levelBase.ingameDetails,
					DynamicIndex.OnlineLevelInGame.class);

			PointerGroup group = new PointerGroup();
			ResourceCollector.addAllPickResources(group, pickDatas);
			if (serverBoss.in_game_details.hero.ai_type == AiType.BigBoss
					|| forceBigBossAi) {
				DynamicIndex.LevelBackground bg = Game.dynamicData.getBackground(levelData.background);
				group.addPointers(bg.back, bg.front);
			} else {
				ResourceCollector.addPairResources(group,
						(DynamicIndex.OnlineLevelInGame) levelData);
			}
			if (Game.config.enableMusic) {
				if (levelData.music != null) {
					group.addPointer(levelData.music);
				}
			}
			// This cast holds because `createIngameStage` always returns an `OnlineBotBattle`.
			group.addGroup(((OnlineBotBattle) stage).createResources());

			Game.sharedResources.addGroupToBatch(assetManager, group);
		}

		assetManager.update();

		return assetManager.getProgress();
	}

	@Override
	protected void afterSetup() {
		aiSystem = new LockstepGameLoop(battleController, battleModel, world,
				battleSetup, boundarySystem);

		DynamicIndex.Hero heroData = Game.dynamicData.getHero(pickData.hero);
		// The player hero is placed at its side's start point at depth 21, and the boss later uses
		// depth 20.
		battleEntity = battleSetup.createHero(heroData, side,
				Transform.obtainAtDepth(sideStart[side.index.reveal()], 0, 21));
		battleEntity.addToWorld();

		// The player's grid cells come from the opposite index, matching how `spawnBoss` gives the
		// AI the other side's cells as its second grid.
		overlaySystem = new PlayerController(true, battleModel, pickData,
				upgrades[side.index.reveal()],
				gridCells[side.getOpposite().index.reveal()], side,
				sideBounds[side.index.reveal()], battleEntity, aiSystem,
				this.cameraController);

		aiControllers = new ArrayList<AiBehavior>();
		currentAi = null;
		// The spawner plays the server's waves for the boss's side, next to whatever boss AI is
		// added later.
		aiControllers.add(new WaveSpawner(aiSystem, side.getOpposite(),
				sideBounds[side.getOpposite().index.reveal()], waves));

		GameCommonUtil.onRenderStub(battleController);
	}

	@Override
	protected IngameStage createIngameStage() {
		return new OnlineBotBattle(batch, pickData, pickDatas, battleModel);
	}

	@Override
	protected void initLayers() {
		// important: team id as array id
		gridCells = new DynamicIndex.Equipment[2][];
		// Row `i` holds the pick items of the team with index `i`, and the other methods rely on
		// that when they look up a side's grid.
		for (int i = 0, l = pickDatas.length; i < l; ++i) {
			gridCells[i] = GameDataUtils.getPickItems(pickDatas[i]);
		}
	}

	protected Entity spawnBoss(Side side, int id) {
		DynamicIndex.AiHero aiHeroData = this.bossHeroData;
		DynamicIndex.Hero heroData = Game.dynamicData.getHero(aiHeroData.hero);

		// The boss is created with the server's shared health pool and the damage already dealt to
		// it, so it starts partly hurt.
		Entity boss = this.battleSetup.createHeroWithHealthPool(heroData, side,
				Transform.obtainAtDepth(sideStart[side.index.reveal()], 0, 20),
				bossStatus.health, bossStatus.damaged);
		boss.addToWorld();

		// Removing the earlier boss AI first leaves only one boss controller in the list, with the
		// wave spawner kept.
		if (currentAi != null) {
			aiControllers.remove(currentAi);
		}
		// && binds tighter than ||. Big bosses that use the big-boss AI, or any BigBoss AI, get
		// SpawnDeckAi; the rest get a controller for their AI type.
		if (heroData.loadDetails().bigBoss
				&& heroData.loadDetails().useBigBossAi
				|| aiHeroData.aiType == AiType.BigBoss) {
			currentAi = new SpawnDeckAi(world, battleController, side, boss,
					aiHeroData.aiLevel);
		} else {
			currentAi = BaseAiController.create(aiHeroData.aiType,
					aiHeroData.aiLevel, boss, heroData,
					upgrades[side.index.reveal()],
					this.gridCells[side.index.reveal()],
					this.gridCells[side.getOpposite().index.reveal()], side,
					battleController, boundarySystem, battleEntity);
		}
		aiControllers.add(currentAi);

		return boss;
	}

	@Override
	public void advance(float d) {
		// the boss grows stronger over time in damage and armor
		if (bossEntity != null && bossEntity.isActive()) {
			if (bossHealthComponent != null) {
				if (doubleDamageTimer > 0) {
					doubleDamageTimer -= d;
					// The `while` loop catches up when one frame covers several intervals. For
					// example, with interval 10, timer 1 and `d` 25, the timer falls to -24 and
					// then rises to -14, -4 and 6, so the value doubles three times. The doubling
					// is capped at 1024.
					while (doubleDamageTimer <= 0) {
						doubleDamageTimer += this.inGameDetails.double_damage_interval;
						bossHealthComponent.speedMultiplier = Math.min(
								bossHealthComponent.speedMultiplier * 2, 1024);
					}
				}
				if (increaseDamageTimer > 0) {
					increaseDamageTimer -= d;
					while (increaseDamageTimer <= 0) {
						increaseDamageTimer += this.inGameDetails.increase_damage_interval;
						bossHealthComponent.hitCount += this.inGameDetails.increase_damage;
					}
				}
			}
			if (bossDamageComponent != null) {
				if (doubleArmorTimer > 0) {
					doubleArmorTimer -= d;
					while (doubleArmorTimer <= 0) {
						doubleArmorTimer += this.inGameDetails.double_armor_interval;
						// The armor multiplier doubles on the same catch-up rule and is capped at
						// 32768.
						armorMultiplier = Math.min(armorMultiplier * 2, 32768);
					}
				}
				if (increaseArmorTimer > 0) {
					increaseArmorTimer -= d;
					while (increaseArmorTimer <= 0) {
						increaseArmorTimer += this.inGameDetails.increase_armor_interval;
						bonusArmor += this.inGameDetails.increase_armor;
					}
				}
				// Armor is written every frame from the value at spawn, so the boosts never build
				// on the already-boosted armor.
				bossDamageComponent.armor.store(MathUtils.round(baseDamage
						* armorMultiplier)
						+ bonusArmor);
			}
		}
		// The AI controllers run before the base battle advances.
		for (int i = 0, l = aiControllers.size(); i < l; ++i) {
			aiControllers.get(i).update(d);
		}
		super.advance(d);
	}

	@Override
	public void create() {
		stage.setImageResources(assetManager);

		super.create();

		this.addInputProcessors();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void finishAttack(Side winner) {
		super.finishAttack(winner);
		// The reported damage is the negation of `runningTime`, with a floor of 1. A value of -350
		// sends 350, and zero or a positive value sends 1.
		final long addedDamage = Math.max(1, -battleModel.runningTime.reveal());
		final int battleDuration = (int) battleModel.rage.reveal();
		GameServerApi.submitServerBossDamage(serverBoss.id, battleModel.pick.hero, addedDamage,
				battleModel.finished, battleDuration, new HttpCallback(
						Game.core) {
					@Override
					protected void execute() {
						boolean success = false;
						// A submission counts only on HTTP 200 with a trimmed body of exactly "ok"
						// or "last hit". Anything else is treated as a failure.
						if (this.success
								&& this.responseCode == 200) {
							body = body.trim();
							if (body.equals("ok") || body.equals("last hit")) {
								success = true;
							}
						}
                        ServerBossUserData data = Game.profile.serverBossUserDataMap.get(serverBoss.id);
						// Creates the profile's record for this boss the first time one is needed,
						// so either branch below can update it.
						if (data == null) {
							data = new ServerBossUserData();
                            Game.profile.serverBossUserDataMap.put(serverBoss.id, data);
						}
						if (!success) {
							Toast2.showToast(Game.tModel.can_not_sent_damage_server_boss);
							// Failed damage adds up as pending, while the pending duration keeps
							// only the longest failed battle.
							data.pendingDamage += addedDamage;
							data.pendingBattleDuration = Math.max(data.pendingBattleDuration, battleDuration); 
						} else {
							data.damage += addedDamage;
						}
					}
				});
        // The results scene is pushed at once, without waiting for the submission's callback.
        Game.sceneManager.pushScene(new ServerBossCompletedScene(serverBoss, battleModel));
	}

	@Override
	public Entity createEntity(Side side, int picking) {
		if (side == this.side) {
			// Picking 0 is the hero. For the player it is the entity already made in `afterSetup`.
			// Any other pick removes the stage's input processor and spawns nothing.
			if (picking == 0) { // hero
				DynamicIndex.Hero heroData = Game.dynamicData.getHero(pickData.hero);
				stage.setHeroInfo(side, Game.profile.getUserName(), heroData,
						battleEntity);
				// hero entity
				return battleEntity;
			} else {
				removeInputProcessor(stage);
				return null;
			}
		} else {
			if (picking == 0) {
				Entity e = spawnBoss(side, picking);
				DynamicIndex.Hero heroData = Game.dynamicData.getHero(bossHeroData.hero);
				stage.setHeroInfo(side, heroData.name, heroData, e);
				Transform t = e.getComponent(Transform.class);
				cameraController.holdThenSnapTo(t.posX.reveal(), t.posY.reveal(), 0.3f);

				// Storing the boss and its components here turns on the growth in `advance`. The
				// base armor is read once at spawn, or is 0 if the boss has no `AbilityComponent`.
				this.bossEntity = e;
				this.bossHealthComponent = e.getComponent(Combatant.class);
				this.bossDamageComponent = this.bossEntity.getComponent(AbilityComponent.class);
				this.baseDamage = this.bossDamageComponent != null ? this.bossDamageComponent.armor.reveal() : 0;

				return e;
			} else {
				return null;
			}
		}
	}

}
