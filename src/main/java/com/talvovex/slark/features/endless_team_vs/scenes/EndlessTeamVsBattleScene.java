/*
 * Runs a boss-challenge fight with the player's whole team. The base ServerBossBattleScene is set
 * up with the configured boss level and a pick built from the first member's hero, and loading
 * also queues each member's full hero resources. afterSetup creates one hero entity per member on
 * the player's side, takes the first as the controlled entity, and sets a wave spawner for the
 * opposite side. When that side's level-0 entity is created, the camera moves to it and one Party
 * AI controller per member is added with it as target. Any finished attack pushes the result
 * scene.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.features.endless_team_vs.components.EndlessTeamBattle;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.WaveSpawner;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.controllers.SupportController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.scenes.ServerBossBattleScene;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

/**
 * Boss challenge battle fought by the player's team.
 */
public class EndlessTeamVsBattleScene extends ServerBossBattleScene {
    private final ArrayList<EndlessTeamVSUserData.TeamMember> teamMembers;
    private final Entity[] entities;

    /**
     * The team must not be empty, because get(0) supplies the hero for the base pick. The entities
     * array gets one slot per member and is filled in afterSetup.
     */
    public EndlessTeamVsBattleScene(ArrayList<EndlessTeamVSUserData.TeamMember> teamMember, ServerBossHttp bossHttp, ServerBossStatusHttp startedHttp) {
        super(Game.dynamicData.endlessTeamVs.bossChallenge.bossLevelId,
                Side.Left,
                createPickData(teamMember.get(0).Hero),
                Game.profile.upgradeData, bossHttp, startedHttp,
                true);
        this.teamMembers = teamMember;
        this.entities = new Entity[teamMember.size()];
    }

    /**
     * Builds a pick with only the hero set and both string arrays empty.
     */
    private static PickData createPickData(String heroId) {
        return new PickData(heroId, new String[0], new String[0], null);
    }

