/*
 * Shows a popup for one island with three image buttons that open the farm, rob and farm/rob
 * history scenes for that island. create builds the buttons, shifts the table downward and gives
 * the farm button initial focus. Each time the scene gains focus, it reloads the island's
 * IslandUserData by the key computed in the constructor and refreshes the buttons. The farm button
 * gets a badge when the given nextFarmTime is later than the stored done time. The rob button is
 * enabled only while a current hero is set, and it shows a count badge while robs remain.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.model.IslandUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

public class IslandActionScene extends TablePopupScene {
    private final DynamicIndex.IslandEntry island;
    /**
     * May be null; then the farm button never gets a badge.
     */
    private final Long nextFarmTime;
    private Button farmButton;
    private Button robButton;
    private final String ownerId;

    public IslandActionScene(DynamicIndex.IslandEntry island, Long nextFarmTime) {
        // The popup is sized to 60% of the viewport width and 40% of its height.
        super(GameConfig.viewportWidth * 0.6f, GameConfig.viewportHeight * 0.4f,
                true, true);
        this.island = island;
        this.nextFarmTime = nextFarmTime;
        // The key from buildVersionKey is used to look up this island's IslandUserData in onFocusGained.
        this.ownerId = GameDataUtils.buildVersionKey(island);
    }

    @Override
    public ResourceBag getResources() {
        // Adds the textures for the three buttons, including the rob button's disabled state, to
        // the superclass batch.
        ResourceBag resourceBag = super.getResources();

        PointerGroup pointerGroup = new PointerGroup();

        SlarkCommonResources r = Game.services;
        pointerGroup.addPointers(
                r.ifrPatrol, r.ifrPatrolTouched,
                r.ifrChallenge, r.ifrChallengeTouched, r.ifrChallengeDisabled,
                r.ifrHistory, r.ifrHistoryTouched);

        return Game.resources.addGroupToBatch(resourceBag, pointerGroup);
    }

    @Override
    public void create() {
        super.create();

        // Moves the table down 120 pixels plus half of the stage height beyond the viewport; with
        // a stage 80 taller than the viewport, the shift is 160.
        float freeHeight = stage.getHeight() - GameConfig.viewportHeight;
        this.table.moveBy(0, -120 - freeHeight / 2f);

        Label title = Game.uiController.createNormalLabel(island.name, 1, true);
        farmButton = Game.uiController
                .createButton(assets.get(Game.services.ifrPatrol, TextureRegion.class),
                        assets.get(Game.services.ifrPatrolTouched, TextureRegion.class));
        farmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new FarmScene(island));
            }
        });
        navigator.addFocusable(farmButton);
        robButton = Game.uiController
                .createButton(assets.get(Game.services.ifrChallenge, TextureRegion.class),
                        assets.get(Game.services.ifrChallengeTouched, TextureRegion.class),
                        assets.get(Game.services.ifrChallengeDisabled, TextureRegion.class));
        robButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new RobPlayersScene(island));
            }
        });
        navigator.addFocusable(robButton);

        Button historyButton = Game.uiController
                .createButton(assets.get(Game.services.ifrHistory, TextureRegion.class),
                        assets.get(Game.services.ifrHistoryTouched, TextureRegion.class));
        historyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new FarmRobHistoryScene(island));
            }
        });
        navigator.addFocusable(historyButton);

        Table buttonsArea = Game.uiController.createTable();

        buttonsArea.defaults().space(40f).expandY();
        buttonsArea.add(farmButton);
        buttonsArea.add(robButton);
        buttonsArea.add(historyButton);
        buttonsArea.pack();

        this.table.add(title).fillX();
        this.table.row().spaceTop(5);
        this.table.add(buttonsArea).expand().fill().top().minHeight(100)
                .pad(0, 10, 0, 10);
        navigator.focusActor(farmButton);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        IslandUserData userData = Game.profile.getIslandUserData(ownerId);

        // Clearing runs on each focus gain before the badge condition is checked again, so the
        // badge follows the freshly loaded data.
        Toast2.removeFirstMatchingChild(farmButton);
        // Both times must be non-null; for example, nextFarmTime 2000 against a stored 1500 shows
        // the badge, while equal times do not.
        if ( userData.nextFarmDoneTime != null && 
             nextFarmTime != null &&
             nextFarmTime > userData.nextFarmDoneTime
            ) {
            farmButton.addActor(Game.uiController.createTextBadge(null, 17));
        }

        Toast2.removeFirstMatchingChild(robButton);
        // Without a current hero, the rob button is disabled and no count badge is added;
        // availableRobs is read through reveal().
        if ( userData.currentHero != null ) {
            robButton.setDisabled(false);
            if ( (userData.availableRobs.reveal()) > 0) {
                robButton.addActor(Game.uiController.createCountBadge(userData.availableRobs.reveal(), 17));
            }
        }  else {
            robButton.setDisabled(true);
        }

        // Ads are reloaded and the screen is logged on every focus gain, not only the first.
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("IFR_CHOOSE_ACTION_SCENE");
    }
}
