/*
 * Runs a campaign battle in which the player's hero fights a fixed list of scripted enemy heroes,
 * one after another, on a field that widens as the fight goes on. initLayers fills the per-side
 * equipment grids, upgrades and cosmetics, setupBattleField moves the enemy start point, and
 * afterSetup builds the lockstep loop, the player's hero, its controller and the shared aiList.
 * createEntity spawns enemy hero number index. For each hero after the first it widens the enemy
 * edge by 200 pixels and puts a new enemy AI in place of the old one. advance updates every entry
 * of aiList before the base simulation step, and finishAttack pushes the reward scene.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.SimpleBattleState;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.AiController;
import com.talvovex.slark.ingame.ai.SlotTimerAi;
import com.talvovex.slark.ingame.ai.SpawnDeckAi;
import com.talvovex.slark.ingame.ai.WaveSpawner;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class BattleCampaignScene extends BattleScene {

    /**
     * Holds the same object as levelData. Later code casts levelData to CampaignLevelInGame, and
     * that cast holds because the constructor assigns both fields.
     */
    protected final DynamicIndex.CampaignLevelInGame levelInGame;
    protected final UpgradeData upgradeData;
    /**
     * Every AI ticked by advance. afterSetup recreates it, and spawnEnemyHero adds to it and
     * removes from it as enemy heroes change.
     */
    protected ArrayList<AiBehavior> aiList;
    protected WaveSpawner heroAi;
    /**
     * Controller of the enemy hero currently on the field. It is removed from aiList before the
     * next enemy hero gets its own controller.
     */
    protected AiBehavior enemyAi;
    private boolean cosmeticWarningShown;
    private final int levelIndex;

    /**
     * When true, updateScene only acts the stage and skips the base scene update.
     */
    private boolean customUpdate;

    public BattleCampaignScene(Side mySide, PickData pickData, UpgradeData upgradeData,
                               DynamicIndex.CampaignLevelInGame levelInGame, int levelIndex) {
        super(GameMode.Normal, "", pickData, mySide);
        this.upgradeData = upgradeData;
        this.levelInGame = levelInGame;
        this.levelData = levelInGame;
        this.customUpdate = false;
        gameParameters = new GameParameters();
        // The seed comes from wall-clock milliseconds, so two battles on the same level get
        // different random sequences.
        gameParameters.randomSeed = System.currentTimeMillis();

        this.levelIndex = levelIndex;
    }

    @Override
    protected String getSceneTag() {
        return "BATTLE_CAMPAIGN_SCENE";
    }

    // Option - called after all stuffs have been created
    protected void onCreated() {
    }

    public boolean isCampaignBattle() {
        return false;
    }

    /**
     * Places enemy hero number heroIndex at the enemy start, offset by spawnDeltaX toward the
     * field. For example, on the Right side with start 1000 and spawnDeltaX 50, the hero stands at
     * x 950. It also attaches the hero's AI and optional cosmetic.
     */
    private Entity spawnEnemyHero(Side enemySide, int heroIndex) {
        DynamicIndex.AiHero aiHero = ((DynamicIndex.CampaignLevelInGame) levelData).heroes[heroIndex];
        DynamicIndex.Hero heroData = Game.dynamicData.getHero(aiHero.hero);

        Transform t = Transform.obtainAtDepth(
                sideStart[enemySide.index.reveal()] + aiHero.spawnDeltaX * (enemySide == Side.Left ? 1 : -1),
                0,
                20);

        Entity hero = battleSetup.createHero(heroData, enemySide, t);
        hero.addToWorld();

        if (enemyAi != null) {
            aiList.remove(enemyAi);
        }

        // Heroes flagged useBigBossAi, or configured with AiType.BigBoss, get a SpawnDeckAi. All
        // others get a BaseAiController built from the enemy side's upgrades and both sides'
        // grids.
        if (!heroData.loadDetails().useBigBossAi && aiHero.aiType != AiType.BigBoss) {
            enemyAi = BaseAiController.create(
                    aiHero.aiType, aiHero.aiLevel, hero, heroData,
                    upgrades[enemySide.index.reveal()],
                    gridCells[enemySide.index.reveal()],
                    gridCells[enemySide.getOpposite().index.reveal()],
                    enemySide,
                    battleController, boundarySystem, battleEntity
            );
        } else {
            enemyAi = new SpawnDeckAi(world, battleController, enemySide, hero, aiHero.aiLevel, isCampaignBattle());
        }
        aiList.add(enemyAi);

        if (heroData.loadDetails().bigBoss) {
            cameraController.setMirrored(true);
        }

        {
            // The cosmetic sits at the raw side start, without the hero's spawnDeltaX offset, at a
            // depth of deltaZWithOwner plus the hero depth of 20.
            Cosmetic cosmetic = bonusData[enemySide.index.reveal()];
            if (cosmetic != null) {
                Entity cosmeticEntity = battleSetup.createCosmetic(cosmetic,
                        hero,
                        Transform.obtainAtDepth(sideStart[enemySide.index.reveal()], 0, cosmetic.getDetails().deltaZWithOwner + 20)
                        , enemySide);
                cosmeticEntity.addToWorld();

                aiList.add(new AiController(cosmetic, cosmeticEntity, hero, boundarySystem, enemySide));
            }
        }
        return hero;
    }

    /**
     * Pushes one edge of the field outward and moves the spawn point with it. Left lowers minX and
     * Right raises maxX. For example, maxX 1200 with pixels 200 becomes 1400, and the next enemy
     * hero spawns there. heroAi is used here, so afterSetup must already have run.
     */
    private void shiftSpawnLine(Side side, int pixels) {
        switch (side) {
            case Left:
                minX -= pixels;
                boundarySystem.setLeftBound(minX);
                cameraController.setMinX(minX);
                battleRenderer.setCameraX(minX);
                sideStart[side.index.reveal()] = minX;
                sideBounds[side.index.reveal()] = minX;
                break;
            case Right:
                maxX += pixels;
                boundarySystem.setRightBound(maxX);
                cameraController.setMaxX(maxX);
                battleRenderer.setEndX(maxX);
                sideStart[side.index.reveal()] = maxX;
                sideBounds[side.index.reveal()] = maxX;
                break;
            default:
                return;
        }
        // The player's side moves the spawn x of PlayerController, while the other side resets the
        // wave spawner to the new bound.
        if (side == mySide) {
            overlaySystem.setSpawnX(sideBounds[side.index.reveal()]);
        } else {
            heroAi.setInterval(sideBounds[side.index.reveal()]);
        }
    }

    /**
     * On the first call it gathers level, equipment, stage and extra resources into a batch and
     * blocks until they load. It then adds pick resources and optional music to the same batch.
     * Every call advances loading and reports the batch's progress.
     */
    @Override
    public float getLoadProgress(boolean firstTime) {
        if (firstTime) {
            PointerGroup resources = new PointerGroup();
            ResourceCollector.addHeroAndItemResources(resources, levelInGame);
            ResourceCollector.addItemArrayResources(resources, GameDataUtils.toItemArray(levelInGame.equipments));
            resources.addGroup(((SimpleBattleState) stage).createResources());
            addExtraResources(resources);

            this.assetManager = Game.sharedResources.batchOf(resources);
            this.assetManager.waitUntilLoaded();

            // Pick resources and music are added only after the blocking wait, so later calls load
            // them step by step.
            ResourceCollector.addPickResources(resources, pickData);

            if (Game.config.enableMusic) {
                // Get music
                ResourcePointer bgmPtr = levelData.music;
                if (bgmPtr != null) resources.addPointer(bgmPtr);
            }

            Game.sharedResources.addGroupToBatch(assetManager, resources);
        }

        assetManager.update();
        return assetManager.getProgress();
    }

    @Override
    public void updateScene(float deltaTime) {
        if (customUpdate) {
            stage.act(deltaTime);
        } else {
            super.updateScene(deltaTime);
        }
    }

    /**
     * Order matters here. aiSystem and battleEntity must exist before PlayerController,
     * WaveSpawner and the cosmetic are built from them. aiList is recreated and enemyAi cleared
     * before any enemy hero spawns.
     */
    @Override
    protected void afterSetup() {
        aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);

        DynamicIndex.Hero heroData = Game.dynamicData.getHero(pickData.hero);
        // The player's hero uses depth 21, one above the enemy hero depth of 20 used in
        // spawnEnemyHero.
        battleEntity = battleSetup.createHero(heroData, mySide, Transform.obtainAtDepth(sideStart[mySide.index.reveal()], 0, 21));
        battleEntity.addToWorld();

        // The controller is given the opposite side's grid cells and this side's bound as its
        // spawn line, which shiftSpawnLine later moves.
        overlaySystem = new PlayerController(true, battleModel, pickData, upgradeData,
                gridCells[mySide.getOpposite().index.reveal()], mySide, sideBounds[mySide.index.reveal()],
                battleEntity, aiSystem, cameraController);

        aiList = new ArrayList<>();
        enemyAi = null;

        // The wave spawner works for the enemy side, starting at that side's bound and following
        // the level's wave list.
        heroAi = new WaveSpawner(aiSystem, mySide.getOpposite(),
                sideBounds[mySide.getOpposite().index.reveal()],
                ((DynamicIndex.CampaignLevelInGame) levelData).waves);
        aiList.add(heroAi);

        // The slot timer AI is added only when controller input is enabled.
        if (InputBindings.isControllerEnabled()) {
            aiList.add(new SlotTimerAi(overlaySystem));
        }

        // Create cosmetic
        Cosmetic cosmetic = bonusData[mySide.index.reveal()];
        if (cosmetic != null) {
            Entity cosmeticEntity = battleSetup.createCosmetic(cosmetic,
                    battleEntity,
                    Transform.obtainAtDepth(sideStart[mySide.index.reveal()], 0, cosmetic.getDetails().deltaZWithOwner + 21),
                    mySide);
            cosmeticEntity.addToWorld();

            aiList.add(new AiController(cosmetic, cosmeticEntity, battleEntity, boundarySystem, mySide));
        }
    }

    @Override
    protected IngameStage createIngameStage() {
        // getLoadProgress and createEntity cast stage to SimpleBattleState, which relies on this
        // return type.
        return new SimpleBattleState(levelInGame, batch, pickData, battleModel);
    }

    @Override
    protected void setupBattleField() {
        super.setupBattleField();
        DynamicIndex.CampaignLevelInGame levelData = (DynamicIndex.CampaignLevelInGame) this.levelData;

        // A bit of adjust spaceSpacing
        Side side = mySide.getOpposite();
        // Moves the enemy start inward by additionalHeroSpawnPointX. For example, a Right start of
        // 1000 with a value of 100 becomes 900, while a Left start grows by 100.
        sideStart[side.index.reveal()] += levelData.additionalHeroSpawnPointX * (side == Side.Right ? -1 : 1);
    }

    /**
     * Fills two-entry arrays indexed by side. The player's slots come from the pick and profile
     * data, and the enemy's slots come from the level.
     */
    @Override
    protected void initLayers() {
        final DynamicIndex.CampaignLevelInGame lvl = levelInGame;
        gridCells = new DynamicIndex.Equipment[2][];
        gridCells[mySide.index.reveal()] = GameDataUtils.getPickItems(pickData);
        if (lvl.equipments != null) {
            gridCells[mySide.getOpposite().index.reveal()] = GameDataUtils.toItemArray(lvl.equipments);
        } else {
            // A level without equipment gets an empty array rather than null.
            gridCells[mySide.getOpposite().index.reveal()] = new DynamicIndex.Equipment[0];
        }

        upgrades = new UpgradeData[2];
        upgrades[mySide.index.reveal()] = upgradeData;
        upgrades[mySide.getOpposite().index.reveal()] = new UpgradeData(lvl.upgrades);

        bonusData = new DynamicIndex.Cosmetic[2];
        bonusData[mySide.index.reveal()] = Game.dynamicData.getCosmetic(pickData.cosmetic);
        bonusData[mySide.getOpposite().index.reveal()] = lvl.cosmetic != null ?
                Game.dynamicData.getCosmetic(lvl.cosmetic)
                : null;
    }

    /**
     * Hook with no body. The first getLoadProgress call invokes it so that subclasses can add
     * resources to the batch.
     */
    public void addExtraResources(PointerGroup resource) {

    }

    @Override
    public void advance(float deltaTime) {
        // The size is read once, so AIs appended during this loop wait until the next tick. All
        // AIs update before the base advance runs.
        int size = aiList.size();
        for (int i = 0; i < size; i++) {
            aiList.get(i).update(deltaTime);
        }

        super.advance(deltaTime);
    }

    @Override
    public void create() {
        // Needs the asset batch that getLoadProgress built, so loading must finish before create
        // runs.
        stage.setImageResources(assetManager);

        super.create();
        addInputProcessors();
        onCreated();
    }

    @Override
    public void finishAttack(Side winnerSide) {
        super.finishAttack(winnerSide);

        DynamicIndex.CampaignLevelInGame levelInGame = (DynamicIndex.CampaignLevelInGame) levelData;
        // Pushes the reward scene for this level index whichever side won. The toast below appears
        // only if cosmeticWarningShown is set.
        Game.sceneManager.pushScene(new EndlessRewardScene(levelIndex, battleModel));
        if (cosmeticWarningShown) {
            final Cosmetic cosmetic = Game.dynamicData.getCosmetic(pickData.cosmetic);
            if (cosmetic != null) {
                Toast2.showToast(Game.tModel.cosmetic_out_of_use(cosmetic.name));
            }
        }
    }

    @Override
    public void prepareSides() {
        DynamicIndex.CampaignStory campaignStory = ((DynamicIndex.CampaignLevelInGame) levelData).story;
        // A level story with a start section opens its StoryScene before the base side preparation
        // runs.
        if (campaignStory != null && campaignStory.start != null) {
            Game.sceneManager.gotoScene(new StoryScene(campaignStory, campaignStory.start));
        }

        super.prepareSides();
    }

    /**
     * For the player's side, index 0 returns the hero built in afterSetup and any other index
     * returns null. For the enemy side, each index within the heroes array spawns that hero and
     * any index past the end returns null.
     */
    @Override
    public Entity createEntity(Side side, int index) {
        final DynamicIndex.CampaignLevelInGame levelInGame = this.levelInGame;
        if (side == mySide) {
            if (index == 0) {
                DynamicIndex.Hero heroData = Game.dynamicData.getHero(pickData.hero);
                stage.setHeroInfo(side, heroData.name, heroData, battleEntity);

                return battleEntity;
            } else {
                refreshStage(stage);

                return null;
            }
        } else {
            if (index < levelInGame.heroes.length) {
                if (levelInGame.story != null) {
                    DynamicIndex.CampaignStory s = levelInGame.story;
                    // Talk lines play only if the talk table reaches this index and its entry is
                    // not empty.
                    if (index < s.heroesTalk.length && s.heroesTalk[index].length > 0)
                        Game.sceneManager.gotoScene(new StoryScene(s, s.heroesTalk[index]));
                }

                // From the second enemy hero on, the field widens first, so hero 1 spawns 200
                // pixels beyond hero 0's start.
                if (index > 0) {
                    shiftSpawnLine(side, 200);
                }

                AppLog.info("create enemy hero ", index);
                Entity hero = spawnEnemyHero(side, index);
                DynamicIndex.Hero heroData = Game.dynamicData.getHero(levelInGame.heroes[index].hero);
                stage.setHeroInfo(side, heroData.name, heroData, hero);

                // The portrait preview shows the next hero in the list, or nothing for the last
                // hero.
                final DynamicIndex.Hero nextHero = (index < levelInGame.heroes.length - 1) ?
                        Game.dynamicData.getHero(levelInGame.heroes[index + 1].hero)
                        : null;

                stage.updatePortrait(side, nextHero);

                // Move camera
                Transform t = hero.getComponent(Transform.class);
                cameraController.holdThenSnapTo(t.posX.reveal(), t.posY.reveal(), 0.3f);

                // We are on next page
                if (index > 0) ((SimpleBattleState) stage).addLoadingEffect();
                return hero;
            } else {
                return null;
            }
        }
    }
}
