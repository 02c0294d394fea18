/*
 * Shows the result after a challenge battle and, on a win, gives out the reward for the round just
 * played. The round index is read from ChallengeUtils.getProgress in both requireAdditional and
 * processLevel. That index picks the round whose reward images are loaded and whose reward is
 * later shown, added to the profile and followed by advancing the challenge and saving.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.ChallengeCollection.ChallengeData;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.ChallengeUtils;

@SuppressWarnings("unused")
public class ChallengeResultScene extends BattleResultScene {

	private final ChallengeData challenge;
	
	public ChallengeResultScene(boolean isWin, ChallengeData challenge) {
		super(isWin);
		
		this.challenge = challenge;
	}
	
	@Override
	public boolean back() {
		Game.sceneManager.gotoScene(new ChallengeListScene());
		return true;
	}
	
	@Override
	protected void requireAdditional(PointerGroup rl) {
		
		// Rounds.get throws if the stored progress is not below the round count, so this scene
		// assumes it is built only for a challenge that is not yet finished.
		int progress = ChallengeUtils.getProgress(challenge.Id);
		CardImageLoader.Reward(challenge.Rounds.get(progress).Reward, rl);
	}

	@Override
	protected void processLevel() {
		
		// Progress is read once, before progressChallenge, so the reward shown and added belongs
		// to the same round index whose images requireAdditional queued.
		int progress = ChallengeUtils.getProgress(challenge.Id);
		if (isWin) {
			Reward reward = challenge.Rounds.get(progress).Reward;
			displayReward(reward);
			// The reward is added before the challenge is advanced and the profile is saved last,
			// so one save covers both changes; a loss changes nothing.
			CardGameProfileUtils.addRewardToProfile(reward);
			ChallengeUtils.progressChallenge(challenge.Id);
			Game.profileStore.save();
		}
	}

}
