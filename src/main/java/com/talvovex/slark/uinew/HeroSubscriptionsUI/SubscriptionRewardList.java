/*
 * Lists subscription rewards as a vertical, scrollable column of day rows, one per subscription
 * item, each showing a day label, a status icon and the reward. The constructor builds every row
 * once from Game.dynamicData.fonts. updateRowStates and scrollToCurrentReward both read the
 * current reward index from the profile's hero subscription data, to mark progress and to bring
 * the next reward into view.
 */
package com.talvovex.slark.uinew.HeroSubscriptionsUI;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.HeroSubscriptionUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.uinew.RewardDisplay;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionRewardList extends Table {
    private float itemHeight = 80;
    private float itemSpacing = 0;
    private DynamicIndex.Subscriptions subscriptions;
    private HeroSubscriptionUserData userData;
    private final ArrayList<SubscriptionDayRow> rows;
    private HashMap<String, SubscriptionDayRow> rowsByHeroId;
    private ScrollPane scrollPane;
    /**
     * Preferred height of the first row, used to estimate scroll positions. Every row is assumed
     * to share this height.
     */
    private float rowHeight;

    public SubscriptionRewardList(ResourceBag resources, Drawable selectedBackground,
                                  Drawable unclaimedImage, Drawable claimedImage) {
        subscriptions = Game.dynamicData.fonts;
        userData = Game.profile.heroSubscriptions;

        Table table = new Table();
        rows = new ArrayList<>();
        rowsByHeroId = new HashMap<>();

        ArrayList<DynamicIndex.Subscriptions.SubscriptionItem> subsScriptionRewards = subscriptions.items;
        int size = subsScriptionRewards.size();
        for (int i = 0; i < size; i++) {
            DynamicIndex.Subscriptions.SubscriptionItem subscriptionReward = subsScriptionRewards.get(i);
            String rewardText;
            // The first item shows the tModel.now text. Item i shows the day text with
            // cooldownDays × i; for example, a cooldown of 7 gives 7, 14, 21 for items 1 to 3.
            if (i == 0) {
                rewardText = Game.tModel.now;
            } else {
                int cooldown = subscriptions.cooldownDays.reveal();
                rewardText = TextFormat.join(Game.tModel.day, " ", cooldown * i);
            }
            SubscriptionDayRow row = new SubscriptionDayRow(rewardText, subscriptionReward.reward, resources, selectedBackground,
                    unclaimedImage, claimedImage);
            table.add(row).expandX().fill().height(itemHeight).space(itemSpacing).row();
            rows.add(row);
            // Rows are also indexed by each item's lid; a repeated lid keeps only the last row.
            rowsByHeroId.put(subscriptionReward.lid, row);

            if (i == 0) {
                rowHeight = row.getPrefHeight();
            }
        }

        scrollPane = Game.uiController.createFadeScrollPane(true, table);
        scrollPane.setScrollingDisabled(true, false);
        add(scrollPane).expand().fill();
    }

    /**
     * Every row up to and including the current index is marked claimed, and the row just after it
     * is selected. For example, index 2 claims rows 0–2 and selects row 3. An index of −1 claims
     * none and selects row 0.
     */
    public void updateRowStates() {
        int index = userData.getCurrentSubsRewardIndex();

        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setSelected(i == index + 1);
            rows.get(i).setClaimed(i <= index);
        }
    }

    /**
     * Scrolls in proportion to the next row's offset. For example, 10 rows of height 80 with index
     * 2 give y = 240 out of 800, a scroll percent of 0.3.
     */
    public void scrollToCurrentReward() {
        int index = userData.getCurrentSubsRewardIndex();
        float rows = this.rows.size();
        float height = rowHeight * rows;
        float y = rowHeight * (index + 1);
        float progress = y / height;
        scrollPane.setScrollPercentY(progress);
    }

    public static class SubscriptionDayRow extends Table {
        private final Drawable selectedBackground;
        private final Drawable unclaimedImage;
        private final Drawable claimedImage;
        private final Label statusLabel;
        private final Image icon;

        public SubscriptionDayRow(String rewardText, DynamicIndex.Reward reward,
                                  ResourceBag resources, Drawable selectedBackground,
                                  Drawable unclaimedImage, Drawable claimedImage) {
            this.selectedBackground = selectedBackground;
            this.unclaimedImage = unclaimedImage;
            this.claimedImage = claimedImage;

            RewardDisplay rewardDisplay = new RewardDisplay();
            this.statusLabel = Game.uiController.createNormalLabel();
            this.icon = new Image(unclaimedImage);
            this.icon.setScaling(Scaling.fit);

            rewardDisplay.setResources(resources);
            rewardDisplay.setRewardData(reward);
            rewardDisplay.setShowDetailed(false);
            rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Horizontal, false);
            rewardDisplay.center();


            statusLabel.setText(rewardText);
            add(icon).size(48).spaceRight(10);
            add(statusLabel).expand().fill().spaceRight(10);
            add(rewardDisplay);
        }

        /**
         * Swaps the icon between the claimed and unclaimed drawables. The label text is changed
         * only when claimed, replacing the day text with "Claimed".
         */
        public void setClaimed(boolean isClaimed) {
            icon.setDrawable(isClaimed ? claimedImage : unclaimedImage);
            if (isClaimed) {
                statusLabel.setText("Claimed");
            }
        }

        /**
         * Shows the selected background or clears it. Padding is set again and layout runs at
         * once, so the row redraws at its new size on the next frame.
         */
        public void setSelected(boolean isSelected) {
            if (isSelected) {
                setBackground(selectedBackground);
            } else {
                setBackground((Drawable)null);
            }
            pad(20);
            layout();
        }
    }
}
