package com.talvovex.slark.features.cardgame.data.models;

/**
 * A card's passive: Heal restores its weakest ally after each of its attacks, Poison leaves its
 * target losing value at the start of each of the target's turns.
 */
public enum PassiveType {
	Heal, Poison
}
