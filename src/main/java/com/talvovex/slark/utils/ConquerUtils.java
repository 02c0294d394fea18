/*
 * Counts the conquer quests in the profile that have started and run at least their duration
 * scaled by the duration factor of the player's current conquer level. Elapsed time is measured in
 * seconds from each quest's start time to now.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.ConquerQuestUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer.ConquerQuest;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer.ConquerUpgrade;

import java.util.concurrent.TimeUnit;

public class ConquerUtils {

	public static int countCompletedConquerQuests() {
		int result = 0;
		Conquer conquer = Game.dynamicData.conquer;
		Profile profile = Game.profile;
		ConquerUpgrade upgrade = conquer.upgradeList[profile.conquerLevelIndex];
		long now = System.currentTimeMillis();
		for (int i = 0, size = profile.conquerQuestUserDataList.size(); i < size; i++) {
			ConquerQuestUserData userData = profile.conquerQuestUserDataList.get(i);
			ConquerQuest conquerQuest = conquer.findQuest(userData.questId);

			// A start time of 0 or less marks a quest that has not started, and it is never
			// counted.
			long start = userData.startTime;
			long requiredMills = 0;
			if (start > 0) {
				// Despite its name, this variable holds whole elapsed seconds.
				requiredMills = TimeUnit.MILLISECONDS.toSeconds(now - start);
				// Durations are compared in seconds after scaling: a 600 duration with factor 0.5
				// completes once 300 seconds have passed.
				if (requiredMills >= MathUtils.round(conquerQuest.duration * upgrade.durationFactor)) {
					result++;
				}
			}
		}
		return result;
	}

}
