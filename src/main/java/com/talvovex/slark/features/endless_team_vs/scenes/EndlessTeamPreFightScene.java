/*
 * Shows a popup before an endless team battle with the current level number, one panel per enemy
 * team member and a Fight button. The constructor fetches the level data, getLoadProgress loads
 * that level's resources into a bag, and create passes the bag to each enemy TeamPanel. Fight
 * starts the battle only after a server time sync succeeds; if the player's team is not ready, it
 * closes the popup and opens hero selection.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.endless_team_vs.EndlessTeamVsHelper;
import com.talvovex.slark.features.endless_team_vs.components.TeamPanel;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class EndlessTeamPreFightScene extends TablePopupScene {

    /**
     * Read once in the constructor, so the resources loaded in getLoadProgress match the panels
     * built in create.
     */
    private final EndlessTeamVSUserData.EndlessTeamVSLevelData levelData;
    private ResourceBag loadedResources;
    public EndlessTeamPreFightScene() {
        super((GameConfig.viewportWidth * 0.65f), GameConfig.viewportHeight * 0.85f, true, false);
        levelData = EndlessTeamVsHelper.getOrRefreshLevelData();
    }

    @Override
    public float getLoadProgress(boolean calledImmediately) {
        // The level's resources are gathered into a new bag on the first call; later calls only
        // advance that bag's loading.
        if (calledImmediately) {
            PointerGroup pointers = new PointerGroup();

            ResourceCollector.addEndlessLevelResources(pointers, levelData);

            loadedResources = Game.sharedResources.batchOf(pointers);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup pointers = new PointerGroup();
        pointers.addPointer(Game.services.panelBackground);
        return Game.resources.addGroupToBatch(bag, pointers);
    }

    @Override
    public void create() {
        super.create();

        table.moveBy(0, -25);

        // The level number comes from the profile's CurrentLevel through reveal(), not from
        // levelData.
        table.add(Game.uiController.createNormalLabel(TextFormat.join(new Object[]{
                Game.tModel.level, " ", Game.profile.endlessTeamVsUserData.CurrentLevel.reveal()}))).row();

        // The background's 50-unit borders on all four sides stay unscaled when the panel is
        // stretched.
        NinePatch panelNinePatch = new NinePatch(
            bagReader.get(Game.services.panelBackground, TextureRegion.class),
            50, 50, 50, 50);

        NinePatchDrawable panelDrawable = new NinePatchDrawable(panelNinePatch);


        Table enemyTable = new Table();
        enemyTable.setBackground(panelDrawable);
        enemyTable.pad(10);

        // One panel per enemy member, stacked vertically with 10 units between them; every leader
        // is shown at the same TeamLevel.
        for (int i = 0; i < levelData.EnemyTeam.size(); i++) {
            EndlessTeamVSUserData.TeamMember teamMember = levelData.EnemyTeam.get(i);
            TeamPanel panel = new TeamPanel(loadedResources, null, null, navigator);
            panel.setLeader(teamMember.Hero, levelData.TeamLevel.reveal());
            panel.setTeamHeroes(teamMember.Equipments);
            enemyTable.add(panel).expand().fill().spaceBottom(10).row();
        }

        Actor fightButton = Game.uiController.createTextButtonLarge("Fight");
        fightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(EndlessTeamVsHelper.isTeamReady()) {
                    // The battle starts only once the server time is known; that time is stored as
                    // the battle start before switching scenes.
                    GameServerApi.syncServerTime(Game.core, new TimeListener() {
                        @Override
                        public void onTick(long time) {
                            Game.SessionState.endlessBattleStartTime = time;
                            // The battle view is built from the profile data, not from the
                            // levelData instance shown here.
                            Game.sceneManager.gotoScene(new EndlessTeamVsBattleScene2(EndlessTeamVsHelper.createLevelView(Game.profile.endlessTeamVsUserData)));
                        }

                        @Override
                        public void onFinish() {
                            // A failed sync clears the start time to 0 and stays on this popup.
                            Game.SessionState.endlessBattleStartTime = 0;
                            Toast2.showToast(Game.tModel.can_not_connect_to_server);
                        }
                    });
                } else {
                    Toast2.showToast("You must equip all heroes for your team");
                    // This popup closes before hero selection is pushed, so returning from
                    // selection does not come back here.
                    close();
                    Game.sceneManager.pushScene(new HeroSelectScene());
                }
            }
        });
        navigator.addFocusable(fightButton);

        // The enemy table takes the free space, and the fight button sits below it at a fixed 200
        // by 80.
        table.add(enemyTable).expand().fill().row();
        table.add(fightButton).size(200, 80);

    }
}
