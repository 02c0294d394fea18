/*
 * Copies a RandomRewardAdsText into a fixed row size and an array of reward items, and joins the
 * item lids into one string. The constructor keeps that joined string only as
 * CheckHashUtils.reverse returns it. save() joins the lids again and hands both strings to
 * verifyReversed, so the check sets the lids seen at save time against those seen at construction.
 */
package com.talvovex.slark.dynamic;

import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.dynamic.model.RandomRewardAdsText;
import com.talvovex.slark.utils.CheckHashUtils;

public class RandomRewardSnapshot {
    public RandomRewardSnapshot(RandomRewardAdsText data) {
        this.itemsPerRow = data.items_per_row;
        this.rewards = new RandomRewardItem[data.rewards.length];
        for (int i = 0; i < data.rewards.length; i++) {
            RandomRewardItem snapshot = new RandomRewardItem(data.rewards[i]);
            this.rewards[i] = snapshot;
        }

        // save
        String joinLids = joinLids();
        // The joined lids are kept only in the form reverse returns; save() passes both strings
        // to verifyReversed.
        savedLids = CheckHashUtils.reverse(joinLids);
    }

    public void save() {
        if (rewards == null) {
            return;
        }
        String joinLids = joinLids();
        CheckHashUtils.verifyReversed(joinLids, savedLids);
    }

    /**
     * Concatenates the lids in array order with no separator: lids "a" and "bc" give "abc". By
     * Java string concatenation, a null lid is appended as the text null.
     */
    public String joinLids() {
        if (rewards == null) {
            return null;
        }
        String joins = "";
        for (int i = 0; i < rewards.length; i++) {
            joins += rewards[i].lid;
        }
        return joins;
    }

    public final int itemsPerRow;
    public final RandomRewardItem[] rewards;
    private String savedLids;

    public class RandomRewardItem {
        public RandomRewardItem(RandomRewardAdsText.RandomRewardItemText data) {
            this.weight = data.weight;
            this.kind = data.kind;
            this.lid = data.lid;
        }
        public final int weight;
        public final ItemKind kind;
        public final String lid;
    }
}
