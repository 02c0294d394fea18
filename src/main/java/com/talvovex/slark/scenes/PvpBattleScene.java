/*
 * Runs a player-versus-player battle as a replay in which every fighter on both sides is
 * AI-driven. The constructor drops empty hero slots and sizes one entity array per side, adding a
 * final slot when that side has a support hero. afterSetup spawns all entities into those arrays,
 * builds a PlayerController, and gives each left hero a party AI, each right hero an offensive AI
 * and each support a spawn-deck AI. initLayers fills per-side grid, upgrade and bonus arrays
 * indexed by side index; loadEntities passes the entity arrays to the stage UI; the end callback
 * records the round result and pushes a preview scene.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.badlogic.gdx.math.Vector3;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.NwOpponentBattle;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.SpawnDeckAi;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class PvpBattleScene extends CampaignBattleScene {
    /**
     * Movement speed given to every hero and support this scene creates.
     */
    private static float heroSpeed = 6f;

    private static final String defaultHeroId = "b001";
    private static final int initialCount = 1;

    /**
     * Reused for the stage, the right side's name label and the next preview scene.
     */
    private NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent;
    private UpgradeData leftUpgrade;
    private UpgradeData rightUpgrade;
    private ArrayList<NwUserData.NwHero> leftHeroes;
    private ArrayList<NwUserData.NwHero> rightHeroes;
    private NwUserData.NwHero leftSupport;
    private NwUserData.NwHero rightSupport;
    /**
     * Heroes occupy indexes in list order; when a support exists it takes the last slot.
     */
    private Entity[] leftEntities;
    private Entity[] rightEntities;

    public PvpBattleScene(
            NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent,
            ArrayList<NwUserData.NwHero> leftHeroes,
            NwUserData.NwHero leftSupport,
            ArrayList<NwUserData.NwHero> rightHeroes,
            NwUserData.NwHero rightSupport,
            UpgradeData rightUpgrade) {
        // The raw left list must be non-empty with a non-null first entry, since its first hero id
        // is read here before filtering.
        super("cl001",
                Side.Left,
                new PickData(leftHeroes.get(0).hero_id, new String[]{}, new String[]{}),
                Game.profile.upgradeData, false);
        this.opponent = opponent;

        // Initialize variables
        this.leftUpgrade = upgradeData;
        this.rightUpgrade = rightUpgrade;
        // Remove hero null
        this.leftHeroes = copyValidHeroes(leftHeroes);
        this.leftSupport = leftSupport;
        this.rightHeroes = copyValidHeroes(rightHeroes);
        this.rightSupport = rightSupport;
        // For example, 3 valid heroes plus a support give 4 slots, with the support at index 3.
        int leftSize = this.leftHeroes.size();
        if (leftSupport != null) {
            leftSize += 1;
        }
        this.leftEntities = new Entity[leftSize];
        int rightSize = this.rightHeroes.size();
        if (rightSupport != null) {
            rightSize += 1;
        }
        this.rightEntities = new Entity[rightSize];
    }

    private Entity spawnHero(Side side, String heroId) {
        // x starts at the side's start and moves up to 250 units toward the middle: added for the
        // left side, subtracted for the right.
        Transform t = Transform.obtainAtDepth(
            sideStart[side.index.reveal()] + 250 * battleController.random.nextFloat() * (side == Side.Left ? 1 : -1),
            0,
            21f);

        // Support heroes get no equipment and zero extra stats.
        return battleSetup.createHeroWithStats(
                Game.dynamicData.getHero(heroId),
                side, t, null, 0, 0, 0, 0, heroSpeed);
    }

    private ArrayList<NwUserData.NwHero> copyValidHeroes(ArrayList<NwUserData.NwHero> raw) {
        // Works on a copy so the caller's list is left as is; iterating backward keeps unvisited
        // indexes stable. For [A, null, B]: index 2 keeps B, index 1 is removed, index 0 keeps A,
        // giving [A, B].
        ArrayList<NwUserData.NwHero> validHeroes = new ArrayList<NwUserData.NwHero>(raw);
        for (int i = validHeroes.size() - 1; i >= 0; i--) {
            if (validHeroes.get(i) == null || validHeroes.get(i).hero_id == null) validHeroes.remove(i);
        }
        return validHeroes;
    }

    /**
     * Sets the same level for the hero id and for each of its skills' ids.
     */
    private void applyUpgrade(UpgradeData data, String heroId, int level) {
        DynamicIndex.Hero hero = Game.dynamicData.getHero(heroId);
        DynamicIndex.HeroDetails details = hero.loadDetails();
        data.putUpgrade(heroId, level);
        for (DynamicIndex.Skill skill : details.skills) {
            data.putUpgrade(skill.lid, level);
        }
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.campaignFacebookAvatar);
        // Adds the avatar that loadEntities shows for both sides.
        return Game.resources.addGroupToBatch(bag, pg);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        Entity leftEntity = battleController.getEntity(side);
        Entity rightEntity = battleController.getEntity(side.getOpposite());

        // update camera position
        if (leftEntity.isActive() && rightEntity.isActive()) {
            // auto scroll entity
            Transform entityT = leftEntity.getComponent(Transform.class);
            cameraController.panTo(entityT.posX.reveal(), entityT.posY.reveal(), false);
        }
    }

    @Override
    protected void afterSetup() {
        // The loop is stored as aiSystem and later handed to PlayerController.
        this.aiSystem = new LockstepGameLoop(this.battleController, battleModel, world, battleSetup, boundarySystem);

        // Add Ai Controllers
        this.aiControllers = new ArrayList<>();

        // left side
        int leftSize = leftEntities.length;
        for (int i = 0; i < leftSize; i++) {
            // True only for the last index and only when a support exists: with 3 heroes and a
            // support, indexes 0 to 2 spawn heroes and index 3 the support; without a support
            // every index spawns a hero.
            if (i >= leftSize - 1 && leftSupport != null) {
                // spawn deck
                Entity support = spawnHero(side, leftSupport.hero_id);
                support.addToWorld();
                this.leftEntities[i] = support;
            } else {
                NwUserData.NwHero hero = this.leftHeroes.get(i);
                hero.checkHashHero();
                // y is random in [-50, 50) and depth is 21 minus y, so y = -20 gives depth 41 and
                // y = 30 gives -9, layering heroes by height.
                Vector3 vt = new Vector3(sideStart[side.index.reveal()] + 250 * battleController.random.nextFloat() * (side == Side.Left ? 1 : -1),
                        (battleController.random.nextFloat() - 0.5f) * 2 * 50,
                        0);
                vt.z = 21 - vt.y;
                Transform t = Transform.obtainAtDepth(vt.x, vt.y, vt.z);

                Entity entity = battleSetup.createHeroWithStats(
                        Game.dynamicData.getHero(hero.hero_id),
                        side, t,
                        GameDataUtils.toItemArrayChecked(hero.getEquipment()),
                        0, 0, 0, 0, heroSpeed);

                entity.addToWorld();
                this.leftEntities[i] = entity;

                // The first left hero becomes battleEntity, which PlayerController receives below.
                if (i == 0) this.battleEntity = this.leftEntities[0];
            }
        }

        // right side
        int rightSize = rightEntities.length;
        for (int i = 0; i < rightSize; i++) {
            if (i >= rightSize - 1 && rightSupport != null) {
                // spawn deck
                Entity support = spawnHero(side.getOpposite(), rightSupport.hero_id);
                support.addToWorld();
                this.rightEntities[i] = support;
            } else {
                NwUserData.NwHero hero = this.rightHeroes.get(i);
                Vector3 vt = new Vector3(sideStart[side.getOpposite().index.reveal()] + 250 * battleController.random.nextFloat() * (side.getOpposite() == Side.Left ? 1 : -1),
                        (battleController.random.nextFloat() - 0.5f) * 2 * 50,
                        0);
                vt.z = 21 - vt.y;
                Transform t = Transform.obtainAtDepth(vt.x, vt.y, vt.z);

                Entity entity = battleSetup.createHeroWithStats(
                        Game.dynamicData.getHero(hero.hero_id),
                        side.getOpposite(), t,
                        GameDataUtils.toItemArrayChecked(hero.getEquipment()),
                        0, 0, 0, 0, heroSpeed);

                entity.addToWorld();
                this.rightEntities[i] = entity;

            }
        }

        // Input controller
        this.overlaySystem = new PlayerController(true, battleModel, pickData, upgradeData, gridCells[side.getOpposite().index.reveal()], side, sideBounds[side.index.reveal()], this.battleEntity, aiSystem, cameraController);

        // AiControllers
        for (int i = 0; i < leftSize; i++) {
            if (i >= leftSize - 1 && leftSupport != null) {
                // spawn deck
                SpawnDeckAi spawnDeckAi = new SpawnDeckAi(world, battleController, side, leftEntities[i], 5);
                this.aiControllers.add(spawnDeckAi);
            } else {
                // The first target is the right entity at the same index, or the last right entity
                // when the right side has fewer; with 3 left and 2 right, left index 2 starts on
                // rightEntities[1]. setTargets then supplies the whole enemy array.
                BaseAiController ai = BaseAiController.create(AiType.Party, 3, leftEntities[i],
                        Game.dynamicData.getHero(leftHeroes.get(i).hero_id),
                        upgradeData, gridCells[side.index.reveal()], gridCells[side.getOpposite().index.reveal()],
                        side, battleController, boundarySystem, i < this.rightEntities.length ? this.rightEntities[i] : this.rightEntities[this.rightEntities.length - 1])
                        .setTargets(this.rightEntities);
                this.aiControllers.add(ai);
            }
        }

        // right side
        for (int i = 0; i < rightSize; i++) {
            if (i >= rightSize - 1 && rightSupport != null) {
                // spawn deck
                SpawnDeckAi spawnDeckAi = new SpawnDeckAi(world, battleController, side.getOpposite(), rightEntities[i], 5);
                this.aiControllers.add(spawnDeckAi);
            } else {
                // Mirrors the left loop with the opponent's upgrades, swapped grids and the
                // offensive AI type.
                BaseAiController ai = BaseAiController.create(AiType.Offensive, 3, rightEntities[i],
                        Game.dynamicData.getHero(rightHeroes.get(i).hero_id),
                        rightUpgrade, gridCells[side.getOpposite().index.reveal()], gridCells[side.index.reveal()],
                        side.getOpposite(), battleController, boundarySystem, i < this.leftEntities.length ? this.leftEntities[i] : this.leftEntities[this.leftEntities.length - 1])
                        .setTargets(this.leftEntities);
                this.aiControllers.add(ai);
            }
        }
    }

    @Override
    protected IngameStage createIngameStage() {
        // The stage runs in replay mode with its bottom panel hidden.
        NwOpponentBattle stage = (NwOpponentBattle) new NwOpponentBattle(
                this.name,
                this.batch,
                pickData, battleModel, opponent).setReplayMode(true);
        stage.setBottomPanelVisible(false);
        return stage;
    }

    @Override
    protected void initLayers() {
        // Only the left side gets pick items; the right side gets an empty grid.
        this.gridCells = new DynamicIndex.Equipment[2][];
        this.gridCells[side.index.reveal()] = GameDataUtils.getPickItems(pickData);
        this.gridCells[side.getOpposite().index.reveal()] = new DynamicIndex.Equipment[0];

        this.upgrades = new UpgradeData[2];
        this.upgrades[side.index.reveal()] = this.leftUpgrade;
        this.upgrades[side.getOpposite().index.reveal()] = this.rightUpgrade;

        this.bonusData = new DynamicIndex.Cosmetic[2];
        // Neither side has a cosmetic bonus.
        this.bonusData[side.index.reveal()] = null;
        this.bonusData[side.getOpposite().index.reveal()] = null;
    }

    @Override
    protected void addInputProcessors() {
        // Only the camera and the stage receive input; onFocusGained also unbinds this scene's
        // controls.
        addInputProcessor(cameraController);
        addInputProcessor(ingameStage);
    }

    @Override
    protected Runnable createEndCallback() {
        return new Runnable() {
            @Override
            public void run() {
                // A finished battle counts as a win for the current round; anything else as a
                // loss.
                if (battleModel.finished) {
                    // Won
                    AppLog.info("nw win round ", Game.SessionState.nwCurrentRound);
                    Game.SessionState.winNwCurrentRoundAndProceedNextRound();
                } else {
                    // Lose
                    AppLog.info("nw lose round ", Game.SessionState.nwCurrentRound);
                    Game.SessionState.loseNwCurrentRoundAndProceedNextRound();
                }
                // The preview is built with 3 when the opponent's defense mode is 0 and 5
                // otherwise.
                PvpPreviewScene scene = new PvpPreviewScene(opponent, opponent.details.defenseMode == 0 ? 3 : 5, false);
                Game.sceneManager.pushScene(scene);
            }
        };
    }

    @Override
    protected void addLevelResources(PointerGroup group) {
        // levelData must be a CampaignLevelInGame, since it is cast here.
        ResourceCollector.addHeroAndItemResources(group, (DynamicIndex.CampaignLevelInGame) levelData);

        group.addGroup(((GameScene) ingameStage).createResourceLoader((DynamicIndex.CampaignLevelInGame) levelData));

        // Full resources are queued for every left and right hero, each support, and hero b001.
        int size = leftHeroes.size();
        for (int i = 0; i < size; i++) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(leftHeroes.get(i).hero_id);
            ResourceCollector.addHeroFullResources(group, hero);
        }
        if (leftSupport != null) {
            ResourceCollector.addHeroFullResources(group, Game.dynamicData.getHero(leftSupport.hero_id));
        }

        size = rightHeroes.size();
        for (int i = 0; i < size; i++) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(rightHeroes.get(i).hero_id);
            ResourceCollector.addHeroFullResources(group, hero);
        }
        if (rightSupport != null) {
            ResourceCollector.addHeroFullResources(group, Game.dynamicData.getHero(rightSupport.hero_id));
        }
        ResourceCollector.addHeroFullResources(group, Game.dynamicData.getHero("b001"));
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        InputBindings.unbindControls(this);
    }

    @Override
    public Entity[] loadEntities(Side side) {
        // update UI
        if (side == this.side) {
            // The left array is labeled with the player's name and the right with the opponent's;
            // both use the same avatar.
            ingameStage.setSideEntities(side, Game.profile.getUserName(), Game.services.campaignFacebookAvatar, leftEntities);
            return leftEntities;
        } else {
            ingameStage.setSideEntities(side, opponent.user_name, Game.services.campaignFacebookAvatar, rightEntities);
            return rightEntities;
        }
    }

}
