/*
 * Builds a tab strip, a swappable list container and an optional card button. Each tab click
 * rewrites the tab field and rebuilds the list through buildList, which lists either key packs or
 * cash packages. addRow wires each buy button to push a LoadingScene, then start
 * Game.sessionApi.purchase with a PaymentCallback that closes that scene and either grants the
 * purchase or reports the failure. The tab field is shared state read at call time by buildList,
 * amountOf and the card button, so all of them follow the last tab pressed.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty.KeysPack;
import com.talvovex.slark.dynamic.DynamicIndex.CashShop.CashPackage;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.Toast2;

import j.PaymentPlatform.PaymentCallback;

/**
 * The currency shop that the resource bar, the cost checks and offer links open on one tab: the
 * cash packages that give the tab's currency, or the boss party key packs, each bought through
 * the store. A mobile card charge is offered when the server has verified that payment path.
 */
public class CashShopScene extends TablePopupScene {

    /**
     * The button order follows declaration order, since create makes one button per values()
     * entry, labelled with name().
     */
    public enum ShopTab {
        Gold, Gems, Stella, Tickets, BossPartyKeys
    }

    /**
     * Set at start from the server's mobile card check (SplashScene).
     */
    public static boolean mobileCardVerified;

    private ShopTab tab;
    private Container<Actor> listContainer;

    public CashShopScene(ShopTab tab) {
        // Sized to 80% of the viewport width and 85% of its height; for example, an 800 by 480
        // viewport gives a 640 by 408 popup.
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.85f);
        this.tab = tab;
    }

    @Override
    public void create() {
        super.create();
        Table tabs = Game.uiController.createTable();
        for (final ShopTab t : ShopTab.values()) {
            Actor button = Game.uiController.createTextButton(t.name());
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The tab is assigned before the rebuild because buildList and amountOf read
                    // the field; listContainer already exists, since clicks only come after
                    // create.
                    tab = t;
                    listContainer.setActor(buildList());
                }
            });
            navigator.addFocusable(button);
            tabs.add(button).expandX().fill().pad(2);
        }
        table.add(tabs).expandX().fill().row();

        // The first list shows the tab that was given to the constructor.
        listContainer = new Container<Actor>(buildList()).fill();
        table.add(listContainer).expand().fill().row();

        // The flag is read once here, so a later change affects only scenes created afterwards.
        if (mobileCardVerified) {
            Actor cardButton = Game.uiController.createTextButton(Game.tModel.card_charge);
            cardButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Reads tab when clicked, so the argument is true only while Gold is the
                    // current tab.
                    Game.sceneManager.pushScene(new MobileCardScene(tab == ShopTab.Gold));
                }
            });
            navigator.addFocusable(cardButton);
            table.add(cardButton).pad(5);
        }
    }

    private Actor buildList() {
        Table list = Game.uiController.createTable();
        if (tab == ShopTab.BossPartyKeys) {
            for (final KeysPack pack : Game.dynamicData.bossParty2.keysPacks) {
                // Key packs pass themselves as keysPack and null as cashPackage; the callback's
                // null check on keysPack picks which grant runs.
                addRow(list, pack.name, TextFormat.format(pack.value.reveal()), pack.pack, pack.cash.reveal(),
                        pack, null);
            }
        } else {
            for (final CashPackage pack : Game.dynamicData.cashShop.packages) {
                int amount = amountOf(pack.value);
                // Packages giving none of the current tab's currency are skipped; for example, a
                // package with gems 100 and gold 0 appears only on the Gems tab.
                if (amount <= 0) {
                    continue;
                }
                addRow(list, pack.name, TextFormat.format(amount), pack.lid, pack.cash, null, pack);
            }
        }
        return Game.uiController.createFadeScrollPane(false, list);
    }

    /**
     * Maps the current tab to its currency field. BossPartyKeys has no field and falls to the
     * default of 0, which buildList would treat as a skip.
     */
    private int amountOf(PriceData value) {
        switch (tab) {
            case Gold:
                return value.gold.reveal();
            case Gems:
                return value.gems.reveal();
            case Stella:
                return value.stella.reveal();
            case Tickets:
                return value.tickets.reveal();
            default:
                return 0;
        }
    }

    /**
     * Appends name, amount and a buy button as one table row; callers pass exactly one of keysPack
     * and cashPackage as non-null.
     */
    private void addRow(Table list, String name, String amount, final String lid, final float cash,
            final KeysPack keysPack, final CashPackage cashPackage) {
        list.add(Game.uiController.createNormalLabel(name)).expandX().left().pad(5);
        list.add(Game.uiController.createNormalLabel(amount)).pad(5);
        // The button label is the cash price converted from dollars by the session language.
        Actor buy = Game.uiController.createTextButton(Game.sessionApi.language.convertFromDollar(cash));
        buy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A new loading scene is made per click, and the callback captures it so it can
                // close that same instance.
                final LoadingScene loading = new LoadingScene(Game.tModel.connecting);
                PaymentCallback callback = new PaymentCallback(Game.core) {
                    @Override
                    protected void execute() {
                        // Closes the loading scene first, on success and on failure alike.
                        loading.close();
                        if (success) {
                            // A non-null keysPack grants keys, otherwise the currency package is
                            // granted; productId comes from the callback.
                            if (keysPack != null) {
                                PurchaseGranter.grantBossPartyKeys(keysPack, productId);
                            } else {
                                PurchaseGranter.grantCurrencyPack(cashPackage, productId);
                            }
                            Toast2.showToast(Game.tModel.purchase_success);
                        } else {
                            GameCommonUtil.showPurchaseFailure(error);
                        }
                    }
                };
                // Pushed before the purchase starts, so the scene is already on the stack when the
                // callback closes it.
                Game.sceneManager.pushScene(loading);
                Game.sessionApi.purchase(lid, cash, callback);
            }
        });
        navigator.addFocusable(buy);
        list.add(buy).pad(5).row();
    }
}
