package com.talvovex.slark.scenes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.NewsManager;
import com.talvovex.slark.dynamic.DynamicIndex.BuyerDiscount.BuyerDiscountItem;
import com.talvovex.slark.dynamic.DynamicIndex.Discount.DiscountItem;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.PromotionRandomizer;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsScene extends TablePopupScene {

    /**
     * Links with this prefix are routed to in-game scenes by handleLink instead of being opened as
     * external URLs.
     */
    private static final String INGAME_PREFIX = "ingame://";

    private Image newsImage;
    private TextButton previousButton, nextButton;
    /**
     * Refers to the same list object as Game.config.newsToView, taken at construction, so index
     * checks always use that list's current size.
     */
    private ArrayList<String> newsList = Game.config.newsToView;
    private int currentIndex = 0;
    /**
     * Textures loaded per news key; the scene owns them, reuses them when the user pages back, and
     * disposes them all in dispose.
     */
    private HashMap<String, Texture> textureCache = new HashMap<String, Texture>();

    public NewsScene() {
        super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.85f, true);
    }

    private void showFirstNews() {
        showNews(0);
    }

    /**
     * show the news at the specified index of the newsList
     */
    private void showNews(int index) {
        // With no news the method returns before the image or the buttons are touched.
        if (newsList.size() == 0) return;

        // Clamping makes presses at the ends harmless: asking for index -1 shows item 0, and with
        // three items asking for 3 shows item 2.
        currentIndex = MathUtils.clamp(index, 0, newsList.size() - 1);
        updateNavButtons();

        String newsKey = newsList.get(currentIndex);
        Texture texture = textureCache.get(newsKey);
        // Only a cache miss reads the file; a failed read logs, warns the user and deletes the
        // stored image so it is not read again, leaving texture null.
        if (texture == null) {
            try {
                FileHandle newsImage = NewsManager.getNewsImage(newsKey);
                texture = new Texture(newsImage);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            } catch (Exception ex) {
                AppLog.errorWithThrowable("load news image error", ex);
                Toast2.showToast(Game.tModel.failed_to_load_news);
                FileHandle newsImageFile = NewsManager.getNewsImage(newsKey);
                if (!newsImageFile.delete()) {
                    AppLog.warning("can not delete corrupt news image");
                }
                texture = null;
            }
        }
        // Only an item whose image is shown is cached and counted as viewed; a negative reshow
        // value such as -2 is stored back as 2 once the item is shown.
        if (texture != null) {
            textureCache.put(newsKey, texture);
            newsImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
            if (!Game.config.viewedNews.contains(newsKey))
                Game.config.viewedNews.add(newsKey);
            Integer rv = Game.config.newsReshowMap.get(newsKey);
            if (rv != null && rv < 0) {
                Game.config.newsReshowMap.put(newsKey, -rv);
            }
        } else {
            // On failure the previous item's image is cleared rather than left on screen.
            newsImage.setDrawable(null);
        }
    }

    /**
     * Both buttons are disabled first and enabled only where a neighbour exists: with three items,
     * index 0 enables only next, index 2 only previous, and index 1 both.
     */
    private void updateNavButtons() {
        previousButton.setDisabled(true);
        nextButton.setDisabled(true);
        if (newsList.size() == 0) return;
        if (currentIndex > 0)
            previousButton.setDisabled(false);
        if (currentIndex < newsList.size() - 1)
            nextButton.setDisabled(false);
    }

    /**
     * Uses the link of the item currently shown; the other-link map supplies a fallback tried only
     * when the primary link is not handled, and the user is told when neither works. An item with
     * no primary link does nothing, even if it has a fallback.
     */
    private void openNewsLink() {
        if (newsList.size() == 0) return;
        String url = Game.config.newsLinkMap.get(newsList.get(currentIndex));
        if (url != null) {
            String urlFallback = Game.config.newsOtherLinkMap.get(newsList.get(currentIndex));
            boolean handled = handleLink(url);
            if (!handled) {
                if (urlFallback != null) {
                    handled = handleLink(urlFallback);
                }
            }
            if (!handled)
                Toast2.showToast(Game.tModel.no_application_can_handle_news_link);
        }
    }

    private boolean handleLink(String linkData) {
        if (linkData.startsWith(INGAME_PREFIX)) {
            String data = linkData.substring(INGAME_PREFIX.length());
            if (data.startsWith("shop")) {
                HeroPurchaseScene.ShopTab type = HeroPurchaseScene.ShopTab.Heroes;
                String[] parts = data.split("/");
                if (parts.length > 1) {
                    if (parts[1].equalsIgnoreCase("heroes_package")) {
                        type = HeroPurchaseScene.ShopTab.HeroesPackage;
                    }
                }
                Game.sceneManager.pushScene(new HeroPurchaseScene(type));
            } else if (data.startsWith("cashshop")) {
                CashShopScene.ShopTab type = CashShopScene.ShopTab.Gems;
                String[] parts = data.split("/");
                if (parts.length > 1) {
                    if (parts[1].equalsIgnoreCase("gold")) {
                        type = CashShopScene.ShopTab.Gold;
                    }
                }
                Game.sceneManager.pushScene(new CashShopScene(type));
                AnalyticsLogger.logShopOpened();
            } else if (data.equals("freegems")) {
                Game.sceneManager.pushScene(new FreeGemsScene());
            } else if (data.equals("special_offer")) {
                Game.sceneManager.pushScene(new SpecialOfferScene());
            } else if (data.startsWith("xmas_gift_pack_2018")) {
                DiscountItem di = Game.dynamicData.discount.itemsById.get("xmas_gift_pack_2018");
                if (di != null) {
                    Game.sceneManager.pushScene(new PackDialog(di));
                }
            } else if (data.startsWith("single_price_hero") || data.startsWith("single_price_heroes")) {
                DiscountItem di = Game.dynamicData.discount.itemsById.get("single_price_heroes");
                if (di != null) {
                    Game.sceneManager.pushScene(new SinglePriceHeroScene(di));
                }
            } else if (data.startsWith("tet2022_discount")) {
                PromotionRandomizer.showBuyerPopup("buyer_discount_tet_holiday");
            } else if (data.startsWith("pboss_shop")) {
                Game.sceneManager.pushScene(new ShopPackageDialog());
                AnalyticsLogger.logShopOpened();
            } else if (data.startsWith("pboss_xmas_shop")) {
                // With a client version code of at least 610, the first buyer item flagged for the
                // boss party hero shop supplies the dialog content, and if none is flagged no
                // dialog opens; lower version codes get the default shop dialog.
                if (Game.sessionApi.getVersionCode() >= 610) {
                    ArrayList<BuyerDiscountItem> xmasBuyerList = Game.dynamicData.buildings.items;
                    int size = xmasBuyerList.size();
                    for (int i = 0; i < size; i++) {
                        BuyerDiscountItem item = xmasBuyerList.get(i);
                        if (item.useBossPartyHeroesShop) {
                            Game.sceneManager.pushScene(new ShopPackageDialog(item.bossPartyHeroesShopContent).setPremium(true));
                            break;
                        }
                    }
                } else {
                    Game.sceneManager.pushScene(new ShopPackageDialog());
                }
                AnalyticsLogger.logShopOpened();
            }
        } else {
            if (Game.sessionApi.gotoUrl(linkData)) return true;
            return false;
        }
        return true;
    }

    @Override
    public ResourceBag getResources() {
        // Adds an empty pointer group, so nothing is loaded beyond the base popup resources.
        ResourceBag rb = super.getResources();

        PointerGroup pg = new PointerGroup();

        return Game.resources.addGroupToBatch(rb, pg);
    }

    @Override
    public void create() {
        super.create();

        Label title = Game.uiController.createNormalLabel(Game.tModel.news.toUpperCase());
        newsImage = new Image();
        // Fit scaling keeps each news image's aspect ratio within the space the table gives it.
        newsImage.setScaling(Scaling.fit);

        previousButton = Game.uiController.createTextButtonLarge(Game.tModel.previous);
        nextButton = Game.uiController.createTextButtonLarge(Game.tModel.next);

        DefaultsTable bottomTopTable = new DefaultsTable().setDefaultSpace(40);
        bottomTopTable.add(previousButton);
        bottomTopTable.addSpacer(350);
        bottomTopTable.add(nextButton);

        table.add(title);
        table.row().spaceTop(10);
        table
                .add(newsImage)
                .expand()
                .fill();

        table.row().spaceTop(5);
        table
                .add(bottomTopTable)
                .expandX()
                .fill();

        // A tap follows the link of whichever item is shown at that moment.
        newsImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openNewsLink();
            }
        });
        navigator.addFocusable(newsImage);

        previousButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showNews(currentIndex - 1);
            }
        });
        navigator.addFocusable(previousButton);

        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showNews(currentIndex + 1);
            }
        });
        navigator.addFocusable(nextButton);

        navigator.focusActor(nextButton);

        // Must stay after the widgets are built: showNews sets the drawable on newsImage and the
        // disabled state of both buttons.
        showFirstNews();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Every cached texture is released, and the cache is cleared so no disposed texture stays
        // reachable through it.
        for (Texture t : textureCache.values()) {
            t.dispose();
        }
        textureCache.clear();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        close();
        return true;
    }
}
