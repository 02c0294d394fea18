package com.talvovex.slark.features.cardgame.data.models;

/**
 * One card from a pack: its id, whether the collection held it already, and the pack's index
 * (-1 for a beginner pack).
 */
public class GachaResult {
	public String card;
	public boolean isDuplicated;
	public int fromPack;
}
