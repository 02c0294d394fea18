/*
 * Shows a popup that lists the current discount offers as banner buttons and opens the matching
 * shop or offer scene when one is clicked. getLoadProgress(true) first gathers the header art and
 * every offer's banner images into loadedResources; create() and buildOfferTable() then read from
 * that batch, so loading must come first. buildOfferTable() drops offers through a chain of checks
 * on country, owned heroes, past purchases, expiry and paid status. The static refreshPending flag
 * lets onFocusGained() rebuild the list in place when the popup comes back to the top.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig.Language;
import com.talvovex.slark.dynamic.DynamicIndex.Discount;
import com.talvovex.slark.dynamic.DynamicIndex.Discount.DiscountItem;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.SpecialOffers;
import com.talvovex.slark.utils.Toast2;

import java.util.concurrent.TimeUnit;

/**
 * Popup built on TablePopupScene, whose table gets the nine-patch frame, header and scrolling
 * offer list.
 */
public class ShopOfferScene extends TablePopupScene {

    /**
     * Static, so it is shared by every instance; when it is true at focus gain the offer list is
     * rebuilt once and the flag is cleared.
     */
    public static boolean refreshPending;

    /**
     * Holds the offer table inside the scroll pane, so a rebuild only swaps its actor and leaves
     * the pane and layout in place.
     */
    private Container<Actor> offerContainer;
    /**
     * Batch of offer images built in getLoadProgress(true) and released in dispose(); it stays
     * null until the first reset call.
     */
    private ResourceBag loadedResources;

    public ShopOfferScene() {
        // Sizes the popup to 90% of the viewport width and 85% of its height.
        super(GameConfig.viewportWidth * 0.9f, GameConfig.viewportHeight * 0.85f);
    }

