/*
 * Shows the end-of-match popup for an online battle and applies its outcome to the local profile.
 * When create runs, it first calls settleBattle to pay out or record the bet and rating change,
 * then builds the header, opponent panel and reward panel from the fields that call filled.
 * getLoadProgress must run with reloadData true before create and dispose, because it creates
 * loadedResources, which the opponent slot and dispose both use. getResources separately queues
 * the textures that create reads through bagReader. For matchmaking battles, updateScene keeps the
 * reward label in step with Game.SessionState.comboCount, and Continue, back and reinvite each
 * leave through the scene manager, with the destination chosen by didWin.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.GameCommonUtil;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.model.BattleCompletedNCmd;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;

/**
 * See result after a match
 */
public class BattleCompletedScene extends TablePopupScene {

    private final StartBattleNCmd battleCmd;
    private final SimpleSecureInt bet;
    private final BattleContext result;
    private final BattleCompletedNCmd completedCmd;
    /**
     * Pick and upgrade data belong to the opposing side, selected in the constructor by the index
     * of yourSide's opposite.
     */
    private final PickData pickData;
    private final UpgradeData upgradeData;
    private ResourceBag loadedResources;

    /**
     * Gem change from a Free battle with a positive bet: the winnings on a win, minus the bet on a
     * loss, and 0 in every other case.
     */
    private int gemsWon;
    /**
     * Set only for matchmaking battles, as the current profile rating minus the rating stored at
     * battle start.
     */
    private int ratingChange;
    /**
     * Last comboCount written into the matchmaking reward label; updateScene rewrites the label
     * only when this differs.
     */
    private int mmReceived;
    /**
     * Created in create only for Free and MatchMaking battles and left null for other battle
     * types.
     */
    private Label resultLabel;

    public BattleCompletedScene(StartBattleNCmd battleCmd, SimpleSecureInt bet,
            BattleContext result, BattleCompletedNCmd completedCmd) {
        // The popup is sized to 60% of the viewport width and 70% of its height.
        super(GameConfig.viewportWidth * 0.60f, GameConfig.viewportHeight * 0.70f, false);
        this.battleCmd = battleCmd;
        this.bet = bet;
        this.result = result;
        this.completedCmd = completedCmd;
        // Both arrays are indexed by side, and the side's index is read through reveal.
        pickData = battleCmd.pickDatas[battleCmd.yourSide.getOpposite().index.reveal()];
        upgradeData = battleCmd.upgradeDatas[battleCmd.yourSide.getOpposite().index.reveal()];
        gemsWon = 0;
        ratingChange = 0;
        mmReceived = 0;
    }

    /**
     * Offers the share only when result.finished is true, which settleBattle treats as a win. The
     * profile's last share time and share count change only when shareScreenCapture returns true.
     */
    private void offerShare() {
        if (result.finished
                && GameCommonUtil.shareScreenCapture(Game.tModel.share_winning,
                        Game.tModel.share_winning_description, 0, Game.sessionApi.onlineBattleShareScreenCaptureGemsReward, null)) {
            Game.profile.onlineBattleLastScreenCaptureShareTime = Game.SessionState.lastTime;
            Game.profile.onlineBattleScreenCapturesInRange++;
        }
    }

    /**
     * Reads the profile's result for the campaign level named by winCampaignLevelToJoinOnline, not
     * this battle's result. With no such level configured it returns false, which sends both
     * navigation handlers to MainMenuScene2.
     */
    private boolean didWin() {
        String campaignID = Game.dynamicData.constants.winCampaignLevelToJoinOnline;
        if (campaignID != null) {
            return Game.profile.getCampaignUserData(campaignID).win;
        }
        return false;
    }

    private void showDetails() {
        Game.sceneManager.pushScene(new OpponentDetailsScene(battleCmd, result));
    }

