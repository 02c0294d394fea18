/*
 * Builds the card game's campaign screen: a board that scrolls sideways, where each milestone is a
 * tile placed along a progress bar filled by the player's trophy count, with a FIGHT button below
 * it. requireResources and requireAdditional load the textures and reward images first. create
 * then calls loadStyles, which needs both, and lays out the board. focus runs the tutorial check,
 * which can set fightRequested so that FIGHT starts a fixed tutorial battle instead of a normal
 * one. Tiles send clicks back through OnBtnClick, which claims the reward. After a battle, the bar
 * animates from the last trophy count stored in BattleState to the current one.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.CardGameTutorial;
import com.talvovex.slark.features.cardgame.components.RewardPackView;
import com.talvovex.slark.features.cardgame.components.RunnableWithReturn;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.data.CampaignConfig;
import com.talvovex.slark.features.cardgame.data.CampaignConfig.Milestone;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CampaignUtils;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.ChallengeUtils;
import com.talvovex.slark.features.cardgame.utils.FontStyles;
import com.talvovex.slark.features.cardgame.utils.SceneNavigator;
import com.talvovex.slark.scenes.LoadingScene;

import java.util.ArrayList;

public class CampaignScene extends CardGameScene
{
    /**
     * Per-player campaign progress and the static milestone list are both read once from globals,
     * when the scene is constructed.
     */
    private final CardGameUserdata.CampaignUserdata campaignData = Game.profile.cardGameUserdata.Campaign;
    private final CampaignConfig campaignConfig = Game.dynamicData.cardGame.Campaign;
    /**
     * Tile i always belongs to milestone i. createMilestoneTables clears and refills this list,
     * and checkTutorial, refresh and scrollToNearestMilestone index into it.
     */
    private ArrayList<MilestoneTile> tiles = new ArrayList<>();
    private ScrollPane scrollPane;
    /**
     * Assigned only on the first requireAdditional call. loadStyles passes it to the tiles'
     * drawable container, so loading must finish before create.
     */
    private ResourceBag dynamicResources;
    private Drawable boardBackground;
    private ProgressBar.ProgressBarStyle progressStyle;
    private MilestoneStyle tileStyle;
    /**
     * Kept so checkTutorial can hand the FIGHT button to the tutorial flow.
     */
    private Actor fightButton;
    /**
     * Set only by checkTutorial and read by startFight. Nothing in this class resets them, so once
     * set they stay set for this scene instance.
     */
    private boolean fightRequested;
    private int pendingTutorialLevel;

    /**
     * With no tutorial pending, opens the pre-fight deck scene with the saved deck and a generated
     * enemy deck. Its OnFight reports the trophy count and goes to the battle result scene with
     * the chosen decks, the player as P1. With a tutorial pending, levels 20 and 27 each open a
     * fixed tutorial battle. Any other pending level matches no case, so pressing FIGHT then does
     * nothing.
     */
    private void startFight()
    {
        if (fightRequested) {
            switch (pendingTutorialLevel) {
                case 20: {
                    // Level 20 uses fixed decks for both sides and saves the tutorial player deck
                    // to the profile before the scene opens. OnFight ignores p1Decks and p2Decks
                    // and passes the captured decks with BATTLE_GUIDE_1 as the last argument.
                    ArrayList<String> playerDeck = CardGameTutorial.BATTLE_TUT_1_PLAYER_DECK;
                    ArrayList<String> enemyDeck = CardGameTutorial.BATTLE_TUT_1_ENEMY_DECK;
                    CardGameProfileUtils.setDeck(playerDeck);
                    Game.sceneManager.gotoScene(new PreFightDeckScene(playerDeck, enemyDeck) {
                        @Override
                        protected void OnFight(ArrayList<String> p1Decks, ArrayList<String> p2Decks)
                        {
                            Game.sessionApi.playminigame_cardduel(Game.profile.cardGameUserdata.Campaign.GetTrophy());
                            SceneNavigator.OpenTutorialBattleScene(playerDeck, enemyDeck, CardGameTutorial.BATTLE_GUIDE_1);
                        }
                    });
                    break;
                }
                case 27: {
                    ArrayList<String> playerDeck = CardGameTutorial.BATTLE_TUT_2_PLAYER_DECK;
                    // Level 27 takes its enemy deck from the normal generator, leaves the profile
                    // deck unchanged and passes BATTLE_GUIDE_2 as the last argument.
                    ArrayList<String> enemyDeck = CampaignUtils.GenerateEnemyDecks();
                    Game.sceneManager.gotoScene(new PreFightDeckScene(playerDeck, enemyDeck) {
                        @Override
                        protected void OnFight(ArrayList<String> p1Decks, ArrayList<String> p2Decks)
                        {
                            Game.sessionApi.playminigame_cardduel(Game.profile.cardGameUserdata.Campaign.GetTrophy());
                            SceneNavigator.OpenTutorialBattleScene(playerDeck, enemyDeck, CardGameTutorial.BATTLE_GUIDE_2);
                        }
                    });
                    break;
                }
            }
        }
        else {
            Game.sceneManager.gotoScene(new PreFightDeckScene(CardGameProfileUtils.GetDeck(), CampaignUtils.GenerateEnemyDecks()) {
                @Override
                protected void OnFight(ArrayList<String> p1Decks, ArrayList<String> p2Decks)
                {
                    Game.sessionApi.playminigame_cardduel(Game.profile.cardGameUserdata.Campaign.GetTrophy());
                    // The double-brace initializer creates an anonymous BattleParams subclass
                    // whose instance block fills in the side and both decks.
                    Game.sceneManager.gotoScene(new BattleResultScene2(new BattleScene.BattleParams() {{
                        PlayerSide = BattleLogic.PlayerSide.P1;
                        P1Decks = p1Decks;
                        P2Decks = p2Decks;
                    }}));
                }
            });
        }
    }

    /**
     * Reads textures from bag, so each one must be listed in requireResources. The pads and tiles
     * use 50-pixel nine-patch borders on every side, which keeps the corners unscaled when tiles
     * are stretched to 180x200.
     */
    private void loadStyles()
    {
        boardBackground = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_second_board, TextureRegion.class), 50, 50, 50, 50));

        tileStyle = new MilestoneStyle();
        tileStyle.claimedBackground = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_campaignPadGreen, TextureRegion.class), 50, 50, 50, 50));
        tileStyle.lockedBackground = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_campaignPadGray, TextureRegion.class), 50, 50, 50, 50));
        tileStyle.availableBackground = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_campaignPadYellow, TextureRegion.class), 50, 50, 50, 50));
        tileStyle.tickIcon = new TextureRegionDrawable(bag.get(Game.services.cardGame_green_tick, TextureRegion.class));
        tileStyle.claimBackground = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_campaignPadClaim, TextureRegion.class), 50, 50, 50, 50));
        CheckBox.CheckBoxStyle checkStyle = new CheckBox.CheckBoxStyle();
        checkStyle.checked = new TextureRegionDrawable(bag.get(Game.services.cardGame_campaignCheckpoint_checked, TextureRegion.class));
        checkStyle.up = new TextureRegionDrawable(bag.get(Game.services.cardGame_campaignCheckpoint, TextureRegion.class));
        tileStyle.checkStyle = checkStyle;
        // Every tile shares this one container, built over dynamicResources, for drawing its
        // reward pack.
        tileStyle.atlas = new CardViewHelper.CardDrawableContainer(dynamicResources);

        progressStyle = new ProgressBar.ProgressBarStyle();
        // Borders of 5 pixels on the left and right and none on the top and bottom, so the bar's
        // ends keep their shape while the middle stretches along the bar.
        progressStyle.background = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_campaignProgressBar, TextureRegion.class), 5, 5, 0, 0));
        progressStyle.knobBefore = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_campaignProgressBarFilled, TextureRegion.class)));
        // The filled drawable has no split borders and its minimum width is cleared to 0, so only
        // the bar value decides how much is drawn.
        progressStyle.knobBefore.setMinWidth(0);
    }

    /**
     * The milestone-0 reward tutorial goes first. If that milestone is reached and the flow for
     * tile 0 returns true, nothing else runs. Otherwise the FIGHT-button flows are tried for 20
     * and then 27, and the first one that returns true marks that level as pending for startFight.
     */
    private void checkTutorial()
    {
        if (CampaignUtils.MilestoneReached(0) && CardGameTutorial.flowCampaignReward(tiles.get(0))) {
            return;
        }
        if (CardGameTutorial.flowCampaignFightBtn(fightButton, CardGameTutorial.FLOW_CAMPAIGN_FIGHT_BTN)) {
            fightRequested = true;
            pendingTutorialLevel = 20;
        } else if (CardGameTutorial.flowCampaignFightBtn(fightButton, CardGameTutorial.FLOW_CAMPAIGN_FIGHT_BTN_2)) {
            fightRequested = true;
            pendingTutorialLevel = 27;
        }
    }

    /**
     * Returns false, leaving the reward alone, when the tile's milestone is not reached or the
     * claim fails. On a successful claim, a challenge milestone also unlocks its challenge and
     * moves to the challenge list. The tile is refreshed either way, and true makes the tile play
     * its pack effect.
     */
    public boolean OnBtnClick(MilestoneTile tile)
    {
        if (!CampaignUtils.MilestoneReached(tile.progressCounter.reveal())) {
            return false;
        }

        Milestone milestone = Game.dynamicData.cardGame.Campaign.Milestones.get(tile.progressCounter.reveal());

        if (CampaignUtils.ClaimMilestoneReward(tile.progressCounter.reveal())) {
            if (milestone.IsChallenge) {
                // unlock challenge
                ChallengeUtils.unlockChallenge(milestone.ChallengeId);

                // switch to challenge list screen
                Game.sceneManager.gotoScene(new ChallengeListScene());
            }
            tile.refresh();
            return true;
        }
        return false;
    }

    /**
     * Always goes to the gacha scene and returns true to mark the back action as handled.
     */
    @Override
    public boolean back()
    {
        Game.sceneManager.gotoScene(new GachaScene());
        return true;
    }

    @Override
    public void create()
    {
        super.create();

        // Must come before createMilestoneTables, which reads progressStyle and tileStyle.
        loadStyles();

        Table mainTable = new Table();
        WidgetGroup tables = createMilestoneTables();
        // scrollPane is assigned inline here, and scrollToNearestMilestone reads it later.
        mainTable.add(scrollPane = Game.uiController.createFadeScrollPane(false, tables)).expand().fill();
        mainTable.setBackground(boardBackground);
        mainTable.pad(10);

        // create footer button
        Table btnContainer = new Table();
        TextButton playBtn = Game.uiController.cardGameUi.createTextButton("FIGHT");
        playBtn.setStyle(Game.uiController.cardGameUi.orangeButtonStyle);
        playBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                startFight();
            }
        });
        fightButton = playBtn;
        btnContainer.add(playBtn).size(200, 100);

        Content.add(mainTable).expand().fill().pad(10).padTop(16).padBottom(20).row();
        Content.add(btnContainer);

        // Scheduled on the stage with a short delay rather than called directly, so the scroll
        // pane's width and the tile positions are read after layout rather than during create.
        stage.addAction(Actions.delay(0.05f, Actions.run(this::scrollToNearestMilestone)));
    }

    /**
     * Each milestone takes a 300-unit slot. The bar runs from 0 to n*300 and starts at x 95, and
     * tile i is centred at x 100+(i+1)*300+2, so a bar value of (i+1)*300 sits under tile i.
     */
    public WidgetGroup createMilestoneTables()
    {
        tiles.clear();

        float progressBarWidth = campaignConfig.Milestones.size() * 300 + 300;
        WidgetGroup milestoneGroup = new WidgetGroup()
        {
            @Override
            public float getPrefWidth()
            {
                return progressBarWidth;
            }

            @Override
            public float getPrefHeight()
            {
                return 300;
            }
        };
        ProgressBar progressBar = new ProgressBar(0, campaignConfig.Milestones.size() * 300, 1, false, progressStyle);
        progressBar.setSize(campaignConfig.Milestones.size() * 300 + 10, 30);
        progressBar.setPosition(95, 100);
        int currentTrophy = campaignData.GetTrophy();
        int currentMilestoneTrophy = campaignConfig.Milestones.get(CampaignUtils.GetCurrentMilestoneIndex()).Trophy.reveal();
        int currentMilestoneIdx = CampaignUtils.GetCurrentMilestoneIndex();
        int currentMilestoneIdxBeforeCurrent = currentMilestoneIdx - 1;
        int currentMilestonePreTrophTrophy = currentMilestoneIdxBeforeCurrent < 0 ? 0 : campaignConfig.Milestones.get(currentMilestoneIdxBeforeCurrent).Trophy.reveal();
        // Interpolates within the current slot. Say milestones are at 100 and 250 trophies, the
        // current index is 1 and the player has 175 trophies: (175-100)/(250-100)*300 + 1*300 =
        // 150+300 = 450. That is halfway between tile 0 (value 300) and tile 1 (value 600). The
        // first milestone uses 0 as its previous trophy count.
        float expectedProgressValue = (currentTrophy - currentMilestonePreTrophTrophy) / (float) (currentMilestoneTrophy - currentMilestonePreTrophTrophy) * 300 +
                (currentMilestoneIdx) * 300;
        int shownTrophy = currentTrophy;
        if (Game.SessionState.cardgame_trophy_old != campaignData.GetTrophy()) {
            int oldTrophy = Game.SessionState.cardgame_trophy_old;
            shownTrophy = oldTrophy;

            int oldMilestoneIdx = CampaignUtils.GetMilestoneIndexBaseOnTrophy(oldTrophy);
            int oldMilestonePreTrophTrophy = oldMilestoneIdx - 1;
            int oldMilestoneTrophy = CampaignUtils.GetMilestoneData(oldMilestoneIdx).Trophy.reveal();
            int oldMilestoneTPreTrophy = oldMilestonePreTrophTrophy < 0 ? 0 : campaignConfig.Milestones.get(oldMilestonePreTrophTrophy).Trophy.reveal();
            float oldProgressValue = (oldTrophy - oldMilestoneTPreTrophy) / (float) (oldMilestoneTrophy - oldMilestoneTPreTrophy) * 300 +
                    (oldMilestoneIdx) * 300;
            progressBar.setValue(oldProgressValue);
            Game.SessionState.cardgame_trophy_old = campaignData.GetTrophy();
            progressBar.setAnimateDuration(0.5f);
            progressBar.setAnimateInterpolation(Interpolation.sineOut);
        }
        progressBar.setValue(expectedProgressValue);
        milestoneGroup.addActor(progressBar);

        Drawable whiteDr = Game.uiController.createBlankDrawable();
        // Each tile gets its click callback and initial state, then is centred at y 265. Its
        // trophy label at y 80 and a 5x10 pin hanging from y 105 line up with the tile's centre x.
        for (int i = 0; i < campaignConfig.Milestones.size(); ++i) {
            MilestoneTile table = new MilestoneTile(i, campaignConfig.Milestones.get(i), dynamicResources, this.tileStyle);
            table.onClick = this::OnBtnClick;
            table.refresh();
            table.setSize(180, 200);
            table.setPosition(100 + (i + 1) * 300 + 2, 265, Align.center);
            Label pointLabel = new Label(TextFormat.format(campaignConfig.Milestones.get(i).Trophy.reveal()), FontStyles.getLblStyle(0));
            pointLabel.setFontScale(0.3f);
            pointLabel.setHeight(50);
            pointLabel.setWidth(100);
            pointLabel.setAlignment(Align.center);
            pointLabel.setPosition(table.getX(Align.center), 80, Align.center);
            Image pin = new Image(whiteDr);
            pin.setWidth(5);
            pin.setHeight(10);
            pin.setPosition(table.getX(Align.center), 105, Align.top);
            pin.setColor(Color.valueOf("e5a459ff"));
            milestoneGroup.addActor(table);
            milestoneGroup.addActor(pointLabel);
            milestoneGroup.addActor(pin);
            tiles.add(table);
        }

        // Placed at the new bar position. When an animation runs, its text is shownTrophy, the old
        // count, rather than the current one.
        Label pinLabel = Game.uiController.cardGameUi.createLabel(TextFormat.format(shownTrophy));
        pinLabel.setAlignment(Align.center);
        pinLabel.setPosition(100 + expectedProgressValue, 115, Align.center);
        milestoneGroup.addActor(pinLabel);

        return milestoneGroup;
    }

    /**
     * The tutorial check runs on every focus, after the tab and title are set.
     */
    @Override
    public void focus()
    {
        super.focus();
        setCurrentTab(CardGameTab.Campaign);
        Game.hudView.cardGameTopUi.setTitle("Campaign");

        checkTutorial();
    }

    /**
     * Assumes tiles holds one tile per milestone, as createMilestoneTables builds it.
     */
    public void refresh()
    {
        for (int i = 0; i < campaignConfig.Milestones.size(); ++i) {
            tiles.get(i).refresh();
        }
    }

    /**
     * The first call gathers the general card resources and every milestone reward image into one
     * group. Every call advances loading and returns its ratio. A later call relies on the first
     * one having set dynamicResources.
     */
    @Override
    public float requireAdditional(boolean first)
    {
        if (first) {
            PointerGroup resourceList = new PointerGroup();
            CardViewHelper.RequireGeneralDynamicResources(resourceList, false, true);

            for (Milestone milestone : campaignConfig.Milestones) {
                CardImageLoader.Reward(milestone.Reward, resourceList);
            }
            dynamicResources = Game.sharedResources.batchOf(resourceList);
        }
        dynamicResources.update();
        return dynamicResources.getProgress();
    }

    @Override
    public OverlayScene requireLoadingScene()
    {
        return new LoadingScene();
    }

    @Override
    public ResourceBag requireResources()
    {
        // Appends this scene's own textures to the parent's group. loadStyles reads exactly these
        // textures from bag.
        ResourceBag resourceGroup = super.requireResources();
        PointerGroup resourceList = new PointerGroup();
        resourceList.add(Game.services.cardGame_second_board);
        resourceList.add(Game.services.cardGame_campaignPadGray);
        resourceList.add(Game.services.cardGame_campaignPadGreen);
        resourceList.add(Game.services.cardGame_campaignPadYellow);
        resourceList.add(Game.services.cardGame_campaignPadClaim);
        resourceList.add(Game.services.cardGame_campaignCheckpoint);
        resourceList.add(Game.services.cardGame_campaignCheckpoint_checked);
        resourceList.add(Game.services.cardGame_campaignProgressBarFilled);
        resourceList.add(Game.services.cardGame_campaignProgressBar);
        resourceList.add(Game.services.cardGame_green_tick);
        return Game.resources.addGroupToBatch(resourceGroup, resourceList);
    }

    public void scrollToNearestMilestone()
    {
        // Picks the first milestone whose trophy count is not below the player's. With milestones
        // at 100, 250 and 400 and 250 trophies, the loop stops at index 1, because 250 is not
        // below 250. A count above every milestone is clamped to the last tile.
        int trophy = campaignData.GetTrophy();
        int i = 0;
        // find the first milestone not yet passed
        for (; i < campaignConfig.Milestones.size() && campaignConfig.Milestones.get(i).Trophy.reveal() < trophy; ++i) {
        }

        if (i >= campaignConfig.Milestones.size()) {
            i = campaignConfig.Milestones.size() - 1;
        }
        // Smooth scrolling is turned off so the jump is immediate. The scroll value then centres
        // the chosen tile in the viewport.
        scrollPane.setSmoothScrolling(false);
        scrollPane.setScrollX(tiles.get(i).getX(Align.center) - scrollPane.getWidth() / 2f);
    }

    /**
     * One milestone's tile. progressCounter holds its milestone index and is used for every claim
     * and reach lookup. From back to front it shows the reward table, the checkpoint, a tick
     * overlay and the claim highlight, which is added last so it is drawn on top.
     */
    public static class MilestoneTile extends Table
    {
        RewardPackView cardPack;

        RunnableWithReturn<MilestoneTile, Boolean> onClick;
        Button claimedCheck;
        Label trophyLabel;
        TextButton claimButton;
        Container<Actor> checkContainer;
        SecureInt progressCounter;
        private final Container<Actor> overlayContainer;
        private CardViewHelper.CardDrawableContainer iconAtlas;
        private ResourceBag resources;
        private MilestoneStyle style;
        Table rewardTable;

        public MilestoneTile(int progressCounter, Milestone milestone, ResourceBag resources, MilestoneStyle style)
        {
            this.progressCounter = new SecureInt(progressCounter);
            this.resources = resources;
            this.style = style;
            this.trophyLabel = Game.uiController.createNormalLabel(TextFormat.join("Trophy: ", milestone.Trophy.reveal()));
            this.rewardTable = createRewardTable(milestone, style.atlas);
            claimButton = Game.uiController.cardGameUi.createTextButton("Claim");
            claimButton.setStyle(Game.uiController.cardGameUi.yellowButtonStyle);
            claimedCheck = new Button(style.checkStyle);
            claimedCheck.setTouchable(Touchable.disabled);
            // The negative bottom padding lets the checkpoint hang below the tile's lower edge.
            add(rewardTable).expand().padTop(30).bottom().row();
            add(claimedCheck).padBottom(-55).row();

            checkContainer = new Container<>(new Image(style.tickIcon));
            checkContainer.setFillParent(true);
            checkContainer.center();
            checkContainer.setTouchable(Touchable.disabled);
            addActor(checkContainer);

            overlayContainer = new Container<>();
            overlayContainer.setActor(new Image(style.claimBackground));
            overlayContainer.fill();
            // Padding of -30 lets the claim highlight spread 30 units past each edge of the tile.
            overlayContainer.pad(-30);
            overlayContainer.setFillParent(true);
            MilestoneTile tile = this;
            // Covers the whole tile, and onClick must be set before any click.
            // createMilestoneTables sets it right after construction.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    super.clicked(event, x, y);
                    if (onClick.run(tile)) {
                        if (cardPack != null) {
                            cardPack.PlayEffect();
                        }
                    }
                }
            });

            addActor(overlayContainer);
        }

        /**
         * cardPack is set only when the milestone has a reward, which is why the click handler
         * checks it for null. Challenge milestones add a wrapped label above the challenge icon.
         */
        private Table createRewardTable(Milestone milestone, CardViewHelper.CardDrawableContainer atlas)
        {
            Table table = new Table();
            Reward reward = milestone.Reward;
            if (reward != null) {
                cardPack = new RewardPackView(reward, atlas).setPackScale(0.9f).setPackOffset(0, 30).setup();
                table.add(cardPack);
            }
            if (milestone.IsChallenge) {
                Image img = new Image(Game.uiController.cardGameUi.iconChallenge);
                Label challengeLbl = Game.uiController.cardGameUi.createLabel("new \nchallenge");
                challengeLbl.setAlignment(Align.center);
                challengeLbl.setWrap(true);
                table.add(challengeLbl).expand().top().row();
                table.add(img);
            }
            return table;
        }

        /**
         * Three states. Not reached: locked background and no checkpoint. Reached but unclaimed:
         * available background, claim highlight and unchecked checkpoint. Claimed: claimed
         * background, checked checkpoint and tick. Padding is reapplied on every refresh.
         */
        public void refresh()
        {
            boolean isClaimed = CampaignUtils.MilestoneRewardIsClaimed(progressCounter.reveal());
            boolean isReached = CampaignUtils.MilestoneReached(progressCounter.reveal());
            claimButton.setDisabled(isClaimed || !isReached);
            claimButton.setText(isClaimed ? "Claimed" : "Claim");
            claimButton.setVisible(!isClaimed && isReached);
            overlayContainer.setVisible(!isClaimed && isReached);
            claimedCheck.setVisible(isReached);
            claimedCheck.setChecked(isClaimed);
            checkContainer.setVisible(isClaimed);
            if (isClaimed) {
                this.setBackground(style.claimedBackground);
            } else if (isReached) {
                this.setBackground(style.availableBackground);
            } else {
                this.setBackground(style.lockedBackground);
            }
            this.pad(10);
        }
    }

    /**
     * Filled once by loadStyles and shared by every tile. The enclosing class and MilestoneTile
     * can use its private fields because they are nested in the same top-level class.
     */
    public static class MilestoneStyle
    {
        private CardViewHelper.CardDrawableContainer atlas;
        private Drawable tickIcon;
        private Button.ButtonStyle checkStyle;
        private Drawable claimBackground;
        private Drawable claimedBackground;
        private Drawable availableBackground;
        private Drawable lockedBackground;

    }
}
