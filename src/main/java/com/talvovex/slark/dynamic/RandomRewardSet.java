/*
 * Builds a reward set from its text model by copying each entry into a RewardItem2, and at
 * construction stores a hash of the rewards' concatenated Lid values. checkHash later recomputes
 * the concatenation and passes it together with the stored hash to CheckHashUtils.verifyReversed.
 */
package com.talvovex.slark.dynamic;

import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.dynamic.model.RandomRewardAdsText;
import com.talvovex.slark.utils.CheckHashUtils;

public class RandomRewardSet {

	public class RewardItem2 {
		
		public final int Weight;
		public final ItemKind Kind;
		public final String Lid;
		
		public RewardItem2(RandomRewardAdsText.RandomRewardItemText text) {
			this.Weight = text.weight;
			this.Kind = text.kind;
			this.Lid = text.lid;
		}
	}
	
	public final int ItemPerRow;
	public final RewardItem2[] Rewards;
    private String hash;

	public RandomRewardSet(RandomRewardAdsText text) {
		this.ItemPerRow = text.items_per_row;
		
		Rewards = new RewardItem2[text.rewards.length];
		for (int i = 0; i < text.rewards.length; i++) {
			Rewards[i] = new RewardItem2(text.rewards[i]);
		}
        this.hash = CheckHashUtils.reverse(getHash());
	}

    /**
     * Returns the raw concatenation, not its hash: Lids "a" and "b" give "ab". Order matters, so
     * reordering Rewards changes the result.
     */
    public String getHash() {
        if (Rewards == null) {
            return null;
        }
        String concat = "";
        for(int i = 0 ; i < Rewards.length ; i++){
            concat += Rewards[i].Lid;
        }
        return concat;
    }

    public void checkHash() {
        if (Rewards == null) {
            return;
        }
        CheckHashUtils.verifyReversed(getHash(), hash);
    }
}
