/*
 * Shows a popup wheel of ad rewards that the player spins by watching a video ad. Pressing the
 * button hands adsTask to AdHelper.showVideoAd. When that task runs, it counts the view, picks a
 * weighted index from rewardPool, grants that item at once into pendingRewards and spins the wheel
 * to the same index. The wheel's finish callback re-enables the button and opens RewardEffectScene
 * with pendingRewards. getLoadProgress(true) must run before create, because it fills rewardUnits
 * and resourceBag, which the wheel is built from, and updateScene must keep ticking adsHelper and
 * the wheel.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.RandomRewardSnapshot;
import com.talvovex.slark.dynamic.RandomRewardSnapshot.RandomRewardItem;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SpinningIconWheel;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;

public class AdsBoostScene extends TablePopupScene {

    /**
     * Holds one catalog entry per rewardPool slot, in slot order, so wheel index i shows the item
     * that rollReward(i) grants.
     */
    private ArrayList<CommonEntry> rewardUnits;
    /**
     * Only appears in the boost label text; nothing in this class changes it.
     */
    private SecureInt paidBoostCount = new SecureInt(5);
    /**
     * Remaining boosted spins; the constructor caps it at 1, and each ad task lowers it by one
     * while it is above zero.
     */
    private SecureInt paidChances;

    private SpinningIconWheel wheel;
    /**
     * Holds the single reward granted by the latest roll until the wheel stops and
     * RewardEffectScene shows it.
     */
    private ArrayList<CommonEntry> pendingRewards = new ArrayList<>();
    private RandomRewardSnapshot rewardPool = Game.dynamicData.adsRandomRewards;
    private Button watchAdsButton;
    private Label boostLabel;
    /**
     * Factor applied to the boost amount while paid chances remain; it is reset to 1 once they run
     * out and clamped before each roll.
     */
    private SecureInt boostMultiplier;

    private ResourceBag resourceBag;
    /**
     * Runs adsTask; it advances only through updateScene, and dispose releases it.
     */
    private TaskExecutor adsHelper;

    public AdsBoostScene(int boostMultiplier, int boostNumber) {
        super(GameConfig.scaledWidth * 0.7f, GameConfig.scaledHeight * 0.7f,
                true);
        // The shared pool is saved here and again in rollReward after each roll.
        rewardPool.save();
        adsHelper = new TaskExecutor();
        this.boostMultiplier = new SecureInt(boostMultiplier);
        this.paidChances = new SecureInt(boostNumber);
        // Any boostNumber above 1 becomes 1, so 3 gives one boosted spin; 0 or less is kept and
        // means no boosted spin.
        if (paidChances.reveal() > 1)
            paidChances.store(1);
    }

    /**
     * No boost: multiplier 1 and zero paid chances.
     */
    public AdsBoostScene() {
        this(1, 0);
    }

    /**
     * The base amount is 1, or 5 on a paid profile, multiplied by boostMultiplier only while a
     * paid chance remains. For example, a paid profile with one chance and multiplier 3 gives 15,
     * and with no chance left it gives 5.
     */
    private int getBoostAmount() {

        int amount = 1;

        if (Game.profile.isPaid()) {
            amount = 5;
        }

        if (paidChances.reveal() > 0) {
            amount *= boostMultiplier.reveal();
        }

        return amount;

    }

    /**
     * Grants the item in the given slot right away, before the wheel animation starts, and returns
     * its catalog entry for display. Kinds other than Equipment, Hero and Unit are looked up but
     * add nothing.
     */
    private CommonEntry rollReward(int wheelIndex) {
        // initialize random unit here
        RandomRewardItem item = rewardPool.rewards[wheelIndex];

        rewardPool.save();

        CommonEntry unit = GameDataUtils.findItemByKind(item.kind, item.lid);

        switch (item.kind) {
            case Equipment: {
                RewardUtils.addEquipmentItem(item.lid);
                RewardUtils.logEquipmentSource(item.lid, "adswheel");
            }
            break;
            case Hero: {
                RewardUtils.addHeroItem(item.lid);
                RewardUtils.logHeroItemSource(item.lid, "adswheel");
            }
            break;
            case Unit: {
                RewardUtils.addUnitItem(item.lid);
            }
            break;
            default:
                break;
        }

        return unit;
    }

    // boost here
    private void applyRandomReward() {
        int maxQuantity = 200;

        // Clamps the multiplier before use: above 1000 it falls back to 1, and above 200 it
        // becomes 200, so 1500 gives 1 and 500 gives 200.
        if (this.boostMultiplier.reveal() > 1000) {
            this.boostMultiplier.store(1);
        } else if (this.boostMultiplier.reveal() > 200) {
            this.boostMultiplier.store(200);
        }

        // The boost amount becomes a weight factor, capped at maxQuantity (200).
        int currentMaxQuantity = getBoostAmount();

        // adjust limitation here by maxQuantity
        if (currentMaxQuantity > 200)
            currentMaxQuantity = maxQuantity;

        // ==== Build random list based on rewardPool ====
        int[] itemWeights = new int[rewardPool.rewards.length];

        // Fill randomItem weights
        for (int i = 0; i < rewardPool.rewards.length; i++) {
            // Weights below 100 are scaled by the factor, and weights of 100 or more stay as they
            // are. A factor of 15 turns 40 into 600 but leaves 150 at 150, so boosting shifts the
            // odds toward low-weight slots.
            itemWeights[i] = rewardPool.rewards[i].weight;
            if (itemWeights[i] < 100) {
                itemWeights[i] *= currentMaxQuantity;
            }
        }

        // choose random index of rewards
        int wheelIndex = GameCommonUtil.weightedRandomIndex(itemWeights);

        // When the pick lands on a slot whose base weight is under 10 and the profile's total
        // video-ad view count is below 50, one fresh draw over the same weights replaces it; the
        // second result is kept whatever it is.
        if (rewardPool.rewards[wheelIndex].weight < 10) {
            if (Game.profile.totalviewadmobvideo < 50) {
                // looking for other
                wheelIndex = GameCommonUtil.weightedRandomIndex(itemWeights);
            }
        }

        // convert wheel index to reward item
        pendingRewards.clear();
        // The reward is granted here, and the list is cleared first so the popup shows only this
        // spin.
        pendingRewards.add(rollReward(wheelIndex));

        // The wheel must stop on the same index that was granted.
        wheel.startSpin(wheelIndex);
    }

    private void showRewardPopup() {
        Game.sceneManager.pushScene(new RewardEffectScene(pendingRewards));
    }

    /**
     * Sizes the table to the wheel plus the button with 60 units of margin, centers it, nudges it
     * down 25, then pins the close button to its top-right corner. It reads the wheel and button,
     * so it can run only after create.
     */
    private void layoutDialog() {
        float height = wheel.getPrefHeight() + watchAdsButton.getPrefHeight()
                + 60.0f;
        float width = wheel.getPrefWidth()
                + 60.0f;

        table.setSize(width, height);
        ActorLayout.centerInStage(table, stage);

        table.setPosition(table.getX(), table.getY() + -25.0f);

        ActorLayout.alignTopRightOf(closeButton, table, 0.0f, -closeButton.getWidth());

    }

    /**
     * With sync set, builds rewardUnits from rewardPool and queues each item's icon or hero assets
     * into resourceBag. Every call then advances loading and returns its progress, so an unsynced
     * call before a synced one has no bag to update.
     */
    @Override
    public float getLoadProgress(boolean sync) {
        if (sync) {
            PointerGroup assetTree = new PointerGroup();
            rewardUnits = new ArrayList<CommonEntry>();

            for (int i = 0; i < rewardPool.rewards.length; i++) {
                RandomRewardItem item = rewardPool.rewards[i];
                CommonEntry unit = GameDataUtils.findItemByKind(item.kind, item.lid);
                rewardUnits.add(unit);
                switch (item.kind) {
                    case Equipment:
                        ResourceCollector.addEquipmentIconResources(assetTree,
                                (Equipment) unit);
                        break;
                    case Hero:
                        ResourceCollector
                                .addHeroBasicResources(assetTree, (Hero) unit);
                        break;
                    case Unit:
                        ResourceCollector.addUnitIcon(assetTree, (UnitData) unit);
                        break;
                    default:
                        break;
                }
            }

            resourceBag = Game.sharedResources.addGroupToBatch(resourceBag, assetTree);
        }

        resourceBag.update();

        return resourceBag.getProgress();
    }

    /**
     * Adds the border fill used for the wheel background and the ad-video icon used on the button
     * to the base scene's resources.
     */
    @Override
    public ResourceBag getResources() {
        PointerGroup assetTree = new PointerGroup();
        assetTree.addPointers(new ResourcePointer[] { Game.services.commonHeroBorderFill,
                Game.services.cashShopAdVideo });

        return Game.resources.addGroupToBatch(super.getResources(), assetTree);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        layoutDialog();
    }

    /**
     * adsTask and the spin animation advance only here.
     */
    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        adsHelper.update(dt);
        wheel.update(dt);
    }

    @Override
    public void create() {
        super.create();

        watchAdsButton = Game.uiController.createTextButton("Watch Ads");

        // Strips the default text so the button shows only the ad icon and the "Get" label.
        watchAdsButton.clearChildren();
        Actor adsActor = new Image(bagReader.get(
                Game.services.cashShopAdVideo,
                TextureRegion.class));
        // The icon ignores touches so taps land on the button.
        adsActor.setTouchable(Touchable.disabled);
        watchAdsButton.add(adsActor).size(32.0f);

        Actor adsLabel = Game.uiController.createNormalLabel("Get");
        adsLabel.setColor(Color.WHITE);
        watchAdsButton.add(adsLabel).spaceLeft(10.0f);

        // In a restricted session with TV ads switched off in the config, the button is disabled
        // and hidden, which leaves the wheel with no way to spin.
        if(GameCommonUtil.isSessionRestricted() &&Game.SessionState.enableConfig.enable_tvads.intValue() == 0){
            watchAdsButton.setDisabled(true);
            watchAdsButton.setVisible(false);
        }

        // Runs when the spin ends: re-enables the button that adsTask disabled and shows the
        // rewards.
        wheel = new SpinningIconWheel(resourceBag, rewardUnits, new Runnable() {
            @Override
            public void run() {
                watchAdsButton.setDisabled(false);
                showRewardPopup();
            }
        });

        // Passed to AdHelper.showVideoAd on every click; it disables the button until the spin
        // finishes, so a second roll cannot start mid-spin.
        ExecutorTask adsTask = new ExecutorTask(adsHelper) {
            @Override
            protected void execute() {
                watchAdsButton.setDisabled(true);

                Profile profile = Game.profile;

                // Counts the view before rolling, so the profile count that the reroll rule reads
                // already includes this view.
                profile.videoAdsViewsInRange++;
                profile.viewAdmobVideoAdsSuccessful();

                applyRandomReward();

                // Rate down on paid
                if (paidChances.reveal() > 0)
                    paidChances.subtract(1);

                // The label is refreshed after the chance is used, so a boost ending on this spin
                // already shows the unboosted amount; resetting boostMultiplier to 1 keeps later
                // rolls unboosted.
                if (paidChances.reveal() > 0) {
                    boostLabel.setText(Game.tModel.rnd_ads_boost + getBoostAmount() + " ("
                            + Game.tModel.rnd_ads_boost_paid
                            + paidBoostCount.reveal() + ")");
                } else {
                    boostMultiplier.store(1);
                    boostLabel.setText(Game.tModel.rnd_ads_boost + getBoostAmount() + " ("
                            + Game.tModel.rnd_ads_boost_paid
                            + paidBoostCount.reveal() + ")");
                }
            }
        };

        watchAdsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AdHelper.showVideoAd(adsTask);
            }
        });

        navigator.addFocusable(watchAdsButton);

        wheel.setBackground(new NinePatchDrawable(new NinePatch(
                bagReader.get(
                        Game.services.commonHeroBorderFill,
                        TextureRegion.class), 50, 50, 50, 50)));
        wheel.pad(20);

        table.add(wheel)
                .expand()
                .row();
        // Lays out the wheel's cells with rewardPool.itemsPerRow entries per row.
        wheel.rebuild(rewardPool.itemsPerRow);

        table.add(watchAdsButton).size(150, 80).space(10).expand();

        // The text depends on paidChances and boostMultiplier, and the branch below resets the
        // multiplier when no paid chance is left, just as adsTask does.
        boostLabel = Game.uiController.createNormalLabel(Game.tModel.rnd_ads_boost + getBoostAmount());
        boostLabel.setColor(Color.GREEN);

        // adjust text here
        if (paidChances.reveal() > 0) {
            boostLabel.setText(Game.tModel.rnd_ads_boost + getBoostAmount() + " ("
                    + Game.tModel.rnd_ads_boost_paid
                    + paidBoostCount.reveal() + ")");
        } else {
            boostMultiplier.store(1);
            boostLabel.setText(Game.tModel.rnd_ads_boost + getBoostAmount() + " ("
                    + Game.tModel.rnd_ads_boost_paid
                    + paidBoostCount.reveal() + ")");
        }

        table.row();
        table.add(boostLabel);

        // Sizes the dialog only after the wheel and button exist.
        layoutDialog();
    }

    @Override
    public void dispose() {
        super.dispose();
        adsHelper.dispose();
    }

    /**
     * Layout is redone each time the popup regains focus.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();

        layoutDialog();
    }

}
