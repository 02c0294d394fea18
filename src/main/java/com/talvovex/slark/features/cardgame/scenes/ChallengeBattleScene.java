/*
 * Runs a battle for one challenge round and hands the outcome on. At game end it always logs a
 * played battle, logs a win only if won, and queues a ChallengeResultScene for the same challenge
 * after a 0.5 second delay.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.features.cardgame.data.ChallengeCollection.ChallengeData;
import com.talvovex.slark.features.cardgame.data.models.ActionType;
import com.talvovex.slark.features.cardgame.utils.MissionRewardUtils;
import com.talvovex.slark.common.Game;

@SuppressWarnings("unused")
public class ChallengeBattleScene extends BattleScene {

	private final ChallengeData challenge;
	
	public ChallengeBattleScene(BattleParams params, ChallengeData challenge) {
		super(params);
		
		this.challenge = challenge;
	}

	@Override
	protected void OnEndGame(final boolean isWin) {
		MissionRewardUtils.LogAction(ActionType.PlayBattle);
		if (isWin) MissionRewardUtils.LogAction(ActionType.WinBattle);
		Game.sceneManager.pushSceneAfter(new ChallengeResultScene(isWin, challenge), 0.5f);
	}

	
}
