/*
 * Runs a team-versus-team battle on the fixed level "cl001". The constructor drops null entries
 * and heroless entries from both rosters and sizes one entity array per roster to match.
 * afterSetup spawns a hero entity for each remaining member on both sides, then creates one AI
 * controller per hero, aimed at the other team. The player's first hero becomes battleEntity,
 * which the PlayerController receives. Each frame the camera follows the entity the battle
 * controller reports for the player's side. loadEntities hands the spawned arrays to the stage,
 * and when the battle ends a TeamRewardScene is pushed.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.features.endless_team_vs.components.EndlessTeamBattleWithResources;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsBattle;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData.TeamMember;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.CampaignBattleScene;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class EndlessTeamVsBattleScene2 extends CampaignBattleScene {

    /**
     * Passed as the last argument to createHeroWithStats for every hero spawned on either side.
     */
    private static float heroSpacing = 6;

    private final EndlessTeamVsBattle teamData;
    private UpgradeData enemyUpgradeData;

    /**
     * Filtered rosters. Each entities array below has the same length as its roster, and index i
     * of the array holds the hero spawned for member i.
     */
    private ArrayList<TeamMember> myTeam;
    private ArrayList<TeamMember> enemyTeam;
    private Entity[] myEntities;
    private Entity[] enemyEntities;

    public EndlessTeamVsBattleScene2(EndlessTeamVsBattle teamData) {
        // The pick data is built from the first enemy member before filtering. The raw enemy list
        // must be non-empty and its element 0 non-null, or this line throws.
        super("cl001", Side.Left, new PickData(teamData.getEnemyTeam().get(0).Hero, new String[0], new String[0]),
                Game.profile.upgradeData, false);
        this.teamData = teamData;
        this.enemyUpgradeData = teamData.getEnemyUpgradeData();
        // filterValidMembers works on copies, so the lists held by teamData keep their null or
        // heroless entries.
        myTeam = filterValidMembers(this.teamData.getMyTeam());
        enemyTeam = filterValidMembers(this.teamData.getEnemyTeam());
        myEntities = new Entity[myTeam.size()];
        enemyEntities = new Entity[enemyTeam.size()];
    }

    /**
     * Walks the copy from the end so that a removal never shifts an index still to be visited. For
     * example, [A, null, B] keeps B at i=2, removes null at i=1 and keeps A at i=0, giving [A, B].
     */
    private ArrayList<TeamMember> filterValidMembers(ArrayList<TeamMember> source) {
        ArrayList<TeamMember> ret = new ArrayList<TeamMember>(source);
        for (int i = ret.size() - 1; i >= 0; i--) {
            if (ret.get(i) == null || ret.get(i).Hero == null) {
                ret.remove(i);
            }
        }
        return ret;
    }

    @Override
    public ResourceBag getResources() {
        // Adds the in-battle party resource to the batch the superclass already needs.
        ResourceBag superBag = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.inBattleParty);
        return Game.resources.addGroupToBatch(superBag, group);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        Entity p1 = battleController.getEntity(side);
        Entity p2 = battleController.getEntity(side.getOpposite());
        // Stops following as soon as either side's entity is inactive, leaving the camera where it
        // was.
        if (!p1.isActive() || !p2.isActive())
            return;

        Transform t1 = p1.getComponent(Transform.class);

        cameraController.panTo(t1.posX.reveal(), t1.posY.reveal(), false);
    }

    @Override
    protected void afterSetup() {
        // The loop is built before the heroes because the PlayerController and the AI controllers
        // below share it through aiSystem.
        aiSystem = new LockstepGameLoop(battleController, battleModel, world, battleSetup, boundarySystem);

        aiControllers = new ArrayList<>();

        int sideIndex = side.index.reveal();

        for (int i = 0, len = myEntities.length; i < len; i++) {
            TeamMember member = myTeam.get(i);
            member.checkHashHero();
            // Heroes start at the side's start position and are scattered up to 250 units toward
            // the Left-to-Right direction for Left, and the opposite way otherwise. With a start
            // of 100 and a draw of 0.4, a Left hero lands at x = 200.
            float x = sideStart[sideIndex]
                    + battleController.random.nextFloat() * 250 * (side == Side.Left ? 1 : -1);
            // A draw in 0..1 maps to y in -50..50; for example, 0.75 gives y = 25. The depth 21 -
            // y then places lower heroes deeper: y = 25 gives -4, and y = -50 gives 71.
            float y = (battleController.random.nextFloat() - 0.5f) * 2 * 50;
            Transform transform = Transform.obtainAtDepth(x, y, 21 - y);
            Entity hero = battleSetup.createHeroWithStats(
                    Game.dynamicData.getHero(member.Hero),
                    side, transform,
                    GameDataUtils.toItemArrayChecked(member.Equipments),
                    0, 0, 0f, 0, heroSpacing);

            hero.addToWorld();
            myEntities[i] = hero;

            // The first member of this side becomes battleEntity, which is later handed to
            // PlayerController.
            if (i == 0)
                battleEntity = hero;
        }
        // Mirrors the player loop, using the opposite side's start and scatter direction, and does
        // not call checkHashHero.
        for (int i = 0, len = enemyEntities.length; i < len; i++) {
            TeamMember member = enemyTeam.get(i);
            float x = sideStart[side.getOpposite().index.reveal()]
                    + battleController.random.nextFloat() * 250 * (side.getOpposite() == Side.Left ? 1 : -1);
            float y = (battleController.random.nextFloat() - 0.5f) * 2 * 50;
            Transform transform = Transform.obtainAtDepth(x, y, 21 - y);
            Entity hero = battleSetup.createHeroWithStats(
                    Game.dynamicData.getHero(member.Hero),
                    side.getOpposite(), transform,
                    GameDataUtils.toItemArrayChecked(member.Equipments),
                    0, 0, 0f, 0, heroSpacing);

            hero.addToWorld();
            enemyEntities[i] = hero;
        }

        // This must run after both spawn loops, because it needs battleEntity.
        overlaySystem = new PlayerController(true,
                battleModel, pickData, upgradeData,
                gridCells[side.getOpposite().index.reveal()],
                side,
                sideBounds[side.index.reveal()],
                battleEntity,
                aiSystem,
                cameraController);

        // each hero first targets its counterpart, or the last one when the other team is smaller
        for (int i = 0, len = myEntities.length; i < len; i++) {
            // Party AI for the player's heroes uses the player's upgrades and puts the own grid
            // before the enemy grid. With 3 of ours against 2 enemies, hero 2 falls back to
            // enemyEntities[1]. The enemy array must be non-empty here.
            BaseAiController ai = BaseAiController.create(
                    AiType.Party,
                    3,
                    myEntities[i],
                    Game.dynamicData.getHero(myTeam.get(i).Hero),
                    upgradeData,
                    gridCells[side.index.reveal()],
                    gridCells[side.getOpposite().index.reveal()],
                    side,
                    battleController,
                    boundarySystem,
                    i < enemyEntities.length ? enemyEntities[i] : enemyEntities[enemyEntities.length - 1])
                    .setTargets(enemyEntities);
            aiControllers.add(ai);
        }
        for (int i = 0, len = enemyEntities.length; i < len; i++) {
            // Enemy heroes get Offensive AI, the enemy upgrades and the grids in swapped order,
            // and they target the whole player array with the same last-member fallback.
            BaseAiController ai = BaseAiController.create(
                    AiType.Offensive,
                    3,
                    enemyEntities[i],
                    Game.dynamicData.getHero(enemyTeam.get(i).Hero),
                    enemyUpgradeData,
                    gridCells[side.getOpposite().index.reveal()],
                    gridCells[side.index.reveal()],
                    side.getOpposite(),
                    battleController,
                    boundarySystem,
                    i < myEntities.length ? myEntities[i] : myEntities[myEntities.length - 1])
                    .setTargets(myEntities);
            aiControllers.add(ai);
        }

    }


    @Override
    protected IngameStage createIngameStage() {
        return new EndlessTeamBattleWithResources(batch, battleModel);
    }

    @Override
    protected void initLayers() {
        // Fills two-slot per-side arrays indexed by side index. Only the player's side gets pick
        // items, the enemy side gets an empty grid, and neither side gets a cosmetic.
        int sideIndex = side.index.reveal();
        int enemyIndex = side.getOpposite().index.reveal();

        gridCells = new Equipment[2][];
        gridCells[sideIndex] = GameDataUtils.getPickItems(pickData);
        gridCells[enemyIndex] = new Equipment[0];

        upgrades = new UpgradeData[2];
        upgrades[sideIndex] = upgradeData;
        upgrades[enemyIndex] = enemyUpgradeData;

        bonusData = new Cosmetic[2];
        bonusData[sideIndex] = null;
        bonusData[enemyIndex] = null;
    }

    @Override
    protected void addInputProcessors() {
        // Only camera and stage input is registered for this scene.
        addInputProcessor(cameraController);
        addInputProcessor(ingameStage);
    }

    @Override
    protected Runnable createEndCallback() {
        return new Runnable() {

            @Override
            public void run() {
                // The finished battle's model is passed on to the reward scene.
                Game.sceneManager.pushScene(new TeamRewardScene(battleModel));
            }
        };
    }

    @Override
    protected void addLevelResources(PointerGroup group) {
        // Queues the level's own assets, then full resources for each member of both filtered
        // rosters.
        ResourceCollector.addHeroAndItemResources(group, (CampaignLevelInGame) levelData);

        for (int i = 0, len = myTeam.size(); i < len; i++) {
            TeamMember member = myTeam.get(i);
            ResourceCollector.addHeroFullResources(group, Game.dynamicData.getHero(member.Hero));
        }
        for (int i = 0, len = enemyTeam.size(); i < len; i++) {
            TeamMember member = enemyTeam.get(i);
            ResourceCollector.addHeroFullResources(group, Game.dynamicData.getHero(member.Hero));
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Rebinds game controls to the current overlay controller every time the scene regains
        // focus.
        InputBindings.bindGameControls(this, overlaySystem);
    }

    @Override
    public Entity[] loadEntities(Side side) {
        // The player's side is labelled with the profile user name and the other side "Enemies".
        // Both sides use the in-battle party resource.
        if (side == this.side) {
            ingameStage.setSideEntities(side, Game.profile.getUserName(),
                    Game.services.inBattleParty, myEntities);
            return myEntities;
        }

        ingameStage.setSideEntities(side, "Enemies",
                Game.services.inBattleParty, enemyEntities);
        return enemyEntities;
    }
}
