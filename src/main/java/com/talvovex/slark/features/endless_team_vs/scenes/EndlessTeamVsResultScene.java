/*
 * Shows the popup after the team boss fight. On create it sends the damage figure to the server,
 * then builds one of two layouts. A finished battle gets a reward layout on the win-screen
 * background; any other battle gets a plain damage summary. Damage is read as the negation of the
 * battle's running time. A TaskExecutor created in create runs the HTTP callback; it is advanced
 * each frame and disposed with the scene. Both layouts focus a continue button that, like back,
 * goes to the menu scene.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;

public class EndlessTeamVsResultScene extends TablePopupScene {

    private TaskExecutor updater;
    private BattleContext battle;
    private Actor continueButton;

    public EndlessTeamVsResultScene(BattleContext battle) {
        // Sizes the popup to 75% of the scaled width and 65% of the scaled height.
        super(GameConfig.scaledWidth * 0.75f, GameConfig.scaledHeight * 0.65f, false, false);
        this.battle = battle;
    }

    private void buildDamageLayout(){
        // Removes any background, so the damage layout shows over nothing.
        table.setBackground((Drawable)null);
        continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(continueButton);
        // Negates the running time, so a stored -1500 is shown as 1500.
        Label damageLabel = Game.uiController.createNormalLabel(TextFormat.join("Total Damage Dealt: ", -battle.runningTime.reveal()));
        table.add(damageLabel).row();
        table.add(continueButton).expand().padBottom(100).bottom();
    }

    /**
     * Builds a reward header inside a fade scroll pane padded 130 at each side and 195 at the top,
     * with the continue button in a footer below it.
     */
    private void buildRewardLayout() {
        DefaultsTable footerTable = new DefaultsTable();
        footerTable.setDefaultSpace(40);

        Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(continueButton);
        // Stored in the field so that create can focus it after this layout is built.
        this.continueButton = continueButton;
        footerTable.add(continueButton);
        footerTable.pack();

        Table rewardTable = Game.uiController.createTable().top();
        rewardTable.padTop(10);
        rewardTable.add(Game.uiController.createLargeLabel(Game.tModel.reward));
        rewardTable.row().spaceTop(10);

        Table mainTable = Game.uiController.createTable();
        mainTable.setFillParent(true);
        mainTable.row().spaceTop(5);
        mainTable.add(Game.uiController.createFadeScrollPane(true, rewardTable)).expand().fill().padLeft(130).padTop(195).padRight(130);

        mainTable.row().spaceTop(5);
        mainTable.add(footerTable).padBottom(65);

        table.addActor(mainTable);
    }

    /**
     * The response is only logged; success needs both a successful call and status 200. The
     * callback is driven by updater, so it only completes while updateScene runs.
     */
    private void sendDamageToServer() {
        // Sends the same negated running time that the damage label shows.
        GameServerApi.updateBossChallengePoint(-battle.runningTime.reveal(), new HttpCallback(updater) {
            @Override
            protected void execute() {
                if (this.success && responseCode == 200) {
                    AppLog.debug(body);
                } else {
                    AppLog.debug(Game.tModel.can_not_connect_to_server);
                }
            }
        });
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag baseBag = super.getResources();
        PointerGroup hudAssets = new PointerGroup();
        hudAssets.addPointers(Game.services.commonRemoveAdsUp, Game.services.commonRemoveAdsDown);
        // The win-screen and buy assets join the bag only for a finished battle, matching create,
        // which loads the win screen only in that case.
        if (battle.finished) {
            hudAssets.addPointer(Game.services.campaignWinScreen);
            hudAssets.addPointers(Game.services.ramadanBuy, Game.services.ramadanBuyDown);
        }
        return Game.resources.addGroupToBatch(baseBag, hudAssets);
    }

    @Override
    public void updateScene(float deltaTime) {
        super.updateScene(deltaTime);
        // Advancing the executor here is what lets the server callback run.
        updater.update(deltaTime);
    }

    @Override
    public void create() {
        super.create();
        // The executor must exist before sendDamageToServer, because the callback is built with
        // it.
        updater = new TaskExecutor();
        sendDamageToServer();
        if (battle.finished) {
            // load new texture
            TextureRegion texture = bagReader.load(Game.services.campaignWinScreen, TextureRegion.class);
            table.setBackground(new TextureRegionDrawable(texture));
            buildRewardLayout();
        } else {
            buildDamageLayout();
        }
        // Both layouts set continueButton, so focus has a target on either path.
        navigator.focusActor(continueButton);
    }

    @Override
    public void dispose() {
        // The executor is disposed before the base scene's own cleanup.
        updater.dispose();
        super.dispose();
    }

    @Override
    public boolean handleBack() {
        // Going to the menu happens both on back and through the continue button; the base result
        // is then returned.
        Game.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
        return super.handleBack();
    }

}
