/*
 * Shows a popup for a server-sent automatic gift and applies the gift to the profile while the
 * popup is built. The constructor wraps the optional added and removed reward data, and
 * getLoadProgress loads the art those rewards need into resourceBundle, which create then uses to
 * draw them. create applies every currency, key, reward and subscription change through applyGift.
 * It then picks gift or punishment wording from the signs of the amounts and lays out the amounts,
 * reward displays and an OK button that closes the popup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

public class GiftScene extends TablePopupScene {
    
    private ResourceBag resourceBundle;
    private final AutoGiftHttp gift;
    private final Reward additionalReward, subtractReward;
    
    public GiftScene(AutoGiftHttp gift) {
        // The popup is half the viewport wide and 80% of its height.
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, false);
        this.gift = gift;
        // Either reward is null when the gift carries no data for it, and each later use checks
        // for null first.
        this.additionalReward = gift.additional_reward != null ? new Reward(gift.additional_reward) : null;
        this.subtractReward = gift.subtract_reward != null ? new Reward(gift.subtract_reward) : null;
    }
    
    /**
     * Applies the gift's changes in order: currencies through CostUtils.change, then the three key
     * counts, rewards, subscriptions and minigame info. Last, it records the gift id and claims
     * it. Amounts may be negative, which is how a punishment takes resources away.
     */
    private void applyGift() {
        CostUtils.change(gift.gold,
                gift.gems,
                gift.tickets,
                gift.adPoint,
                gift.guildPoint,
                gift.pv_point,
                gift.ga_point,
                gift.stella);
        if (gift.boss_party_keys.intValue() != 0) {
            // Key counts are clamped at zero and rehashed after each change; 3 keys with a delta
            // of -5 store max(0, -2) = 0. A zero delta skips both the store and the rehash.
            Game.profile.bossPartyKeys.store(Math.max(0, Game.profile.bossPartyKeys.reveal() + gift.boss_party_keys.intValue()));
            Game.profile.makeHashPBossKey();
        }
        if (gift.guild_boss_keys.intValue() != 0) {
            Game.profile.guildBossKey.store(Math.max(0, Game.profile.guildBossKey.reveal() + gift.guild_boss_keys.intValue()));
            Game.profile.makeHashGuildKey();
        }
        if (gift.boss_party_quick_pass.intValue() != 0) {
            Game.profile.bossPartyQuickPassKeys.store(Math.max(0, Game.profile.bossPartyQuickPassKeys.reveal() + gift.boss_party_quick_pass.intValue()));
            Game.profile.makeHashPBossQPass();
        }
        // receivedGemsGift tallies net gems: the gift's gems, plus the added reward's gems, minus
        // the removed reward's gems; 50 + 20 - 10 adds 60.
        Game.profile.receivedGemsGift += gift.gems;
        if (additionalReward != null) {
            RewardUtils.grantRewards(additionalReward, "gift");
            Game.profile.receivedGemsGift += additionalReward.gems.reveal();
        }
        if (subtractReward != null) {
            RewardUtils.revokeRewards(subtractReward);
            Game.profile.receivedGemsGift -= subtractReward.gems.reveal();
        }
        // A subscription is enabled only when none is still active, so a gift arriving during an
        // active subscription leaves that subscription as it is.
        if (gift.subscription_order_id != null) {
            if (!Game.profile.IsSubscriptionsStillActive()) {
                PurchaseGranter.enableSubscription(gift.subscription_order_id, true);
            }
        }
        if (gift.hero_subscription_order_id != null) {
            if(!Game.profile.heroSubscriptions.IsSubscriptionsStillActive()) {
                PurchaseGranter.enableHeroSubscription(gift.hero_subscription_order_id, true);
            }
        }
        if (gift.minigames != null && gift.minigames.stickfight != null) {
            RewardUtils.markSfHeroInfo(gift.minigames.stickfight.hero_index);
        }
        // The id is stored in receivedAutoGift and then claimed on the server, each time this
        // method runs.
        Game.profile.receivedAutoGift.add(gift.auto_gift_id);
        GameServerApi.claimAutoGift(gift.auto_gift_id);
    }

    @Override
    public float getLoadProgress(boolean start) {
        // The start call collects the character resources for both rewards into one group and
        // begins loading them as resourceBundle. Every call, including that first one, advances
        // loading and reports progress, so later calls rely on a start call having created
        // resourceBundle.
        if (start) {
            PointerGroup group = new PointerGroup();
            if (additionalReward != null) {
                ResourceCollector.addCharacterResources(group, additionalReward);
            }
            if (subtractReward != null) {
                ResourceCollector.addCharacterResources(group, subtractReward);
            }
            resourceBundle = Game.sharedResources.batchOf(group);
        }
        resourceBundle.update();
        return resourceBundle.getProgress();
    }
    
    @Override
    public ResourceBag getResources() {
        // Adds the common subscription icon to the base resources so create can draw it when a
        // subscription order id is present.
        ResourceBag oldRes =  super.getResources();
        PointerGroup p = new PointerGroup();
        p.addPointer(Game.services.commonSubsIcon);        
        return Game.resources.addGroupToBatch(oldRes, p);
    }

    @Override
    public void create() {        
        super.create();
        Actor okButton;
        DefaultsTable buttonTable;
        RewardDisplay additionalRewardDisplay;
        RewardDisplay subtractRewardDisplay;
        StringBuilder tempBD;
        
        // Reward Display
        if (additionalReward != null) {
            // Both displays are built from the constructor's reward objects with art loaded in
            // getLoadProgress, before applyGift runs.
            additionalRewardDisplay = new RewardDisplay(resourceBundle, additionalReward, navigator);
            additionalRewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.VerticalLarge, false);
        } else {
            additionalRewardDisplay = null;
        }
        if (subtractReward != null) {
            subtractRewardDisplay = new RewardDisplay(resourceBundle, subtractReward, navigator);
            subtractRewardDisplay.setShowDetailed(false);
            subtractRewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.VerticalLarge, false);
        } else {
            subtractRewardDisplay = null;
        }
        
        // The gift is applied as soon as the popup is built, not when OK is pressed; OK and back
        // only call close().
        applyGift();
        // Counts as a gift only when every amount is zero or above and nothing is removed. A
        // single negative field, such as gems -100 with gold 500, switches title and text to the
        // punishment wording.
        boolean isGift = gift.gold >= 0 && gift.gems >= 0 && gift.tickets >= 0 && gift.adPoint >= 0 && gift.boss_party_keys >= 0 && gift.guild_boss_keys >= 0 && gift.guildPoint >= 0
                && gift.pv_point >= 0 && gift.ga_point >= 0 && gift.stella >= 0 && gift.boss_party_quick_pass >= 0 && subtractReward == null;
        
        // Title Label
        Label titleLabel = Game.uiController.createNormalLabel(isGift ? Game.tModel.gift : Game.tModel.punish);
        // Description Label
        Label descLabel;
        // The server message follows the localized prefix, or an empty string when the message is
        // null.
        if (isGift) {
            tempBD = TextFormat
                    .joinBuilder(new Object[] { Game.tModel.receive_gift_from_server_space, 
                            gift.message != null ? gift.message : "" });
        } else {
            tempBD = TextFormat
                    .joinBuilder(new Object[] { Game.tModel.receive_punish_from_server_space, 
                            gift.message != null ? gift.message : "" });
        }
        descLabel = Game.uiController.createNormalLabel(tempBD, Align.center, true);
        
        // Reward Table
        Table rewardTable = Game.uiController.createTable();
        // Only the seven currency cells, gold through ga_point, add to columnCount; keys, quick
        // passes, the subscription cell and stella add cells without counting. Zero amounts add no
        // cell.
        int columnCount = 0;
        if (gift.gold != 0) {
            rewardTable.add(Game.uiController.createGoldLabel(gift.gold));
            columnCount += 1;
        }
        if (gift.gems != 0) {
            rewardTable.add(Game.uiController.createDiamondLabel(gift.gems)).spaceLeft(20);
            columnCount += 1;
        }
        if (gift.tickets != 0) {
            rewardTable.add(Game.uiController.createTicketLabel(gift.tickets)).spaceLeft(20);
            columnCount += 1;
        }
        if (gift.adPoint != 0) {
            rewardTable.add(Game.uiController.createAdPointLabel(gift.adPoint)).spaceLeft(20);
            columnCount += 1;
        }
        if (gift.guildPoint != 0) {
            rewardTable.add(Game.uiController.createGuildPointLabel(gift.guildPoint)).spaceLeft(20);
            columnCount += 1;
        }
        if (gift.pv_point != 0) {
            rewardTable.add(Game.uiController.createPvPointLabel(gift.pv_point)).spaceLeft(20);
            columnCount += 1;
        }
        if (gift.ga_point != 0) {
            rewardTable.add(Game.uiController.createGaPointLabel(gift.ga_point)).spaceLeft(20);
            columnCount += 1;
        }
        if (gift.boss_party_keys != 0) {
            rewardTable.add(Game.uiController.createKeyLabel(gift.boss_party_keys)).spaceLeft(20);
        }
        if (gift.guild_boss_keys != 0) {
            rewardTable.add(Game.uiController.createGuildBossKeyLabel(gift.guild_boss_keys)).spaceLeft(20);
        }
        if (gift.boss_party_quick_pass != 0) {
            rewardTable.add(Game.uiController.createQuickPassLabel(gift.boss_party_quick_pass)).spaceLeft(20);
        }
        if (gift.subscription_order_id != null) {
            LabelledTable item = Game.uiController.createCupLabel("Subscription");
            // The cup label's actor is replaced by the subscription icon loaded through
            // getResources.
            Image img = new Image(bagReader.get(Game.services.commonSubsIcon, TextureRegion.class));
            item.getActorCell().setActor(img);
            rewardTable.add(item);
        }
        if (gift.stella != 0) {
            rewardTable.add(Game.uiController.createStellaLabel(gift.stella)).spaceLeft(20);
        }
        // columnCount, at least 1, becomes the colspan of the reward rows below; gold and gems
        // alone give 2, keys alone give 1.
        columnCount = Math.max(columnCount, 1);
        if (additionalRewardDisplay != null) {
            rewardTable.row().spaceTop(10);
            rewardTable.add(additionalRewardDisplay).colspan(columnCount);
        }
        if (subtractRewardDisplay != null) {
            rewardTable.row().spaceTop(10);
            // The removed reward sits beside the lost label in a nested table, so both share one
            // spanning cell.
            Table temp = Game.uiController.createTable();
            temp.add(Game.uiController.createNormalLabel(Game.tModel.lost));
            temp.add(subtractRewardDisplay).spaceLeft(10);
            rewardTable.add(temp).colspan(columnCount);
        }
        
        // Button Table
        okButton = Game.uiController.createTextButton(Game.tModel.ok);
        buttonTable = new DefaultsTable()
                .setDefaultSpace(40)
                .setDefaultMinWidth(120);
        buttonTable.add(okButton);
        
        // Add Body
        table.add(titleLabel);
        table.row().spaceTop(10);
        table.add(descLabel).fill();
        table.row().spaceTop(5);
        // The reward table takes the remaining space and is anchored at the top left.
        table.add(rewardTable).expand().fill().top().left();
        table.row().spaceTop(15);
        table.add(buttonTable);
     
        okButton.addListener(new ChangeListener() {
            
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // handleBack is overridden to close the popup, so this closes it.
                handleBack();
            }
            
        });

        // The OK button is registered with the navigator and focused, so navigation starts on it.
        navigator.addFocusable(okButton);
        navigator.focusActor(okButton);
        layoutTable(false, true);
    }

    @Override
    public boolean handleBack() {
        // Back and OK both close the popup and report the event as handled.
        close();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // resourceBundle is created only by getLoadProgress(true), so disposing it relies on that
        // call having happened.
        resourceBundle.dispose();
    }
    
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // On focus the HUD left panel's rows are all set with true flags, ads are reloaded, and
        // the screen is logged under a fixed name.
        Game.hudView.leftPanel.setRowState(true, true, true, true, true);
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("RECEIVE_AUTO_GIFT_SCENE");
    }
    
}
