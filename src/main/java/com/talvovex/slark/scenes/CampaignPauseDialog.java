/*
 * Pause popup for a campaign level that lists the conditions of each battle result, each with a
 * button to pin that result's mission, plus buttons to quit, open an input guide, play again and
 * resume. Loading through getLoadProgress builds the resource bag that every condition's
 * ItemButton uses, so it has to run before create(). create() builds the tooltip, then the result
 * rows, then the button row, focuses Resume and finally hands the first pin button to the tutorial
 * helper. Quit reopens the level or goes to the main menu, depending on whether the level has a
 * campaign mission.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.ConditionChecker;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.CountButton;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.ItemButton;
import com.talvovex.slark.uinew.TooltipTable;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.KeyboardShortcuts;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class CampaignPauseDialog extends TablePopupScene {

    private final String campaignId;
    /**
     * Read at construction for the mission flags, and again when Play again is built and when it
     * is clicked, to get its cost.
     */
    private final DynamicIndex.CampaignLevelDetails campaignData;
    /**
     * One checker per result; create() walks them in order, and addBattleResult skips any whose
     * only condition is a win/lose one.
     */
    private final ArrayList<ConditionChecker> battleResults;
    private final boolean hasCampaignMission;
    private final boolean hidePlayAgain;
    /**
     * Built in create() before any result row and shared by every ItemButton in those rows.
     */
    private TooltipTable tooltip;
    private ResourceBag loadedResources;
    /**
     * Pin button of the first result that gets one, or null if every result was skipped; given to
     * the tutorial at the end of create().
     */
    private Actor btPinned;

    public CampaignPauseDialog(
            String campaignId,
            DynamicIndex.CampaignLevelDetails campaignData,
            ArrayList<ConditionChecker> battleResults) {
        super(
                0.7f * GameConfig.viewportWidth,
                0.7f * GameConfig.viewportHeight,
                false,
                true);
        this.campaignId = campaignId;
        this.campaignData = campaignData;
        this.battleResults = battleResults;

        // A campaign mission exists only when forcePlayerPick is set; Play again is hidden where one
        // also has an attack shop slot, as LevelResultScene hides Retry.
        hasCampaignMission = campaignData.forcePlayerPick != null;
        hidePlayAgain = hasCampaignMission && campaignData.attackShopSlots > 0;
    }

    /**
     * Adds two rows to tb for one result: a header spanning two columns with the checker's name
     * between two tab images, then the condition list beside a pin button. A checker with exactly
     * one condition of type WinLose adds nothing, so it gets no row and no pin button.
     */
    private void addBattleResult(final Table tb, final ConditionChecker cc) {
        ArrayList<ConditionChecker.Condition> conditions = cc.getConditions();

        // Example: a single WinLose condition returns here, but WinLose plus any other condition
        // still gets a full row.
        if (conditions.size() == 1 &&
                conditions.get(0).type == ConditionChecker.Condition.ConditionType.WinLose) {
            return;
        }

        Label lbHeader = Game.uiController.createNormalLabel(
                cc.config.name);

        Table tbHeader = Game.uiController.createTable();
        tbHeader.add(new Image(Game.uiController.getDrawableTabK()))
                .left().expandX().fillX();
        tbHeader.add(lbHeader).padLeft(10f)
                .padRight(10f);
        tbHeader.add(new Image(Game.uiController.getDrawableTabK()))
                .right().expandX().fillX();

        // colspan(2) makes the header span both the condition column and the pin button column
        // added below it.
        tb.add(tbHeader).expandX().fill().colspan(2);
        tb.row().spaceTop(5f);


        Table tbConditions = Game.uiController.createTable();
        for (int i = 0, l = conditions.size(); i < l; i++) {
            ConditionChecker.Condition condition = conditions.get(i);
            // Uses tooltip and loadedResources, so create() must build the tooltip and loading must have
            // run before any result is added.
            tbConditions.add(new ItemButton(condition, tooltip, true, loadedResources))
                    .left();
            tbConditions.row().spaceTop(5f);
        }

        Actor btPinToGame = Game.uiController.createTextButtonLarge(Game.tModel.pin_to_game);
        btPinToGame.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Pinning stores this checker's config mid as the campaign's current mission to
                // check, closes the popup and then logs the pin.
                Game.profile.getCampaignUserData(campaignId).currentMissionToCheck = cc.config.mid;
                handleBack();
                AnalyticsLogger.logCampaignPinToGame();
            }
        });
        navigator.addFocusable(btPinToGame);
        // Only the first pin button created is kept, so the tutorial is shown on the top result's
        // button.
        if (btPinned == null)
            btPinned = btPinToGame;

        Container<Actor> cnButton = new Container<Actor>();
        cnButton.setActor(btPinToGame);
        cnButton.right();

        tb.add(tbConditions).top().left();
        // The pin button cell takes the remaining width, and its container aligns the button to
        // the right within it, minus 200 of right padding.
        tb.add(cnButton).left().expandX().fill().padRight(200);
    }

    private void bindPinButton() {
        Tutorials.showPauseBattleLevel2(campaignId, navigator, stage, btPinned);
    }

    @Override
    public float getLoadProgress(boolean justStart) {
        if (justStart) {
            PointerGroup pg = new PointerGroup();

            ResourceCollector.addUnitDetailResources(pg,
                    Game.dynamicData.getCampaignLevel(campaignId).getDetails());

            loadedResources = Game.sharedResources.batchOf(pg);
        }

        loadedResources.update();

        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag common = super.getResources();
        PointerGroup pg = new PointerGroup();
        return Game.resources.addGroupToBatch(common, pg);
    }

    @Override
    public void create() {
        super.create();

        tooltip = new TooltipTable();

        Label lbTitle = Game.uiController.createNormalLabel(
                Game.tModel.pause_level(
                        Game.dynamicData.getCampaignLevel(campaignId).name));

        Table tbResults = Game.uiController.createTable();
        tbResults.top().left();
        // Every result is followed by a row with 25 of top space, including results that
        // addBattleResult skipped.
        for (int i = 0, l = battleResults.size(); i < l; i++) {
            addBattleResult(tbResults, battleResults.get(i));
            tbResults.row().spaceTop(25f);
        }

        // The results sit in a fading scroll pane so that a long list of conditions stays within
        // the popup's height.
        AutoScrollPane sp = Game.uiController.createFadeScrollPane(true, tbResults);

        DefaultsTable tbButtons = new DefaultsTable();
        tbButtons.setDefaultSpace(30f).setDefaultMinWidth(120f);

        Actor btQuit = Game.uiController.createTextButtonLarge(Game.tModel.quit);
        btQuit.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // With a campaign mission, Quit reopens this level by its id; otherwise it leaves
                // to the main menu.
                if (hasCampaignMission)
                    BattleUtils.openLevelByName(campaignId);
                else
                    Game.sceneManager.gotoScene(new MainMenuScene2());
            }
        });
        navigator.addFocusable(btQuit);
        tbButtons.add(btQuit);

        // At most one guide button is added. The controller guide wins when a controller is
        // enabled, and the keyboard guide appears only when none is enabled and the keyboard is
        // supported.
        if (InputBindings.isControllerEnabled()) {
            Actor btControllerGuide = Game.uiController.createTextButtonLarge(Game.tModel.controller_guide);
            btControllerGuide.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new PressContinueScene(PressContinueScene.Theme.Battle));
                }
            });
            navigator.addFocusable(btControllerGuide);
            tbButtons.add(btControllerGuide);
        } else if (KeyboardShortcuts.isKeyboardSupported()) {
            Actor btKeyboardGuide = Game.uiController.createTextButtonLarge("Keyboard");
            btKeyboardGuide.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new ControllerGuideScene());
                }
            });
            navigator.addFocusable(btKeyboardGuide);
            tbButtons.add(btKeyboardGuide);
        }

        Actor btPlayAgain;
        // The cost on the button is read once, here. A positive cost gives a CountButton that
        // shows the amount; zero or less gives a plain text button. Example: a cost of 3 shows
        // Play again with 3 beside it.
        int orbsCheckAgain = campaignData.adPointEachFight.reveal();
        if (orbsCheckAgain > 0) {
            btPlayAgain = new CountButton(Game.tModel.play_again,
                    orbsCheckAgain, ValueButton.LayoutMode.Upgrade);
        } else {
            btPlayAgain = Game.uiController.createTextButtonLarge(Game.tModel.play_again);
        }
        btPlayAgain.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The cost is re-read at click time. With lighting on it counts as free; otherwise
                // a positive cost starts the level only if it is spent, and nothing happens
                // on failure.
                int orbsCheckAgain = campaignData.adPointEachFight.reveal();
                if (GameConfig.isLightingOn)
                    orbsCheckAgain = 0;
                if (orbsCheckAgain <= 0 ||
                        CostUtils.canAffordWithAdPoint(0, 0, 0, orbsCheckAgain)) {
                    BattleUtils.startLevel(campaignId); // Play again
                    AnalyticsLogger.logCampaignPausePlayAgain();
                }
            }
        });
        navigator.addFocusable(btPlayAgain);
        // The button is added to the row only when hidePlayAgain is false, so with a mission and
        // attack shop slots the row holds Quit, the optional guide button and Resume.
        if (!hidePlayAgain) {
            tbButtons.add(btPlayAgain);
        }

        Actor btResume = Game.uiController.createTextButtonLarge(Game.tModel.resume);
        btResume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
                AnalyticsLogger.logCampaignPauseBack();
            }
        });
        navigator.addFocusable(btResume);
        tbButtons.add(btResume);

        tbButtons.pack();

        table.add(lbTitle);
        table.row().spaceTop(5f);
        // fill(0.8f, 1f) makes the scroll pane take 80% of its cell's width and all of its height.
        table.add(sp).expand().fill(0.8f, 1f);
        table.row().spaceTop(5f);
        table.add(tbButtons);

        // Resume takes the initial focus, so an immediate confirm resumes the battle.
        navigator.focusActor(btResume);

        // Runs last, after every pin button exists, so the tutorial receives the first pin button
        // or null.
        bindPinButton();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Logs the screen every time the popup regains focus, not only when it first opens.
        AnalyticsLogger.logScreen("CAMPAIGN_BATTLE_PAUSE_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Closes the popup and returns true so the back action is consumed.
        close();
        return true;
    }

}
