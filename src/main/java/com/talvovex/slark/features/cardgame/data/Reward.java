package com.talvovex.slark.features.cardgame.data;

import com.talvovex.slark.features.cardgame.utils.RandomUtils;

import java.util.ArrayList;

/**
 * A card-game reward as written in the data: gold, gems, one card, a beginner pack (index 0 and
 * up), a gacha pack (index 0 and up, or the player's current pack) and one card drawn from
 * RandomCards. Every part is optional.
 */
public class Reward {
	public int Gold;
	public int Gem;
	public String CardId;
	public int BeginnerPackIndex = -1;
	public int PackIndex = -1;
	public boolean IsCurrentGachaPack;
	public ArrayList<String> RandomCards;

	public int getGold() {
		return Gold;
	}

	public int getGem() {
		return Gem;
	}

	public String getCardId() {
		return CardId;
	}

	public int getBeginnerPackIndex() {
		return BeginnerPackIndex;
	}

	public int getPackIndex() {
		return PackIndex;
	}

	public boolean hasRandomCard() {
		return RandomCards != null && !RandomCards.isEmpty();
	}

	public String getRandomCard() {
		return RandomCards.get(RandomUtils.rng.nextInt(RandomCards.size()));
	}
}
