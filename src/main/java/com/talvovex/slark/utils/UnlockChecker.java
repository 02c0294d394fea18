/*
 * Checks shop entries against their unlock conditions through GameDataUtils.checkUnlockConditions,
 * using the shop data in Game.dynamicData. countUnlocked tallies entries, relying on RewardUtils
 * for ownership and on ShopComboUtils.isComboAvailable for combos. isUnlocked reports whether a
 * lid appears in an unlocked hero, unit or equipment entry or inside any combo.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Shop;
import com.talvovex.slark.dynamic.DynamicIndex.Shop.ShopCombo;
import com.talvovex.slark.dynamic.DynamicIndex.Shop.ShopItem;

// Counts and looks up shop entries whose unlock conditions are met
public class UnlockChecker {

	/**
	 * The class holds only static methods, so no instance is ever needed.
	 */
	private UnlockChecker() {
		// hide constructor
	}

	/**
	 * Equipment counts once its conditions are met, even if owned. Units count only when
	 * ownsUnit is false, heroes only when not owned, and combos only when available.
	 */
	public static int countUnlocked() {
		int count = 0;

		Shop shop = Game.dynamicData.shop;

		for (int i = 0, len = shop.equipments.length; i < len; i++) {
			ShopItem item = shop.equipments[i];
			if (GameDataUtils.checkUnlockConditions(item.conditionToUse)) {
				// Ignore owned
				count++;
			}
		}

		for (int i = 0, len = shop.units.length; i < len; i++) {
			ShopItem item = shop.units[i];
			if (GameDataUtils.checkUnlockConditions(item.conditionToUse) && !RewardUtils.ownsUnit(item.item)) {
				count++;
			}
		}

		for (int i = 0, len = shop.heroes.length; i < len; i++) {
			ShopItem item = shop.heroes[i];
			if (GameDataUtils.checkUnlockConditions(item.conditionToUse) && !RewardUtils.hasHero(item.item)) {
				// Ignore owned
				count++;
			}
		}

		for (int i = 0, len = shop.combos.length; i < len; i++) {
			ShopCombo combo = shop.combos[i];
			// isComboAvailable also tests conditionToSee, so a combo counts exactly when it is
			// available.
			if (GameDataUtils.checkUnlockConditions(combo.conditionToSee) && ShopComboUtils.isComboAvailable(combo)) {
				count++;
			}
		}
		return count;
	}

	public static boolean isUnlocked(String itemEquipLid) {
		// The lists are tried in the order heroes, units, equipment and then combos, stopping at
		// the first hit; a combo match needs no unlock condition.
		Shop shop = Game.dynamicData.shop;

		return containsEntry(itemEquipLid, shop.heroes)
				|| containsEntry(itemEquipLid, shop.units)
				|| containsEntry(itemEquipLid, shop.equipments)
				|| containsCombo(itemEquipLid, shop.combos);
	}

	// ========================================================
	// Private
	// ========================================================

	private static boolean containsCombo(String itemEquipLid, ShopCombo[] combos) {
		// Any combo holding the lid among its heroes, units or equipment counts, whether or not
		// that combo is visible or available.
		for (DynamicIndex.Shop.ShopCombo combo : combos) {
			if (GameDataUtils.containsString(itemEquipLid, combo.heroes)
					|| GameDataUtils.containsString(itemEquipLid, combo.units)
					|| GameDataUtils.containsString(itemEquipLid, combo.equipments)) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsEntry(String itemEquipLid, ShopItem[] shopItems) {
		for (DynamicIndex.Shop.ShopItem item : shopItems) {
			// The lid must match and that same entry must meet its conditions; item.item is called
			// first, so it must not be null.
			if (item.item.equals(itemEquipLid) && GameDataUtils.checkUnlockConditions(item.conditionToUse)) {
				return true;
			}
		}
		return false;
	}
}
