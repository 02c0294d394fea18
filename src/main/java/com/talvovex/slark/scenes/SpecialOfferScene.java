/*
 * Popup that lists the boss-config special offers flagged as purchased and sells each one through
 * the store. create builds one row per such offer with its name, saving, description and a price
 * button. The button calls buy, which pushes a loading scene and starts the purchase. The payment
 * callback closes the loading scene. On success it grants the offer's items, closes this popup and
 * shows the items in a reward effect scene; otherwise it reports the failure.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.SpecialOfferShop.SpecialOffer;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;

import java.util.ArrayList;

import j.PaymentPlatform.PaymentCallback;

/**
 * The special offer shop that the best-offer label opens: each offer on sale, with its
 * description, saving and price, bought through the store.
 */
public class SpecialOfferScene extends TablePopupScene {

    public SpecialOfferScene() {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.85f);
    }

    @Override
    public void create() {
        super.create();
        Table list = Game.uiController.createTable();
        // Offers are walked in config order, so the rows appear in that order.
        for (final SpecialOffer offer : Game.dynamicData.bossConfig.offers) {
            // SpecialOffers.updateSpecialOffers marks the offers that are on sale as purchased.
            if (!offer.purchased) {
                continue;
            }
            Table info = Game.uiController.createTable();
            // The saving is cast to int, so a savePercent of 40.7 is shown as 40.
            info.add(Game.uiController.createNormalLabel(TextFormat.joinToString(offer.name, " -",
                    (int) offer.savePercent, '%'))).left().row();
            info.add(Game.uiController.createNormalLabel(offer.description)).left();
            list.add(info).expandX().left().pad(5);

            // The offer's dollar price is converted to the player's currency text for the button
            // label.
            Actor buy = Game.uiController.createTextButton(Game.sessionApi.language.convertFromDollar(offer.cash));
            buy.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    buy(offer);
                }
            });
            navigator.addFocusable(buy);
            list.add(buy).pad(5).row();
        }
        table.add(Game.uiController.createFadeScrollPane(false, list)).expand().fill();
    }

    private void buy(final SpecialOffer offer) {
        // Created before the callback so that the callback can close it.
        final LoadingScene loading = new LoadingScene(Game.tModel.connecting);
        PaymentCallback callback = new PaymentCallback(Game.core) {
            @Override
            protected void execute() {
                // The loading scene is closed first, whether the purchase succeeded or not.
                loading.close();
                if (success) {
                    // productId comes from the payment result and is passed to the granter
                    // together with the offer.
                    ArrayList<CommonEntry> items = PurchaseGranter.grantSpecialOffer(offer, productId);
                    close();
                    Game.sceneManager.pushScene(new RewardEffectScene(items));
                } else {
                    GameCommonUtil.showPurchaseFailure(error);
                }
            }
        };
        // Pushed before the purchase starts so that the loading scene is already on screen when
        // the callback closes it.
        Game.sceneManager.pushScene(loading);
        Game.sessionApi.purchase(offer.lid, offer.cash, callback);
    }
}
