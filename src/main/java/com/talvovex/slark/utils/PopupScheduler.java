/*
 * Pushes offer dialogs for entries in Game.dynamicData.buildings.items and counts promotions from
 * Game.dynamicData.discount that still apply to the player. showAllPopups and showRandomPopup both
 * pass an index to showPopup, which chooses the dialog type per entry. hasPendingPromo reads the
 * session country code and profile purchases and pushes nothing.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Discount;
import com.talvovex.slark.dynamic.DynamicIndex.BuyerDiscount.BuyerDiscountItem;
import com.talvovex.slark.scenes.OfferDialog;
import com.talvovex.slark.scenes.ShopPackageDialog;

import java.util.ArrayList;
import java.util.Random;

public class PopupScheduler {

	/**
	 * Seeded from the clock once, when the class loads.
	 */
	private static Random random = new Random(TimeUtils.millis());

	public static void showAllPopups() {
		final int popupSize = Game.dynamicData.buildings.items.size();
		for (int i = 0; i < popupSize; i++) {
			showPopup(i);
		}
	}

	/**
	 * Random.nextInt throws IllegalArgumentException for an empty list.
	 */
	public static void showRandomPopup() {
		final ArrayList<BuyerDiscountItem> titleTexts = Game.dynamicData.buildings.items;
		final int index = random.nextInt(titleTexts.size());
		showPopup(index);
	}

	public static boolean hasPendingPromo() {
		final Discount d = Game.dynamicData.discount;

		// The condition reduces to items being non-null and non-empty.
		if (d.items != null && (d.items == null || d.items.length != 0)) {
			int hasPendingPromo = 0;
			if( d.items != null){
				String countryCode = Game.sessionApi.getCountryCode();

				for (Discount.DiscountItem item : d.items) {
					// An empty country list makes the item apply in every country.
					boolean isTargetCountryMatched = item.countries.contains(countryCode) || item.countries.size()==0;
					if(isTargetCountryMatched){

						boolean hasHeroesPackage = item.link.contains("heroes_package");
						boolean hasNewHero = item.link.contains("new_hero");
						boolean hasDiscountPack = item.link.contains("discount_pack");
						boolean hasSpecialEventHero = item.link.contains("special_event_hero_pack") && (item.expiredDate > TimeUtils.millis());
						boolean hasSpecialOffer = item.link.contains("special_offer");
						if (hasHeroesPackage) {
							// Heroes-package items count only while the player has bought no hero
							// from that package.
							hasPendingPromo = (Game.profile.boughtHeroesInHeroesPackage.size() == 0) ? hasPendingPromo + 1 : hasPendingPromo;
							continue;
						}
						if (hasNewHero || hasSpecialEventHero || hasDiscountPack) {
							// These items count only when RewardUtils.hasAnyHero reports false for
							// the item's heroes.
							hasPendingPromo = (!RewardUtils.hasAnyHero(item.heroes)) ? hasPendingPromo + 1 : hasPendingPromo;
							continue;
						}
						// Items without a special offer link always count
						hasPendingPromo = (!hasSpecialOffer || SpecialOffers.hasAvailableSpecialOffer()) ? hasPendingPromo + 1 : hasPendingPromo;
					}
				}
			}

			return hasPendingPromo > 0;
		} else {
			return false;
		}
	}

	/**
	 * Both dialog types take their expiry from the shared buildings expiredDate, not from the
	 * entry; the index must lie within the items list.
	 */
	private static void showPopup(int index) {
		BuyerDiscountItem titleText = Game.dynamicData.buildings.items
				.get(index);
		if (titleText.useBossPartyHeroesShop)
			Game.sceneManager.pushScene(new ShopPackageDialog(titleText.bossPartyHeroesShopContent)
					.setPremium(true).setExpireTime(Game.dynamicData.buildings.expiredDate));
		else
			Game.sceneManager.pushScene(
					new OfferDialog(titleText).withEndTime(Game.dynamicData.buildings.expiredDate));
	}
}