    @Override
    public float getLoadProgress(boolean firstTime) {
        // The first call queues the base resources through super and then every member's hero
        // resources. Later calls only advance the asset manager and report its progress.
        if (firstTime) {
            super.getLoadProgress(true);
            PointerGroup group = new PointerGroup();

            for (EndlessTeamVSUserData.TeamMember member : teamMembers) {
                ResourceCollector.addHeroFullResources(group, Game.dynamicData.getHero(member.Hero));
            }
            Game.sharedResources.addGroupToBatch(assetManager, group);
        }
        assetManager.update();
        return assetManager.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.inBattleParty);
        return Game.resources.addGroupToBatch(super.getResources(), group);
    }

    @Override
    protected void afterSetup() {
        // The lockstep loop is created here before any hero is spawned, because the player
        // controller and the wave spawner below both receive it.
        aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);
        DynamicIndex.ConstantsData constantsData = Game.dynamicData.constants;
        int intBossAddSpeed = constantsData.bossPartyHeroAddSpeed;
        int intBossAddAttackSpeed = constantsData.bossPartyHeroAddAttackSpeed;
        int numMember = this.teamMembers.size();

        for (int i = 0; i < numMember; i++) {
            EndlessTeamVSUserData.TeamMember member = this.teamMembers.get(i);
            // x starts at the side's start and moves up to 250 toward the field: it adds on the
            // left and subtracts otherwise. For example, with a start of 100 and a draw of 0.4,
            // the left side gives 200 and the right side gives 0.
            float xPos = this.sideStart[this.side.index.reveal()] + battleController.random.nextFloat() * 250 * (this.side == Side.Left ? 1 : -1);
            // Maps the draw onto [-50, 50); a draw of 0.75 gives 25.
            float yPos = (battleController.random.nextFloat() - 0.5f) * 2 * 50;

            Entity en = this.battleSetup.createHeroWithStats(Game.dynamicData.getHero(member.Hero),
                    this.side,
                    Transform.obtainAtDepth(xPos, yPos, 21 - yPos),
                    GameDataUtils.toItemArrayChecked(member.Equipments),
                    0L, 0L, intBossAddSpeed,
                    intBossAddAttackSpeed, 1.0f);
            en.addToWorld();
            entities[i] = en;
            // Only the first member becomes battleEntity, and that is the entity the
            // PlayerController below is given.
            if (i == 0) {
                this.battleEntity = en;
            }
        }

        this.overlaySystem = new PlayerController(true, this.battleModel, this.pickData, this.upgrades[this.side.index.reveal()],
                this.gridCells[this.side.getOpposite().index.reveal()], this.side,
                this.sideBounds[this.side.index.reveal()], this.battleEntity, this.aiSystem, this.cameraController);

        // Replaces the controller list, so at this point it holds only the wave spawner for the
        // opposite side. The Party controllers are appended later in createEntity.
        this.aiControllers = new ArrayList<>();
        this.currentAi = null;
        this.aiControllers.add(new WaveSpawner(this.aiSystem, this.side.getOpposite(), this.sideBounds[this.side.getOpposite().index.reveal()], this.waves));
    }

    @Override
    protected IngameStage createIngameStage() {
        return new EndlessTeamBattle(batch, pickData, pickDatas, battleModel);
    }

    @Override
    protected void setupBattleField() {
        super.setupBattleField();
        // The battle countdown starts after the base field setup, using the configured
        // boss-challenge duration.
        this.battleController.startWaiting(Game.dynamicData.endlessTeamVs.bossChallenge.battleDuration.reveal());
    }

    @Override
    protected void addInputProcessors() {
        this.addInputProcessor(cameraController);
        this.addInputProcessor(stage);
    }

    @Override
    protected Entity spawnBoss(Side side, int level) {
        Entity entity = super.spawnBoss(side, level);
        // A support AI gets every team entity as its targets, so it must run after afterSetup has
        // filled the entities array.
        if (this.currentAi instanceof SupportController) {
            ((SupportController) this.currentAi).setTargets(entities);
        }
        return entity;
    }

    @Override
    public void advance(float deltaTime) {
        super.advance(deltaTime);
    }

    @Override
    public void finishAttack(Side winner) {
        // The winner is ignored; the result scene decides what to show from the battle model.
        Game.sceneManager.pushScene(new EndlessTeamVsResultScene(battleModel));
    }

    @Override
    public Entity createEntity(Side side, int level) {
        Entity entity = super.createEntity(side, level);

        // Reacts only to the opposite side's level-0 entity, and only when it was actually
        // created.
        if (side == this.side.getOpposite() && entity != null && level == 0) {
            Transform entityPos = entity.getComponent(Transform.class);
            this.cameraController.holdThenSnapTo(entityPos.posX.reveal(), entityPos.posY.reveal(), 3f);
            int numMember = this.teamMembers.size();

            for(int i = 0; i < numMember; i++) {
                // Each controller gets its member's entity and hero, the side's upgrades, both
                // grids, and the new enemy as its target. This relies on afterSetup having filled
                // entities in the same order as teamMembers.
                BaseAiController controller = BaseAiController.create(AiType.Party, 3,
                        this.entities[i],
                        Game.dynamicData.getHero(this.teamMembers.get(i).Hero),
                        this.upgrades[this.side.index.reveal()],
                        this.gridCells[this.side.index.reveal()],
                        this.gridCells[this.side.getOpposite().index.reveal()],
                        this.side, this.battleController, this.boundarySystem, entity);
                this.aiControllers.add(controller);
            }
        }

        return entity;
    }

    @Override
    public Entity[] loadEntities(Side side) {
        // Only the player's side has entities to report; any other side gets null.
        if (side == this.side) {
            stage.setSideEntities(side, Game.tModel.party, Game.services.inBattleParty, this.entities);
            return this.entities;
        }
        return null;
    }
}
