/*
 * Shows an endless team-versus battle in which each side fields a whole team of heroes. The
 * constructor fills the base scene's level, upgrade, grid and bonus slots from the
 * EndlessTeamVsBattle, and getLoadProgress loads that battle's assets. afterSetup then spawns one
 * hero entity per team member on each side, builds the PlayerController around the first player
 * hero and creates an AI controller for each hero. loadEntities hands the two entity lists to the
 * stage by side; until afterSetup has run, those lists are empty.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.features.endless_team_vs.components.EndlessTeamBattleWithResources;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsBattle;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.BattleScene;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class EndlessTeamBattleScene extends BattleScene {

	private final EndlessTeamVsBattle teamData;

	protected EndlessTeamBattleScene(final EndlessTeamVsBattle teamData) {
		// The player is fixed to Side.Left here, which is why loadEntities maps Left to the player
		// team and Right to the enemy team.
		super(GameMode.Normal, "", BattleUtils.buildPickData(),
				Side.Left);
		this.teamData = teamData;
        // The same battle object is also the base scene's level data.
        this.levelData = teamData;
		gameParameters = new GameParameters();
        // The seed comes from the wall clock, so separate battles rarely share spawn positions or
        // other random rolls drawn from it.
        gameParameters.randomSeed = System.currentTimeMillis();
		// Both arrays have two slots, indexed by a side's index.reveal() value: the player's
		// upgrade data goes in its own side's slot and the enemy's in the opposite slot.
		upgrades = new UpgradeData[2];
		upgrades[side.index.reveal()] = teamData.getMyUpgradeData();
		upgrades[side.getOpposite().index.reveal()] = teamData.getEnemyUpgradeData();
		// Both sides get empty equipment grids and null bonus entries, but each array keeps two
		// slots so that code indexing by side still finds an entry.
		gridCells = new DynamicIndex.Equipment[2][];
		gridCells[0] = new DynamicIndex.Equipment[0];
		gridCells[1] = new DynamicIndex.Equipment[0];

		bonusData = new DynamicIndex.Cosmetic[2];
		bonusData[0] = null;
		bonusData[1] = null;
	}

	@Override
	public float getLoadProgress(final boolean firstTime) {
		// The first call collects this battle's resource pointers and starts one asset batch.
		// Later calls reuse it, so the first call must pass true or assetManager is still null.
		if (firstTime) {
			final PointerGroup p = new PointerGroup();
			ResourceCollector.addEndlessTeamVSResources(p, teamData);

			assetManager = Game.sharedResources.batchOf(p);
		}

		// Each call advances loading a step and reports progress, from 0 at the start to 1 when
		// done.
		assetManager.update();
		return assetManager.getProgress();
	}

	@Override
	protected IngameStage createIngameStage() {
		return new EndlessTeamBattleWithResources(batch, battleModel);
	}

	@Override
	protected void afterSetup() {
		// The lockstep loop is built before the PlayerController because the controller is given
		// it further down.
		aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);

        ArrayList<EndlessTeamVSUserData.TeamMember> myTeam = teamData.getMyTeam();
        ArrayList<EndlessTeamVSUserData.TeamMember> enemyTeam = teamData.getEnemyTeam();

        // The list is cleared before spawning so that a second setup does not keep entities from
        // the first one.
        playerEntities.clear();
        for (int i=0; i<myTeam.size(); i++) {
            EndlessTeamVSUserData.TeamMember playerModel = myTeam.get(i);
            // Only player members are passed through checkHashHero before their hero is looked up.
            playerModel.checkHashHero();

            // Spawn position and depth
            float x = sideStart[side.index.reveal()] + battleController.random.nextFloat() * 250 * (side == Side.Left ? 1 : -1);
            // For Left the x above lands in [start, start+250), moving inward. y = 2*(r-0.5)*50
            // spans [-50, 50). With depth 21 - y, y=-50 gives 71 and y=50 gives -29, so lower
            // heroes get the larger depth.
            float y = 2 * (battleController.random.nextFloat() - 0.5f) * 50;
            Transform transform = Transform.obtainAtDepth(x, y,
                    21.0f - y);

            // Each member gets its hero definition, with its equipment names converted by
            // toItemArrayChecked.
            Entity cachedEntity = battleSetup.createHeroWithStats(
                    Game.dynamicData.getHero(playerModel.Hero), side, transform,
                    GameDataUtils.toItemArrayChecked(playerModel.Equipments),
                    0, 0, 0, 0, 1.0f);
            playerEntities.add(cachedEntity);

            // The first member's entity becomes battleEntity, the hero that the PlayerController
            // below controls.
            if (i == 0) {
                battleEntity = cachedEntity;
            }
        }

        enemyEntities.clear();
        for (int i=0; i<enemyTeam.size(); i++) {
            EndlessTeamVSUserData.TeamMember enemyModel = enemyTeam.get(i);

            // Spawn position and depth
            float x = sideStart[side.getOpposite().index.reveal()] + battleController.random.nextFloat() * 250 * (side.getOpposite() == Side.Left ? 1 : -1);

            // Enemies start from the opposite side's start. Since that side is Right, the sign is
            // -1 and x falls in (start-250, start].
            float y = 2 * (battleController.random.nextFloat() - 0.5f) * 50;
            Transform transform = Transform.obtainAtDepth(x, y,
                    21.0f - y);

            Entity cachedEntity = battleSetup.createHeroWithStats(
                    Game.dynamicData.getHero(enemyModel.Hero), side.getOpposite(), transform,
                    GameDataUtils.toItemArrayChecked(enemyModel.Equipments),
                    0, 0, 0, 0, 1.0f);
            enemyEntities.add(cachedEntity);
        }

        // Create player controller
		overlaySystem = new PlayerController(true, battleModel, pickData,
                Game.profile.upgradeData,
                gridCells[side.getOpposite().index.reveal()], side, sideBounds[side.index.reveal()],
				battleEntity, aiSystem, cameraController);

        // Re-create ai controllers
        aiControllers.clear();
        // Each player hero gets a Party AI. Its own grid comes first and the enemy grid second,
        // the reverse of the enemy loop.
        for (int i=0; i<playerEntities.size(); i++) {
            AiType aiType = AiType.Party;
            // The last argument pairs hero i with enemy i, or with the last enemy when there are
            // fewer enemies. For example, with 3 players and 2 enemies, player 2 is paired with
            // enemy 1. At least one enemy entity is required.
            BaseAiController sideAiEntity = BaseAiController.create(
                    aiType,
                    3, playerEntities.get(i),
                    Game.dynamicData.getHero(myTeam.get(i).Hero),
                    Game.profile.upgradeData,
                    gridCells[side.index.reveal()], gridCells[side.getOpposite().index.reveal()],
                    side, battleController, boundarySystem,
                    i < enemyEntities.size() ? enemyEntities.get(i) : enemyEntities.get(enemyEntities.size()-1));
            // Player AIs are given no target array, while each enemy AI below receives every
            // player entity.
            sideAiEntity.setTargets(new Entity[0]);
        }

        for (int i=0; i<enemyEntities.size(); i++) {
            // Enemy heroes use the Offensive AI type and are paired with players using the same
            // fall-back-to-last rule.
            AiType aiType = AiType.Offensive;
            BaseAiController sideAiEntity = BaseAiController.create(
                    aiType,
                    3, enemyEntities.get(i),
                    Game.dynamicData.getHero(enemyTeam.get(i).Hero),
                    Game.profile.upgradeData,
                    gridCells[side.getOpposite().index.reveal()], gridCells[side.index.reveal()],
                    side.getOpposite(), battleController, boundarySystem,
                    i < playerEntities.size() ? playerEntities.get(i) : playerEntities.get(playerEntities.size()-1));
            sideAiEntity.setTargets(playerEntities.toArray(new Entity[0]));
        }
	}

    /**
     * These lists are filled in afterSetup and read by loadEntities.
     */
    private final ArrayList<AiBehavior> aiControllers = new ArrayList<>();
    private final ArrayList<Entity> playerEntities = new ArrayList<>();
    private final ArrayList<Entity> enemyEntities = new ArrayList<>();

	@Override
	protected void addInputProcessors() {
		addInputProcessor(cameraController);
		addInputProcessor(stage);
	}

    @Override
    public void updateScene(float deltaTime) {
        // updateScene() only forwards to the base updateScene().
        super.updateScene(deltaTime);
    }

	@Override
	public void create() {
		// The stage is given the batch loaded in getLoadProgress before super.create(), so loading
		// must be complete by now.
		stage.setImageResources(assetManager);
		super.create();
		addInputProcessors();
	}

	/** Called when the screen should release all resources. */
	@Override
	public void dispose() {
		// This releases the batch that getLoadProgress created.
		assetManager.dispose();
		super.dispose();
	}

	@Override
	public void finishAttack(final Side target) {
		super.finishAttack(target);
	}

    @Override
    public Entity[] loadEntities(Side sideReq) {

        // Left returns the player heroes and Right the enemy heroes, and each set is registered
        // with the stage under a team label. Any other side falls back to the base behaviour.
        switch (sideReq) {
            case Left: {
                Entity[] playerArray = playerEntities.toArray(new Entity[0]);
                stage.setSideEntities(
                        sideReq,
                        "player team",
                        Game.services.inBattleParty,
                        playerArray);
                return playerArray;
            }
            case Right: {
                Entity[] enemyArray = enemyEntities.toArray(new Entity[0]);
                stage.setSideEntities(
                        sideReq,
                        "enemy team",
                        Game.services.inBattleParty,
                        enemyArray);
                return enemyArray;
            }
        }
        return super.loadEntities(sideReq);
    }
}
