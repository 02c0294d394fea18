/*
 * Shows a popup with a title, a message, a reward display and an OK button. The first
 * getLoadProgress call batches the reward's character resources, create builds the layout from
 * them, and dispose releases them, so loading must run before create. The secondary constructors
 * turn cash packages, shop combos, special offers and ad packs into a Reward and delegate to the
 * main constructor.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CashShop.CashPackage;
import com.talvovex.slark.dynamic.DynamicIndex.Shop.ShopCombo;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsPack;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.SpecialOfferShop.SpecialOffer;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;

public class RewardDialogScene extends TablePopupScene {

    /**
     * Created on the first getLoadProgress call and used by create and dispose.
     */
    private ResourceBag assets;
    private final String title;
    private final String message;
    private final DynamicIndex.Reward reward;
    /**
     * Only used to switch the reward display's detailed mode; nothing here closes the popup on its
     * own.
     */
    private final boolean autoClose;

    public RewardDialogScene(String title, String message, Reward reward, boolean autoClose) {
        // The popup is sized at half the viewport width and 60% of its height.
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.6f, false);
        this.title = title;
        this.message = message;
        this.reward = reward;
        this.autoClose = autoClose;
    }

    @Override
    public float getLoadProgress(boolean first) {
        if (first) {
            // Only the first call builds the batch; later calls just poll its loading.
            PointerGroup g = new PointerGroup();
            ResourceCollector.addCharacterResources(g, reward);
            this.assets = Game.sharedResources.batchOf(g);
        }
        this.assets.update();
        return this.assets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag resources = super.getResources();
        PointerGroup g = new PointerGroup();
        // The group added to the base bag has no pointers, so it brings in no extra resources.
        return Game.resources.addGroupToBatch(resources, g);
    }

    @Override
    public void create() {
        super.create();

        Label lbTitle = Game.uiController.createLargeLabel(title);
        Label lbMsg = Game.uiController.createNormalLabel(message, Align.center, true);
        RewardDisplay rewardDisplay = new RewardDisplay(assets, reward, navigator);
        rewardDisplay.setShowDetailed(autoClose);
        // The display is laid out vertically in large mode, with false passed for its label
        // setting.
        rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.VerticalLarge, false);
        Actor button = Game.uiController.createTextButton(Game.tModel.ok);
        DefaultsTable dt = new DefaultsTable()
                .setDefaultSpace(40)
                .setDefaultMinWidth(120);
        dt.add(button);

        // Rows are title, message spanning the width, reward display taking the remaining space,
        // then the button row.
        this.table.add(lbTitle);
        this.table.row().spaceTop(10);
        this.table.add(lbMsg).expandX().fill();
        this.table.row().spaceTop(5);
        this.table.add(rewardDisplay).expand().fill().top().left();
        this.table.row().spaceTop(15);
        this.table.add(dt);
        button.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // handleBack() calls close(), so pressing OK closes the popup.
                handleBack();
            }

        });
        // Registering the button with the navigator lets controller input focus it.
        this.navigator.addFocusable(button);

        layoutTable(false, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the reward resources that getLoadProgress batched.
        assets.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(Boolean.FALSE, Boolean.TRUE, null);
        // Ads are reloaded and the screen logged each time the popup regains focus.
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("REWARD_SHOWING_SCENE");
    }

    @Override
    public boolean handleBack() {
        close();
        // Returning true marks the back action as handled after closing.
        return true;
    }

    // --------------------------------------
    // Convenient constructors
    // --------------------------------------

    public RewardDialogScene(String title, String message, CashPackage cashPackage) {
        // A cash package becomes a reward holding only its gold and gems.
        this(title, message, new Reward(new RewardText() {
            {
                gold = cashPackage.value.gold.reveal();
                gems = cashPackage.value.gems.reveal();
            }
        }), false);
    }

    public RewardDialogScene(String title, String message, ShopCombo combo) {
        // A shop combo becomes a reward holding the combo's heroes, units and equipments.
        this(title, message, new Reward(new RewardText() {
            {
                heroes = combo.heroes;
                units = combo.units;
                equipments = combo.equipments;
            }
        }), false);
    }

    public RewardDialogScene(String title, String message, SpecialOffer specialOffer) {
        // Special offers already carry a Reward in their content.
        this(title, message, specialOffer.content, false);
    }

    public RewardDialogScene(String title, String message, IapAdsPack iapAdsPack) {
        this(title, message, iapAdsPack.content, false);
    }

}
