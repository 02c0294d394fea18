/*
 * Extends the boss settings with a required hero border level and a list of ranking rewards. The
 * parent constructor reads the shared fields first, then each ranking_rewards entry becomes a
 * DynamicIndex.Reward in order.
 */
package com.talvovex.slark.dynamic;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.dynamic.model.DummyBossText;

public class RankedBossConfig extends DummyBossConfig {

	public final SecureInt requiredHeroesBorderLevel;
	public final DynamicIndex.Reward[] rankingRewards;

	public RankedBossConfig(DummyBossText dummyBossText) {
		super(dummyBossText);

		this.requiredHeroesBorderLevel = new SecureInt(dummyBossText.required_heroes_border_level);

		this.rankingRewards = new DynamicIndex.Reward[dummyBossText.ranking_rewards.length];
		for (int i = 0; i < dummyBossText.ranking_rewards.length; i++) {
			this.rankingRewards[i] = new DynamicIndex.Reward(dummyBossText.ranking_rewards[i]);
		}
	}

}