    /**
     * Applies the outcome once, from create. Free battles with no bet still report 0 to
     * trackBetting. Matchmaking battles only derive ratingChange and log analytics. Achievements
     * are updated for any finished battle, whatever its type.
     */
    private void settleBattle() {
        if (battleCmd.battleType == BattleType.Free && bet.reveal() > 0) {

            if (result.finished) {
                // I win
                gemsWon = MathUtils.round(0.8f * bet.reveal());
                CostUtils.add(0, bet.reveal() + gemsWon);
                Game.profile.receivedGemsBetting += gemsWon;
                AnalyticsLogger.logOnlineFreeBattleWin();
            } else {
                // I lose
                gemsWon = -bet.reveal();
                AnalyticsLogger.logOnlineFreeBattleLose();
            }
            GameServerApi.trackBetting(completedCmd.opponentUserId, Game.profile.getUserId(),
                    battleCmd.opponentDefense, BattleUtils.computeProfilePower(), gemsWon);
        } else if (battleCmd.battleType == BattleType.Free) {
            GameServerApi.trackBetting(completedCmd.opponentUserId, Game.profile.getUserId(),
                    battleCmd.opponentDefense, BattleUtils.computeProfilePower(), 0);
        } else if (battleCmd.battleType == BattleType.MatchMaking) {
            // Example: a start rating of 1000 and a current rating of 1012 give a change of 12.
            ratingChange = Game.profile.rating.reveal() - battleCmd.startMmRating;
            if (result.finished) {
                AnalyticsLogger.logOnlineMatchmakingWin();
            } else {
                AnalyticsLogger.logOnlineMatchmakingLose();
            }
        }

        // Both achievement counters advance by one per finished battle, and only when game
        // services are enabled.
        if (result.finished && Game.sessionApi.enableGameServices) {
            Game.sessionApi.getGameServicesHelper().unlockAchievement(Game.sessionApi.ACH_WIN_ONLINE);
            Game.sessionApi.getGameServicesHelper().incrementAchievement(Game.sessionApi.ACH_WIN_ONLINE_X1_TIMES, 1);
            Game.sessionApi.getGameServicesHelper().incrementAchievement(Game.sessionApi.ACH_WIN_ONLINE_X2_TIMES, 1);
        }
    }

