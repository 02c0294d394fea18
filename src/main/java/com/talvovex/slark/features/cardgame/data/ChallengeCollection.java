package com.talvovex.slark.features.cardgame.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The challenges in list order, and by id in Map (filled by CardGameData).
 */
public class ChallengeCollection {
	public ArrayList<ChallengeData> List;
	public transient HashMap<String, ChallengeData> Map = new HashMap<String, ChallengeData>();

	public static class ChallengeData {
		public String Id;
		public String Name;
		public ArrayList<ChallengeRound> Rounds;
	}

	/** One round: the enemy deck is drawn from Pool; a win grants Reward. */
	public static class ChallengeRound {
		public ArrayList<String> Pool;
		public Reward Reward;
	}
}
