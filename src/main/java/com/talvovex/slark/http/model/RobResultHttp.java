/*
 * Carries the reward taken by a rob, with the errorcode.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class RobResultHttp extends ErrorableHttp {
	public RewardText robbed_reward;
}
