package com.talvovex.slark.features.cardgame.data;

import com.talvovex.jarvis.crypto.SecureInt;

import java.util.ArrayList;

/**
 * The campaign: trophy milestones (some unlock a challenge), the enemy card pools by trophy count,
 * the battle rewards and the trophies a win gives.
 */
public class CampaignConfig {
	public ArrayList<Milestone> Milestones;
	public ArrayList<CardPool> CardPools;
	public BattleRewards BattleReward;
	public SecureInt TrophyWinEachGame;

	public static class Milestone {
		public SecureInt Trophy;
		public Reward Reward;
		public boolean IsChallenge;
		public String ChallengeId;
	}

	/** Enemy cards for players with at least TrophyFrom trophies. */
	public static class CardPool {
		public SecureInt TrophyFrom;
		public ArrayList<String> Pools;
	}

	public static class BattleRewards {
		public Reward Win;
		public Reward Lose;
	}
}
