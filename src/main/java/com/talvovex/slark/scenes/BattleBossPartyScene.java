/*
 * Runs a boss battle where the player fields a party of heroes, one per unit id, instead of a
 * single pick. The constructor hands only the first id to the parent as the pick and sizes the
 * entity array. afterSetup creates every hero in id order, makes index 0 the player's battle
 * entity, then builds the player controller and an enemy wave spawner. When createEntity yields a
 * type 0 entity for the opposite side, the camera moves to it and one party AI controller per hero
 * is appended, each given that entity. The end callback pushes a completion scene carrying the key
 * from setKey.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.ConstantsData;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitWave;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.WaveSpawner;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class BattleBossPartyScene extends BossBattleScene {

    /**
     * Stays null until setKey is called; the end callback reads it only when the battle ends.
     */
    protected SimpleSecureInt key;

    // ================================================================
    // Fields
    // ================================================================

    private String[] unitIds;

    /**
     * Filled in afterSetup in id order, so partyEntities[i] always belongs to unitIds[i];
     * createEntity and loadEntities rely on that pairing.
     */
    private Entity[] partyEntities;

    // ================================================================
    // Constructors
    // ================================================================

    public BattleBossPartyScene(String bossId, Side playerSide,
            String[] unitIds, UpgradeData upgrades) {
        // unitIds needs at least one entry, or unitIds[0] throws here; the pick holds only the
        // first hero and two empty arrays.
        super(null, bossId, playerSide, new PickData(unitIds[0], new String[] {},
                new String[] {}), upgrades);
        this.unitIds = unitIds;
        partyEntities = new Entity[unitIds.length];
    }

    // ================================================================
    // Overriding
    // ================================================================

    @Override
    public ResourceBag getResources() {
        // The inBattleParty service pointer goes in its own group, added on top of the parent's
        // batch.
        ResourceBag crResources = super.getResources();
        PointerGroup r = new PointerGroup();
        r.addPointer(Game.services.inBattleParty);
        return Game.resources.addGroupToBatch(crResources, r);
    }

    @Override
    protected void afterSetup() {
        // Built first because both the player controller and the wave spawner below take aiSystem.
        this.aiSystem = new LockstepGameLoop(this.battleController, this.battleModel, world,
                this.battleSetup, boundarySystem);
        // Party heroes, the first one is the player unit
        ConstantsData c = Game.dynamicData.constants;
        // Read once and given unchanged to every party hero.
        int addSpeed = c.bossPartyHeroAddSpeed , addAtkSpeed = c.bossPartyHeroAddAttackSpeed;
        for (int i = 0, n = partyEntities.length; i < n; i++) {
            Hero hero = Game.dynamicData.getHero(unitIds[i]);
            // Heroes scatter up to 250 units from the side's spawn point, toward the enemy for
            // Left and mirrored for Right. Draws come from battleController.random, so keep two draws
            // per hero in this order (x, then y) or the lockstep replay diverges.
            float x = sideStart[playerSide.index.reveal()]
                    + (250f * this.battleController.random.nextFloat()) * (playerSide == Side.Left ? 1 : -1);
            // Random draws fall in [0,1), so offsetY lies in [-50,50); a draw of 0.75 gives 25 and
            // a depth of 21 - 25 = -4. For x, a draw of 0.4 gives start + 100 on Left and start -
            // 100 on Right.
            float offsetY = (this.battleController.random.nextFloat() - 0.5f) * 2 * 50;
            // depth mirrors the vertical offset
            Entity e = this.battleSetup.createHeroWithSpeedBonus(hero, playerSide,
                    Transform.obtainAtDepth(x, offsetY, 21f - offsetY),
                    addSpeed, addAtkSpeed);
            // The entity is stored and, for index 0, made battleEntity only after it is in the
            // world.
            e.addToWorld();
            this.partyEntities[i] =e;
            if (i == 0) {
                // Index 0 becomes battleEntity, which the PlayerController below requires, so the
                // controller must be built after this loop.
                this.battleEntity = e;
            }
        }
        // Player controller
        this.overlaySystem = new PlayerController(true, this.battleModel, this.pickData,
                upgradeData, this.gridCells[playerSide.getOpposite().index.reveal()],
                playerSide, sideBounds[playerSide.index.reveal()], this.battleEntity, this.aiSystem,cameraController);
        // Wave spawner
        this.aiControllers = new ArrayList<>();
        // No party AI exists yet; createEntity appends them once the enemy entity appears.
        this.currentAi = null;
        // Given an empty wave array, so the spawner has no waves of its own.
        this.enemyAi = new WaveSpawner(this.aiSystem, playerSide.getOpposite(),
                sideBounds[playerSide.getOpposite().index.reveal()], new UnitWave[]{});
    }

    @Override
    protected IngameStage createIngameStage() {
        // Replay mode is set and the bottom panel hidden for this scene.
        IngameStage stage = new GameScene(this.name, batch, this.pickData, this.battleModel)
                .setReplayMode(true);
        stage.setBottomPanelVisible(false);
        return stage;
    }

    @Override
    protected void setupBattleField() {
        super.setupBattleField();
    }

    @Override
    protected void addInputProcessors() {
        // Only the camera and stage take input; the parent's processors are not added because
        // super is not called.
        addInputProcessor(cameraController);
        addInputProcessor(ingameStage);
    }

    @Override
    protected Runnable createEndCallback() {
        return new Runnable() {
            @Override
            public void run() {
                // The key field is read when the callback runs, so a setKey made after creation
                // still reaches the reward.
                Game.sceneManager.pushScene(new BossLevelCompletedScene(
                        bossId, name, battleModel)
                        .setBossPartyReward(key));
            }
        };
    }

    @Override
    protected void addLevelResources(PointerGroup crResources) {
        // Both casts throw if levelData is not a CampaignLevelInGame; ingameStage is a GameScene
        // because createIngameStage builds one.
        ResourceCollector.addHeroAndItemResources(crResources,
                (CampaignLevelInGame) this.levelData);
        crResources
                .addGroup(((GameScene) this.ingameStage).createResourceLoader(
                        (CampaignLevelInGame) this.levelData));
        // Full resources are added per id, so an id listed twice is added twice.
        int i = 0, n = unitIds.length;
        while (i < n) {
            Hero h = Game.dynamicData
                    .getHero(unitIds[i]);
            ResourceCollector.addHeroFullResources(crResources, h);
            ++i;
        }
    }

    // ================================================================
    // Accessing
    // ================================================================

    public BattleBossPartyScene setKey(SimpleSecureInt key) {
        // Returns this so it can be chained after the constructor.
        this.key = key;
        return this;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Runs after the parent's focus handling, so the unbinding is applied last.
        InputBindings.unbindControls(this);
    }

    // ================================================================
    // Abstracting
    // ================================================================

    @Override
    public Entity createEntity(Side side, int type) {
        Entity e = super.createEntity(side, type);
        // With the player on Left, only Right entities pass; of those, only a non-null type 0
        // triggers the camera and AI setup.
        if (side == playerSide.getOpposite()) {
            if (e != null && type == 0) {
                Transform t = e.getComponent(Transform.class);
                cameraController.holdThenSnapTo(t.posX.reveal(),
                        t.posY.reveal(), 3f);
                // Each qualifying entity appends a fresh set, so two type 0 enemy entities leave
                // 2n controllers in aiControllers.
                int i = 0, n = partyEntities.length;
                while (i < n) {
                    BaseAiController ai = BaseAiController.create(
                            AiType.Party, 3, partyEntities[i],
                            Game.dynamicData.getHero(unitIds[i]), upgradeData,
                            gridCells[playerSide.index.reveal()], gridCells[playerSide
                                    .getOpposite().index.reveal()], playerSide, battleController, boundarySystem, e);
                    aiControllers.add(ai);
                    ++i;
                }
            }
        }
        return e;
    }

    @Override
    public Entity[] loadEntities(Side side) {
        // Only the player's side has entities here; any other side gets null.
        if (side == playerSide) {
            ingameStage.setSideEntities(side, Game.tModel.party, Game.services.inBattleParty,
                    partyEntities);
            return partyEntities;
        }
        return null;
    }

    @Override
    protected String getSceneTag() {
        // Fixed tag naming this scene.
        return "BATTLE_BOSS_PARTY_SCENE";
    }
}
