/*
 * Builds the card-game home screen, where the player opens a gacha pack, reaches the beginner and
 * daily mission lists and asks for help. requireAdditional loads the pack art and shadows into the
 * resources group, and create later reads them from that group, so loading must finish before
 * create runs. On each focus, refreshFlow reads the tutorial state and sets packKind. That one
 * field then decides the price text, which side buttons show, and whether onOpenPack grants a free
 * beginner pack or spends gold. Each mission button pushes a MissionRewardScene wired with the
 * matching beginner or daily callbacks.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.common.Game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.features.cardgame.components.CardGameTutorial;
import com.talvovex.slark.features.cardgame.components.TintedButton;
import com.talvovex.slark.features.cardgame.data.CardGameData2;
import com.talvovex.slark.features.cardgame.data.models.GachaResult;
import com.talvovex.slark.features.cardgame.utils.BitUtils;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.FontStyles;
import com.talvovex.slark.features.cardgame.utils.GachaUtils;
import com.talvovex.slark.features.cardgame.utils.MissionRewardUtils;
import com.talvovex.slark.features.cardgame.utils.SceneNavigator;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.MainMenuScene;

import java.util.ArrayList;

public class GachaScene extends CardGameScene {

    /**
     * Stores the value in shared BattleState rather than in this scene, so back() can read it
     * later; returns this so the call can be chained after the constructor.
     */
    public GachaScene setOpenFrom(int value) {
        Game.SessionState.opencardgamefromhome = value;
        return this;
    }

    private ResourceBag resources;
    private Table packTable;
    private TextButton openButton;
    private Actor beginnerButton;
    private Actor dailyButton;
    private Actor helpButton;
    private Actor priceLabel;
    // Tutorial step: 10 and 11 open a free beginner pack, 12 leads on to the campaign
    private int packKind = -1;

    /**
     * Read once when the scene object is built; this same instance names the images loaded in
     * requireAdditional and is passed to the open-pack scene, so both refer to one pack.
     */
    private CardGameData2.GachaPack packConfig = GachaUtils.GetPack();

    /**
     * Builds a mission shortcut: a tinted button showing the mission texture, with the text label
     * on a new row beneath it. r.cardGame_missionBtn is listed in requireResources, so it is
     * loaded by the time this runs.
     */
    private Button createMissionButton(String label) {
        TintedButton btn = new TintedButton(bag.get(Game.services.cardGame_missionBtn, TextureRegion.class), new Button.ButtonStyle());
        Label lbl = new Label(label, FontStyles.getLblStyle(0));
        lbl.setFontScale(0.3f);
        btn.row();
        btn.add(lbl);
        return btn;
    }

    /**
     * Red-dot marker that fills its parent and pins the image to the top-right corner. When added
     * to a button with addActor, it overlays the corner without becoming a table cell or changing
     * the button's layout.
     */
    private Container<Image> createNewDotBadge() {
        Container<Image> dot = new Container<>(new Image(Game.uiController.getRedTabDrawable()));
        dot.top().right();
        dot.setFillParent(true);
        return dot;
    }

    /**
     * During the tutorial's free-pack steps (packKind 10 or 11), the daily, beginner and help
     * buttons are hidden so only Open is offered; for 12 or -1 they all show. Needs the button
     * fields that create assigns.
     */
    private void updateButtonVisibility() {
        boolean hideSideButtons = (packKind == 10 || packKind == 11);
        dailyButton.setVisible(!hideSideButtons);
        beginnerButton.setVisible(!hideSideButtons);
        helpButton.setVisible(!hideSideButtons);
    }

    @Override
    public boolean back() {
        // A value of 2 returns to the home screen; any other value, including one never set, goes to
        // MainMenuScene. Returning true marks the back press as handled either way.
        if (Game.SessionState.opencardgamefromhome == 2) {
            Game.sceneManager.gotoScene(new MainMenuScene2());
            return true;
        }
        Game.sceneManager.gotoScene(new MainMenuScene());
        return true;
    }

    @Override
    public void create() {
        super.create();

        Content.pack();
        // Turns off libGDX's check that throws when a shader is given a uniform or attribute it
        // lacks; this is a global static, so it affects every shader used afterward, not only this
        // scene's.
        ShaderProgram.pedantic = false;

        // Both checks run before the mission badges below query mission state, and before the
        // first focus calls refreshFlow.
        CardGameTutorial.firstCheckShouldPlayTutorial();
        MissionRewardUtils.CheckTimeDailyActions();
        // The first visit grants the starter deck, the deck of the first tutorial battle.
        CardGameProfileUtils.GetDeck();

        packTable = new Table();

        // Created with the blue style, then restyled yellow at once; a gold price icon is added on
        // a second row under the text. priceLabel keeps that icon so updatePriceText can later
        // swap its text between FREE and the gold amount.
        openButton = new TextButton("Open", (TextButton.TextButtonStyle) Game.uiController.cardGameUi.blueButtonStyle);
        openButton.setStyle(Game.uiController.cardGameUi.yellowButtonStyle);
        openButton.pad(20);
        openButton.getLabel().setFontScale(0.3f);
        openButton.row();
        LabelledTable price = Game.uiController.cardGameUi.createGoldIconLabel(Game.dynamicData.cardGame.Gacha.GoldRequired.reveal());
        price.getLabel().setStyle(FontStyles.getLblStyle(0));
        price.getLabel().setFontScale(0.3f);
        price.getLabel().setColor(Color.WHITE);
        priceLabel = price;
        openButton.add(price);
        openButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onOpenPack();
            }
        });

        Table packView = new Table();
        // Pack art comes from the group filled in requireAdditional; if create ran before that,
        // resources would still be null here.
        Image topImage = new Image(resources.get(packConfig.PackTopImg, TextureRegion.class));
        Image bodyImage = new Image(resources.get(packConfig.PackBodyImg, TextureRegion.class));
        // Both images are drawn at 40% of their texture size; for example, a 500x300 region gets a
        // 200x120 cell.
        Vector2 topSize = new Vector2(topImage.getWidth(), topImage.getHeight()).scl(0.4f);
        Vector2 bodySize = new Vector2(bodyImage.getWidth(), bodyImage.getHeight()).scl(0.4f);
        // The nine-patch keeps 30 px borders unstretched. Its container fills the pack view, and
        // the -16 padding pushes it 16 px past every edge so the shadow rims the pack. Because it
        // is added with addActor, it does not take a cell between the stacked top and body images.
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(new NinePatch(resources.get(Game.dynamicData.cardGame.PackShadow, TextureRegion.class), 30, 30, 30, 30));
        Container<Image> shadow = new Container<>(new Image(ninePatchDrawable));
        shadow.setFillParent(true);
        shadow.fill();
        shadow.pad(-16f);
        packView.addActor(shadow);
        packView.add(topImage).size(topSize.x, topSize.y).row();
        packView.add(bodyImage).size(bodySize.x, bodySize.y).row();
        packTable.add(packView).row();
        packTable.add(openButton).size(150, 100).spaceTop(20);
        Content.add(packTable).spaceTop(10).expand().fill();

        // Side column pinned to the screen's bottom-right, 20 px in from each edge.
        Table buttonTable = new Table();
        buttonTable.setFillParent(true);
        buttonTable.right().bottom();
        buttonTable.padRight(20).padBottom(20);

        final Button beginner = createMissionButton("Beginner");
        beginnerButton = beginner;
        final Container<Image> beginnerBadge = createNewDotBadge();
        // The dot starts visible only if a completed beginner mission is still unclaimed; opening
        // the list hides it at once without rechecking.
        Boolean unviewedBeginnerMission = MissionRewardUtils.CheckAnyClaimableBeginnerMissionCompleted();
        beginnerBadge.setVisible(unviewedBeginnerMission);
        beginner.addActor(beginnerBadge);
        beginner.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Centre of the button in stage coordinates, passed to MissionRewardScene as its
                // origin point.
                Vector2 v = beginner.localToStageCoordinates(new Vector2(beginner.getWidth() / 2f, beginner.getHeight() / 2f));
                AppLog.info("Position: ", beginner.getX(Align.center), " ", beginner.getY(Align.center));
                AppLog.info("stage position: ", v.x, " ", v.y);

                beginnerBadge.setVisible(false);

                // Each setter plugs one beginner-specific callback into the generic mission scene:
                // action logs, per-mission claimed check and claim, and the claimed count. The
                // count is the number of bits set in the stored mask, so a mask of 0b1011 counts
                // 3. The last three cover the final reward's check, claim and claimed flag.
                Game.sceneManager.pushScene(
                        new MissionRewardScene(Game.dynamicData.cardGame.BeginnerMissions)
                                .setOriginPos(v.x, v.y)
                                .setGetActionLogFunc(MissionRewardUtils::GetBeginnerActionLogs)
                                .setIsClaimFunc(MissionRewardUtils::IsBeginnerMissionRewardClaimed)
                                .setClaimRewardRunnable(MissionRewardUtils::ClaimBeginnerMissionReward)
                                .setGetTotalMissionClaimedFunc(o -> BitUtils.countBitSet(Game.profile.cardGameUserdata.BeginnerMissionRewardClaimed.reveal()))
                                .setCanClaimFinalRewardFunc(o -> MissionRewardUtils.canClaimBeginnerMissionFinalReward())
                                .setClaimFinalRewardFunc(MissionRewardUtils::ClaimBeginnerMissionFinalReward)
                                .setCheckFinalRewardClaimed(o -> Game.profile.cardGameUserdata.BeginnerMissionFinalRewardClaimed)
                );
            }
        });

        // Same wiring as the beginner button, but every callback reads or writes the daily mission
        // data and masks.
        final Button daily = createMissionButton("Daily");
        dailyButton = daily;
        final Container<Image> dailyBadge = createNewDotBadge();
        Boolean unviewedDailyMission = MissionRewardUtils.CheckAnyClaimableDailyMissionCompleted();
        dailyBadge.setVisible(unviewedDailyMission);
        daily.addActor(dailyBadge);
        daily.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Vector2 v = daily.localToStageCoordinates(new Vector2(daily.getWidth() / 2f, daily.getHeight() / 2f));
                AppLog.info("Position: ", daily.getX(Align.center), " ", daily.getY(Align.center));
                AppLog.info("stage position: ", v.x, " ", v.y);

                dailyBadge.setVisible(false);

                Game.sceneManager.pushScene(
                        new MissionRewardScene(Game.dynamicData.cardGame.DailyMissions)
                                .setOriginPos(v.x, v.y)
                                .setGetActionLogFunc(MissionRewardUtils::GetDailyActionLogs)
                                .setIsClaimFunc(MissionRewardUtils::IsDailyMissionRewardClaimed)
                                .setClaimRewardRunnable(MissionRewardUtils::ClaimDailyMissionReward)
                                .setGetTotalMissionClaimedFunc(o -> BitUtils.countBitSet(Game.profile.cardGameUserdata.DailyMissionRewardClaimed.reveal()))
                                .setCanClaimFinalRewardFunc(o -> MissionRewardUtils.canClaimDailyMissionFinalReward())
                                .setClaimFinalRewardFunc(MissionRewardUtils::ClaimDailyMissionFinalReward)
                                .setCheckFinalRewardClaimed(o -> Game.profile.cardGameUserdata.DailyMissionFinalRewardClaimed)
                );
            }
        });

        // Help pushes CardFocusScene, with a null argument, on top of this scene.
        final Actor help = Game.uiController.cardGameUi.createTextButton("?");
        helpButton = help;
        help.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new CardFocusScene(null));
            }
        });

        // The empty expandY cell soaks up leftover height. This pushes help to the top, 100 px
        // below the edge, and the two mission buttons to the bottom.
        buttonTable.add(help).size(100, 80).padTop(100).row();
        buttonTable.add().expandY().row();
        buttonTable.add(beginner).size(120).spaceBottom(30).row();
        buttonTable.add(daily).size(120);
        buttonTable.pack();
        Content.pack();

        // Added straight to the stage rather than to Content, so it spans the whole screen over
        // the pack view.
        stage.addActor(buttonTable);

        {
            // Buttons that push the battle result screen directly: true for a win, false for a
            // loss.
            Actor testWin = Game.uiController.createTextButton("test win");
            testWin.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new BattleResultScene(true));
                }
            });

            Actor testLose = Game.uiController.createTextButton("test lose");
            testLose.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new BattleResultScene(false));
                }
            });

            Actor testTutorialBattle = Game.uiController.createTextButton("test tutorial battle");
            testTutorialBattle.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                }
            });

            Actor testTutorialBattle2 = Game.uiController.createTextButton("test tutorial battle 2");
            testTutorialBattle2.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                }
            });

            Table table = new Table();
            table.setFillParent(true);
            table.add(testWin);
            table.add(testLose);
            table.add(testTutorialBattle);
            table.add(testTutorialBattle2);
            table.bottom().right();

        }

        // Deferred through a stage action, so any pending reward pack shows only after create
        // returns and the stage has advanced 0.2 s.
        stage.addAction(Actions.delay(0.2f, Actions.run(CardGameProfileUtils::showPendingRewardsPack)));
    }

    @Override
    public void focus() {
        super.focus();
        // Reshown on every focus because onOpenPack hides it when it opens the pack scene.
        packTable.setVisible(true);
        setCurrentTab(CardGameTab.Home);
        Game.hudView.cardGameTopUi.setTitle("");
        // Profile hashes are checked before refreshFlow reads tutorial state from the profile.
        Game.profile.cardGameUserdata.checkHashAll();
        refreshFlow();
    }

    private void refreshFlow() {
        // Checked in order, and the first match wins: step 10, then 11, then the campaign step 12;
        // only when none applies is the mission-button step run. packKind is not reset here, so if
        // no branch matches it keeps the value from the previous focus.
        if (CardGameTutorial.flowOpenPack(openButton, CardGameTutorial.FLOW_OPEN_PACK_1)) {
            packKind = 10;
        } else if (CardGameTutorial.flowOpenPack(openButton, CardGameTutorial.FLOW_OPEN_PACK_2)) {
            packKind = 11;
        } else if (CardGameTutorial.flowHomeToCampaign(campaignButton)) {
            packKind = 12;
        } else {
            CardGameTutorial.flowMissionBtn(beginnerButton);
        }

        // Price text and button visibility both read packKind, so they must run after it is set
        // above.
        updatePriceText();
        updateButtonVisibility();
    }

    private void onOpenPack() {
        Game.uiController.cardGameUi.clickSound.play();
        if (packKind == 10 || packKind == 11) {
            // Step 10 maps to beginner pack 0 and step 11 to pack 1; no gold is checked or spent
            // on this path.
            ArrayList<GachaResult> list = GachaUtils.DoBeginnerGachaPack(packKind == 10 ? 0 : 1);
            SceneNavigator.OpenGachaOpenPackScene(list, packConfig);
            packTable.setVisible(false);
        } else {
            // A null result means the purchase did not go through, so no scene opens and the pack
            // stays visible.
            ArrayList<GachaResult> results = GachaUtils.BuyGachaPack();
            if (results != null) {
                SceneNavigator.OpenGachaOpenPackScene(results, packConfig);
                packTable.setVisible(false);
            }
        }
    }

    private void updatePriceText() {
        // priceLabel is typed Actor but always holds the LabelledTable built in create, which these
        // casts rely on. The gold amount is formatted with TextFormat.niceInteger.
        if (packKind == 10 || packKind == 11) {
            ((LabelledTable) priceLabel).setText("FREE");
        } else {
            ((LabelledTable) priceLabel).setText(TextFormat.format(Game.dynamicData.cardGame.Gacha.GoldRequired.reveal()));
        }
    }

    @Override
    public float requireAdditional(boolean isFirst) {
        // Called repeatedly while loading. Only the first call queues the list; later calls just
        // advance loading, and the returned ratio from 0 to 1 reports progress.
        if (isFirst) {
            PointerGroup list = new PointerGroup();
            list.add(packConfig.PackTopImg);
            list.add(packConfig.PackBodyImg);
            list.add(Game.dynamicData.cardGame.PackShadow);
            list.add(Game.dynamicData.cardGame.CardShadow);
            resources = Game.sharedResources.batchOf(list);
        }
        resources.update();
        return resources.getProgress();
    }

    @Override
    public ResourceBag requireResources() {
        // Adds the mission button texture and the notification asset to the base scene's list, so
        // they load along with the resources the parent requires.
        ResourceBag base = super.requireResources();

        PointerGroup list = new PointerGroup();
        list.add(Game.services.cardGame_missionBtn);
        list.add(Game.services.freegemnotif);

        return Game.resources.addGroupToBatch(base, list);
    }
}
