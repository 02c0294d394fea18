package com.talvovex.slark.features.cardgame.data.models;

/**
 * Melee attacks take the target's counter-blow; range attacks do not.
 */
public enum AttackType {
	Melee, Range
}
