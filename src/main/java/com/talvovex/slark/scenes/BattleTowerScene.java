/*
 * Runs a timed attack on another player's tower: the player's hero fights a defending tower and,
 * if the house has one, a defending hero that revives after a delay. The constructor builds both
 * sides' picks and upgrades from the player's profile and the house data, and turns the house's
 * boost duration into a list of revive delays. The base scene's setup hooks then run in turn:
 * afterSetup creates the player's hero and controller, createTower and createEntity place the
 * defenders, and advance runs every AI behavior and counts down revives. When the attack finishes,
 * the scene hands the same inputs to AdBattleScene.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.components.ParticleSystem;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.components.Weight;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineLevel;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineLevelInGame;
import com.talvovex.slark.http.model.HouseHttp;
import com.talvovex.slark.http.model.HousesToAttackHttp;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.TimedAttackBattle;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.SkillCaster;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.dev.DevBattleSetupScene;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class BattleTowerScene extends BattleScene {

    /**
     * Taken from the loaded resources in bindTextures; spawnDefendTower needs it only when it
     * plays the revive animation.
     */
    private ParticleEffectPool reviveEffectPool;

    // ============
    // TOWER SETTING
    // ============

    private static final Side towerSide = Side.Left;

    /**
     * The side whose pick holds the house's hero; the revive logic and hasEnemyHero read this
     * index.
     */
    private static final Side enemySide = towerSide.getOpposite();

    // ============
    // MODEL
    // ============

    private final String towerName;
    private final HousesToAttackHttp.HouseToAttackHttp houseToAttack;
    private final String[] upgradeIds;
    private final String[] abilityIds;
    private final SimpleSecureInt seedSource;
    /**
     * Revive delays, one per revive in order, already scaled by the house's boost duration; null
     * when the config has no maximum delays.
     */
    private final float[] scaledValues;
    private final OnlineLevel levelInfo;
    private final AdRegion adRegion;
    private final PickData[] picks;
    private final boolean hasEnemyHero;

    // ============
    // CONTROLLER
    // ============

    private AiBehavior towerAi;
    /**
     * Holds every AI behavior that advance ticks: the tower's SkillCaster and the current defender
     * AI. Created in afterSetup, so createTower and spawnDefendTower must run after it.
     */
    private ArrayList<AiBehavior> aiList;
    /**
     * The live defender hero; respawning replaces it with a new entity.
     */
    private Entity defendTowerEntity;

    // ============
    // RUNNER
    // ============

    private int boostIndex;

    /**
     * Seconds left before the defender revives. A value of zero or less stops respawning, because
     * advance only counts down while it is positive.
     */
    private SecureFloat spawnCooldown;

    private boolean devMode;

    /**
     * While true, updateScene only animates the UI and the battle does not advance.
     */
    private boolean paused;

    public BattleTowerScene(AdRegion adRegion, String towerName, String[] upgradeIds, String[] abilityIds, int seed, HousesToAttackHttp.HouseToAttackHttp houseToAttack) {
        super(GameMode.Tower, Game.dynamicData.getRandomOnlineLevel().lid, new PickData(towerName, abilityIds, upgradeIds), towerSide);

        this.adRegion = adRegion;
        this.towerName = towerName;
        this.upgradeIds = upgradeIds;
        this.abilityIds = abilityIds;
        this.seedSource = new SimpleSecureInt(seed);
        this.houseToAttack = houseToAttack;

        AttackDefend attackData = Game.dynamicData.attackDefend;

        // A longer boost moves each delay from its maximum toward its minimum. With max 10, min 4,
        // boost_duration 30 and maxBoostDuration 60, rate is 0.5 and the delay is 10 - 0.5 * 6 =
        // 7; a boost at or above the maximum gives the minimum delay.
        float[] maxDelays = attackData.reviveDefenderHeroMaxDelays;
        scaledValues = (maxDelays == null ? null : new float[maxDelays.length]);
        if (scaledValues != null) {
            float rate = MathUtils.clamp(houseToAttack.boost_duration * 1f / attackData.maxBoostDuration.reveal(), 0f, 1f);
            for (int i = 0, n = scaledValues.length; i < n; i ++) {
                float min = attackData.reviveDefenderHeroMinDelays[i];
                scaledValues[i] = maxDelays[i] - rate * (maxDelays[i] - min);
            }
        }

        levelInfo = Game.dynamicData.getOnlineLevel(levelId);

        // Index by each side's index; the house side gets only its hero, with no abilities or
        // upgrades.
        picks = new PickData[2];
        picks[mySide.index.reveal()] = pickData;
        picks[mySide.getOpposite().index.reveal()] = new PickData(houseToAttack.details.hero, new String[0], new String[0]);

        upgrades = new UpgradeData[2];
        upgrades[mySide.index.reveal()] = Game.profile.upgradeData;

        // The defender hero's level comes from the house details; with no hero the upgrade data
        // stays empty.
        UpgradeData upgrade = new UpgradeData();
        HouseHttp.HouseDetailsHttp details = houseToAttack.details;
        if (details.hero != null) {
            upgrade.putUpgrade(details.hero, details.hero_level);
        }
        upgrades[mySide.getOpposite().index.reveal()] = upgrade;

        hasEnemyHero = (picks[enemySide.index.reveal()].hero != null);

        gameParameters = new GameParameters();
        gameParameters.randomSeed = System.currentTimeMillis();
        gameParameters.towerAttackerSide = mySide;
        gameParameters.towerDuration.store(Game.dynamicData.attackDefend.battleDuration.reveal());

        assetManager = Game.sharedResources.batchOfPointers(levelInfo.ingameDetails);

        boostIndex = 0;
        // The first delay is used right away and boostIndex moves to 1. Without delay data the
        // cooldown is -1, so the defender never revives.
        spawnCooldown = new SecureFloat(scaledValues == null ? -1 : scaledValues[boostIndex++]);

        devMode = false;
        paused = false;
    }

    @Override
    protected String getSceneTag() {
        return "BATTLE_TOWER_SCENE";
    }

    private void showTutorial() {
        TimedAttackBattle actualBattle = (TimedAttackBattle) stage;
        Tutorials.showInTowerBattle(null, actualBattle,
                actualBattle.sideActor, actualBattle.timerActor);
    }

    /**
     * Creates the defender hero at its side's start point with the defender speed bonuses.
     * Optionally adds a separate particle entity playing the revive effect there. Then swaps in a
     * new DefendTower AI bound to it, removing the old one so only one defender AI runs.
     */
    private Entity spawnDefendTower(Side defendSide, boolean animation) {
        Hero enemyHeroInfo = Game.dynamicData.getHero(picks[defendSide.index.reveal()].hero);

        Transform defendHeroTransform = Transform.obtainAtDepth(sideStart[defendSide.index.reveal()], 0, 20);

        //
        // Create entity
        //

        Entity defendHeroEntity = battleSetup.createHeroWithSpeedBonus(
                enemyHeroInfo, defendSide, defendHeroTransform,
                Game.dynamicData.constants.adDefenderHeroAddSpeed, Game.dynamicData.constants.adDefenderHeroAddAttackSpeed);
        defendHeroEntity.addToWorld();

        if (animation) {
            Entity effectEntity = world.createEntity();

            effectEntity.addComponent(Transform.obtainCopy(defendHeroTransform));

            ParticleSystem particle = ParticleSystem.obtain(0, 0);
            effectEntity.addComponent(particle);

            Visual visualPart = Visual.obtain(effectEntity);
            visualPart.particleEmitter = particle;
            particle.addTemplate("revive", reviveEffectPool, 0, 0, 0, 0, true, true);
            visualPart.play("revive", 2.0f);
            effectEntity.addComponent(visualPart);

            effectEntity.addComponent(Weight.obtain(2));

            effectEntity.addToWorld();
        }
        //
        // Add to ai controller
        //

        if (towerAi != null) aiList.remove(towerAi);
        // The AI level is read from the tower's incLevels at tower_level - 1 and is at least 1.
        int lv = Math.max(1, UpgradeCalculator.getLevelIntValue(Game.dynamicData.attackDefend.tower.getDetails().incLevels,
            (houseToAttack.details.tower_level - 1), "ai_level"));
        towerAi = BaseAiController.create(AiType.DefendTower,
                lv,
                defendHeroEntity,
                enemyHeroInfo,
                upgrades[defendSide.index.reveal()],
                gridCells[defendSide.index.reveal()],
                gridCells[defendSide.getOpposite().index.reveal()],
                defendSide,
                this.battleController,
                boundarySystem,
                battleEntity);
        aiList.add(towerAi);

        return defendHeroEntity;
    }

    /**
     * The first call with load set blocks until the initial batch is ready, reads the level data,
     * then queues the skin, pick, pair, optional music and stage resources into the same batch.
     * Every call then steps loading and reports its progress.
     */
    @Override
    public float getLoadProgress(boolean load) {
        if (load) {
            assetManager.waitUntilLoaded();

            // Game scene need these information to load its resource

            levelData = assetManager.get(levelInfo.ingameDetails, OnlineLevelInGame.class);

            PointerGroup group = new PointerGroup();
            ResourceCollector.addSkinResources(group, houseToAttack.details.tower_level);
            ResourceCollector.addAllPickResources(group, picks);
            ResourceCollector.addPairResources(group, (OnlineLevelInGame) levelData);

            if (Game.config.enableMusic && levelData.music != null) {
                group.addPointer(levelData.music);
            }

            group.addGroup(((TimedAttackBattle) stage).createResources());
            Game.sharedResources.addGroupToBatch(assetManager, group);
        }
        assetManager.update();
        return assetManager.getProgress();
    }

    /**
     * Adds the revive particle effect, which bindTextures later reads as reviveEffectPool.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup g = new PointerGroup();
        g.addPointer(Game.services.heroRebornEffect);
        return Game.resources.addGroupToBatch(bag, g);
    }

    @Override
    public void updateScene(float dt) {
        if (paused)
            stage.act(dt);
        else
            super.updateScene(dt);
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        reviveEffectPool = resources.getResourceTyped(Game.services.heroRebornEffect, ParticleEffectPool.class);
    }

    /**
     * Builds the lockstep loop, then the player's own picked hero at depth 21 with the attacker
     * speed bonuses, then the controller that drives it. Clears the AI list last so the tower and
     * defender AIs can be added to it.
     */
    @Override
    protected void afterSetup() {
        aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);

        Hero enemyHeroInfo = Game.dynamicData.getHero(pickData.hero);
        battleEntity = battleSetup.createHeroWithSpeedBonus(
                enemyHeroInfo, mySide, Transform.obtainAtDepth(sideStart[mySide.index.reveal()], 0, 21),
                Game.dynamicData.constants.adAttackerHeroAddSpeed, Game.dynamicData.constants.adAttackerHeroAddAttackSpeed);
        battleEntity.addToWorld();

        overlaySystem = new PlayerController(false,
                battleModel,
                pickData,
                upgrades[mySide.index.reveal()],
                gridCells[mySide.getOpposite().index.reveal()],
                mySide,
                sideBounds[mySide.index.reveal()],
                battleEntity,
                aiSystem,
                cameraController);

        aiList = new ArrayList<AiBehavior>();
        towerAi = null;
    }

    @Override
    protected IngameStage createIngameStage() {
        // The dev mode flag must be set before the stage is created to reach setSurrendered.
        IngameStage actualBattle = new TimedAttackBattle(adRegion, seedSource.reveal(), houseToAttack, batch, gameParameters, pickData, picks, battleModel).setSurrendered(devMode);
        actualBattle.hideFoodBar();
        return actualBattle;
    }

    @Override
    protected void setupBattleField() {
        super.setupBattleField();
        // Shifts the start point of the side opposite the tower by 500 units: with the tower on
        // the left, the right side's start moves 500 lower.
        sideStart[towerSide.getOpposite().index.reveal()] += (towerSide == Side.Left ? -1 : 1) * 500;
    }

    @Override
    protected void initLayers() {
        gridCells = new Equipment[2][];
        // One equipment grid per pick, indexed by side index.
        for (int i = 0, n = picks.length; i < n; i ++) {
            gridCells[i] = GameDataUtils.getPickItems(picks[i]);
        }
    }

    public BattleTowerScene enableDevMode() {
        devMode = true;
        return this;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void advance(float dt) {
        /* Ai system */ {
            // The loop bound is read once; behaviors added by a respawn later in this step are
            // first ticked on the next call.
            for (int i = 0, n = aiList.size(); i < n; i ++) {
                aiList.get(i).update(dt);
            }
        }

        /*
         * Respawn the defender hero
         */

        if (hasEnemyHero && spawnCooldown.reveal() > 0) {
            Side defendSide = enemySide;
            Entity enemyHeroEntity = battleController.getEntity(defendSide);

            if (!enemyHeroEntity.isActive()) {
                spawnCooldown.subtract(dt);
                if (spawnCooldown.reveal() <= 0) {
                    defendTowerEntity = spawnDefendTower(defendSide, true);

                    battleController.setEntity(defendSide, defendTowerEntity);

                    // Later revives use the next delay in order; once the list runs out, the last
                    // delay repeats. With three delays the order of use is 0, 1, 2, 2, 2.
                    spawnCooldown.store(scaledValues[MathUtils.clamp(boostIndex++, 0, scaledValues.length - 1)]);
                }
                stage.showCooldown(defendSide, spawnCooldown.reveal());
            } else {
                stage.showCooldown(defendSide, 0);
            }
        }

        super.advance(dt);
    }

    @Override
    public void create() {
        stage.setImageResources(assetManager);
        super.create();

        addInputProcessors();

        showTutorial();
    }

    /**
     * Outside dev mode the result scene receives the same attack inputs plus the battle model. In
     * dev mode the scene stack is reset to the main menu with the dev setup on top.
     */
    @Override
    public void finishAttack(Side side) {
        super.finishAttack(side);
        if (! devMode) {
            Game.sceneManager.pushScene(
                    new AdBattleScene(adRegion, towerName, upgradeIds, abilityIds, seedSource.reveal(), houseToAttack, battleModel));
        } else {
            Game.sceneManager.gotoScene(new MainMenuScene2());
            Game.sceneManager.pushScene(new DevBattleSetupScene());
        }
    }

    @Override
    public Entity createEntity(Side side, int laneId) {
        // The player's hero already exists from afterSetup, so lane 0 only binds its info to the
        // stage and returns it; any other lane refreshes the stage and creates nothing.
        if (side == mySide) {
            // Only load data, not create entity
            if (laneId == 0) {
                Hero heroInfo = Game.dynamicData.getHero(pickData.hero);

                stage.setHeroInfo(side, Game.profile.getUserName(), heroInfo, battleEntity);

                return battleEntity;
            } else {
                refreshStage(stage);
                return null;
            }
        } else {
            if (hasEnemyHero) {
                // The first request spawns the defender without animation and moves the camera to
                // it. Later requests return the current one, which respawns may have replaced.
                if (defendTowerEntity == null) {
                    defendTowerEntity = spawnDefendTower(side, false);

                    Transform t = defendTowerEntity.getComponent(Transform.class);

                    cameraController.holdThenSnapTo(t.posX.reveal(), t.posY.reveal(), 0.3f);

                    Hero hero = Game.dynamicData.getHero(picks[side.index.reveal()].hero);
                    if (hasEnemyHero) {
                        stage.updatePortrait(enemySide, hero);
                    }
                }
                return defendTowerEntity;
            } else {
                return null;
            }
        }
    }

    /**
     * Places the tower flipped on the right side at depth 16 and shows it with the house owner's
     * name. Registers a SkillCaster whose level index is tower_level - 1.
     */
    @Override
    public Entity createTower(Side side) {
        Entity tower = battleSetup.createTower(
                houseToAttack.details.tower_level,
                houseToAttack.boost_duration,
                side,
                Transform.obtainFlipped(sideInset[side.index.reveal()], 0, 16, side == Side.Right, 0));

        tower.addToWorld();

        stage.setHeroEntity(side, houseToAttack.user_name, Game.dynamicData.attackDefend.tower.getCircleIcon(houseToAttack.details.tower_level), tower);

        aiList.add(new SkillCaster(world, battleController, side, tower, houseToAttack.details.tower_level - 1));

        return tower;
    }
}
