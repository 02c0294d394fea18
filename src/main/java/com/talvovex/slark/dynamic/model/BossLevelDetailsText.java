/*
 * Groups a description, an array of drops, a drop-limit flag and a reward.
 */
package com.talvovex.slark.dynamic.model;

public class BossLevelDetailsText {
	public LevelDescriptionText description;
	public boolean drop_at_most_one;
	public DropText[] drops;
	public RewardText reward;
}
