package com.talvovex.slark.features.cardgame.data;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.DynamicIndex;

import java.util.ArrayList;

/**
 * The card packs: the gold a pack costs, the collection sizes from which each pack applies
 * (GachaPacks[i] from CollectionLevels[i] cards on), and the fixed beginner packs.
 */
public class CardGameData2 {
	public SecureInt GoldRequired;
	public ArrayList<SecureInt> CollectionLevels;
	public ArrayList<GachaPack> GachaPacks;
	public ArrayList<ArrayList<String>> BeginnerPacks;

	/**
	 * A pack gives two cards from CommonPool and one of a rarity drawn by RarityWeights, taken
	 * from that rarity's pools, each pool drawn by its weight.
	 */
	public static class GachaPack {
		public ArrayList<String> CommonPool;
		public int[] Rarities;
		public float[] RarityWeights;
		public ArrayList<RarityPools> PoolsByRarity;
		/** The pack's picture: an index into the card-game skin's pack icons. */
		public int PackIconIndex;
		/** The pack's art shown on the home screen, top and body, written as paths. */
		public String PackTopImgPath, PackBodyImgPath;
		public transient ResourcePointer PackTopImg, PackBodyImg;
		public transient ArrayList<WeightedItem<SecureInt>> RarityWeightedList;
		public transient ArrayList<RarityPools> CardPoolsByRarity;

		void init() {
			PackTopImg = DynamicIndex.getTexture(PackTopImgPath);
			PackBodyImg = DynamicIndex.getTexture(PackBodyImgPath);
			RarityWeightedList = new ArrayList<WeightedItem<SecureInt>>();
			for (int i = 0; i < Rarities.length; i++) {
				RarityWeightedList.add(new WeightedItem<SecureInt>(new SecureInt(Rarities[i]), RarityWeights[i]));
			}
			CardPoolsByRarity = PoolsByRarity;
			for (RarityPools pools : CardPoolsByRarity) {
				pools.Pools = new ArrayList<WeightedItem<ArrayList<String>>>();
				for (int i = 0; i < pools.Cards.size(); i++) {
					pools.Pools.add(new WeightedItem<ArrayList<String>>(pools.Cards.get(i), pools.Weights[i]));
				}
			}
		}
	}

	public static class RarityPools {
		public ArrayList<ArrayList<String>> Cards;
		public float[] Weights;
		public transient ArrayList<WeightedItem<ArrayList<String>>> Pools;
	}
}
