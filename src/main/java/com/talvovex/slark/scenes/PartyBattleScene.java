/*
 * Boss battle in which the player's side fields a party of several heroes instead of one picked
 * hero, each run by its own party AI. The constructor hands only the first hero to the parent as
 * pick data and disables the battle model. afterSetup() spawns every party hero at a random spot
 * near the side's start and uses the first as the battle entity for the player controller. When
 * the opposing hero at index 0 is created, createEntity() gives each party hero a party AI. Ending
 * the attack pushes a total damage scene.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.EntityFactory;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.WaveSpawner;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.controllers.SupportController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class PartyBattleScene extends ServerBossScene2 {

    /**
     * Index-matched with partyHeroes: afterSetup() fills partyHeroes[i] from partyHeroNames[i],
     * and loading queues resources for every name.
     */
    private final String[] partyHeroNames;
    private final Entity[] partyHeroes;

    public PartyBattleScene(
            String campaignId,
            Side side,
            String[] partyHeroNames,
            UpgradeData upgrades,
            ServerBossHttp boss,
            ServerBossStatusHttp bd) {

        super(
                campaignId,
                side,
                createPickData(partyHeroNames[0]),
                upgrades,
                boss,
                bd
        );
        this.partyHeroNames = partyHeroNames;
        this.partyHeroes = new Entity[partyHeroNames.length];

        battleModel.enabled = false;
    }

    /**
     * Pick data holding just the hero name, with two empty string arrays and null.
     */
    private static PickData createPickData(String heroName) {
        return new PickData(heroName, new String[0], new String[0], null);
    }

    @Override
    public float getLoadProgress(boolean justStart) {
        // On the first call this starts the parent's loading, then queues the full resources of
        // every party hero into the same asset manager. Every call advances that manager and
        // returns its progress, so the value covers both the parent's and the party's resources.
        if (justStart) {
            super.getLoadProgress(true);
            PointerGroup pg = new PointerGroup();

            for (int i = 0; i < partyHeroNames.length; i++) {
                DynamicIndex.Hero heroData = Game.dynamicData.getHero(partyHeroNames[i]);
                ResourceCollector.addHeroFullResources(pg, heroData);
            }

            Game.sharedResources.addGroupToBatch(assetManager, pg);
        }

        assetManager.update();

        return assetManager.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag common = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.inBattleParty);
        return Game.resources.addGroupToBatch(common, pg);
    }

    @Override
    protected void afterSetup() {
        // The player controller and the wave spawner below both take this loop, so it must be
        // built first.
        aiSystem = new LockstepGameLoop(battleController, battleModel, world,
                battleSetup, boundarySystem);

        DynamicIndex.ConstantsData constants = Game.dynamicData.constants;
        int speedBonus = constants.bossPartyHeroAddSpeed;
        int atkSpeedBonus = constants.bossPartyHeroAddAttackSpeed;

        for (int i = 0; i < partyHeroes.length; i++) {
            EntityFactory b = battleSetup;
            DynamicIndex.Hero t = Game.dynamicData.getHero(partyHeroNames[i]);
            Side s = side;
            // x starts at the side's start and moves up to 250 into the field: rightward for the
            // left side, leftward otherwise. Example: start 100, a random 0.4, left side gives
            // 200. y is spread over -50 to 50, and depth 21 - y falls as y rises, so y = -50 gives
            // 71 and y = 50 gives -29.
            float x = sideStart[side.index.reveal()] +
                    (battleController.random.nextFloat() * 250) * (side == Side.Left ? 1 : -1);
            float y = 50 * (battleController.random.nextFloat() - 0.5f) * 2;
            Transform trans = Transform.obtainAtDepth(x, y, 21 - y);
            Entity e = b.createHeroWithSpeedBonus(t, s, trans, speedBonus, atkSpeedBonus);
            e.addToWorld();
            partyHeroes[i] = e;

            // The first party hero becomes the battle entity that is passed to the player
            // controller below.
            if (i == 0)
                battleEntity = e;
        }

        overlaySystem = new PlayerController(true, battleModel, pickData,
                upgrades[side.index.reveal()],
                gridCells[side.getOpposite().index.reveal()],
                side,
                sideBounds[side.index.reveal()],
                battleEntity,
                aiSystem,
                cameraController);

        // Starts a fresh AI list with no current AI. The only controller added here is a wave
        // spawner for the opposite side; party AIs are added later in createEntity().
        aiControllers = new ArrayList<>();
        currentAi = null;

        aiControllers.add(new WaveSpawner(
                aiSystem,
                side.getOpposite(),
                sideBounds[side.getOpposite().index.reveal()],
                waves));
    }

    @Override
    protected IngameStage createIngameStage() {
        IngameStage stage = super.createIngameStage();
        stage.setBottomPanelVisible(false);
        return stage;
    }

    @Override
    protected void addInputProcessors() {
        // Only the camera controller and the stage receive input, with the camera first.
        addInputProcessor(cameraController);
        addInputProcessor(stage);
    }

    @Override
    protected Entity spawnBoss(Side side, int heroIndex) {
        Entity e = super.spawnBoss(side, heroIndex);
        // When the current AI is a support controller, its targets are set to the whole party.
        if (currentAi instanceof SupportController) {
            ((SupportController) currentAi).setTargets(partyHeroes);
        }
        return e;
    }

    @Override
    public void finishAttack(Side conqueror) {
        // Does not call the parent and ignores the conqueror; any end of the attack shows the
        // total damage screen.
        Game.sceneManager.pushScene(new TotalDamageScene(battleModel, false));
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Controls are unbound each time the scene regains focus, after the parent has handled the
        // focus change.
        InputBindings.unbindControls(this);
    }

    @Override
    public Entity createEntity(Side side, int heroIndex) {
        Entity e = super.createEntity(side, heroIndex);
        // Party AIs are created only once the opposing hero at index 0 exists, because each is
        // given that entity. Each party AI gets level 3, its hero's data and both sides' grid
        // cells. When idle, the camera returns to that entity's position after 3.
        if (side == this.side.getOpposite()) {
            if (e != null && heroIndex == 0) {
                Transform trans = e.getComponent(Transform.class);
                cameraController.setIdleReturn(3f, trans.posX.reveal(), trans.posY.reveal());

                for (int i = 0; i < partyHeroes.length; i++) {
                    BaseAiController ai = BaseAiController.create(AiType.Party, 3,
                            partyHeroes[i],
                            Game.dynamicData.getHero(partyHeroNames[i]),
                            upgrades[this.side.index.reveal()],
                            gridCells[this.side.index.reveal()],
                            gridCells[this.side.getOpposite().index.reveal()],
                            this.side, battleController, boundarySystem, e);
                    aiControllers.add(ai);
                }
            }
        }
        return e;
    }

    @Override
    public Entity[] loadEntities(Side side) {
        // For the player's side the stage shows the party under the party label and the party
        // array is returned; any other side gets null.
        if (side == this.side) {
            stage.setSideEntities(side, Game.tModel.party, Game.services.inBattleParty, partyHeroes);
            return partyHeroes;
        }
        return null;
    }

}
