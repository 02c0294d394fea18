package com.talvovex.slark.features.cardgame.data.models;

/**
 * The card-game actions that missions count.
 */
public enum ActionType {
	CollectCard, ModifyDeck, OpenPack, PlayBattle, WinBattle
}
