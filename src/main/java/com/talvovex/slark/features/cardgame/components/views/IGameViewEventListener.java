package com.talvovex.slark.features.cardgame.components.views;

/**
 * What a CardGameView reports as it plays a battle, for sounds and music.
 */
public interface IGameViewEventListener {
	void OnCardDeal();

	void OnMeleeAttack(CardView attack, CardView defense);

	void OnRangeAttack(CardView attack, CardView defense);

	void OnHeal();

	void OnDead(CardView cardView);

	void OnBattleStart();

	void OnWin();

	void OnLose();
}
