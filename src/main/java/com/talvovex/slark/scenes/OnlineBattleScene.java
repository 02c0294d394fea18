/*
 * Runs an online battle between the local player and a remote opponent, driven by a
 * StartBattleNCmd. The constructor takes the level, both players' picks and cosmetics, the betting
 * gems and the random seed from that command. getLoadProgress loads the level and battle assets.
 * afterSetup creates both heroes, the lockstep controller, the player controller and the cosmetic
 * AIs. The scene registers as a network listener in create and unregisters in dispose. In between
 * it reacts to fast commands and to the battle-completed message, which pushes the results scene.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineLevel;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineLevelInGame;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepController;
import com.talvovex.slark.ingame.OnlineBattle;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.AiController;
import com.talvovex.slark.ingame.ai.SlotTimerAi;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.network.model.BattleCompletedNCmd;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

import java.util.ArrayList;

public class OnlineBattleScene extends BattleScene implements NetworkListener {

    /**
     * Updated every frame in advance. Holds an optional SlotTimerAi plus one AiController for each
     * side that has a cosmetic.
     */
    private ArrayList<AiBehavior> aiControllers;

    private Entity opponentHero;

    /**
     * Stores the result of decreaseCosmeticUseCount; when it is true, the completion handler shows
     * the cosmetic-out-of-use toast.
     */
    private boolean cosmeticConsumed;
    /**
     * Guards against a repeated battle-completed message, so the results scene is pushed only
     * once.
     */
    private boolean battleCompleted = false;

    private final StartBattleNCmd startCmd;
    private final OnlineLevel onlineLevel;
    private final PickData[] pickDatas;
    private final SimpleSecureInt bettingGems;

    private boolean battleOver;

    public OnlineBattleScene(StartBattleNCmd startBattleNCmd) {
        // The superclass receives the pick at the local side's index, so pickData is the local
        // player's pick, while pickDatas holds both picks indexed by side index.
        super(GameMode.Normal, startBattleNCmd.level, startBattleNCmd.pickDatas[startBattleNCmd.yourSide.index.reveal()], startBattleNCmd.yourSide);

        this.startCmd = startBattleNCmd;
        this.onlineLevel = Game.dynamicData.getOnlineLevel(levelId);
        this.pickDatas = startBattleNCmd.pickDatas;

        upgrades = startBattleNCmd.upgradeDatas;

        bonusData = new Cosmetic[2];
        // Both slots are indexed by side index. A cosmetic id that is missing from cosmeticsById
        // leaves that slot null, and afterSetup skips null slots.
        bonusData[mySide.index.reveal()] = Game.dynamicData.cosmeticsById.get(pickDatas[mySide.index.reveal()].cosmetic);
        bonusData[mySide.getOpposite().index.reveal()] = Game.dynamicData.cosmeticsById.get(pickDatas[mySide.getOpposite().index.reveal()].cosmetic);

        bettingGems = new SimpleSecureInt(startBattleNCmd.bettingGems);

        gameParameters = new GameParameters();
        // The simulation seed comes from the start command, not from a local source.
        gameParameters.randomSeed = startBattleNCmd.randomSeed;

        battleOver = false;

        // Only the level's in-game details pointer is batched here; everything else is added once
        // loading starts.
        assetManager = Game.sharedResources.batchOfPointers(onlineLevel.ingameDetails);
    }

    /**
     * Runs once, from create, and only when the local pick has a cosmetic.
     */
    private void consumeCosmetic() {
        if (pickData.cosmetic != null) {
            cosmeticConsumed = Game.profile.decreaseCosmeticUseCount(pickData.cosmetic);
        }
    }

    @Override
    protected String getSceneTag() {
        return "BATTLE_ONLINE_SCENE";
    }

    /**
     * Codes 9 and 10 both show the opponent-quit toast; all other codes are ignored.
     */
    private void handleFastCommand(FastNCmd fCmd) {
        switch (fCmd.code) {
            case 10:
            case 9: {
                Toast2.showToast(Game.tModel.opponent_quit_you_win);
                break;
            }
        }
    }

    @Override
    public boolean updatesWhenCovered() {
        // Keeps advancing while covered by another scene until battleOver is set by finishAttack
        // or by the completion message.
        return !battleOver;
    }

    @Override
    public float getLoadProgress(boolean firstTimeCall) {
        // On the first call it blocks until the level details load, because levelData decides what
        // else is queued: pick resources, pair resources, music (only when enabled and non-null)
        // and the stage's resources. Every call then advances loading and reports progress. The
        // cast relies on createIngameStage returning an OnlineBattle.
        if (firstTimeCall) {
            assetManager.waitUntilLoaded();
            levelData = assetManager.getResourceTyped(onlineLevel.ingameDetails,
                    OnlineLevelInGame.class);

            PointerGroup group = new PointerGroup();

            // add resources
            ResourceCollector.addAllPickResources(group, pickDatas);
            ResourceCollector.addPairResources(group, (OnlineLevelInGame) levelData);
            if (Game.config.enableMusic) {
                ResourcePointer music = levelData.music;
                if (music != null) {
                    group.addPointer(music);
                }
            }

            group.addGroup(((OnlineBattle) stage).createResources());

            Game.sharedResources.addGroupToBatch(assetManager, group);
        }
        assetManager.update();

        return assetManager.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    protected void afterSetup() {
        // Special configuration for normal battle

        aiSystem = new LockstepController(battleController, battleModel, world,
                battleSetup, boundarySystem, mySide);

        // Takes the first two Side values. Each hero spawns at its side's start point at depth 20
        // and is stored as battleEntity or opponentHero.
        for (int i = 0; i < 2; i++) {
            Side side = Side.values()[i];
            Hero hero = Game.dynamicData.getHero(pickDatas[side.index.reveal()].hero);
            Entity battleUnit = battleSetup.createHero(hero, side,
                    Transform.obtainAtDepth(sideStart[side.index.reveal()], 0, 20));
            battleUnit.addToWorld();
            if (side == mySide) {
                battleEntity = battleUnit;
            } else if (side == mySide.getOpposite()) {
                opponentHero = battleUnit;
            }
        }

        // The controller gets the local side's pick, upgrades and bounds, but the grid cells of
        // the opposite side.
        overlaySystem = new PlayerController(true, battleModel, pickDatas[mySide.index.reveal()],
                upgrades[mySide.index.reveal()], gridCells[mySide.getOpposite().index.reveal()], mySide,
                sideBounds[mySide.index.reveal()],
                battleEntity, aiSystem, cameraController);

        aiControllers = new ArrayList<AiBehavior>();

        // SlotTimerAi is added only when controller input is enabled.
        if (InputBindings.isControllerEnabled()) {
            aiControllers.add(new SlotTimerAi(overlaySystem));
        }

        for (int i = 0; i < 2; i++) {
            Cosmetic b = bonusData[i];
            if (b != null) {
                Entity unit = (i == mySide.index.reveal()) ? battleEntity : opponentHero;
                // The effect sits at depth deltaZWithOwner + 21 at its owner's start point. For
                // example, a deltaZWithOwner of 0 gives depth 21, one step above the hero's 20.
                Entity effect = battleSetup.createCosmetic(b, unit, Transform.obtainAtDepth(
                        sideStart[i], 0, b.getDetails().deltaZWithOwner + 21), Side.getByIndex(i));
                effect.addToWorld();
                aiControllers.add(new AiController(b, effect, unit, boundarySystem, mySide));
            }
        }

        GameCommonUtil.onRenderStub(battleController);
    }

    @Override
    protected IngameStage createIngameStage() {
        return new OnlineBattle(batch, pickData, pickDatas, battleModel);
    }

    @Override
    protected void initLayers() {
        gridCells = new Equipment[2][];
        // Fills one grid row per pick entry, in the same side-index order as pickDatas.
        for (int i = 0, n = pickDatas.length; i < n; i++) {
            gridCells[i] = GameDataUtils.getPickItems(pickDatas[i]);
        }
    }

    @Override
    public void advance(float delta) {
        // The AIs update before super.advance in each frame.
        for (int i = 0, n = aiControllers.size(); i < n; i++) {
            aiControllers.get(i).update(delta);
        }
        super.advance(delta);
    }

    @Override
    public void create() {
        // Image resources must reach the stage before super.create runs.
        stage.setImageResources(assetManager);
        super.create();
        Game.network.addListener(this);

        consumeCosmetic();
    }

    @Override
    public void dispose() {
        super.dispose();
        Game.network.removeListener(this);
    }

    @Override
    public void finishAttack(Side side) {
        // battleModel.finished is read as the local win flag after the superclass has processed
        // the finish; it selects code 5 or 6 to send.
        super.finishAttack(side);
        boolean iWon = battleModel.finished;

        Game.network.sendTCP(new FastNCmd(iWon ? 5 : 6));

        battleOver = true;
    }

    @Override
    public void prepareSides() {
        super.prepareSides();

        addInputProcessors();
    }

    @Override
    public Entity createEntity(Side side, int depth) {
        // Depth 0 for the local side returns the hero that already exists and fills its info. Any
        // other depth shows the failure effect and returns null.
        if (side == mySide) {
            if (depth == 0) {
                stage.setHeroInfo(side,
                        Game.profile.getUserName(),
                        Game.dynamicData.getHero(pickDatas[mySide.index.reveal()].hero),
                        battleEntity);
                return battleEntity;
            } else {
                showFailureEffect(stage);
                return null;
            }
        } else if (side == mySide.getOpposite()) {
            // Currently don't allow AI to summon reinforcement in online mode
            if (depth == 0) {
                // The opponent's hero only exists at depth 0. The camera holds, then snaps to the
                // hero's position with the 0.3 value passed in. All other cases return null.
                stage.setHeroInfo(side,
                        startCmd.opponentName,
                        Game.dynamicData.getHero(pickDatas[mySide.getOpposite().index.reveal()].hero),
                        opponentHero);
                Transform t = opponentHero.getComponent(Transform.class);
                cameraController.holdThenSnapTo(t.posX.reveal(), t.posY.reveal(), 0.3f);
                return opponentHero;
            }
        }

        return null;
    }

    @Override
    public void pause() {
        super.pause();
        // Pause and resume send codes 15 and 16 to the server.
        Game.network.sendTCP(new FastNCmd(15));
    }

    @Override
    public void resume() {
        super.resume();
        Game.network.sendTCP(new FastNCmd(16));
    }

    @Override
    public void received(Connection connection, Object o) {
        if (o instanceof FastNCmd) {
            FastNCmd fCmd = (FastNCmd) o;
            handleFastCommand(fCmd);
        } else if (o instanceof BattleCompletedNCmd && !this.battleCompleted) {
            this.battleCompleted = true;
            this.battleOver = true;

            if (cosmeticConsumed) {
                Cosmetic cosmetic = Game.dynamicData.cosmeticsById
                        .get(pickData.cosmetic);
                if (cosmetic != null) {
                    Toast2.showToast(
                            Game.tModel.cosmetic_out_of_use(
                                    cosmetic.name));
                }
            }

            BattleCompletedNCmd cmd = (BattleCompletedNCmd) o;
            battleModel.finished = (cmd.winSide == this.mySide);

            Game.sceneManager.pushScene(new BattleCompletedScene(startCmd,
                    bettingGems,
                    battleModel, cmd));
        }
    }

    /**
     * Connection events need no handling in this scene.
     */
    @Override
    public void connected(Connection connection) {
    }

    @Override
    public void disconnected(Connection connection) {
    }

    @Override
    public void idle(Connection connection) {
    }

    @Override
    public boolean handleBack() {
        // Back only pauses the stage and returns true.
        stage.pause();
        return true;
    }

}
