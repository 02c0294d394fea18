/*
 * Holds what a gift code gives (gem, gold, ticket and an additional reward) together with its
 * start and end date strings and a paid-user flag.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class ClaimGiftCodeResponseHttp extends ErrorableHttp {
	public RewardText additional_reward;
	public String endDate;
	public int gem;
	public int gold;
	public boolean only_for_paid_user;
	public String startDate;
	public int ticket;
}