    @Override
    public void create() {
        super.create();
        table.moveBy(0, -25);
        // A nine-patch with 20-pixel borders on every side keeps the frame corners unstretched at
        // any popup size.
        table.setBackground(new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(Game.services.popupBackground, TextureRegion.class), 20, 20, 20, 20 )));
        table.pad(30, 10, 10, 10);

        Game.hudView.leftPanel.showDefault();

        // fill() stretches the offer table to the pane width; top() pins it to the top when the
        // list is shorter than the pane.
        offerContainer = new Container<Actor>(buildOfferTable()).fill();
        offerContainer.top();

        Table mainTable = Game.uiController.createTable();

        Stack header = buildHeader();
        // The negative paddings lift the header 105 units above the content and let it overlap the
        // row below by 40.
        mainTable.add(header).padTop(-105).padBottom(-40).row();

        Table mainSkillTable = Game.uiController.createTable();
        Image leftCore = new Image(sceneResources.getResourceTyped(Game.services.leftCoreImage, TextureRegion.class));

        // Scaling.none keeps the image at its native size, and the later scale of 0.95 shrinks it
        // around the top-left origin so it stays anchored there.
        leftCore.setScaling(Scaling.none);
        leftCore.setOrigin(Align.topLeft);
        leftCore.setScale(0.95f);

        mainSkillTable.add(leftCore).top();

        ScrollPane scrollPane = Game.uiController.createFadeScrollPane(false, offerContainer);
        // Only vertical scrolling is allowed, since the offers are stacked in a single column.
        scrollPane.setScrollingDisabled(true, false);

        mainSkillTable.add(scrollPane).padRight(10).expand().fill();

        mainTable.add(mainSkillTable).expand().fill().top();

        // Moves the header to the end of its parent's children, so the part that overlaps the
        // skill table is drawn on top.
        header.toFront();

        table.add(mainTable).expand().fill();
    }

    /**
     * Counts the heroes the player does not own yet; the package qualifies only if that count
     * reaches maxHeroesPerBuy. Example: 5 heroes with 3 owned and a limit of 2 gives 2 >= 2, so
     * the offer is shown.
     */
    private boolean allItemsValid(DiscountItem di) {
        int count = 0;
        for (int i = 0; i < di.heroes.length; i++) {
            if (!RewardUtils.hasHero(di.heroes[i])) {
                count++;
            }
        }
        return count >= di.maxHeroesPerBuy.reveal();
    }

    /**
     * The once-only variant is closed after any recorded one-time purchase; otherwise the offer
     * stays open while at least one hero is unowned. Example: 4 heroes, all owned, gives 4 < 4,
     * which is false; an empty array also gives false.
     */
    private boolean isSinglePriceAvailable(DiscountItem di) {
        if (di.link.contains("single_price_heroes_once") && Game.profile.boughtSinglePriceHeroOneTimeOnly.size() > 0) {
            return false;
        }

        int count = 0;
        for (int i = 0; i < di.heroes.length; i++) {
            if (RewardUtils.hasHero(di.heroes[i])) {
                count++;
            }
        }
        return count < di.heroes.length;
    }

    /**
     * Builds one button per discount item that passes every filter, in the order of
     * discount.items, each followed by 20 units of space.
     */
    private Table buildOfferTable() {
        final Discount discount = Game.dynamicData.discount;
        final String currentCountry = Game.sessionApi.getCountryCode();
        Table table = Game.uiController.createTable();
        table.top();

        for (final DiscountItem di : discount.items) {
            AppLog.info(di.link);

            // An empty countries list means the offer is not limited by country.
            if (!di.countries.contains(currentCountry) && di.countries.size() != 0) {
                continue;
            }

            // Hides hero offers once the player owns any of the listed heroes, unless the item
            // sets ignoreCheckHeroes.
            if (di.heroes != null && di.heroes != null &&  RewardUtils.hasAnyHero(di.heroes) && !di.ignoreCheckHeroes) {
                continue;
            }

            // These flags come from substring checks on the link, so "single_price_heroes" also
            // matches the "single_price_heroes_once" variant.
            final boolean boughtHeroesInHeroesPackage = di.link.contains("heroes_package");
            final boolean boughtSpecialOffer = di.link.contains("special_offer");
            final boolean expired = di.expiredDate <= TimeUtils.millis();
            final boolean isSinglePriceHero = di.link.contains("single_price_heroes");
            final boolean isHeroesPackage = di.isHeroesPackage;
            final boolean isBuyerDiscounts = di.link.contains("buyer_discount");
            final boolean isRandomRewardAds = di.link.contains("random_reward_ads");

            // heroes_package offers disappear after any hero bought through a package has been
            // recorded.
            if (boughtHeroesInHeroesPackage && Game.profile.boughtHeroesInHeroesPackage.size() != 0) {
                continue;
            }

            if (boughtSpecialOffer && !SpecialOffers.hasAvailableSpecialOffer()) {
                continue;
            }

            // An expiredDate of zero or less means no expiry; only a positive date at or before
            // now hides the offer.
            if (expired && di.expiredDate > 0) {
                continue;
            }

            if (isSinglePriceHero && !isSinglePriceAvailable(di)) {
                continue;
            }

            // Unlike the other flags, this one is a field of the item rather than a match on its
            // link.
            if (isHeroesPackage && !allItemsValid(di)) {
                continue;
            }

            if (isBuyerDiscounts && !Game.profile.isPaid()) {
                continue;
            }

            // Under a restricted session the ads offer is only shown when TV ads are enabled
            if (isRandomRewardAds 
                && GameCommonUtil.isSessionRestricted() && Game.SessionState.enableConfig.enable_tvads != 1
            ) {
                continue;
            }

            // Reads from loadedResources, so getLoadProgress(true) must have run before any build.
            final TextureRegion banner = loadedResources.getResourceTyped(di.image, TextureRegion.class);

            // Tapping the banner routes through openOffer; registering the button with the
            // navigator makes it reachable by focus navigation.
            Button button =  Game.uiController.createTintedButton(banner);
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    openOffer(di);
                }
            });
            navigator.addFocusable(button);

            if (di.bannerTitle != null) {
                Image bannerTitle = new Image();
                bannerTitle.setScaling(Scaling.none);
                bannerTitle.setScaling(Scaling.none);

                // Vietnamese players get bannerTitleVi and all others get bannerTitle, both read
                // from the preloaded batch.
                if (Game.profile.language.equals(Language.Vietnamese)) {
                    bannerTitle.setDrawable(new TextureRegionDrawable(loadedResources.getResourceTyped(di.bannerTitleVi, TextureRegion.class)));
                } else {
                    bannerTitle.setDrawable(new TextureRegionDrawable(loadedResources.getResourceTyped(di.bannerTitle, TextureRegion.class)));
                }

                Cell cell = button.add(bannerTitle).expand();

                // -1 aligns the title to the top and 1 to the bottom; any other value leaves the
                // cell's default alignment.
                switch (di.bannerTitleVAlign) {
                    case -1:
                        cell.top();
                        break;
                    case 1:
                        cell.bottom();
                        break;
                }

                switch (di.bannerTitleHAlign) {
                    case -1:
                        cell.left();
                        break;
                    case 1:
                        cell.right();
                        break;
                }

                // Cell.pad takes top, left, bottom, right, so bannerTitlePad needs at least four
                // entries in that order.
                cell.pad(di.bannerTitlePad[0], di.bannerTitlePad[1], di.bannerTitlePad[2], di.bannerTitlePad[3]);
            }

            // Only offers with an expiry get a countdown, placed at the button's bottom-right
            // corner.
            if (di.expiredDate > 0) {
                button.bottom().right();
                TimerLabel cLabel = new TimerLabel(Game.tModel.in_space, null, true, false);
                // The remaining time is set only when the cached server time is valid. Example:
                // expiredDate 90,500 ms after server time gives reset(90), because toSeconds
                // truncates.
                if (GameServerApi.isCacheValid()) {
                    long serverTime = DateUtils.toLocalMillis(GameServerApi.serverTime);
                    long remainTime = di.expiredDate - serverTime;
                    cLabel.reset(TimeUnit.MILLISECONDS.toSeconds(remainTime));
                }
                button.add(cLabel).bottom().right();
            }

            table.add(button).fill().top().spaceBottom(20).row();
        }

        return table;
    }

    /**
     * A null offer is ignored; a toast appears only when handleOfferLink reports the link as
     * unrecognised.
     */
    private void openOffer(DiscountItem offer) {
        if (offer != null) {
            if (!handleOfferLink(offer)) {
                Toast2.showToast(Game.tModel.no_application_can_handle_news_link);
            }
        }
    }

    /**
     * The first matching branch wins, so order matters: "cashshop" is tested by prefix and
     * "single_price_heroes_once" is split out inside its branch. Returns false only when no branch
     * matches; success only decides the analytics event.
     */
    private boolean handleOfferLink(DiscountItem offer) {
        boolean success = false;
        boolean noProblem = true;
        String link = offer.link;
        // Example: "shop/heroes_package" splits into ["shop", "heroes_package"] and opens the
        // HeroesPackage tab; any other or missing second segment opens Heroes.
        if (link.startsWith("shop")) {
            HeroPurchaseScene.ShopTab type = HeroPurchaseScene.ShopTab.Heroes;
            String[] segments = link.split("/");
            if (segments.length > 1) {
                String purchaseType = segments[1];
                if (purchaseType.equalsIgnoreCase("heroes_package")) {
                    type = HeroPurchaseScene.ShopTab.HeroesPackage;
                }
            }

            Game.sceneManager.pushScene(new HeroPurchaseScene(type));
            success = true;
        } else if (link.startsWith("cashshop")) {
            CashShopScene.ShopTab type = CashShopScene.ShopTab.Gems;
            String[] segments = link.split("/");
            if (segments.length > 1) {
                String purchaseType = segments[1];
                if (purchaseType.equalsIgnoreCase("gold")) {
                    type = CashShopScene.ShopTab.Gold;
                }

                if (purchaseType.equalsIgnoreCase("gems")) {
                    type = CashShopScene.ShopTab.Gems;
                }

                if (purchaseType.equalsIgnoreCase("Keys")) {
                    type = CashShopScene.ShopTab.BossPartyKeys;
                }
            }
            Game.sceneManager.pushScene(new CashShopScene(type));
            success = true;
        } else if (link.contains("new_hero")) {
            Game.sceneManager.pushScene(new PackDialog(offer));

            success = true;
        } else if (link.contains("lucifer_discount_pack")) {
            Game.sceneManager.pushScene(new PackDialog(offer));

            success = true;
        } else if (link.equals("special_event_hero_pack")) {
            Game.sceneManager.pushScene(new SpecialEventWatchAdsScene());
            success = true;
        } else if (link.equals("special_offer")) {
            Game.sceneManager.pushScene(new SpecialOfferScene());
            success = true;
        } else if (link.contains("discount_pack")) {
            Game.sceneManager.pushScene(new PackDialog(offer));

            success = true;
        } else if (link.contains("single_price_heroes")) {
            if (link.contains("single_price_heroes_once")) {
                Game.sceneManager.pushScene(new HeroRedeemScene(offer));
            } else {
                Game.sceneManager.pushScene(new SinglePriceHeroScene(offer));
            }
            success = true;
        } else if (link.equals("special_event_hero_pack_watch_ads")) {
            Game.sceneManager.pushScene(new SpecialEventWatchAdsScene());
            success = true;
        } else if (link.contains("hero_package_new")) {
            Game.sceneManager.pushScene(new HeroPackageNewScene(offer));
            success = true;
        } else if (link.contains("buyer_discount")) {
            Game.sceneManager.pushScene(new OfferDialog(offer));
            success = true;
        } else if (link.contains("random_reward_ads")) {
            // Handled, but not counted as a shop opening
            Game.sceneManager.pushScene(new AdsBoostScene());
        } else if (link.contains("hero_subscriptions")) {
            Game.sceneManager.pushScene(new HeroSubscriptionsScene());
            success = true;
        } else {
            noProblem = false;
        }

        // Only branches that set success log a shop opening; the random_reward_ads branch returns
        // true without logging.
        if (success == true) {
            AnalyticsLogger.logIapShopOpen();
        }

        return noProblem;
    }

    @Override
    public float getLoadProgress(boolean reset) {
        if (reset) {
            PointerGroup group = new PointerGroup();

            Discount discount = Game.dynamicData.discount;
            group.addPointer(discount.title);
            group.addPointer(discount.titleText);
            group.addPointer(discount.titleTextVi);

            for (DiscountItem di : discount.items) {
                group.addPointer(di.image);
                if (di.bannerTitle != null) {
                    group.addPointer(di.bannerTitle);
                }
                if (di.bannerTitleVi != null) {
                    group.addPointer(di.bannerTitleVi);
                }
            }
            loadedResources = Game.sharedResources.batchOf(group);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag resources = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.leftCoreImage);
        group.addPointer(Game.services.popupBackground);
        group.addPointer(Game.services.commonScrollbarKnob);
        return Game.resources.addGroupToBatch(resources, group);
    }

    /**
     * Uses loadedResources, so it also depends on getLoadProgress(true) having run.
     */
    protected Stack buildHeader() {
        Stack container = new Stack();
        container.add(new Image(loadedResources.getResourceTyped(Game.dynamicData.discount.title, TextureRegion.class)));
        Image text;

        if (Game.profile.language.equals(Language.Vietnamese)) {
            text = new Image(loadedResources.getResourceTyped(Game.dynamicData.discount.titleTextVi, TextureRegion.class));
        } else {
            text = new Image(loadedResources.getResourceTyped(Game.dynamicData.discount.titleText, TextureRegion.class));
        }

        text.setScaling(Scaling.none);
        container.add(new Container<Image>(text).padTop(32));

        return container;
    }

    @Override
    public void dispose() {
        // Releases the offer image batch before the superclass cleanup; this needs
        // getLoadProgress(true) to have created it.
        loadedResources.dispose();
        super.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        if (refreshPending) {
            offerContainer.setActor(buildOfferTable());
            refreshPending = false;
        }
    }

}
