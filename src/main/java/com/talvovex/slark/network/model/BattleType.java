/*
 * Two battle kinds; their ordinals follow declaration order.
 */
package com.talvovex.slark.network.model;

public enum BattleType {
	MatchMaking, Free
}
