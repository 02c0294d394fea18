/*
 * Filters reward entries against the profile's record of rewarded items, and routes auto gifts and
 * race rewards either to a scene or straight to the server. Auto gifts whose id is already in
 * receivedAutoGift are claimed through GameServerApi without a scene; the rest get a gift scene
 * pushed on the scene manager. A race reward's id is recorded in the profile before its scene is
 * pushed, so each race id shows at most one scene. isUnconditional reports whether a Reward grants
 * nothing.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.http.model.RaceUserRewardHttp;
import com.talvovex.slark.scenes.AutoGiftScene;
import com.talvovex.slark.scenes.GiftScene;
import com.talvovex.slark.scenes.RaceRewardScene;

import java.util.ArrayList;
import java.util.Arrays;

public class RewardHelper {
	/**
	 * Appends to result, without clearing it, every item whose lid is not in itemsRewardedEffect,
	 * keeping input order and duplicates.
	 */
	public static void addNonRewardedItems(ArrayList<CommonEntry> result, ArrayList<? extends CommonEntry> items) {
		ArrayList<String> rewardedItems = Game.profile.itemsRewardedEffect;
		for (int i = 0, n = items.size(); i < n; i++) {
			CommonEntry item = items.get(i);
			if (!rewardedItems.contains(item.lid)) {
				result.add(item);
			}
		}
	}
	
	/**
	 * Like addNonRewardedItems, but a lid repeated within items is added only once, at its first
	 * occurrence.
	 */
	public static void addUniqueNonRewardedItems(ArrayList<CommonEntry> result, ArrayList<CommonEntry> items) {
		ArrayList<String> rewardedItems = Game.profile.itemsRewardedEffect;
		ArrayList<String> proccessedItems = new ArrayList<String>();
		for (int i = 0, n = items.size(); i < n; i++) {
			CommonEntry item = items.get(i);
			String itemId = item.lid;
			if (!rewardedItems.contains(itemId) && !proccessedItems.contains(itemId)) {
				result.add(item);
				proccessedItems.add(itemId);
			}
		}
	}

	/**
	 * Splits the gifts into unreceived ones, shown together in a single AutoGiftScene, and
	 * already-received ones, sent in one batch claim with no scene.
	 */
	public static void claimAutoGifts(AutoGiftHttp[] autoGifts) {
		Profile profile = Game.profile;
		ArrayList<AutoGiftHttp> requireGiftScene = new ArrayList<AutoGiftHttp>(
				Arrays.asList(autoGifts));
		ArrayList<AutoGiftHttp> noNeedGiftScene = new ArrayList<AutoGiftHttp>();

		ArrayList<Integer> receivedAutoGift = profile.receivedAutoGift;

		// Runs backwards so remove(i) never shifts an entry not yet visited. As a result,
		// noNeedGiftScene is in reverse input order: received gifts at indexes 0 and 2 give [2,
		// 0].
		for (int i = requireGiftScene.size() - 1; i >= 0; --i) {
			AutoGiftHttp autoGift = requireGiftScene.get(i);
			if (receivedAutoGift.contains(autoGift.auto_gift_id)) {
				// Already received: no gift scene, only submit to the server
				requireGiftScene.remove(i);
				noNeedGiftScene.add(autoGift);
			}
		}

		if (requireGiftScene.size() > 0) {
			AutoGiftScene autoGiftScene = new AutoGiftScene(
					requireGiftScene
							.toArray(new AutoGiftHttp[requireGiftScene.size()]));
			Game.sceneManager.pushScene(autoGiftScene);
		}

		if (noNeedGiftScene.size() > 0) {
			GameServerApi.claimAutoGiftMultiple(noNeedGiftScene
					.toArray(new AutoGiftHttp[noNeedGiftScene.size()]));
		}
	}

	/**
	 * Shows a GiftScene when the gift is not yet received; otherwise claims it on the server
	 * directly.
	 */
	public static void claimAutoGift(AutoGiftHttp autoGifts) {
		if (!Game.profile.receivedAutoGift.contains(autoGifts.auto_gift_id)) {
			GiftScene giftScene = new GiftScene(autoGifts);
			Game.sceneManager.pushScene(giftScene);
		} else {
			GameServerApi.claimAutoGift(autoGifts.auto_gift_id);
		}
	}

	public static void claimRaceRewards(RaceUserRewardHttp[] rewards) {
		ArrayList<Integer> receivedRaceRewards = Game.profile.receivedRaceRewards;

		for (RaceUserRewardHttp raceReward : rewards) {
			Integer raceInfoId = raceReward.race_info_id;
			// An entry with no race id is skipped, since it cannot be checked against
			// receivedRaceRewards.
			if (raceInfoId == null) continue;

			if (!receivedRaceRewards.contains(raceInfoId)) {
				// Recording the id before the scene is pushed means a repeated id later in the
				// same array finds it and shows no second scene.
				Game.profile.receivedRaceRewards.add(raceReward.race_info_id);

				RaceRewardScene rs = new RaceRewardScene(raceReward);
				Game.sceneManager.pushScene(rs);
			}
		}
	}

	/**
	 * True only when gold and gems both reveal to 0 and the heroes, units and equipments arrays
	 * are each null or empty.
	 */
	public static boolean isUnconditional(Reward r) {
		if (r.gold.reveal() != 0)
			return false;
		if (r.gems.reveal() != 0)
			return false;
		if (r.heroes != null && r.heroes.length != 0)
			return false;
		if (r.units != null && r.units.length != 0)
			return false;
		if (r.equipments != null && r.equipments.length != 0)
			return false;

		return true;
	}
}
