/*
 * Sets up the shared ad-shop scene as the honor-point exchange, backed by the parties-versus shop
 * config and the profile's pvShopUserData with BuyWithPvPoint purchasing. create() fills the
 * labels only after the parent has built them.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.RandomShopPanel.ShopType;
import com.talvovex.slark.utils.AdHelper;

public class HonorPointsExchangeScene extends AdShopScene {

    public HonorPointsExchangeScene() {
        this.shopConfig = Game.dynamicData.partiesVersus.shop;
        this.userData = Game.profile.pvShopUserData;
        this.purchaseMode = ShopType.BuyWithPvPoint;
        this.showPanel = false;
        this.showTitle = false;
        this.removeFromUserDataOnBuy = true;
    }

    @Override
    public void create() {
        super.create();
        titleLabel.setText("Honor Points Exchange");
        descriptionLabel.setText("Collect Honor points from your houses and exchange it here for good items");
    }

    @Override
    public void onFocusGained() {
        // Refreshes the scene each time it regains focus, before the HUD row state and ads are
        // updated.
        refreshScene();
        Game.hudView.leftPanel.setRowState(false, false, true, false, false, false, true, false, 0f, false, false, false);
        AdHelper.reloadAds();
    }

}
