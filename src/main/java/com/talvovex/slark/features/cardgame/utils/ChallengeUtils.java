/*
 * Tracks challenge state in the profile's ChallengesProgress map, where the presence of a key
 * means the challenge is unlocked. The value is the number of rounds cleared. A challenge counts
 * as completed once that number reaches its round count. unlockChallenge creates an entry at 0,
 * progressChallenge increments it, and GenerateEnemyDecks draws an opponent's cards for a given
 * round.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.ChallengeCollection;
import com.talvovex.slark.features.cardgame.data.ChallengeCollection.ChallengeData;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.utils.ItemPicker;

import java.util.ArrayList;
import java.util.HashMap;

public class ChallengeUtils {

	private static CardGameUserdata getUserdata() {
		return Game.profile.cardGameUserdata;
	}

	private static ChallengeCollection getChallengeData() {
		return Game.dynamicData.cardGame.Challenge;
	}
	
	private static void ensureProgressMap() {
		if (getUserdata().ChallengesProgress == null) {
			getUserdata().ChallengesProgress = new HashMap<String, SecureInt>();
		}
	}
	
	/**
	 * Ids with no entry, i.e. locked challenges, report 0.
	 */
	public static int getProgress(String challengeId) {
		ensureProgressMap();
		SecureInt p = getUserdata().ChallengesProgress.get(challengeId);
		if (p == null) {
			return 0;
		} else {
			return p.reveal();
		}
	}
	
	public static boolean isChallengeCompleted(String challengeId) {
		CardGameUserdata userdata = getUserdata();
    	ensureProgressMap();
    	
    	ChallengeData data = getChallengeData().Map.get(challengeId);
    	if (data == null) {
    		return false;
    	}
    	
    	SecureInt p = userdata.ChallengesProgress.get(challengeId);
    	if (p == null) {
    		return false;
    	}
    	
    	// Example: with 3 rounds, progress 3 or more is completed, and progress 2 is not.
    	return p.reveal() >= data.Rounds.size();
	}
	
	public static boolean isChallengeUnlocked(String challengeId) {
		CardGameUserdata userdata = getUserdata();
    	ensureProgressMap();
    	
		return userdata.ChallengesProgress.containsKey(challengeId);
	}
	
	/**
	 * Locked challenges are ignored. The count is not capped at the round count.
	 */
	public static void progressChallenge(String challengeId) {
		CardGameUserdata userdata = getUserdata();
    	ensureProgressMap();
    	
    	SecureInt p = userdata.ChallengesProgress.get(challengeId);
    	if (p == null) {
    		return;
    	}
    	
    	p.add(1);
	}
	
	/**
	 * Repeated calls keep existing progress instead of resetting it to 0.
	 */
	public static void unlockChallenge(String challengeId) {
		CardGameUserdata userdata = getUserdata();
    	ensureProgressMap();
  
    	if (getUserdata().ChallengesProgress.containsKey(challengeId)) {
    		return;
    	}
    	
    	// Add to collection
		userdata.ChallengesProgress.put(challengeId, new SecureInt(0));
    	
	}
	
    /**
     * Returns null for an unknown id or a round at or past the round count. Rounds are zero-based.
     * The picker works on a copy of the round's Pool and is asked for 6 names, so the data table
     * itself is not modified.
     */
    public static ArrayList<String> GenerateEnemyDecks(String id, int round) {
    	ChallengeData data = Game.dynamicData.cardGame.Challenge.Map.get(id);
    	if (data == null) {
    		return null;
    	}
    	
    	if (round >= data.Rounds.size()) {
    		return null;
    	}
    	
    	ArrayList<String> pool = new ArrayList<String>(data.Rounds.get(round).Pool);
    	ItemPicker<String> picker = new ItemPicker<String>(pool);
    	return picker.ReceiveAmount(6);
    }
}
