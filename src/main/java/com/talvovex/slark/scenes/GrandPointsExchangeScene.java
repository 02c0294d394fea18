/*
 * Sets up the inherited ad shop to sell the grand arena shop's stock for GA points, drawing on the
 * profile's gaShop user data. Bought items are removed from that data. create replaces the title
 * and description text, and regaining focus refreshes the scene and sets the left panel's row
 * state.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.RandomShopPanel;
import com.talvovex.slark.utils.AdHelper;

public class GrandPointsExchangeScene extends AdShopScene {
    public GrandPointsExchangeScene() {
        shopConfig = Game.dynamicData.grandArena.shop;
        userData = Game.profile.gaShopUserData;
        purchaseMode = RandomShopPanel.ShopType.BuyWithGaPoint;
        showPanel = false;
        showTitle = false;
        removeFromUserDataOnBuy = true;
    }

    @Override
    public void create() {
        super.create();
        titleLabel.setText("Grand Points Exchange");
        descriptionLabel.setText("Collect Grand points from your houses and exchange it here for good items");
    }

    @Override
    public void onFocusGained() {
        // This override does not call super.onFocusGained; it refreshes the shop itself and
        // reloads ads.
        refreshScene();
        Game.hudView.leftPanel.setRowState(false, false, true, false, false, false, false, true, 0.0f, false, false, false);
        AdHelper.reloadAds();
    }
}
