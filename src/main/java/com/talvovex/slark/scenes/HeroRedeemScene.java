/*
 * Popup offering a discounted hero deal. The player picks one not-yet-owned hero from the deal's
 * list and either buys it or redeems it when the profile holds a single-price hero ticket.
 * getLoadProgress batches every listed hero's resources, the deal's equipment icons and its title
 * images into assets. create then builds a three-column layout from them, and the first
 * onFocusGained fills the hero list. Selecting a card shows that hero's portrait, stats and skills
 * and moves a shared highlight onto it, and the buy button runs purchaseHero for the selected
 * card. A successful purchase grants the rewards, plays a reward effect scene, then closes the
 * popup and flags the shop offer scene for refresh.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

import j.PaymentPlatform.PaymentCallback;

public class HeroRedeemScene extends TablePopupScene {

    // ===============
    // == VARIABLES ==
    // ===============

    private ResourceBag assets;
    /**
     * Deal definition: hero ids, equipment, price, store product id, title images, and the
     * countries that get the carnival button style.
     */
    private DynamicIndex.Discount.DiscountItem heroData;

    private Table heroList;
    private PrototypeStack heroPortrait;
    private Label heroNameLabel;
    private UpgradeStatsPanel heroInfoPanel;
    private UnitGrid<DynamicIndex.Skill> upgradeList;
    private Label priceLabel;
    private Button buyButton;

    /**
     * Card that holds the highlight; its user object is the hero id that purchaseHero buys. It
     * stays null until a card is selected.
     */
    private ContentButtonStack selectedCard = null;
    /**
     * One highlight actor moved between cards, so at most one card is marked.
     */
    private Image selectionHighlight;

    /**
     * When true, the next onFocusGained rebuilds the hero list and clears the flag; it starts true
     * so the first focus fills the list.
     */
    public boolean needsRefresh = true;

    // =================
    // == CONSTRUCTOR ==
    // =================

    public HeroRedeemScene(DynamicIndex.Discount.DiscountItem heroData) {
        super(GameConfig.viewportWidth * 0.90f, GameConfig.viewportHeight * 0.86f, true);
        this.heroData = heroData;
    }

    // =====================
    // == PRIVATE METHODS ==
    // =====================

    private void populateHeroList() {
        // Rebuilds from scratch so repeated refreshes don't stack duplicate cards.
        heroList.clear();
        heroList.top();

        // Count of cards shown; it drives the two-per-row layout and the close-when-empty check.
        int added = 0;

        ContentButtonStack firstCard = null;

        for (int i = 0, n = heroData.heroes.length; i < n; i++) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(heroData.heroes[i]);

            // Ids with no hero data are skipped, and so are heroes already owned, so only buyable
            // heroes appear.
            if (hero == null) {
                continue;
            }

            if (RewardUtils.hasHero(hero.lid)) {
                continue;
            }

            final ContentButtonStack card =
                    Game.uiController.createSlotTable(
                            assets,
                            hero,
                            null);
            // purchaseHero reads this hero id back from selectedCard.
            card.setUserObject(hero.lid);
            card.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    showHero(hero);

                    // Moves the single highlight from the previous card to this one and records
                    // this card as the selection.
                    if (selectedCard != null) {
                        selectedCard.removeActor(selectionHighlight);
                    }
                    card.add(selectionHighlight);
                    selectedCard = card;
                }
            });
            navigator.addFocusable(card);
            heroList.add(card).size(96).space(5);

            navigator.addFocusable(card);
            // The row break is checked before added++. After card 1 (added 0) there is no break,
            // and after card 2 (added 1) there is one, giving two columns.
            if (added % 2 == 1) {
                heroList.row();
            }

            if (firstCard == null) {
                firstCard = card;
            }

            added++;
        }

        if (firstCard != null) {
            // Firing a change event on the first card selects it as if tapped, which shows its
            // hero and enables the buy button.
            firstCard.fire(new ChangeListener.ChangeEvent());
        }

        // With no redeem ticket the label shows a store price; otherwise it shows the fixed text
        // Redeem.
        if (Game.profile.singlePriceHeroOnceTicket.reveal() <= 0) {
            String priceCode = heroData.lid;
            SimpleSecureFloat price = heroData.cash;
            // Asks the store for the localized price of the deal's product id. If that returns
            // null, the dollar cash value is converted for the current language instead.
            ArrayList<String> texts = Game.sessionApi.queryLocalPrices(new String[]{priceCode});
            String text;
            if (texts != null) {
                text = texts.get(0);
            } else {
                text = Game.sessionApi.language.convertFromDollar(price.reveal());
            }
            priceLabel.setText(text);
        } else {
            priceLabel.setText("Redeem");
        }

        // If every hero was skipped as owned or unknown, nothing is left to buy, so the popup
        // closes and the shop offer scene is flagged to refresh.
        if (added <= 0) {
            close();
            ShopOfferScene.refreshPending = true;
        }
    }

    private void showHero(DynamicIndex.Hero hero) {
        heroPortrait.apply(assets.getResourceTyped(hero.effectEntity, EntityPrototype.class));
        heroNameLabel.setText(hero.name);
        heroInfoPanel.setHeroUpgrade(hero, false);
        upgradeList.setItemsArray(assets, hero.loadDetails().skills,
                Toast2.createSkillSelectListener(hero.loadDetails().skills, 1, Game.profile.upgradeData, null, false));
        // Owned heroes keep the button disabled; this line is also what re-enables the button
        // after a click disabled it.
        buyButton.setDisabled(RewardUtils.hasHero(hero.lid));
    }

    // ============================
    // == PUBLIC OVERRIDE METHODS ==
    // ============================

    @Override
    public float getLoadProgress(boolean isBlocking) {
        // The batch is built only on a blocking call; later calls just advance loading and report
        // progress.
        if (isBlocking) {
            PointerGroup pointerGroup = new PointerGroup();

            for (String heroId : heroData.heroes) {
                ResourceCollector.addHeroResources(pointerGroup, Game.dynamicData.getHero(heroId), true);
            }

            // Equipment is optional in the deal data, so its icons are collected only when
            // present.
            if (heroData.equips != null) {
                DynamicIndex.Equipment[] equips = GameDataUtils.toItemArray(heroData.equips);
                for (int i = 0; i < equips.length; i++) {
                    ResourceCollector.addEquipmentIconResources(pointerGroup, equips[i]);
                }
            }

            pointerGroup.addPointer(heroData.title);
            pointerGroup.addPointer(heroData.titleText);

            assets = Game.sharedResources.batchOf(pointerGroup);
        }
        assets.update();
        return assets.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        // Fully qualified because the imported LoadingScene is the one in the basic package; this
        // returns the loading overlay from the scenes package.
        return new com.talvovex.slark.scenes.LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // Adds this popup's UI textures to the base resources. Both the plain and the carnival
        // buy-button sets are loaded because create picks one by language code.
        ResourceBag parent = super.getResources();
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointers(new ResourcePointer[]{
                Game.services.academyVerticalLine, Game.services.academyArrow});
        pointerGroup.addPointers(new ResourcePointer[]{
                Game.services.commonHeroBorderFill, Game.services.commonHeroBorder});
        pointerGroup.addPointers(new ResourcePointer[]{
                Game.services.heroFusion, Game.services.heroFusionDecor, Game.services.heroFusionIconFrame,
                Game.services.heroFusionPanel, Game.services.heroFusionFrame, Game.services.heroFusionOverlay});
        pointerGroup.addPointers(new ResourcePointer[]{
                Game.services.ramadanBuy,
                Game.services.ramadanBuyDown,
                Game.services.ramadanBuyDisable});
        // == Carnival
        pointerGroup.addPointers(new ResourcePointer[]{
                Game.services.ramadanCarnivalButton,
                Game.services.ramadanCarnivalButtonTouch,
                Game.services.ramadanCarnivalButtonDisable});
        pointerGroup.addPointer(Game.services.cashShopDiscountFlag);
        return Game.resources.addGroupToBatch(parent, pointerGroup);
    }

    // purchase hero
    protected void purchaseHero() {
        // Created only when a card is selected; the callback closes it whatever the outcome.
        final LoadingScene loading;
        if (selectedCard != null) {
            final String heroId = (String) selectedCard.getUserObject();
            loading = new LoadingScene(Game.tModel.connecting);
            PaymentCallback purchaseCallback = new PaymentCallback(Game.core) {
                @Override
                protected void execute() {
                    // Closes the connecting overlay before the result is handled.
                    if (loading != null) {
                        loading.close();
                    }
                    if (success) {
                        // Grants the hero under the single-price-once rule, using the productId
                        // set by whichever path completed the callback.
                        ArrayList<DynamicIndex.CommonEntry> rewards = PurchaseGranter.grantSinglePriceHeroOnce(
                                heroData, productId, heroId);

                        // Lets the scene now on top refresh itself before the reward effect is
                        // pushed over it.
                        Game.sceneManager.getCurrentScene().onFocusGained();
                        RewardEffectScene rewardEffectScene = new RewardEffectScene(rewards);

                        // The popup closes and the shop offer is flagged for refresh only after
                        // the reward effect finishes.
                        rewardEffectScene.setOnFinish(new Runnable() {
                            @Override
                            public void run() {
                                close();
                                ShopOfferScene.refreshPending = true;
                            }
                        });
                        Game.sceneManager.pushScene(rewardEffectScene);
                    } else {
                        GameCommonUtil.showPurchaseFailure(error);
                    }
                }
            };
            // A redeem ticket skips the store: the callback is completed locally as a success with
            // productId redeem.
            if (Game.profile.singlePriceHeroOnceTicket.reveal() > 0) {
                purchaseCallback.success = true;
                purchaseCallback.productId = "redeem";
                purchaseCallback.complete();
            } else {
                // When GameConfig.isRewardClaimed is set, the purchase is also completed locally,
                // as dev_buy. The method then returns before the loading overlay is pushed.
                if (GameConfig.isRewardClaimed) {
                    purchaseCallback.success = true;
                    purchaseCallback.productId = "dev_buy";
                    purchaseCallback.complete();
                    return;
                }
                // Store purchase path: it shows the connecting overlay, then passes the deal's
                // product id and revealed price to the store, which completes the callback later.
                Game.sceneManager.pushScene(loading);
                Game.sessionApi.purchase(heroData.lid, heroData.cash.reveal(), purchaseCallback);
            }
        }
    }

    protected Stack buildPortraitStack() {
        Stack portrait = new Stack();
        portrait.add(new Image(assets.getResourceTyped(heroData.title, TextureRegion.class)));
        Image titleText = new Image(assets.getResourceTyped(heroData.titleText, TextureRegion.class));
        // Scaling.none keeps the title text at its natural size instead of stretching it to the
        // stack.
        titleText.setScaling(Scaling.none);
        // The title text sits 32 units down over the banner image.
        portrait.add(new Container<>(titleText).padTop(32));
        return portrait;
    }

    @Override
    public void create() {
        super.create();
        table.moveBy(0, -25);

        // The frame nine-patch keeps its 50-unit corners unstretched.
        table.setBackground(new NinePatchDrawable(
                new NinePatch(
                        loader.load(Game.services.heroFusionFrame, TextureRegion.class),
                        50, 50, 50, 50)));
        table.pad(25);

        TextureRegionDrawable selectionHighlightDrawable = Game.uiController.createBlankDrawable();
        selectionHighlight = new Image(selectionHighlightDrawable);
        selectionHighlight.setColor(Color.GREEN);
        // This second call sets the final tint, dark green at half alpha, so the card stays
        // visible under the highlight.
        selectionHighlight.setColor(0, 0.5f, 0, 0.5f);

        heroList = Game.uiController.createTable();

        Table heroListPanel = Game.uiController.createTable();
        AutoScrollPane heroListScrollPane = Game.uiController.createFadeScrollPane(true, heroList);
        Container<AutoScrollPane> heroListContainer = new Container<>();
        heroListContainer.setActor(heroListScrollPane);
        heroListPanel.add(heroListContainer).expand().fill();
        heroListPanel.setBackground(new NinePatchDrawable(
                new NinePatch(
                        loader.load(Game.services.commonHeroBorderFill, TextureRegion.class),
                        50, 50, 50, 50)));
        heroListPanel.pad(10);

        Table heroDealSection = Game.uiController.createTable();

        Container<Table> portraitContainer = new Container<>();
        Table infoSection = Game.uiController.createTable();
        heroPortrait = new PrototypeStack();
        heroNameLabel = Game.uiController.createNormalLabel(null);
        // Skill grid with 4 columns of 64-unit items and no spacing between them.
        upgradeList = new UnitGrid<DynamicIndex.Skill>(false, navigator).setItemSpacing(0);
        upgradeList.setAlignment(Align.center);
        upgradeList.setColumns(4);
        upgradeList.setItemSize(64);
        infoSection.add(heroPortrait).bottom().expand().size(250).padBottom(10).row();
        infoSection.add(heroNameLabel).row();
        infoSection.add(upgradeList).row();
        heroNameLabel.toFront();
        portraitContainer.setActor(infoSection);
        portraitContainer.fill();
        portraitContainer.setBackground(new NinePatchDrawable(
                new NinePatch(
                        loader.load(Game.services.commonHeroBorderFill, TextureRegion.class),
                        50, 50, 50, 50)
        ));
        portraitContainer.pad(10);

        heroInfoPanel = new UpgradeStatsPanel(true, false, navigator);
        heroInfoPanel.setShowSeparators(false);
        heroInfoPanel.setShowNextLevel(false);
        heroInfoPanel.setBackground(new NinePatchDrawable(
                new NinePatch(
                        loader.load(Game.services.commonHeroBorderFill, TextureRegion.class),
                        50, 50, 50, 50)));
        heroInfoPanel.pad(20);

        DynamicIndex.Equipment[] equips = GameDataUtils.toItemArray(heroData.equips);
        final UnitGrid<DynamicIndex.Equipment> equipGrid = new UnitGrid<DynamicIndex.Equipment>();
        equipGrid.setRowMode();
        equipGrid.setMinSlots(3);
        equipGrid.setColumns(2);
        equipGrid.setItemSize(64f);
        equipGrid.setAlignment(Align.center);
        equipGrid.setItemsArray(assets, equips, Toast2.createEquipSelectListener(equips, false));

        Table equipPanel = Game.uiController.createTable();
        equipPanel.add(heroInfoPanel).expand().fill().row();
        equipPanel.add(equipGrid).space(10);
        heroDealSection.add(equipPanel).expand().fill();

        // Shows three dashes until populateHeroList sets either the price or Redeem.
        priceLabel = Game.uiController.createNormalLabel("---");
        priceLabel.setColor(Color.YELLOW);
        Container<Label> priceLabelHolder = new Container<>(priceLabel);
        // The holder fills the button, so the price label overlays it.
        priceLabelHolder.setFillParent(true);

        String localeCode = Game.sessionApi.getLanguageCode();

        // Deals whose countries include the player's language code get the carnival button
        // textures with the price near the bottom. All other deals get the plain buy button with
        // the label holder's default placement.
        if (heroData.countries.contains(localeCode)) {
            buyButton = Game.uiController.createButton(
                    loader.load(Game.services.ramadanCarnivalButton, TextureRegion.class),
                    loader.load(Game.services.ramadanCarnivalButtonTouch, TextureRegion.class),
                    loader.load(Game.services.ramadanCarnivalButtonDisable, TextureRegion.class)
            );

            priceLabelHolder.bottom().padBottom(20);
        } else {
            buyButton = Game.uiController.createButton(
                    loader.load(Game.services.ramadanBuy, TextureRegion.class),
                    loader.load(Game.services.ramadanBuyDown, TextureRegion.class),
                    loader.load(Game.services.ramadanBuyDisable, TextureRegion.class)
            );
        }

        buyButton.addActor(priceLabelHolder);
        // Starts disabled until a hero is shown; showHero enables it for heroes not yet owned.
        buyButton.setDisabled(true);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disabled on click so repeated taps can't start a second purchase; only showHero
                // enables it again.
                buyButton.setDisabled(true);
                purchaseHero();
            }
        });

        heroDealSection.row();
        heroDealSection.add(buyButton).pad(10);

        Stack portrait = buildPortraitStack();

        // The title banner spans all three columns. The negative pads let it rise 90 units above
        // the frame and overlap the row below by 40.
        table.add(portrait).colspan(3).padTop(-90).padBottom(-40).row();
        // Columns: the hero list at a fixed 250 width, the portrait and skills filling the
        // remaining space, then stats, equipment and the buy button.
        table.add(heroListPanel).pad(5).width(250).expandY().fill();
        table.add(portraitContainer).pad(5).expand().fill();
        table.add(heroDealSection).fill().pad(5);

        // Moved to the end of the table's children so it draws over the overlapping banner.
        portraitContainer.toFront();

        navigator.addFocusable(buyButton);
        navigator.focusActor(buyButton);

        AnalyticsLogger.logPendingSync();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // The list is filled here rather than in create, and only when flagged; populateHeroList
        // needs the priceLabel and buyButton that create builds.
        if (needsRefresh) {
            needsRefresh = false;
            populateHeroList();
        }

        Game.hudView.leftPanel.setRowState(false, false, 0f);
    }
}
