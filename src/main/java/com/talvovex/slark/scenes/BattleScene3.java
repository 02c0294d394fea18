/*
 * Sets up a campaign battle where each side fields several heroes and every hero is run by an AI
 * controller, while the camera follows the own side's entity. The constructor stores the hero id
 * lists and sizes the unit arrays. afterSetup then spawns all own heroes, then all opponent
 * heroes, then the player controller, then one AI controller per hero; the controllers need
 * entities from both sides, so this order is required. initLayers fills per-side tables indexed by
 * side index, and loadEntities gives each side's units and label to the ingame stage. withSeed and
 * withOpponentName are chained calls, and the stored seed goes to the completion scene when the
 * battle ends.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.ConstantsData;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.GaBattle;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class BattleScene3 extends CampaignBattleScene {

    /**
     * Static, so every instance shares it; each hero on both sides is created with this spawn
     * delay.
     */
    private static float spawnDelay = 6;
    /**
     * Holds the value given to withSeed, which is revealed only when the end callback builds the
     * completion scene.
     */
    private SecureInt signer = new SecureInt();
    /**
     * Stays empty unless withOpponentName is called; loadEntities uses it as the opponent side's
     * label.
     */
    private String opponentName = "";

    private String[] ownHeroIds, opponentHeroIds; 
    private UpgradeData opponentUpgrade;
    private Entity[] ownUnits, opponentUnits;
    
    public BattleScene3(Side side, String[] ownHeroIds, UpgradeData upgradeData,
            String[] opponentHeroIds, UpgradeData opponentUpgradeData) {
        // The base scene gets a pick made from only the first own hero, with empty arrays for the
        // rest, so ownHeroIds must hold at least one id or this indexing throws; all heroes are
        // spawned later in afterSetup.
        super("cl001", side, new PickData(ownHeroIds[0], new String[0],
                new String[0]), upgradeData, false);
        this.ownHeroIds = ownHeroIds;
        this.opponentHeroIds = opponentHeroIds;
        this.opponentUpgrade = opponentUpgradeData;
        // Sized from the id lists and filled index for index in afterSetup, so unit i always
        // belongs to hero id i.
        this.ownUnits = new Entity[ownHeroIds.length];
        this.opponentUnits = new Entity[opponentHeroIds.length];
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag superBag = super.getResources();
        PointerGroup pg = new PointerGroup();
        // The avatar pointer is added to the batch so it loads with the base resources;
        // loadEntities shows it for both sides.
        pg.addPointer(Game.services.campaignFacebookAvatar);
        return Game.resources.addGroupToBatch(superBag, pg);
    }
    
    @Override
    public void updateScene(float deltaTime) {
        super.updateScene(deltaTime);

        // center camera on own entity
        Entity ownEntity = battleController.getEntity(side);
        Entity opponentEntity = battleController.getEntity(side.getOpposite());
        // Pans only while both sides' entities are active, so the camera stops following once
        // either becomes inactive.
        if (ownEntity.isActive() && opponentEntity.isActive()) {
            Transform ownTransform = ownEntity.getComponent(Transform.class);
            cameraController.panTo(ownTransform.posX.reveal(), ownTransform.posY.reveal(), false);
        }
    }

    @Override
    protected void afterSetup() {
        // Created first because PlayerController takes it as an argument further down.
        aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);
        
        aiControllers = new ArrayList<>();

        ConstantsData constants = Game.dynamicData.constants;
        // Both teams get the same speed and attack-speed bonuses from the constants.
        int heroAddSpeed = constants.bossPartyHeroAddSpeed;
        int heroAddAttackSpeed = constants.bossPartyHeroAddAttackSpeed;
        
        // Own units
        {
            int total = ownUnits.length;
            for (int i = 0; i < total; i++) {
                // The x offset is random in 0 to 250, added on the left side and subtracted
                // otherwise; with a random value of 0.4 a left hero lands at sideStart+100 and a
                // right hero at sideStart-100.
                float posX = sideStart[side.index.reveal()] + battleController.random.nextFloat() * 250 * (side == Side.Left ? 1 : -1);
                // posY falls in [-50, 50), and depth is 21 - posY: posY 30 gives depth -9 and posY
                // -30 gives 51, so lower heroes get a larger depth.
                float posY = (battleController.random.nextFloat() - 0.5f) * 2 * 50;
                Entity e = battleSetup.createHeroWithMultiplier(
                        Game.dynamicData.getHero(ownHeroIds[i]), side,
                        Transform.obtainAtDepth(posX, posY, 21 - posY),
                        heroAddSpeed, heroAddAttackSpeed, spawnDelay);
                e.addToWorld();
                ownUnits[i]= e;
                // The first own hero becomes battleEntity, which the player controller receives
                // below.
                if (i == 0) battleEntity = e;
            }
        }
        // Opponent units
        {
            int total = opponentUnits.length;
            for (int i = 0; i < total; i++) {
                float posX = sideStart[side.getOpposite().index.reveal()] + battleController.random.nextFloat() * 250 * (side.getOpposite() == Side.Left ? 1 : -1);
                float posY = (battleController.random.nextFloat() - 0.5f) * 2 * 50;
                Entity e = battleSetup.createHeroWithMultiplier(
                        Game.dynamicData.getHero(opponentHeroIds[i]), side.getOpposite(),
                        Transform.obtainAtDepth(posX, posY, 21 - posY),
                        heroAddSpeed, heroAddAttackSpeed, spawnDelay);
                e.addToWorld();
                opponentUnits[i] = e;
            }
        }
        
        // Controller
        overlaySystem = new PlayerController(true, battleModel, pickData, upgradeData,
                gridCells[side.getOpposite().index.reveal()], side,
                sideBounds[side.index.reveal()],
                /*  player battle entity */ battleEntity,
                aiSystem,
                cameraController);
        
        // Own team AI
        {
            int total = ownUnits.length;
            for (int i = 0; i < total; i++) {
                // Each own hero gets a Party AI whose first target is the opponent with the same
                // index, or the last opponent when the own team is larger; an empty opponent list
                // makes this indexing throw. setTargets then hands it the whole opponent team.
                BaseAiController aiController = BaseAiController.create(AiType.Party, 3, ownUnits[i],
                        Game.dynamicData.getHero(ownHeroIds[i]), upgradeData, gridCells[side.index.reveal()], gridCells[side.getOpposite().index.reveal()], side, battleController, boundarySystem, 
                        i < opponentUnits.length ? opponentUnits[i] : opponentUnits[opponentUnits.length-1]);
                aiController.setTargets(opponentUnits);
                aiControllers.add(aiController);
            }
        }
        
        // Opponent team AI
        {
            int total = opponentUnits.length;
            for (int i = 0; i < total; i++) {
                // Mirrors the own-team loop, but with Offensive AI, the opponent's upgrade data
                // and the grids swapped.
                BaseAiController aiController = BaseAiController.create(AiType.Offensive, 3, opponentUnits[i], 
                        Game.dynamicData.getHero(opponentHeroIds[i]), opponentUpgrade, gridCells[side.getOpposite().index.reveal()], gridCells[side.index.reveal()], side.getOpposite(), battleController, boundarySystem,
                        i < ownUnits.length ? ownUnits[i] : ownUnits[ownUnits.length-1]);
                aiController.setTargets(ownUnits);
                aiControllers.add(aiController);
            }
        }
    }

    @Override
    protected IngameStage createIngameStage() {
        // The stage runs in replay mode with its bottom panel hidden.
        GaBattle ingame = (GaBattle) new GaBattle(name, batch, pickData, battleModel).setReplayMode(true);
        ingame.setBottomPanelVisible(false);
        return ingame;
    }

    @Override
    protected void initLayers() { 
        gridCells = new Equipment[2][];
        // Only the own side gets items, taken from pickData; the opponent side gets an empty
        // array, and upgrades pair each side with its own data.
        gridCells[side.index.reveal()] = GameDataUtils.getPickItems(pickData);
        gridCells[side.getOpposite().index.reveal()] = new Equipment[0];
        upgrades = new UpgradeData[2];
        upgrades[side.index.reveal()] = upgradeData;
        upgrades[side.getOpposite().index.reveal()] = opponentUpgrade;
        bonusData = new Cosmetic[2];
        // Neither side has cosmetic bonus data.
        bonusData[side.index.reveal()] = null;
        bonusData[side.getOpposite().index.reveal()] = null;
    }

    @Override
    protected Runnable createEndCallback() {
        return new Runnable() {
            @Override
            public void run() {
                // Runs when the battle ends and pushes the completion scene with the battle model
                // and the revealed seed.
                BossLevelCompletedScene2 levelCompletedScene = new BossLevelCompletedScene2(
                        battleModel, BattleScene3.this.signer.reveal());
                Game.sceneManager.pushScene(levelCompletedScene);
            }
        };
    }

    @Override
    protected void addLevelResources(PointerGroup pg) {
        // Besides the level's hero, item and common resources, full resources are added below for
        // every hero id on both teams.
        ResourceCollector.addHeroAndItemResources(pg, (CampaignLevelInGame) levelData);
        // the ingame stage provides the loader for the level's common resources
        pg.addGroup(((GameScene) ingameStage).createResourceLoader((CampaignLevelInGame) levelData)); 

        int total = ownHeroIds.length; 
        for (int i=0;i<total;i++) {
            ResourceCollector.addHeroFullResources(pg, Game.dynamicData.getHero(ownHeroIds[i]));
        }
        total = opponentHeroIds.length; 
        for (int i=0;i<total;i++) {
            ResourceCollector.addHeroFullResources(pg, Game.dynamicData.getHero(opponentHeroIds[i]));
        }
    }
    
    // =================================
    // Binding
    // =================================

    public BattleScene3 withSeed(int seed) {
        this.signer.store(seed);
        return this;
    }

    public BattleScene3 withOpponentName(String name) {
        this.opponentName = name;
        return this;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // The controls are unbound after the base focus handling, so unbinding is the last step
        // each time focus returns.
        InputBindings.unbindControls(this);
    }
    
    @Override
    public Entity[] loadEntities(Side side) {
        if (side == this.side) {
            // The own side is labelled with the profile's user name, and the opponent with
            // opponentName; both share one avatar. The returned array is the same one afterSetup
            // filled.
            ingameStage.setSideEntities(side, Game.profile.getUserName(), Game.services.campaignFacebookAvatar, ownUnits);
            return ownUnits;
        } else {
            ingameStage.setSideEntities(side, opponentName, Game.services.campaignFacebookAvatar, opponentUnits);
            return opponentUnits;
        }
    }
}
