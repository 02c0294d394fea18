package com.talvovex.slark.features.cardgame.data;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The card-game shop: groups of items, and every item by Lid in ShopItemsMap (filled by
 * CardGameData). An item is paid in cash (Cash, an in-app purchase), in gold and gems (Price) or by
 * a rewarded video (IsRewardAds, which grants Reward Multiply times).
 */
public class ShopData {
	public ArrayList<ShopGroup> Groups;
	public transient HashMap<String, ShopItem> ShopItemsMap = new HashMap<String, ShopItem>();

	public static class ShopGroup {
		public String Name;
		public ArrayList<ShopItem> ShopItems;
	}

	public static class ShopItem {
		public String Lid;
		public String Name;
		public String Desc;
		public SecureFloat Cash;
		public Price Price;
		public boolean IsRewardAds;
		public Reward Reward;
		public SecureInt Multiply = new SecureInt(1);
	}

	public static class Price {
		public int Gold;
		public int Gem;

		public int GetGold() {
			return Gold;
		}

		public int GetGem() {
			return Gem;
		}
	}
}
