package com.talvovex.slark.features.cardgame.data;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.features.cardgame.data.models.MissionsText;

import java.util.ArrayList;

/**
 * A mission set (at most 32 missions): each is met when its count reaches Requirement;
 * FinalReward follows once all are claimed.
 */
public class MissionData {
	public ArrayList<MissionEntry> list;
	public Reward FinalReward;

	public static class MissionEntry {
		public MissionsText.MissionType Type;
		public SecureInt Requirement;
		public Reward Reward;
		public String Description;
	}
}
