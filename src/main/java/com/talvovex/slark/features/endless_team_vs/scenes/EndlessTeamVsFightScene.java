/*
 * Popup showing the endless team-vs boss with a FIGHT button. The first getLoadProgress call, with
 * free set, loads the boss level's in-game details and waits for them, then adds resources for its
 * first hero to the same batch. Later calls only advance that batch and report its progress.
 * create stacks the arena background, an animated prototype of that hero and a nine-patch frame.
 * FIGHT starts the battle when the team is ready; otherwise it shows a toast, closes the popup and
 * opens hero selection.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.features.endless_team_vs.EndlessTeamVsHelper;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class EndlessTeamVsFightScene extends TablePopupScene {

    private BossLevel bossDef;
    private CampaignLevelInGame bossUnit;
    private EndlessTeamVsConfig endlessData;
    private ResourceBag loadedResources;

    public EndlessTeamVsFightScene() {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.75f);
        endlessData = Game.dynamicData.endlessTeamVs;
        // bossDef uses getBossLevel, while getLoadProgress looks up the same id through
        // bossLevelsById.
        bossDef = Game.dynamicData.getBossLevel(endlessData.bossChallenge.bossLevelId);
    }

    /**
     * Needs bossUnit and loadedResources set by getLoadProgress(true). Only heroes[0] of the boss
     * level is shown, via the prototype named by its effectEntity.
     */
    private PrototypeStack buildUnitCard() {
        Hero hero = Game.dynamicData.getHero(bossUnit.heroes[0].hero);
        EntityPrototype protoHero = loadedResources.getResourceTyped(hero.effectEntity, EntityPrototype.class);

        PrototypeStack decoStack = new PrototypeStack()
                .setup(400, 0f, 0.5f);
        decoStack.setPlaying(true);
        decoStack.apply(protoHero);
        return decoStack;
    }

    private void startBattle() {
        // Rebuilds the boss payload from the already loaded in-game details.
        ServerBossHttp.ServerBossInGameDetailsHttp bh = EndlessTeamVsHelper.buildBossDetails(
                loadedResources.getResourceTyped(bossDef.ingameDetails, CampaignLevelInGame.class));

        ServerBossHttp boss = new ServerBossHttp();
        ServerBossStatusHttp status = new ServerBossStatusHttp();

        boss.in_game_details = bh;
        // Health comes from the challenge config, and damaged and current_time start at 0, so
        // every fight begins at full health.
        status.health = endlessData.bossChallenge.health.reveal();
        status.damaged = status.current_time = 0;

        Game.sceneManager.pushScene(new EndlessTeamVsBattleScene(
                Game.profile.endlessTeamVsUserData.MyTeam,
                boss,
                status));
    }

    /**
     * Logs the can't-connect message unless the request succeeded with status 200, and otherwise
     * logs the response body.
     */
    private void checkServerConnection() {
        GameServerApi.checkServer(new HttpCallback(Game.core) {

            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    AppLog.info(Game.tModel.can_not_connect_to_server);
                } else {
                    AppLog.info(body);
                }
            }

        });
    }

    private void checkServerConnectionDelayed() {
        // Despite its name, this posts 100 boss challenge points rather than a plain check, and it
        // logs the result the same way.
        GameServerApi.updateBossChallengePoint(100, new HttpCallback(Game.core) {

            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    AppLog.info(Game.tModel.can_not_connect_to_server);
                } else {
                    AppLog.info(body);
                }
            }

        });
    }

    @Override
    public float getLoadProgress(boolean free) {
        // The first call must pass free set to true, since the later lines dereference
        // loadedResources. The wait blocks here because the hero id is read from the loaded
        // details before the hero's resources can be queued.
        if (free) {
            PointerGroup loaded = new PointerGroup();

            BossLevel boss = Game.dynamicData.bossLevelsById
                    .get(Game.dynamicData.endlessTeamVs.bossChallenge.bossLevelId);
            loaded.addPointer(boss.ingameDetails);

            loadedResources = Game.sharedResources.batchOf(loaded);
            loadedResources.waitUntilLoaded();

            bossUnit = loadedResources.getResourceTyped(boss.ingameDetails,
                    CampaignLevelInGame.class);
            ResourceCollector.addHeroResources(loaded,
                    Game.dynamicData.getHero(bossUnit.heroes[0].hero), true);

            // Hero resources join the same batch, so the progress below covers the details and the
            // hero together.
            Game.sharedResources.addGroupToBatch(loadedResources, loaded);
        }

        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Nulling the batch after disposal makes a repeated dispose skip it.
        if (loadedResources != null) {
            loadedResources.dispose();
            loadedResources = null;
        }
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag superBag = super.getResources();
        PointerGroup group = new PointerGroup();
        // Arena background 0 and the card frame are loaded with the scene; create reads both back
        // from sceneResources.
        group.addPointer(Game.services.arenaBackgrounds[0]);
        group.addPointer(Game.services.cardFrame);

        return Game.resources.addGroupToBatch(superBag, group);
    }

    @Override
    public void create() {
        super.create();

        TextureRegionDrawable arenaBg = new TextureRegionDrawable(
                sceneResources.get(Game.services.arenaBackgrounds[0],
                        TextureRegion.class));

        TextureRegionDrawable boxBg = new TextureRegionDrawable(
                sceneResources.get(Game.services.cardFrame,
                        TextureRegion.class));


        Actor fightButton = Game.uiController.createTextButton("FIGHT");

        Table tableCard = Game.uiController.createTable();

        Stack stack = new Stack();

        Container<Image> cvBgImg = new Container<Image>(new Image(arenaBg)).fill().pad(5);
        // 50-pixel borders on each edge keep the frame corners unstretched as the card resizes.
        Image boxBgImg = new Image(new NinePatchDrawable(new NinePatch(sceneResources.get(Game.services.cardFrame, TextureRegion.class), 50, 50, 50, 50)));
        Container<PrototypeStack> cvUnitStack = new Container<PrototypeStack>(buildUnitCard()).fill();
        // Stack children draw in add order: background first, hero in the middle, frame on top.
        // The hero container is clipped and padded 10 inside the frame.
        stack.add(cvBgImg);
        stack.add(cvUnitStack);
        stack.add(boxBgImg);
        cvUnitStack.setClip(true);
        cvUnitStack.pad(10);

        tableCard.add(stack).expand().fill();
        table.add(tableCard).expand().fill().row();

        fightButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // isTeamReady gates the battle. Otherwise the player is sent to hero selection and
                // this popup closes.
                if (EndlessTeamVsHelper.isTeamReady()) {
                    startBattle();
                } else {
                    Toast2.showToast("You must equip all heroes for your team");
                    close();
                    Game.sceneManager.pushScene(new HeroSelectScene());
                }
            }
        });
        // Registered with the navigator so the button can be focused without touch, and sized 200
        // by 80 below the card.
        navigator.addFocusable(fightButton);
        table.add(fightButton).size(200, 80);
    }

}
