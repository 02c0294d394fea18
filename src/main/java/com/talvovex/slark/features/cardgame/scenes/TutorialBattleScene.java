/*
 * Runs a card battle as a tutorial stage. The battle logic has RNG disabled, and until stage 2 is
 * completed the AI uses a simplified attack. While the replay view plays, update records whose
 * turn it shows. Once playback stops, it calls playTutorialIfIdle, which clears that flag so at
 * most one guide starts per idle stop. Ending the battle completes the stage and pushes the reward
 * scene, whose back goes to the gacha scene after stage 3.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.CardGameTutorial;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerSide;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.models.ActionType;
import com.talvovex.slark.features.cardgame.utils.MissionRewardUtils;
import com.talvovex.jarvis.log.AppLog;

import java.util.ArrayList;

public class TutorialBattleScene extends BattleScene {

	private final int tutorialStage;

	public TutorialBattleScene(int tutorialStage, BattleScene.BattleParams params) {
		super(params);
		this.tutorialStage = tutorialStage;
	}

	@Override
	protected void OnEndGame(boolean win) {
		MissionRewardUtils.LogAction(ActionType.PlayBattle);
		if (win) {
			MissionRewardUtils.LogAction(ActionType.WinBattle);
		}
		CardGameTutorial.completeTutor(tutorialStage);
		Game.sceneManager.pushSceneAfter(new BattleRewardScene(win) {
			@Override
			public boolean back() {
				if (tutorialStage == CardGameTutorial.BATTLE_GUIDE_2) {
					Game.sceneManager.gotoScene(new GachaScene());
					return true;
				} else {
					return super.back();
				}
			}
		}, 0.5f);
	}

	@Override
	protected BattleLogic createLogic(int seed,
			ArrayList<CardData> p1BattleCards, ArrayList<CardData> p2BattleCards) {
		return super.createLogic(seed, p1BattleCards, p2BattleCards).disableRNG();
	}

	@Override
	protected void doAiAttack(PlayerSide side) {

		// Normal AI behavior
		if (CardGameTutorial.isCompleted(CardGameTutorial.BATTLE_GUIDE_ATTACK_RANGE)) {
			super.doAiAttack(side);
			return;
		}

		// Tutorial AI behavior
		int[] p_hands = logic.getPlayerState(side).getCurrentHands();
		int[] p_opponentHands = logic.getPlayerState(side.getOpposite())
				.getCurrentHands();

		ArrayList<Integer> normalHand = new ArrayList<Integer>();
		ArrayList<Integer> normalOppositeHand = new ArrayList<Integer>();

		// Negative entries count as empty slots. The AI always attacks with its first remaining
		// card against a random one of the opponent's. For example, hands [-1,4,7] against [2,-1]
		// attack with 4 against 2.
		for (int x : p_hands) {
			if (x >= 0) {
				normalHand.add(x);
			}
		}

		for (int x : p_opponentHands) {
			if (x >= 0) {
				normalOppositeHand.add(x);
			}
		}

		// If either side has no cards, the AI skips its attack.
		if (normalHand.isEmpty() || normalOppositeHand.isEmpty()) {
			return;
		}

		logic.DoAttack(side, normalHand.get(0),
				normalOppositeHand.get(rng.nextInt(normalOppositeHand.size())));
	}

	/* To play tutorial dialog if current battle replay view doesn't run.
	 * - playerTurn: last frame is player turn
	 */

	// Is player turn in last frame
	private boolean playerTurn;

	void playTutorialIfIdle() {
		if (view.IsPlaying) {
			return;
		}

		if (!playerTurn) {
			return;
		}

		// Cleared before any guide starts, so one player turn can't trigger guides twice.
		playerTurn = false;

		if (tutorialStage == CardGameTutorial.BATTLE_GUIDE_1
				&& !CardGameTutorial
						.isCompleted(CardGameTutorial.BATTLE_GUIDE_1)) {
			// The melee guide takes precedence; the range guide is tried only when melee doesn't
			// start.
			if (CardGameTutorial.battleGuideMeleAttack(replay, view)) {
				AppLog.info("playing melee tutorial");
				return;
			} else if (CardGameTutorial.battleGuideRangeAttack(replay, view)) {
				AppLog.info("playing range tutorial");
				return;
			}
		}

		if (tutorialStage == CardGameTutorial.BATTLE_GUIDE_2
				&& !CardGameTutorial
						.isCompleted(CardGameTutorial.BATTLE_GUIDE_2)) {
			CardGameTutorial.battleGuide2(logic, view);
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		if (view.IsPlaying) {
			// Recorded during playback, so the idle check knows whether the last frame played was
			// the player's turn.
			playerTurn = replay.GetCurrentTurn() == PlayerSide.P1;
		} else {
			playTutorialIfIdle();
		}
	}
}
