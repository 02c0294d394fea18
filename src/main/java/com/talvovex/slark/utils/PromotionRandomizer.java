package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.OfferDialog;
import com.talvovex.slark.scenes.ShopOfferScene;

import java.util.Random;

public class PromotionRandomizer {
	
	/**
	 * Shows nothing when popupId has no entry in dynamic data.
	 */
	public static void showBuyerPopup(String popupId) {
		if (Game.dynamicData.buyerDiscount.getItem(popupId) != null) {
			Game.sceneManager.pushScene(new OfferDialog(popupId));
		}
	}

	public static void rollPromotionDefault() {
		PromotionRandomizer.rollPromotion(5);
	}

	/**
	 * Proceeds when r <= probabilityPercent, so p+1 of 100 rolls pass. The default of 5 gives 6%,
	 * and 99 or more always passes.
	 */
	public static void rollPromotion(int probabilityPercent) {
		Random random = new Random();
		int r = random.nextInt(100);
		if (r > probabilityPercent) return;

		int i = random.nextInt(100);

		// Five 16% buckets (0-15 up to 64-79) plus a 20% remainder. A bucket whose hero condition
		// fails shows nothing.
		if (i < 16) {
			// popup basic bundle
			Game.sceneManager.pushScene(new ShopOfferScene());
		} else if (i < 16 * 2) {
			// ninetail discount
			// show discount if does not have hero by ninetail and does not have poisedon
			// else nothing
			if (!RewardUtils.hasHero("h032d1") && !RewardUtils.hasHero("h033d1")) {
				showBuyerPopup("buyer_discount_ninetails_poisedon");
			}
		} else if (i < 16 * 3) {
			// winter ninetail
			// show sale if does not have poisedon else nothing
			if (!RewardUtils.hasHero("h033d1")) {
				showBuyerPopup("buyer_discount_winter_1");
			}
		} else if (i < 16 * 4) {
			// noel discount
			// show sale if have poisedon else nothing
			if (RewardUtils.hasHero("h033d1")) {
				showBuyerPopup("buyer_discount_noel");
			}
		} else if (i < 16 * 5) {
			// centaur discount
			// show sale if does not have ninetail else nothing
			if (!RewardUtils.hasHero("h032d1")) {
				showBuyerPopup("buyer_discount_winter_h032");
			}
		} else {
			showBuyerPopup("buyer_discount_winter_2");
		}
	}
}
