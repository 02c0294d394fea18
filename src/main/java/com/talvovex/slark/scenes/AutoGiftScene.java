/*
 * Shows the gifts sent by the server and applies each one to the player's profile as soon as the
 * popup is built, not on a button press. getLoadProgress(true) loads the character resources of
 * each gift's additional and subtract rewards. create() builds an AutoGiftPanel per gift from them
 * and applies the gift with the rewards the panel holds. It then saves the profile once and
 * reports all the gifts as claimed to the server.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoGiftPanel;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

public class AutoGiftScene extends TablePopupScene {
    private ResourceBag loadedResources;
    private final AutoGiftHttp[] gifts;

    public AutoGiftScene(AutoGiftHttp[] gifts) {
        super(GameConfig.viewportWidth * .5f, GameConfig.viewportHeight * .8f, false);
        this.gifts = gifts;
    }

    /**
     * Adds the gift's currency amounts through CostUtils.change. Each nonzero key count is added
     * to its profile counter, clamped at zero, and then the matching hash method is called.
     * Example: holding 2 boss party keys and receiving -5 stores 0. Gems from the gift and from
     * its additional reward are added to receivedGemsGift, and gems from a subtract reward are
     * taken off it.
     */
    private void applyGift(AutoGiftHttp gift, Reward additionalReward, Reward subtractReward) {
        CostUtils.change(gift.gold, gift.gems, gift.tickets, gift.adPoint, gift.guildPoint, gift.pv_point, gift.ga_point, gift.stella);
        if (gift.boss_party_keys != 0) {
            Game.profile.bossPartyKeys.store(Math.max(0, Game.profile.bossPartyKeys.reveal() + gift.boss_party_keys));
            Game.profile.makeHashPBossKey();
        }
        if (gift.guild_boss_keys != 0) {
            Game.profile.guildBossKey.store(Math.max(0, Game.profile.guildBossKey.reveal() + gift.guild_boss_keys));
            Game.profile.makeHashGuildKey();
        }
        if (gift.boss_party_quick_pass != 0) {
            Game.profile.bossPartyQuickPassKeys.store(Math.max(0, Game.profile.bossPartyQuickPassKeys.reveal() + gift.boss_party_quick_pass));
            Game.profile.makeHashPBossQPass();
        }
        Game.profile.receivedGemsGift += gift.gems;
        if (additionalReward != null) {
            RewardUtils.grantRewards(additionalReward, "gift");
            Game.profile.receivedGemsGift += additionalReward.gems.reveal();
        }
        if (subtractReward != null) {
            RewardUtils.revokeRewards(subtractReward);
            Game.profile.receivedGemsGift -= subtractReward.gems.reveal();
        }
        // A subscription in the gift is enabled only while the matching subscription is not
        // already active.
        if (gift.subscription_order_id != null && !Game.profile.IsSubscriptionsStillActive()) {
            PurchaseGranter.enableSubscription(gift.subscription_order_id, true);
        }
        if (gift.hero_subscription_order_id != null && !Game.profile.heroSubscriptions.IsSubscriptionsStillActive()) {
            PurchaseGranter.enableHeroSubscription(gift.hero_subscription_order_id, true);
        }
        if (gift.minigames != null) {
            if (gift.minigames.stickfight != null) {
                RewardUtils.markSfHeroInfo(gift.minigames.stickfight.hero_index);
            }
        }
        Game.profile.receivedAutoGift.add(gift.auto_gift_id);
        // The lower-cased message decides whether the gift's stella counts as bought or free.
        // Messages containing "buy." or ".buy" record a payment order id built from the gift id
        // and add to boughtStella. Other messages add to giftStella.
        String s = gift.message.toLowerCase();
        if (s.contains("buy.") || s.contains(".buy") || s.contains("GPA.") || s.contains("gpa.")) {
            Game.profile.normalPaymentOrdersId.add("buy.from-auto-gift-" + gift.auto_gift_id);
            if (gift.stella > 0) {
                Game.profile.boughtStella += gift.stella;
            }
        } else {   //free stella
            if (gift.stella > 0) {
                Game.profile.giftStella += gift.stella;
            }
        }
    }

    @Override
    public float getLoadProgress(boolean start) {
        if (!start) {
            loadedResources.update();
            return loadedResources.getProgress();
        }
        PointerGroup pg = new PointerGroup();
        Reward additional, subs = null;
        for (AutoGiftHttp gift : gifts) {
            if (gift.additional_reward != null)
                additional = new Reward(gift.additional_reward);
            else
                additional = null;
            if (additional != null)
                ResourceCollector.addCharacterResources(pg, additional);

            if (gift.subtract_reward != null)
                subs = new Reward(gift.subtract_reward);
            else
                subs = null;
            if (subs != null)
                ResourceCollector.addCharacterResources(pg, subs);
            loadedResources = Game.sharedResources.batchOf(pg);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointers(Game.services.commonSubsIcon, Game.services.commonHeroBorder);
        return Game.resources.addGroupToBatch(bag, pg);
    }

    @Override
    public void create() {
        super.create();
        table.moveBy(0,-25);
        NinePatchDrawable bgDrawable = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 50, 50));
        Table giftTable = Game.uiController.createTable().top();
        for (AutoGiftHttp gift : gifts) {
            AutoGiftPanel panel = new AutoGiftPanel(resources, loadedResources, gift, super.navigator);
            panel.setBackground(bgDrawable);
            panel.pad(20);
            // The gift is applied with the reward objects the panel built from it, rather than
            // parsing them again here.
            applyGift(gift, panel.additionalReward, panel.subtractReward);
            giftTable.add(panel).expandX().fill().space(10).row();
        }
        // The profile is saved once, after every gift is applied and before the server is told the
        // gifts were claimed.
        Game.profileStore.save();
        table.add(Game.uiController.createFadeScrollPane(false, giftTable)).expand().fill();
        GameServerApi.claimAutoGiftMultiple(gifts);
    }

    @Override
    public void dispose() {
        super.dispose();
        // loadedResources was created by this scene, so it is released together with the scene.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(true, true, true, true, true);
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        close();
        return true;
    }
}