    /**
     * The reload call builds loadedResources from the opponent hero's resources; later calls only
     * advance loading. loadedResources starts null, so the first call must pass true.
     */
    @Override
    public float getLoadProgress(boolean reloadData) {
        if (reloadData) {
            PointerGroup resPtrs = new PointerGroup();
            ResourceCollector.addHeroResources(resPtrs, Game.dynamicData.getHero(pickData.hero), false);
            loadedResources = Game.sharedResources.batchOf(resPtrs);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // This local bag shadows the result field, so the battle outcome below is read through
        // this.result.
        ResourceBag result = super.getResources();
        PointerGroup resPtrs = new PointerGroup();
        // These are the same title, border and cup-or-gem textures that create fetches through
        // bagReader.
        resPtrs.addPointers(this.result.finished ? Game.services.winlossTitleVictory
                : Game.services.winlossTitleDefeat);
        resPtrs.addPointers(Game.services.onlineBorder,
                battleCmd.battleType == BattleType.MatchMaking ? Game.services.winlossCup
                        : Game.services.winlossGem);
        return Game.resources.addGroupToBatch(result, resPtrs);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // resultLabel exists for MatchMaking once create has run, so only that battle type is
        // refreshed here.
        if (battleCmd.battleType == BattleType.MatchMaking) {
            if (Game.SessionState.comboCount != mmReceived) {
                mmReceived = Game.SessionState.comboCount;
                resultLabel.setText(Game.tModel.receive_lost_amout(mmReceived));
            }
        }
    }

    @Override
    public void create() {
        super.create();

        // In scene2d's y-up coordinates, this shifts the table 25 units down.
        table.moveBy(0, -25);

        // Settle the bet

        settleBattle();

        table.defaults().top();
        table.padLeft(25).padRight(25);

        Image headerImage = new Image(bagReader.get(result.finished ? Game.services.winlossTitleVictory
                : Game.services.winlossTitleDefeat, TextureRegion.class));
        headerImage.setScaling(Scaling.fit);
        // Negative top padding lifts the title above the table's top edge: 94 units for victory
        // and 67 for defeat.
        table.add(headerImage).height(150.0f).expandX().fill().padTop(result.finished ? -94 : -67);
        table.row();

        Table infoTable = Game.uiController.createTable();
        Table opponentTable = Game.uiController.createTable();
        Table rewardTable = Game.uiController.createTable();
        infoTable.add(opponentTable).left();
        // The reward panel takes the remaining width, padded 30 on the top, left and bottom but
        // not on the right.
        infoTable.add(rewardTable).expand().fill().pad(30, 30, 30, 0);

        opponentTable.defaults().top();
        opponentTable.add(Game.uiController.createNormalLabel(Game.tModel.your_opponent)).colspan(2);
        opponentTable.row();
        opponentTable.add(Game.uiController.createNormalLabel(battleCmd.opponentName)).colspan(2);
        opponentTable.row();
        DynamicIndex.CommonEntry hero = Game.dynamicData.getEntry(pickData.hero);
        // The level shown is the upgrade index plus one.
        int opLevel = upgradeData.getLevelIndexOf(hero.lid) + 1;
        // The slot image comes from loadedResources, which getLoadProgress filled with this hero's
        // resources.
        opponentTable.add(Game.uiController.createSlotTable(loadedResources, hero,
                opLevel)).colspan(2);
        opponentTable.row().spaceTop(5);
        opponentTable.add(Game.uiController.createCupLabel(battleCmd.opponentRating));
        opponentTable.add(Game.uiController.createShieldLabel(battleCmd.opponentDefense)).spaceLeft(10);
        opponentTable.row();
        Button detailsButton = Game.uiController.createTextButton(Game.tModel.details);
        detailsButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showDetails();
                AnalyticsLogger.logOnlineBattleDetail();
            }

        });
        navigator.addFocusable(detailsButton);
        opponentTable.add(detailsButton).colspan(2);

        // The nine-patch keeps 30-pixel borders on each side while stretching onlineBorder around
        // the reward panel.
        rewardTable.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(Game.services.onlineBorder,
                TextureRegion.class), 30, 30, 30, 30)));
        Image rewardImage = null;
        resultLabel = null;
        // Other battle types get neither an image nor a label, so the reward panel stays empty.
        if (battleCmd.battleType == BattleType.Free) {
            rewardImage = new Image(bagReader.get(Game.services.winlossGem,
                    TextureRegion.class));
            // settleBattle ran earlier in create, so gemsWon is final here: a bet of 25 shows 20
            // on a win and -25 on a loss.
            resultLabel = Game.uiController.createNormalLabel(Game.tModel.receive_lost_amout(gemsWon));
        } else if (battleCmd.battleType == BattleType.MatchMaking) {
            rewardImage = new Image(bagReader.get(Game.services.winlossCup,
                    TextureRegion.class));
            // mmReceived is still 0 here; updateScene replaces the text once comboCount changes.
            resultLabel = Game.uiController.createNormalLabel(Game.tModel.receive_lost_amout(mmReceived));
        }
        if (rewardImage != null) {
            rewardImage.setScaling(Scaling.fit);
            rewardTable.add(rewardImage).expand().fill();
            rewardTable.row().spaceTop(10);
            rewardTable.add(resultLabel);
        }

        table.add(infoTable).expand().fill().left();
        table.row();

        DefaultsTable buttonsTable = new DefaultsTable();
        buttonsTable.space(40);
        Button reinviteButton = null;
        // Reinvite exists only for Free battles with a non-zero opponent connection id.
        if (battleCmd.battleType == BattleType.Free && completedCmd.opponentConnectionId != 0) {
            reinviteButton = Game.uiController.createTextButton(Game.tModel.reinvite);
            buttonsTable.add(reinviteButton);
        }
        final Button continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        buttonsTable.add(continueButton);
        table.add(buttonsTable).bottom();

        // Continue takes the same path as the back key.
        continueButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
            }

        });
        navigator.addFocusable(continueButton);

        if (reinviteButton != null) {
            reinviteButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Reopens the arena against the same opponent's connection and user id only
                    // when didWin is true; otherwise it goes to the main menu.
                    if (didWin()) {
                        Game.sceneManager.gotoScene(new BattleArenaScene(completedCmd.opponentConnectionId,
                                completedCmd.opponentUserId));
                    } else {
                        Game.sceneManager.gotoScene(new MainMenuScene2());
                    }
                }

            });
            navigator.addFocusable(reinviteButton);
        }

        // Continue gets the initial focus, even when Reinvite is shown before it.
        navigator.focusActor(continueButton);

        offerShare();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the opponent hero resources created in getLoadProgress.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        Game.hudView.leftPanel.disableInput();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("ONLINE_BATTLE_COMPLETED_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Returns true so the back action counts as handled, after switching scene according to
        // didWin.
        if (didWin()) {
            Game.sceneManager.gotoScene(new BattleArenaScene());
        } else {
            Game.sceneManager.gotoScene(new MainMenuScene2());
        }
        return true;
    }

}
