/*
 * Runs a battle against a scripted bot through the online-battle presentation, and reports its
 * result over the network connection. The constructor fills two-slot pick, upgrade and cosmetic
 * arrays indexed by each side's index, putting the player's choices on their own side and the bot
 * entry's details on the other. `afterSetup` creates the player hero, the lockstep loop, the
 * player controller and a list of AI behaviours led by the bot's wave spawner. `createEntity`
 * supplies heroes by side, and for the bot side `spawnHeroEntity` adds an AI controller. `advance`
 * updates every behaviour before the base battle step. When the server sends a completion message,
 * `received` records the winner, pushes the results scene and may raise the stored bot difficulty.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AiHero;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineLevelInGame;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.OnlineBattle;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.AiController;
import com.talvovex.slark.ingame.ai.WaveSpawner;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.model.BattleCompletedNCmd;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.EndBotBattleNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

import java.util.ArrayList;

public class OnlineBotBattleScene extends BattleScene implements NetworkListener {

    private final DynamicIndex.OnlineBotEntry battleData;
    private final DynamicIndex.OnlineBotDetails botBattleInfo;
    private final DynamicIndex.OnlineLevel onlineLevel;
    /**
     * Two entries, one per side, indexed by `Side.index`; shared by resource loading,
     * `initLayers`, the stage and the start command sent to the results scene.
     */
    private final PickData[] pickDatas;

    /**
     * Created in `afterSetup`; `advance` and `spawnHeroEntity` both use it, so neither may run
     * before setup.
     */
    private ArrayList<AiBehavior> aiControllers;
    /**
     * The bot hero's controller; tracked so a new spawn can replace it in `aiControllers`.
     */
    private AiBehavior currentAiController;
    /**
     * Return value of the cosmetic use-count decrement made at creation; `received` uses it to
     * decide whether to show the out-of-use toast.
     */
    private boolean cosmeticUsed;

    public OnlineBotBattleScene(String levelId, Side side,
                                PickData pickData, UpgradeData upgrades,
                                DynamicIndex.OnlineBotEntry battleData) {
        super(GameMode.Normal, levelId, pickData, side);

        this.battleData = battleData;
        this.botBattleInfo = battleData.getDetails();
        onlineLevel = Game.dynamicData.getOnlineLevel(levelId);

        pickDatas = new PickData[2];
        // The bot side's pick is built from the bot entry's hero, equipment, unit names and
        // cosmetic.
        pickDatas[side.index.reveal()] = pickData;
        pickDatas[side.getOpposite().index.reveal()] = new PickData(
                botBattleInfo.hero.hero, botBattleInfo.equipments,
                botBattleInfo.unitNames, botBattleInfo.cosmetic);

        this.upgrades = new UpgradeData[2];
        this.upgrades[side.index.reveal()] = upgrades;
        this.upgrades[side.getOpposite().index.reveal()] =
                new UpgradeData(botBattleInfo.upgrades);

        bonusData = new Cosmetic[2];
        // A side with no cosmetic, or one whose id has no entry in `cosmeticsById`, leaves its
        // slot null; `afterSetup` and `spawnHeroEntity` skip cosmetic creation for null.
        bonusData[side.index.reveal()] = Game.dynamicData.cosmeticsById.get(pickDatas[side
                .index.reveal()].cosmetic);
        bonusData[side.getOpposite().index.reveal()] = Game.dynamicData.cosmeticsById
                .get(pickDatas[side.getOpposite().index.reveal()].cosmetic);

        gameParameters = new GameParameters();
        // Seeded from the clock, so two bot battles generally differ.
        gameParameters.randomSeed = System.currentTimeMillis();

        // Starts the batch with the level's in-game details only; everything else is added once
        // those details are readable in `getLoadProgress`.
        assetManager = Game.sharedResources.batchOfPointers(onlineLevel.ingameDetails);
    }

    private void consumeCosmeticUse() {
        // Only a player who picked a cosmetic spends a use; otherwise `cosmeticUsed` stays false.
        if (pickData.cosmetic != null) {
            cosmeticUsed = Game.profile
                    .decreaseCosmeticUseCount(pickData.cosmetic);
        }
    }

    private Entity spawnHeroEntity (Side side, int index) {
        AiHero heroInfo = botBattleInfo.hero;
        Hero h = Game.dynamicData.getHero(heroInfo.hero);
        // Placed at the side's start at depth 20, one below the player hero's 21 in `afterSetup`.
        Transform t = Transform.obtainAtDepth(sideStart[side.index.reveal()], 0, 20);
        Entity hero = battleSetup.createHero(h, side, t);

        hero.addToWorld();

        // Removing the previous controller means a respawn leaves one hero AI in the list instead
        // of two driving the same side.
        if (currentAiController != null) {
            aiControllers.remove(currentAiController);
        }

        // The AI is built from the bot entry's AI type and level, with this side's upgrades and
        // both sides' grid items, its own cells first.
        currentAiController = BaseAiController.create(heroInfo.aiType,
                heroInfo.aiLevel,
                hero, h, upgrades[side.index.reveal()],
                gridCells[side.index.reveal()],
                gridCells[side.getOpposite().index.reveal()], side,
                battleController, boundarySystem, battleEntity);

        aiControllers.add(currentAiController);

        // This local hides the field of the same name; the bot's cosmetic sits at depth 20 plus
        // its offset from the owner and gets its own AI controller.
        Cosmetic bonusData = this.bonusData[side.index.reveal()];
        if (bonusData != null) {
            Entity c = battleSetup.createCosmetic(bonusData, hero,
                    Transform.obtainAtDepth(sideStart[side.index.reveal()], 0,
                            20 + bonusData.getDetails().deltaZWithOwner), side);
            c.addToWorld();
            aiControllers.add(new AiController(bonusData, c, hero,
                    boundarySystem, side));
        }

        return hero;
    }


    @Override
    public float getLoadProgress(boolean preload) {
        if (preload) {
            // Blocks until the level details are loaded, because the level data read next decides
            // which further resources to request.
            assetManager.waitUntilLoaded();

            levelData = assetManager.getResourceTyped(
                    onlineLevel.ingameDetails,
                    OnlineLevelInGame.class);

            PointerGroup pg = new PointerGroup();
            ResourceCollector.addAllPickResources(pg, pickDatas);
            ResourceCollector.addPairResources(pg, (OnlineLevelInGame) levelData);
            if (Game.config.enableMusic) {
                ResourcePointer music = levelData.music;
                if (music != null) {
                    pg.addPointer(music);
                }
            }
            // The cast holds because `createIngameStage` always returns an `OnlineBattle`.
            pg.addGroup(((OnlineBattle) stage).createResources());
            Game.sharedResources.addGroupToBatch(assetManager, pg);
        }
        // Later calls, with `preload` false, only pump the batch and report its progress.
        assetManager.update();
        return assetManager.getProgress();
    }

    @Override
    protected void afterSetup() {
        aiSystem = new LockstepGameLoop(battleController, battleModel, world,
                battleSetup, boundarySystem);

        Hero h = Game.dynamicData.getHero(pickData.hero);
        // The player hero is made once here and handed back by `createEntity` for the player side
        // instead of being spawned again.
        battleEntity = battleSetup.createHero(h, side,
                Transform.obtainAtDepth(sideStart[side.index.reveal()], 0, 21));
        battleEntity.addToWorld();

        overlaySystem = new PlayerController(true, battleModel, pickData, upgrades[side.index.reveal()],
                gridCells[side.getOpposite().index.reveal()], side, sideBounds[side
                .index.reveal()],
                battleEntity, aiSystem, cameraController);

        aiControllers = new ArrayList<AiBehavior>();
        currentAiController = null;
        // The bot's unit waves run on the opposite side from the start, before any bot hero
        // exists; its hero controller is added later by `spawnHeroEntity`.
        aiControllers.add(new WaveSpawner(aiSystem, side.getOpposite(),
                sideBounds[side.getOpposite().index.reveal()], botBattleInfo.waves));

        Cosmetic bonusData = this.bonusData[side.index.reveal()];
        if (bonusData != null) {
            Entity c = battleSetup.createCosmetic(
                    bonusData,
                    battleEntity,
                    Transform.obtainAtDepth(sideStart[side.index.reveal()], 0,
                            21 + bonusData.getDetails().deltaZWithOwner), side);
            c.addToWorld();
            aiControllers.add(new AiController(bonusData, c, battleEntity,
                    boundarySystem, side));
        }

        GameCommonUtil.onRenderStub(battleController);
    }

    @Override
    protected IngameStage createIngameStage() {
        OnlineBattle battle = new OnlineBattle(batch, pickData,
                pickDatas, battleModel);
        // The stage shows the bot entry's rating for the opposite side.
        battle.setBotInfo(side.getOpposite(), battleData.rating);
        return battle;
    }

    @Override
    protected void initLayers() {
        // Each side's grid holds the pick items of that side's pick data, using the same indexing
        // as `pickDatas`.
        gridCells = new Equipment[2][];
        for (int i = 0, sz = pickDatas.length; i < sz; i++) {
            gridCells[i] = GameDataUtils.getPickItems(pickDatas[i]);
        }
    }

    @Override
    public void advance(float delta) {
        // Every AI behaviour, including the wave spawner and cosmetic controllers, updates before
        // the base battle step.
        for (int i = 0, sz = aiControllers.size(); i < sz; i++) {
            aiControllers.get(i).update(delta);
        }
        super.advance(delta);
    }

    //////////////////////////////////////////////////////////////////////////////
    // BATTLE SCENE
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void create() {
        // Image resources must reach the stage before the base `create` builds on it.
        stage.setImageResources(assetManager);
        super.create();
        addInputProcessors();
        Game.network.addListener(this);
        consumeCosmeticUse();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unregisters the network listener added in `create`, so a disposed scene stops receiving
        // messages.
        Game.network.removeListener(this);
    }

    @Override
    public void finishAttack(Side side) {
        super.finishAttack(side);
        // `battleModel.finished` is treated as "player won" here, as `received` sets it: the
        // player's side is reported as winner when it is true, and the bot's side otherwise.
        Game.network.sendTCP(new EndBotBattleNCmd(battleModel.finished ? this.side
                : this.side.getOpposite(), battleModel.finished, battleData.rating));

    }

    @Override
    public Entity createEntity(Side side, int index) {
        if (side == this.side) {
            // Only index 0 is served on either side. Other player-side indexes show the failure
            // effect and yield null, and other bot-side indexes yield null.
            if (index == 0) {
                Hero h = Game.dynamicData.getHero(pickData.hero);
                stage.setHeroInfo(side, Game.profile.getUserName(), h,
                        battleEntity);
                return battleEntity;
            }
            showFailureEffect(stage);
            return null;
        } else {
            if (index == 0) {
                Entity hero = spawnHeroEntity(side, index);
                Hero h = Game.dynamicData.getHero(botBattleInfo.hero.hero);
                stage.setHeroInfo(side, battleData.displayName, h, hero);

                Transform t = hero.getComponent(Transform.class);
                // Camera holds for 0.3 and then snaps to the newly spawned bot hero.
                cameraController.holdThenSnapTo(t.posX.reveal(), t.posY.reveal(), 0.3f);


                return hero;
            }
            return null;
        }
    }

    // @formatter:off
    @Override
    public void connected (Connection c) {}
    @Override
    public void disconnected (Connection c) {}
    @Override
    public void idle (Connection c) {}
    @Override
    public void received (Connection c, Object obj) {
        // Messages other than battle completion are ignored.
        if (obj instanceof BattleCompletedNCmd) {
            if (cosmeticUsed) {
                Cosmetic cosmetic = Game.dynamicData.cosmeticsById.get(pickData.cosmetic);
                if (cosmetic != null) {
                    Toast2.showToast(Game.tModel.cosmetic_out_of_use(cosmetic.name));
                }
            }

            // Describes this battle for the results scene, using the rating saved in the session,
            // the level id, both sides' picks and upgrades and the bot's name, rating and power.
            StartBattleNCmd startCmd = new StartBattleNCmd(
                    BattleType.MatchMaking,
                    0,
                    Game.SessionState.onlineBotStartRating,
                    onlineLevel.lid,
                    pickDatas,
                    upgrades,
                    side,
                    0L,
                    battleData.displayName,
                    battleData.rating,
                    battleData.getDetails().power);

            BattleCompletedNCmd op = (BattleCompletedNCmd) obj;
            // The player wins only when the reported winning side equals their own side.
            battleModel.finished = op.winSide == side;
            Game.sceneManager.pushScene(new BattleCompletedScene(startCmd, new SimpleSecureInt(0),
                    battleModel, op));

            if (battleModel.finished) {
                // A win raises the stored bot difficulty by one, capped at `levelCount`: with 10
                // levels, 4 becomes 5 and 10 stays 10.
                Game.profile.currentOnlineBotHard = Math.min(Game.dynamicData.levelCount, Game.profile.currentOnlineBotHard + 1);
            }
        }
    }
    // @formatter:on

    @Override
    protected String getSceneTag() {
        return "BATTLE_ONLINE_BOT_SCENE";
    }

}
