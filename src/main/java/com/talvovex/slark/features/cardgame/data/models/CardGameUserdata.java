package com.talvovex.slark.features.cardgame.data.models;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.CheckHashUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's card-game state in the profile: gold and gems, the collection and deck, campaign
 * trophies and claimed milestones, challenge progress, mission counts and claim bits, tutorial
 * steps, pack results waiting to be shown and the pack counters. Gold, gems and trophies carry a
 * reversed-text hash: makeHaskAll stores it after a change, checkHashAll verifies it.
 */
public class CardGameUserdata {

	public SecureInt Gold = new SecureInt(0);
	public SecureInt Gems = new SecureInt(0);
	public ArrayList<String> Collections = new ArrayList<String>();
	public ArrayList<String> Decks = new ArrayList<String>();
	public CampaignUserdata Campaign = new CampaignUserdata();
	public HashMap<String, SecureInt> ChallengesProgress = new HashMap<String, SecureInt>();
	public HashMap<String, SecureInt> ActionLogs = new HashMap<String, SecureInt>();
	public HashMap<String, SecureInt> DailyActionLogs = new HashMap<String, SecureInt>();
	public SecureInt BeginnerMissionRewardClaimed = new SecureInt(0);
	public SecureInt DailyMissionRewardClaimed = new SecureInt(0);
	public boolean BeginnerMissionFinalRewardClaimed;
	public boolean DailyMissionFinalRewardClaimed;
	public SecureLong DailyMissionTimestamp = new SecureLong(0);
	public ArrayList<SecureInt> CollectionPageRewardClaimed = new ArrayList<SecureInt>();
	public ArrayList<Integer> TutorialStatus = new ArrayList<Integer>();
	public ArrayList<GachaResult> PendingRewardsPackForShowing;
	public int PendingRewardsPackIndex;
	public int gachalog_dogacha, gachalog_iap_pack0, gachalog_iap_pack0_x2, gachalog_iap_pack0_x5, gachalog_reward_ads_pack;

	public boolean shouldPlayTutorial, shouldPlayTutorialChecked;

	public String hashGold, hashGems;

	public CardGameUserdata() {
		makeHaskAll();
	}

	public void AddGold(int amount) {
		checkHashAll();
		Gold.add(amount);
		makeHaskAll();
	}

	public void AddGems(int amount) {
		checkHashAll();
		Gems.add(amount);
		makeHaskAll();
	}

	/** True when the collection holds every card of the game. */
	public boolean isFullCard() {
		return Collections.size() >= Game.dynamicData.cardGame.Cards.size();
	}

	public void checkHashAll() {
		CheckHashUtils.verifyHash(Gold, hashGold);
		CheckHashUtils.verifyHash(Gems, hashGems);
		Campaign.checkHash();
	}

	public void makeHaskAll() {
		hashGold = CheckHashUtils.reversedValueOf(Gold);
		hashGems = CheckHashUtils.reversedValueOf(Gems);
		Campaign.makeHash();
	}

	public static class CampaignUserdata {
		public SecureInt Trophy = new SecureInt(0);
		public ArrayList<SecureInt> MilestoneRewardClaimedList = new ArrayList<SecureInt>();
		public String hashTrophy;

		public CampaignUserdata() {
			makeHash();
		}

		public int GetTrophy() {
			checkHash();
			return Trophy.reveal();
		}

		public void AddTrophy(int amount) {
			checkHash();
			Trophy.add(amount);
			makeHash();
		}

		void checkHash() {
			CheckHashUtils.verifyHash(Trophy, hashTrophy);
		}

		void makeHash() {
			hashTrophy = CheckHashUtils.reversedValueOf(Trophy);
		}
	}
}
