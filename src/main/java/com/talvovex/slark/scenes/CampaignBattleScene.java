/*
 * Runs a campaign battle against a level's scripted list of enemy heroes, backed by a wave
 * spawner. The first getLoadProgress call loads the level's in-game data into levelData, which
 * initLayers, setupBattleField and afterSetup then read to fill the per-side equipment, upgrade,
 * cosmetic and start-position arrays. afterSetup creates the player hero, the player controller
 * and the aiControllers list, and these must exist before createEntity is asked for an enemy hero.
 * Each enemy hero after the first widens the enemy lane, and its AI replaces the previous hero's
 * AI in the list that advance ticks every frame. Story scenes are pushed at start, before each
 * enemy hero that has talk lines, and at the end before the result scene.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AiHero;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignStory;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.ingame.CampaignMissionPanel;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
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

public class CampaignBattleScene extends BattleScene {

    /**
     * Behaviors ticked in insertion order by advance: the wave spawner, an optional slot timer,
     * cosmetic controllers and the current enemy hero's AI.
     */
    protected ArrayList<AiBehavior> aiControllers;
    /**
     * Spawns the enemy waves; shiftLane passes it the new enemy bound whenever that lane widens.
     */
    protected WaveSpawner enemyAi;
    /**
     * AI of the most recently spawned enemy hero, kept so spawnHero can drop it from aiControllers
     * when the next hero arrives.
     */
    protected AiBehavior currentAi;
    /**
     * Result of decreasing the profile's cosmetic use count in recordCampaignUse; when true,
     * finishAttack shows an out-of-use toast.
     */
    private boolean cosmeticDepleted;
    /**
     * When the flag below is set, createEntity and spawnHero read enemy heroes from this instead
     * of levelData.
     */
    private DynamicIndex.LevelInGameBase rewardOverride;
    private boolean hasRewardOverride = false;

    /**
     * Index entry from findLevelData; its ingameDetails pointer is what getLoadProgress loads into
     * levelData.
     */
    protected final DynamicIndex.LevelBase levelEntry;
    protected final UpgradeData upgradeData;
    /**
     * Passed inverted to PlayerController, so a replay runs without player input enabled.
     */
    private final boolean replay;
    /**
     * When true, updateScene only acts the stage and the battle simulation does not advance.
     */
    private boolean scriptedMode;

    public CampaignBattleScene(
            String levelId,
            Side playerSide,
            PickData pickData,
            UpgradeData upgradeData,
            boolean replay
    ) {
        // findLevelData is protected and called here, so a subclass can source the level entry
        // from another table.
        super(GameMode.Normal, levelId, pickData, playerSide);
        this.levelEntry = findLevelData(levelId);
        this.upgradeData = upgradeData;
        this.replay = replay;
        this.scriptedMode = false;
        this.gameParameters = new GameParameters();
        // Seeding from the clock gives each campaign run a different random sequence.
        this.gameParameters.randomSeed = System.currentTimeMillis();
    }

    private Entity spawnHero(Side side, int index) {
        // index must be within the heroes array of the active level data (the reward override
        // when set). createEntity checks this before calling.
        AiHero aiHero = ((CampaignLevelInGame) (hasRewardOverride ? rewardOverride : levelData)).heroes[index];
        Hero hero = Game.dynamicData.getHero(aiHero.hero);
        // Spawn x is the side's start offset by spawnDeltaX toward the middle: added on the left,
        // subtracted on the right, e.g. right start 2200 with delta 100 gives 2100. Depth 20 sits
        // just below the player hero's 21.
        Transform tr = Transform.obtainAtDepth(
                sideStart[side.index.reveal()] + aiHero.spawnDeltaX * (side == Side.Left ? 1 : -1),
                0, 20);
        Entity entity = battleSetup.createHero(hero, side, tr);
        entity.addToWorld();

        // Removing the previous hero's AI stops it from being ticked once this hero takes over.
        if (currentAi != null) {
            aiControllers.remove(currentAi);
        }
        // A hero whose details flag useBigBossAi, or whose level entry asks for AiType.BigBoss,
        // gets a SpawnDeckAi; every other hero gets the AI type chosen by the factory, fed both
        // sides' grid cells and this side's upgrades.
        if (hero.loadDetails().useBigBossAi || aiHero.aiType == AiType.BigBoss) {
            currentAi = new SpawnDeckAi(world, battleController, side, entity, aiHero.aiLevel);
        } else {
            currentAi = BaseAiController.create(aiHero.aiType, aiHero.aiLevel, entity, hero, upgrades[side.index.reveal()], gridCells[side.index.reveal()], gridCells[side.getOpposite().index.reveal()], side, battleController, boundarySystem, battleEntity);
        }
        aiControllers.add(currentAi);

        // ranged heroes switch the camera mode
        if (hero.loadDetails().bigBoss) {
            // Nothing in this class sets mirroring back to false, so it stays on for the rest of
            // the battle.
            cameraController.setMirrored(true);
        }
        Cosmetic cosmetic = bonusData[side.index.reveal()];
        if (cosmetic != null) {
            // The cosmetic is placed at the side start, not at the hero's offset position, layered
            // deltaZWithOwner above the hero depth.
            tr = Transform.obtainAtDepth(sideStart[side.index.reveal()], 0, cosmetic.getDetails().deltaZWithOwner + 20);
            Entity en = battleSetup.createCosmetic(cosmetic, entity, tr, side);
            en.addToWorld();
            // This controller is not tracked by currentAi, so it stays in aiControllers when later
            // heroes spawn.
            aiControllers.add(new AiController(
                    cosmetic,
                    en,
                    entity,
                    boundarySystem,
                    side));
        }
        return entity;
    }

    /**
     * Widens one side's lane by delta: the left bound moves down, the right bound up, and
     * boundary, camera and renderer all receive the new edge. For example maxX 2000 with delta 200
     * becomes 2200, which is also stored as that side's start and bound. Any side other than Left
     * or Right changes nothing.
     */
    private void shiftLane(Side side, int delta) {
        int a;
        if (side == Side.Left) {
            minX = minX - delta;
            a = minX;
            boundarySystem.setLeftBound(a);
            cameraController.setMinX(a);
            battleRenderer.setCameraX(a);
        } else if (side == Side.Right) {
            maxX = maxX + delta;
            a = maxX;
            boundarySystem.setRightBound(a);
            cameraController.setMaxX(a);
            battleRenderer.setEndX(a);
        } else {
            return;
        }
        sideStart[side.index.reveal()] = a;
        sideBounds[side.index.reveal()] = a;
        // The player's controller gets the new spawn x; the enemy side instead updates the wave
        // spawner.
        if (side == playerSide) {
            overlaySystem.setSpawnX(sideBounds[side.index.reveal()]);
        } else {
            enemyAi.setInterval(sideBounds[side.index.reveal()]);
        }
    }

    /**
     * Marks the level unlocked and counts a play; create calls this first, so every entry counts,
     * replays included.
     */
    private void markLevelPlayed() {
        CampaignLevelUserData campaignLevel = Game.profile.getCampaignUserData(levelId);
        campaignLevel.unlocked = true;
        campaignLevel.plays++;
    }

    @Override
    public float getLoadProgress(boolean first) {
        if (first) {
            // The level's in-game details are loaded synchronously because the hero, item and
            // music lists in them decide what else must be loaded.
            assetManager = Game.sharedResources.batchOfPointers(levelEntry.ingameDetails);
            assetManager.waitUntilLoaded();
            levelData = assetManager.getResourceTyped(levelEntry.ingameDetails, CampaignLevelInGame.class);
            PointerGroup pg = new PointerGroup();
            ResourceCollector.addPickResources(pg, pickData);
            // addLevelResources casts stage to CampaignMissionPanel, so the stage must already
            // exist by the first call.
            addLevelResources(pg);
            if (Game.config.enableMusic && levelData.music != null) {
                pg.addPointer(levelData.music);
            }
            // The extra resources join the same batch, so the progress returned below covers both
            // the level details and everything added here.
            Game.sharedResources.addGroupToBatch(assetManager, pg);
        }
        assetManager.update();
        return assetManager.getProgress();
    }

    @Override
    public void updateScene(float dt) {
        if (scriptedMode) {
            stage.act(dt);
        } else {
            super.updateScene(dt);
        }
    }

    @Override
    protected void afterSetup() {
        // setup Ai system
        aiSystem = new LockstepGameLoop(
                battleController,
                battleModel,
                world,
                battleSetup,
                boundarySystem);

        Hero hero = Game.dynamicData.getHero(pickData.hero);
        // Player hero at depth 21, one above enemy heroes; createEntity later returns this same
        // entity for the player's index 0.
        battleEntity = battleSetup.createHero(
                hero,
                playerSide,
                Transform.obtainAtDepth(sideStart[playerSide.index.reveal()], 0, 21));
        battleEntity.addToWorld();

        // setup overlay system
        overlaySystem = new PlayerController(
                !replay,
                battleModel,
                pickData,
                upgradeData,
                gridCells[playerSide.getOpposite().index.reveal()],
                playerSide, sideBounds[playerSide.index.reveal()],
                battleEntity, aiSystem, cameraController);

        // Setup Enemy AI
        aiControllers = new ArrayList<>();
        currentAi = null;
        enemyAi = new WaveSpawner(aiSystem, playerSide.getOpposite(),
                sideBounds[playerSide.getOpposite().index.reveal()],
                ((CampaignLevelInGame) levelData).waves);
        aiControllers.add(enemyAi);
        // A slot timer is only added when controller input is enabled.
        if (InputBindings.isControllerEnabled()) {
            aiControllers.add(new SlotTimerAi(overlaySystem));
        }
        Cosmetic cosmetic = bonusData[playerSide.index.reveal()];
        if (cosmetic != null) {
            Transform tr = Transform.obtainAtDepth(sideStart[playerSide.index.reveal()], 0, cosmetic.getDetails().deltaZWithOwner + 21);
            Entity en = battleSetup.createCosmetic(cosmetic, battleEntity, tr, playerSide);
            en.addToWorld();
            aiControllers.add(new AiController(
                    cosmetic,
                    en,
                    battleEntity,
                    boundarySystem,
                    playerSide));
        }
    }

    @Override
    protected IngameStage createIngameStage() {
        // Other methods cast stage to CampaignMissionPanel, so an override must keep returning
        // that type.
        return new CampaignMissionPanel(levelId, batch, pickData, battleModel);
    }

    @Override
    protected void setupBattleField() {
        super.setupBattleField();
        
        CampaignLevelInGame levelInGame = (CampaignLevelInGame) levelData;
        
        // move the enemy start
        int side = playerSide.getOpposite() == Side.Right ? -1 : 1;
        sideStart[playerSide.getOpposite().index.reveal()] = sideStart[playerSide.getOpposite().index.reveal()]
                + (levelInGame.additionalHeroSpawnPointX * side);
        
    }

    @Override
    protected void initLayers() {
        // Reads levelData, so getLoadProgress must have loaded it; every array below is indexed by
        // side index.
        CampaignLevelInGame levelInGame = (CampaignLevelInGame) levelData;
        gridCells = new Equipment[2][];
        gridCells[playerSide.index.reveal()] = GameDataUtils.getPickItems(pickData);
        if (levelInGame.equipments != null) {
            gridCells[playerSide.getOpposite().index.reveal()] = GameDataUtils.toItemArray(levelInGame.equipments);
        } else {
            // An empty array keeps the enemy's grid cells non-null when the level lists no
            // equipment.
            gridCells[playerSide.getOpposite().index.reveal()] = new Equipment[0];
        }
        upgrades = new UpgradeData[2];
        upgrades[playerSide.index.reveal()] = upgradeData;
        // The player keeps the upgrades passed in, while the enemy's come from the level's upgrade
        // list.
        upgrades[playerSide.getOpposite().index.reveal()] = new UpgradeData(levelInGame.upgrades);
        bonusData = new Cosmetic[2];
        bonusData[playerSide.index.reveal()] = Game.dynamicData.cosmeticsById.get(pickData.cosmetic);
        // The enemy cosmetic is null when the level names none; spawnHero checks for that.
        bonusData[playerSide.getOpposite().index.reveal()] = levelInGame.cosmetic != null ? Game.dynamicData.cosmeticsById.get(levelInGame.cosmetic) : null;
    }

    protected void recordCampaignUse() {
        {
            String levelId = this.levelId;
            // The second tutorial step is only shown when the first call returns true.
            if (Tutorials.showInBattleLevel1(
                    levelId,
                    null,
                    stage,
                    stage.toggleButton,
                    stage.firstSkillButton,
                    stage.firstUnitButton,
                    stage.fifthUnitButton,
                    this)) {
                Tutorials.showInBattleLevel2(
                        levelId,
                        null,
                        stage,
                        stage.pauseButton);
            }
        }
        if (pickData.cosmetic != null) {
            // The returned flag is stored for the toast that finishAttack shows after the battle.
            this.cosmeticDepleted = Game.profile.decreaseCosmeticUseCount(pickData.cosmetic);
        }
    }

    protected Runnable createEndCallback() {
        // Either run right away by finishAttack or handed to a StoryScene to run once the story
        // ends.
        return new Runnable() {

            @Override
            public void run() {
                Game.sceneManager.pushScene(new LevelResultScene(
                        levelId,
                        battleModel));
            }
        };
    }

    @Override
    protected String getSceneTag() {
        return "BATTLE_CAMPAIGN_SCENE";
    }

    @Override
    public void advance(float dt) {
        // The count is read once, so behaviors appended during this loop are first ticked on the
        // next frame.
        int size = aiControllers.size();
        for (int i = 0; i < size; i++) {
            aiControllers.get(i).update(dt);
        }
        // AI behaviors update before the base advance for the same frame.
        super.advance(dt);
    }

    protected DynamicIndex.LevelBase findLevelData(String levelId) {
        return Game.dynamicData.getCampaignLevel(levelId);
    }

    protected void addLevelResources(PointerGroup pg) {
        // Assumes levelEntry is a CampaignLevel, which holds for entries from the campaign table
        // used by findLevelData.
        CampaignLevel campaignLevel = (CampaignLevel) this.levelEntry;
        ResourceCollector.addHeroAndItemResources(pg, (CampaignLevelInGame) this.levelData);
        pg.addGroup(((CampaignMissionPanel) stage).initLevelResources(campaignLevel.getDetails(), (CampaignLevelInGame) this.levelData));
    }

    @Override
    public void create() {
        markLevelPlayed();
        // The stage receives the loaded bag before base creation runs.
        stage.setImageResources(assetManager);
        super.create();
        addInputProcessors();
        // Runs last because the tutorials need the stage's buttons.
        recordCampaignUse();
    }

    // ----------
    // Convenient methods
    // ----------
    public CampaignBattleScene withRewardOverride(DynamicIndex.LevelInGameBase rewardOverride) {
        // Returns this for chaining; it must be called before enemy heroes are created to have any
        // effect.
        this.rewardOverride = rewardOverride;
        this.hasRewardOverride = true;
        return this;
    }

    public void setScriptedMode(boolean scriptedMode) {
        this.scriptedMode = scriptedMode;
    }

    @Override
    public void finishAttack(Side ownSide) {
        super.finishAttack(ownSide);

        CampaignLevelInGame levelInGame = (CampaignLevelInGame) levelData;
        Runnable callback = createEndCallback();
        CampaignStory story = levelInGame.story;

        // battleModel.finished chooses the win line, otherwise the lose line; the story scene is
        // pushed only when that line exists, and it runs the result callback when it ends.
        if (story != null && (battleModel.finished ? story.win != null : story.lose != null)) {
            Game.sceneManager.pushScene(new StoryScene(
                    story,
                    battleModel.finished ? story.win : story.lose,
                            callback));
        } else {
            callback.run();
        }

        // The toast is shown after the result or story scene has been pushed.
        if (cosmeticDepleted) {
            DynamicIndex.Cosmetic cosmetic = Game.dynamicData.cosmeticsById.get(pickData.cosmetic);
            if (cosmetic != null) {
                Toast2.showToast(Game.tModel.cosmetic_out_of_use(cosmetic.name));
            }
        }
    }

    @Override
    public void prepareSides() {
        CampaignLevelInGame levelInGame = (CampaignLevelInGame) levelData;
        CampaignStory story = levelInGame.story;

        // The opening story scene is pushed before the base prepares the sides.
        if (story != null && story.start != null) {
            Game.sceneManager.pushScene(new StoryScene(
                    story,
                    story.start));
        }
        super.prepareSides();
    }

    @Override
    public Entity createEntity(Side side, int index) {
        CampaignLevelInGame levelInGame = (CampaignLevelInGame) (hasRewardOverride ? rewardOverride : levelData);
        // The player side has a single hero: index 0 returns the entity built in afterSetup, and
        // any other index refreshes the stage and returns null.
        if (side == playerSide) {
            // Own Side
            if (index == 0) {
                Hero selfHero = Game.dynamicData.getHero(pickData.hero);
                Entity hero = this.battleEntity;
                stage.setHeroInfo(side, selfHero.name, selfHero, hero);
                return hero;
            } else {
                refreshStage(stage);
                return null;
            }
        } else {
            // Enemy side
            if (index < levelInGame.heroes.length) {
                CampaignStory story = levelInGame.story;
                // Talk lines are optional per hero: no talk scene is pushed when the talk array is
                // shorter than the index or empty.
                if (story != null
                        && index < story.heroesTalk.length
                        && story.heroesTalk[index].length > 0) {
                    Game.sceneManager.pushScene(new StoryScene(
                            story,
                            story.heroesTalk[index]));
                }
                // Shift lane if not first hero
                if (index > 0) {
                    // The lane is widened before spawning so the new hero starts at the new edge,
                    // e.g. a right bound of 2000 becomes 2200.
                    shiftLane(side, 200);
                }
                // spawn hero
                AppLog.info("create enemy hero ", index);
                Entity hero = spawnHero(side, index);
                // set panel data
                AiHero myData = levelInGame.heroes[index];
                Hero myHero = Game.dynamicData.getHero(myData.hero);
                stage.setHeroInfo(side,
                        myHero.name,
                        myHero,
                        hero);
                Hero nextHeroData = null;
                // The portrait shows the following hero, or null for the last one.
                if (index < levelInGame.heroes.length - 1) {
                    AiHero adjHeroData = levelInGame.heroes[index + 1];
                    nextHeroData = Game.dynamicData.getHero(adjHeroData.hero);
                }
                stage.updatePortrait(side, nextHeroData);
                // trigger camera to focus on this hero
                {
                    Transform transform = hero.getComponent(Transform.class);
                    cameraController.holdThenSnapTo(transform.posX.reveal(), transform.posY.reveal(), 0.3f);
                }
                // add next hero loading effect
                if (index > 0) ((CampaignMissionPanel) stage).addLoadingEffect();
                return hero;
            } else {
                return null;
            }
        }
    }

}
