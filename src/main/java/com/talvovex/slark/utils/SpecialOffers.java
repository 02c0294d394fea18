/*
 * Works out which special offers from the dynamic data may be shown, recording the outcome in each
 * offer's purchased flag and purchaseTag, and builds a label for the offer with the highest
 * savings. updateSpecialOffers runs the local checks and may send a server request that sets the
 * flag later through a callback; createSpecialOfferActor reads those flags, so it reflects only
 * results already received. hasAvailableSpecialOffer checks only the enable switch of offers not
 * yet bought, skipping the hero and server conditions.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.HttpMessage.HttpCallback;
import com.talvovex.slark.dynamic.DynamicIndex.SpecialOfferShop.SpecialOffer;
import com.talvovex.slark.dynamic.DynamicIndex.SpecialOfferShop.SpecialOfferCondition;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.SpecialOfferScene;

import java.util.ArrayList;

public class SpecialOffers {

	/**
	 * Offers that fail or are skipped are reset, so a flag left over from an earlier call is never
	 * kept.
	 */
	public static void updateSpecialOffers(boolean useHttpCase) {
		if (!Game.sessionApi.showSpecialOffers) {
			return;
		}

		SpecialOffer[] offers = Game.dynamicData.bossConfig.offers;
		final ArrayList<String> boughtSpecialOffers = Game.profile.boughtSpecialOffers;
		for (final SpecialOffer offer : offers) {
			// If content is not available or already bought, don't need to check condition for it
			if (!RewardUtils.canClaimRewards(offer.content) || boughtSpecialOffers.contains(offer.lid)) {
				offer.purchased = false;
				offer.purchaseTag = null;
				continue;
			}
			SpecialOfferCondition condition = offer.condition;
			// The checks narrow the flag step by step: enable first, then any owned hero from
			// notHasHeroes turns it off, then at least one hero from hasAnyHeroes must be owned;
			// an empty hasAnyHeroes list turns it off.
			offer.purchased = condition.enable;
			if (offer.purchased && condition.notHasHeroes != null) {
				for (int i = 0, size = condition.notHasHeroes.length; i < size; i++) {
					if (RewardUtils.hasHero(condition.notHasHeroes[i])) {
						offer.purchased = false;
						break;
					}
				}
			}
			if (offer.purchased && condition.hasAnyHeroes != null) {
				boolean result = false;
				for (int i = 0, size = condition.hasAnyHeroes.length; i < size; i++) {
					if (RewardUtils.hasHero(condition.hasAnyHeroes[i])) {
						result = true;
						break;
					}
				}
				offer.purchased = result;
			}

			// Without useHttpCase, an offer with a server condition keeps the result of the local
			// checks alone.
			if (offer.purchased && condition.httpCase != null && useHttpCase) {
				// Cleared before the request so the offer stays hidden until the server answers.
				offer.purchased = false;
				offer.purchaseTag = null;
				HttpCallback callback = new HttpCallback() {
					private static final String DECOR_PREFIX = "decor ";
					private static final String ENABLE_VALUE = "enable";

					@Override
					public void onResponse(String result) {
						// A reply of "decor " followed by text shows the offer and keeps that text
						// as its tag, "enable" shows it with no tag, and any other reply or an
						// error hides it.
						if (result.startsWith(DECOR_PREFIX)) {
							offer.purchased = true;
							offer.purchaseTag = result.substring(DECOR_PREFIX.length());
						} else if (result.equals(ENABLE_VALUE)) {
							offer.purchased = true;
						} else {
							offer.purchased = false;
						}
					}

					@Override
					public void onError(String message) {
						offer.purchased = false;
					}
				};
				GameServerApi.sendDynamicRequest(condition.httpCase, Game.core, callback);
			}
		}
	}

	public static boolean hasAvailableSpecialOffer() {
		if (Game.sessionApi.showSpecialOffers) {
			SpecialOffer[] offers = Game.dynamicData.bossConfig.offers;
			final ArrayList<String> boughtSpecialOffers = Game.profile.boughtSpecialOffers;
			for (final SpecialOffer offer : offers) {
				// If content is not available or already bought, don't need to check condition for it
				if (!RewardUtils.canClaimRewards(offer.content) || boughtSpecialOffers.contains(offer.lid)) {
					continue;
				}
				SpecialOfferCondition condition = offer.condition;
				// Returns true at the first unbought offer with claimable content whose enable
				// switch is on.
				if (condition.enable) {
					return true;
				}
			}
		}
		return false;
	}

	public static void init() {
		updateSpecialOffers(true);
	}

	/**
	 * Create the actor for switching to Special Offer Scene
	 */
	public static Actor createSpecialOfferActor() {
		if (Game.sessionApi.showSpecialOffers) {
			SpecialOffer[] offers = Game.dynamicData.bossConfig.offers;
			SpecialOffer bestOffer = null;
			for (final SpecialOffer offer : offers) {
				if (offer.purchased) {
					// Picks the highest savePercent among flagged offers; on a tie the earlier
					// offer wins because the comparison is strict.
					if (bestOffer == null || offer.savePercent > bestOffer.savePercent) {
						bestOffer = offer;
					}
				}
			}
			// Returns null when offers are turned off for the session or no offer is flagged;
			// otherwise the label shows the name and the savings truncated to a whole percent, and
			// a change event opens the special offer scene and logs the click.
			if (bestOffer != null) {
				Actor result;
				result = Game.uiController.createNormalLabel(TextFormat.joinToString(
						bestOffer.name, " -", (int) bestOffer.savePercent, '%'));
				result.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Game.sceneManager.pushScene(new SpecialOfferScene());
						AnalyticsLogger.logSpecialOfferShopClick();
					}
				});
				return result;
			}
		}
		return null;
	}

}
