/*
 * Grants, revokes, counts and looks up heroes, units, equipment, cosmetics and currency on the
 * shared static profile in Game.profile, with item definitions resolved through Game.dynamicData.
 * A Reward is expanded into catalog entries by collectRewardItems, which grantScaledRewards then
 * adds one by one through the add*Item helpers, while revokeRewards undoes a Reward through the
 * remove* helpers. Any change to the primary hero or the hero roster is bracketed by
 * checkHashHeroesList before and makeHashHeroesList after. Equipment and unit changes are mirrored
 * into the profile's equipment map through addOne/removeOneEquipementFromMap_before. loadProfile
 * must load the store before initFirstData runs.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.CosmeticUserData;
import com.talvovex.slark.common.model.GiftcodeContent;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.ConstantsData;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.MainMenuScene;

import java.util.ArrayList;
import java.util.Map;

/**
 * Static-only helper class; the private constructor blocks instantiation.
 */
public class RewardUtils {

	private RewardUtils() {
	}

	/**
	 * Resolves each id in the reward to its catalog entry in the order heroes, units, equipment,
	 * cosmetics; ids missing from the catalog are dropped silently. When excludeOwnedItems is set,
	 * heroes of an owned family and owned non-portable units are skipped, but equipment and
	 * cosmetics are always included.
	 */
	private static ArrayList<DynamicIndex.CommonEntry> collectRewardItems(
			Reward item, boolean excludeOwnedItems) {
		DynamicIndex dynamicData = Game.dynamicData;

		ArrayList<DynamicIndex.CommonEntry> result = new ArrayList<DynamicIndex.CommonEntry>();

		// Heroes
		if (item.heroes != null) {
			for (int i = 0, n = item.heroes.length; i < n; ++i) {
				String heroId = item.heroes[i];

				if (excludeOwnedItems && hasHero(heroId)) {
					AppLog.info("Profile already have hero ", heroId,
							", do not return as available reward item");
					continue;
				}

				Hero hero = dynamicData.getHero(heroId);
				if (hero != null)
					result.add(hero);
			}
		}

		// Units
		if (item.units != null) {
			for (int i = 0, n = item.units.length; i < n; ++i) {
				String unitId = item.units[i];

				// ownsUnit is true only for a non-portable unit already in the roster or army.
				// Portable units are never excluded.
				if (excludeOwnedItems && ownsUnit(unitId)) {
					AppLog.info("Profile already have unit ", unitId,
							", do not return as available reward item");
					continue;
				}

				UnitData unit = dynamicData.getUnit(unitId);
				if (unit != null)
					result.add(unit);
			}
		}

		if (item.equipments != null) {
			for (int i = 0, n = item.equipments.length; i < n; ++i) {
				Equipment equipment = dynamicData.getEquipment(item.equipments[i]);
				if (equipment != null)
					result.add(equipment);
			}
		}

		// Cosmetics
		if (item.cosmeticUse != null) {
			// Only the cosmetic ids are used here; the use counts in the map values are applied by
			// grantScaledRewards, not by this list.
			for (Map.Entry<String, SimpleSecureInt> statusEntry : item.cosmeticUse.entrySet()) {
				Cosmetic cosmetic = dynamicData.cosmeticsById.get(statusEntry.getKey());
				if (cosmetic != null) {
					result.add(cosmetic);
				}
			}
		}

		return result;
	}

	/**
	 * Checks the primary hero first, then the roster in order, and returns the first id in the
	 * same family as baseId, or null when none matches.
	 */
	public static String findMatchingHero(String baseId) {
		Profile p = Game.profile;
		if (GameDataUtils.isSameHeroFamily(baseId, p.hero)) {
			return p.hero;
		}

		ArrayList<String> heroes = p.heroes;
		for (int i = 0, n = heroes.size(); i < n; i++) {
			String heroId = heroes.get(i);
			if (GameDataUtils.isSameHeroFamily(baseId, heroId)) {
				return heroId;
			}
		}
		return null;
	}

	/**
	 * Short-circuits on the first owned hero; a null array yields false.
	 */
	public static boolean hasAnyHero(String... heroIds) {
		if (heroIds != null) {
			for (String heroId : heroIds) {
				boolean has = hasHero(heroId);
				if (has)
					return has;
			}
		}
		return false;
	}

	/**
	 * Counts equipment as owned when it is either in the equipped list or in the inventory;
	 * hasEquipment below checks the equipped list only.
	 */
	public static boolean hasEquipmentOwned(String equipmentId) {
		Profile p = Game.profile;
		return p.equipments.contains(equipmentId)
				|| p.inventory.contains(equipmentId);
	}

	public static boolean hasEquipment(String equipmentId) {
		Profile p = Game.profile;
		return p.equipments.contains(equipmentId);
	}

	public static boolean hasHero(String baseId) {
		return hasHeroMatch(baseId, false);
	}

	/**
	 * Iterates one step past the roster so that the last pass (i == n) checks the primary hero;
	 * with an empty roster only the primary is checked. exactMatch compares ids with equals,
	 * otherwise any hero of the same family counts.
	 */
	public static boolean hasHeroMatch(String baseId, boolean exactMatch) {
		Profile p = Game.profile;
		ArrayList<String> heroes = p.heroes;
		for (int i = 0, n = heroes.size(); i <= n; i++) {
			String heroId;
			if (i < n) {
				heroId = heroes.get(i);
			} else {
				heroId = p.hero;
			}

			if (exactMatch) {
				if (baseId.equals(heroId))
					return true;
			} else {
				boolean sameHeroFamily = GameDataUtils.isSameHeroFamily(baseId,
						heroId);
				if (sameHeroFamily)
					return true;
			}
		}
		return false;
	}

	/**
	 * Unknown unit ids and portable units report false, so portable units can be granted again by
	 * addUnitItem.
	 */
	public static boolean ownsUnit(String unitId) {
		UnitData unitData = Game.dynamicData.getUnit(unitId);
		if (unitData != null) {
			return unitData.portable ? false : hasUnitOrInArmy(unitId);
		}
		return false;
	}

	public static boolean hasUnitOrInArmy(String unitId) {
		Profile p = Game.profile;
		return p.units.contains(unitId) || p.army.contains(unitId);
	}

	public static boolean hasUnitInRoster(String unitId) {
		Profile p = Game.profile;
		return p.units.contains(unitId);
	}

	/**
	 * Sums points over the primary hero and every non-null roster hero, then counts payment order
	 * ids longer than five characters other than the two subscription ids. Returns true only when
	 * points are positive and that count is zero; for example points 3 with one qualifying order
	 * gives false.
	 */
	public static boolean isEligibleForFreePoints() {
		int points = Game.profile.getPointsFromHero(Game.profile.hero);
		if (Game.profile.heroes.size() > 0) {
			for (int i = 0; i < Game.profile.heroes.size(); i++) {
				String id = Game.profile.heroes.get(i);
				if (id != null)
					points += Game.profile.getPointsFromHero(id);
			}
		}
		int spend = 0;
		if (Game.profile.normalPaymentOrdersId.size() > 0) {
			for (int i = 0; i < Game.profile.normalPaymentOrdersId.size(); i++) {
				String id = Game.profile.normalPaymentOrdersId.get(i);
				if (id == null || id.length() <= 5)
					continue;
				if (id.equals("freemium_subscription_gem")
						|| id.equals("hi_subscription_gem")) {
					continue;
				}

				spend++;
			}
		}

		if (points > 0) {
			if (spend > 0)
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Returns the result of isHeroLocked with no guild allowance and all region ids zero, so true
	 * here means the hero is owned by exact id and placed in no region or guild slot.
	 */
	public static boolean isHeroAvailable(String heroId) {
		return isHeroBlocked(heroId, false, 0);
	}

	public static boolean isHeroBlocked(String heroId, boolean allowGuild,
			int pvId) {
		return isHeroLocked(heroId, allowGuild, pvId, 0, 0);
	}

	/**
	 * Returns true only when the exact hero id is owned and none of the placements apply; any
	 * island or attack-defend placement, a donation, or a region placement differing from the
	 * passed id returns false. A pv region matching pvId is tolerated only while gaId is 0, and a
	 * ga region matching gaId only while pvId is 0. For example heroAtPvRegionMap holding 4 with
	 * pvId 4 and gaId 0 still counts as available.
	 */
	public static boolean isHeroLocked(String heroId, boolean allowGuild,
			int pvId, int gaId, int pvId2024) {
		if (hasHeroMatch(heroId, true)) {
			String islandRegion = Game.profile.heroAtIslandMap.get(heroId);
			Integer adRegion = Game.profile.heroAtAdRegionMap.get(heroId);
			Integer donatedGuildHero = Game.profile.donatedGuildHeroForApplying
					.get(heroId);

			String donated = Game.profile.donatedGuildHero;

			Integer pvRegion = Game.profile.heroAtPvRegionMap.get(heroId);
			Integer gaRegion = Game.profile.heroAtGaRegionMap.get(heroId);

			Integer pvRegion2024 = Game.profile.heroAtPvRegionMap2024
					.get(heroId);

			if (islandRegion != null
					|| adRegion != null
					|| (pvRegion != null && pvRegion != pvId && gaId == 0)
					|| (pvRegion2024 != null && pvRegion2024 != pvId2024 && gaId == 0)
					|| (gaRegion != null && gaRegion != gaId && pvId == 0)
					|| (!allowGuild && donatedGuildHero != null)
					|| (donated != null && donated.equals(heroId))) {
				return false;
			}
			return true;// true if available, not blocked
		} else {
			return false;
		}
	}

	/**
	 * Refuses the reward when any hero family or non-portable unit in it is already owned;
	 * equipment does not affect the result.
	 */
	public static boolean canClaimRewards(Reward rew) {
		if (rew.heroes != null) {
			for (int i = 0, n = rew.heroes.length; i < n; ++i) {
				if (hasHero(rew.heroes[i])) {
					return false;
				}
			}
		}

		if (rew.units != null) {
			for (int i = 0, n = rew.units.length; i < n; ++i) {
				if (ownsUnit(rew.units[i])) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Matches by substring, excluding the exact id, so heroId "h07" with keys "h07", "h07_atk" and
	 * "h070_def" removes the last two; the exact key is removed separately by removeHero. Keys are
	 * gathered first so the key set is not changed while it is being iterated.
	 */
	public static boolean removeUpgradesFor(String heroId) {
		UpgradeData data = Game.profile.upgradeData;

		ArrayList<String> toRemoves = new ArrayList<String>();
		for (String upgradeId : data.keySet()) {
			if (!upgradeId.equals(heroId) && upgradeId.contains(heroId)) {
				toRemoves.add(upgradeId);
			}
		}

		boolean removed = toRemoves.size() > 0;
		for (int i = 0, n = toRemoves.size(); i < n; i++) {
			data.removeUpgrade(toRemoves.get(i));
		}

		return removed;
	}

	/**
	 * Tries the inventory before the equipped list and removes only the first occurrence; the
	 * equipment map and the sell achievement are updated only when something was removed.
	 */
	public static boolean removeEquipment(String equipmentId) {
		Profile p = Game.profile;

		boolean removed = p.inventory.remove(equipmentId);

		if (!removed) {
			removed = p.equipments.remove(equipmentId);
		}

		if (removed) {
			Game.profile.removeOneEquipementFromMap_before(equipmentId);
			if (Game.sessionApi.enableGameServices) {
				Game.sessionApi.getGameServicesHelper().incrementAchievement(
						Game.sessionApi.ACH_SELL_X_ITEMS, 1);
			}
		}

		return removed;
	}

	/**
	 * Removing the primary hero promotes the first roster hero to primary, so it throws when the
	 * roster is empty rather than leaving no primary. Upgrade data for the hero id and all
	 * upgrades whose keys contain it are cleared only on a successful removal.
	 */
	public static boolean removeHero(String heroId) {
		Profile p = Game.profile;

		p.checkHashHeroesList();

		boolean removed;
		if (p.hero.equals(heroId)) {
			if (p.heroes.size() == 0)
				throw new RuntimeException("Have none hero");

			p.hero = p.heroes.remove(0);
			removed = true;
		} else {
			removed = p.heroes.remove(heroId);
		}

		p.makeHashHeroesList();

		if (removed) {
			p.upgradeData.removeUpgrade(heroId);
			removeUpgradesFor(heroId);
		}

		return removed;
	}

	/**
	 * Subtracts the reward's gold, gems and tickets, then removes its heroes, units and equipment
	 * and lowers cosmetic use counts by the granted amounts.
	 */
	public static void revokeRewards(Reward rewardData) {
		Profile p = Game.profile;

		// Revoke simple amounts
		CostUtils.change(-rewardData.gold.reveal(),
				-rewardData.gems.reveal(), -rewardData.tickets.reveal(),
				0, 0);

		// Revoke heroes
		if (rewardData.heroes != null && rewardData.heroes.length > 0) {
			for (int i = 0, n = rewardData.heroes.length; i < n; ++i) {
				String heroId = rewardData.heroes[i];
				// The roster-size guard keeps removeHero from throwing when the matching hero is
				// the primary one and no replacement exists; in that case the hero is kept.
				if (hasHero(heroId) && p.heroes.size() > 0) {
					removeHero(findMatchingHero(heroId));
				}
			}
		}

		// Revoke units
		if (rewardData.units != null && rewardData.units.length > 0) {
			for (int i = 0, n = rewardData.units.length; i < n; ++i) {
				String unitId = rewardData.units[i];
				removeUnit(unitId);
			}
		}

		// Revoke equipments
		if (rewardData.equipments != null && rewardData.equipments.length > 0) {
			for (int i = 0, n = rewardData.equipments.length; i < n; ++i) {
				String equipmentId = rewardData.equipments[i];
				removeEquipment(equipmentId);
			}
		}

		// Revoke cosmetics
		if (rewardData.cosmeticUse != null) {
			for (Map.Entry<String, SimpleSecureInt> statusEntry : rewardData.cosmeticUse.entrySet()) {
				p.decreaseCosmeticUseCount(statusEntry.getKey(), statusEntry.getValue().reveal());
			}
		}
	}

	/**
	 * Checks the army before the roster and removes only the first occurrence; the unit id is also
	 * removed from the equipment map, mirroring addUnitItem.
	 */
	public static boolean removeUnit(String unitId) {
		Profile p = Game.profile;

		boolean removed = p.army.remove(unitId);
		if (!removed) {
			removed = p.units.remove(unitId);
		}

		if (removed) {
			Game.profile.removeOneEquipementFromMap_before(unitId);
		}

		return removed;
	}

	/**
	 * The store must be loaded before its data is read, and initFirstData must see the new profile
	 * before the main menu scene is opened.
	 */
	public static void loadProfile() {
		// Load profile
		Game.profileStore.load();
		Game.profile = Game.profileStore.getData();

		initFirstData();
		Game.sceneManager.gotoScene(new MainMenuScene());
	}

	/**
	 * Shows a toast for each placement the hero has, except that an island placement with a known
	 * island shows only its toast and returns. The island map is keyed by the catalog entry's lid,
	 * the other maps by the heroId argument; unknown heroes show nothing.
	 */
	public static void showHeroLocationInfo(String heroId) {
		Hero hero = Game.dynamicData.getHero(heroId);

		if (hero != null) {
			String islandRegion = Game.profile.heroAtIslandMap.get(hero.lid);
			Integer adRegion = Game.profile.heroAtAdRegionMap.get(heroId);

			if (islandRegion != null) {
				String islandId = GameDataUtils
						.getSuffixAfterSeparator(islandRegion);
				CommonEntry mapData = Game.dynamicData.getIsland(islandId);
				if (mapData != null) {
					Toast2.showFormattedToast(hero.name,
							Game.tModel.space_is_at_island_space, mapData.name);
					return;
				}
			}

			if (adRegion != null) {
				DynamicIndex.AttackDefend.AdRegion resultRegion = null;

				AdRegion[] regions = Game.dynamicData.attackDefend.regions;

				for (int i = 0, n = regions.length; i < n; ++i) {
					if (regions[i].id == adRegion) {
						resultRegion = regions[i];
						break;
					}
				}

				if (null != resultRegion) {
					Toast2.showFormattedToast(hero.name,
							Game.tModel.space_is_at_ad_region_space,
							resultRegion.name);
				}
			}

			String donated = Game.profile.donatedGuildHero;
			// Each donation check shows its toast independently of the other.
			if (donated != null && donated.equals(heroId)) {
				Toast2.showToast("This hero is donated to your guild.");
			}
			if (Game.profile.donatedGuildHeroForApplying.get(heroId) != null) {
				Toast2.showToast("This hero is donated to your guild.");
			}

			Integer pvRegion = Game.profile.heroAtPvRegionMap.get(heroId);

			if (pvRegion != null) {
				DynamicIndex.AttackDefend.AdRegion resultRegion = null;

				AdRegion[] regions = Game.dynamicData.partiesVersus.regions;

				for (int i = 0, n = regions.length; i < n; ++i) {
					if (regions[i].id == pvRegion) {
						resultRegion = regions[i];
						break;
					}
				}

				if (null != resultRegion) {
					Toast2.showFormattedToast(hero.name,
							Game.tModel.space_is_at_pv_region_space,
							resultRegion.name);
				}
			}

			Integer gaRegion = Game.profile.heroAtGaRegionMap.get(heroId);
			if (gaRegion != null) {
				// The grand arena toast is skipped when its region id equals the parties-versus
				// region id.
				if (pvRegion == null || !pvRegion.equals(gaRegion)) {
					DynamicIndex.AttackDefend.AdRegion resultRegion = null;

					AdRegion[] regions = Game.dynamicData.grandArena.regions;

					for (int i = 0, n = regions.length; i < n; ++i) {
						if (regions[i].id == gaRegion) {
							resultRegion = regions[i];
							break;
						}
					}

					if (null != resultRegion) {
						Toast2.showFormattedToast(hero.name,
								Game.tModel.space_is_at_ga_region_space,
								resultRegion.name);
					}
				}
			}

			Integer pvRegion2024 = Game.profile.heroAtPvRegionMap2024
					.get(heroId);
			if (pvRegion2024 != null) {
				DynamicIndex.AttackDefend.AdRegion resultRegion = null;

				// The 2024 region id is looked up in the same partiesVersus region list as the
				// regular pv region.
				AdRegion[] regions = Game.dynamicData.partiesVersus.regions;

				for (int i = 0, n = regions.length; i < n; ++i) {
					if (regions[i].id == pvRegion2024) {
						resultRegion = regions[i];
						break;
					}
				}

				if (null != resultRegion) {
					Toast2.showFormattedToast(hero.name,
							Game.tModel.space_is_at_pv2024_region_space,
							resultRegion.name);
				}
			}
		}
	}

	/**
	 * When heroId differs from the primary, it is removed from the roster and the old primary is
	 * inserted at the front; a heroId not in the roster still becomes primary.
	 */
	public static void setPrimaryHero(String heroId) {
		Profile p = Game.profile;

		p.checkHashHeroesList();

		if (!heroId.equals(p.hero)) {
			String previousHero = p.hero;
			p.hero = heroId;
			p.heroes.remove(heroId);
			p.heroes.add(0, previousHero);
		}

		p.makeHashHeroesList();
	}

	/**
	 * Promotes the first roster hero that isHeroAvailable accepts; returns false when the roster
	 * is empty or none qualifies.
	 */
	public static boolean promoteAvailableHero() {
		if (Game.profile.heroes.size() > 0) {
			String newHero = findFirstAvailableHero();
			if (newHero != null) {
				setPrimaryHero(newHero);
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the oldest entries from the front until 500 remain, then shrinks the backing array.
	 */
	private static void trimHeroItemLogs() {
		if ((Game.profile.heroesitem_source.size() > 500)) {
			while ((Game.profile.heroesitem_source.size() > 500)) {
				Game.profile.heroesitem_source.remove(0);
			}
			Game.profile.heroesitem_source.trimToSize();
		}
	}

	/**
	 * skipIntro whitelists everyone; otherwise the profile's user id is searched linearly in the
	 * configured whitelist.
	 */
	public static boolean isWhitelisted() {
		if (GameConfig.skipIntro) {
			return true;
		} else {
			int uid = Game.profile.getUserId();
			int i = 0;
			while (i < Game.SessionState.enableConfig.whitelistuid.length) {
				if (Game.SessionState.enableConfig.whitelistuid[i] == uid) {
					return true;
				}
				i++;
			}
		}
		return false;
	}

	/**
	 * Joins the ingredient ids, drops the final character of the joined string, then appends "=",
	 * the new hero id, "-" and the formatted time; the profile is saved immediately after adding
	 * the log.
	 */
	public static void logHeroCombination(ArrayList<String> arrHeroId,
			String newHeroId, long time) {
		String s = "";
		for (String heroId : arrHeroId) {
			s = TextFormat.join(s, heroId, "+");
		}
		String log = TextFormat.join(s.substring(0, s.length() - 1), "=",
				newHeroId, "-", DateUtils.formatDate(time));
		Game.profile.heroCombinationLogs.add(log);
		Game.profileStore.save();
	}

	/**
	 * Sets the even index slot*2 to 1 only when slot is non-negative and that index exists; for
	 * example slot 2 writes index 4 and needs a size of at least 5.
	 */
	public static void markSfHeroInfo(int slot) {
		if (Game.profile.sfHeroInfo != null) {
			int size = Game.profile.sfHeroInfo.size();
			if (size > (slot * 2)) {
				if (slot >= 0) {
					Game.profile.sfHeroInfo.set(slot * 2, 1);
				}
			}
		}
	}

	/**
	 * Grants the reward unscaled by delegating with multiplier 1.
	 */
	public static ArrayList<DynamicIndex.CommonEntry> grantRewards(Reward rewardData,
																   String source) {
		return grantScaledRewards(rewardData, 1.0F, source);
	}

	/**
	 * Currency is scaled and rounded with MathUtils.round, for example 15 gold at multiplier 1.5
	 * gives 22.5 and rounds to 23. Items come from the strict collection, so owned hero families
	 * and owned non-portable units are not granted again. Returns the entry list that was granted.
	 */
	public static ArrayList<DynamicIndex.CommonEntry> grantScaledRewards(Reward rewardData,
																		 float multiplier, String source) {
		Profile p = Game.profile;

		// Apply the multiplier on the rewards
		int gold = MathUtils.round(rewardData.gold.reveal() * multiplier);
		int gems = MathUtils.round(rewardData.gems.reveal() * multiplier);
		int tickets = MathUtils.round(rewardData.tickets.reveal() * multiplier);

		CostUtils.add(gold, gems, tickets);

		ArrayList<CommonEntry> reward = collectRewardsStrict(rewardData);

		GameDataUtils.expandUnitsByFactor(reward, multiplier);

		// Cosmetic entries in the list are not granted here; their counts come from the
		// cosmeticUse loop below.
		for (int j = 0, n = reward.size(); j < n; j++) {
			CommonEntry data = reward.get(j);
			if (data instanceof DynamicIndex.Hero) {
				addHeroItem(data.lid);
				logHeroItemSource(data.lid, source);
			} else if (data instanceof DynamicIndex.UnitData) {
				addUnitItem(data.lid);
			} else if (data instanceof DynamicIndex.Equipment) {
				addEquipmentItem(data.lid);
				logEquipmentSource(data.lid, source);
			}
		}

		if (rewardData.upgradeLevels != null) {
			for (Map.Entry<String, Integer> upgrade : rewardData.upgradeLevels.entrySet()) {
				p.upgradeData.upgradeToLevelIndex(upgrade.getKey(),
						upgrade.getValue());
			}
		}

		// Calc cosmetic use
		if (rewardData.cosmeticUse != null) {
			for (Map.Entry<String, SimpleSecureInt> costEntry : rewardData.cosmeticUse.entrySet()) {
				String id = costEntry.getKey();
				int times = costEntry.getValue().reveal();
				p.increaseCosmeticUseCount(id, times);
			}
		}

		return reward;
	}

	/**
	 * Creates the cosmetic record with the given count when absent, otherwise adds to it; always
	 * returns true.
	 */
	public static boolean addCosmeticUse(String cosmeticId, int uses) {
		CosmeticUserData data = Game.profile.getCosmeticUserData(cosmeticId);

		if (null == data) {
			data = new CosmeticUserData(cosmeticId);
			data.use_count.store(uses);
			Game.profile.cosmetics.add(data);
		} else {
			data.use_count.add(uses);
		}

		return true;
	}

	public static boolean addEquipmentItem(String equipmentId) {
		return addEquipmentToInventory(equipmentId, true);
	}

	/**
	 * Logs the source before adding; the add itself always succeeds.
	 */
	public static boolean addEquipmentWithSource(String equipmentId,
                                                 String from_source) {
		logEquipmentSource(equipmentId, from_source);
		return addEquipmentItem(equipmentId);
	}

	/**
	 * The new-equipment flag is raised only for equipment not already owned anywhere, and the
	 * notice list never holds an id twice. The item goes to the front of the inventory, is added
	 * to the equipment map and increments the collect achievement; always returns true.
	 */
	public static boolean addEquipmentToInventory(String equipmentId,
			boolean addToNoticeList) {
		Profile p = Game.profile;

		if (addToNoticeList) {
			if (!hasEquipmentOwned(equipmentId)) {
				p.hasNewEquipment = true;
			}

			if (!p.equipmentsToNotice.contains(equipmentId))
				p.equipmentsToNotice.add(equipmentId);
		}

		p.inventory.add(0, equipmentId);
		p.addOneEquipementToMap_before(equipmentId);
		if (Game.sessionApi.enableGameServices) {
			Game.sessionApi.getGameServicesHelper().incrementAchievement(Game.sessionApi.ACH_COLLECT_X_ITEMS, 1);
		}
		return true;
	}

	/**
	 * Refuses any hero whose family is already owned, otherwise inserts it at the front of the
	 * roster inside the hash bracket and raises the new-hero flag.
	 */
	public static boolean addHeroItem(String heroId) {
		if (hasHero(heroId))
			return false;

		Profile p = Game.profile;

		p.checkHashHeroesList();

		p.heroes.add(0, heroId);

		p.makeHashHeroesList();

		p.hasNewHero = true;

		return true;
	}

	public static boolean addHeroWithSource(String heroId, String source) {
		logHeroItemSource(heroId, source);
		return addHeroItem(heroId);
	}

	/**
	 * Only heroes whose getCount() is at least 7 are logged; such heroes get a timestamped
	 * "id-source-date" entry in the vip log.
	 */
	public static void logHeroItemSource(String heroId, String source) {
		Hero hero = Game.dynamicData.getHero(heroId);
		if (hero != null) {
			if (hero.getCount() >= 7) {
				String log = heroId + "-" + source;
				if (hero.getCount() >= 7) {
					log = log + "-"
							+ DateUtils.formatDate(System.currentTimeMillis());
					Game.profile.heroesitemvip_source.add(log);
				} else {
					Game.profile.heroesitem_source.add(log);
					trimHeroItemLogs();
				}
			}
		}
	}

	/**
	 * Only equipment whose getCount() is at least 7 is logged. Equipable items with getCount() of
	 * 8 or more go to the vip log with a timestamp; the rest go to the capped log as "id-source",
	 * which is then trimmed to 500 entries.
	 */
	public static void logEquipmentSource(String equipmentId, String source) {
		Equipment equipment = Game.dynamicData.getEquipment(equipmentId);
		if (equipment != null) {
			if (equipment.getCount() >= 7) {
				String log = equipmentId + "-" + source;
				if (equipment.getCount() >= 8
						&& equipment.getDetails().kind.equipable) {
					log = log + "-"
							+ DateUtils.formatDate(System.currentTimeMillis());
					Game.profile.heroesitemvip_source.add(log);
				} else {
					Game.profile.heroesitem_source.add(log);
					trimHeroItemLogs();
				}
			}
		}
	}

	/**
	 * Appends "source-amount", for example ("quest", 50) gives "quest-50"; logResourceSpend writes
	 * the same format to the same log.
	 */
	public static void logResourceGain(String source, int amount) {
		String s = source + "-" + amount;
		Game.profile.res_log.add(s);
	}

	public static void logResourceSpend(String source, int amount) {
		String s = source + "-" + amount;
		Game.profile.res_log.add(s);
	}

	/**
	 * Owned non-portable units are refused; otherwise the unit is flagged as new, added once to
	 * the notice list, inserted at the front of the army and added to the equipment map.
	 */
	public static boolean addUnitItem(String unitId) {
		if (ownsUnit(unitId))
			return false;

		Profile p = Game.profile;

		p.hasNewUnit = true;

		if (!p.unitsToNotice.contains(unitId))
			p.unitsToNotice.add(unitId);

		p.army.add(0, unitId);

		p.addOneEquipementToMap_before(unitId);

		return true;
	}

	// ------------------------------------------------------------------------
	// Records a giftcode
	// ------------------------------------------------------------------------
	public static void recordGiftcode(String giftcode, int gems,
			ArrayList<CommonEntry> items) {
		// Collect items
		ArrayList<String> heroes = new ArrayList<String>();
		// Entries are split by catalog type; cosmetic entries are not recorded.
		ArrayList<String> equipments = new ArrayList<String>();
		ArrayList<String> units = new ArrayList<String>();

		for (int i = 0, n = items.size(); i < n; i++) {
			CommonEntry item = items.get(i);
			if (item instanceof DynamicIndex.Hero)
				heroes.add(item.lid);
			if (item instanceof DynamicIndex.Equipment)
				equipments.add(item.lid);
			if (item instanceof DynamicIndex.UnitData)
				units.add(item.lid);
		}

		GiftcodeContent content = new GiftcodeContent();
		content.giftcode = giftcode;
		content.gems = gems;
		content.heores = heroes.toArray(new String[] {});
		content.equipments = equipments.toArray(new String[] {});
		content.units = units.toArray(new String[] {});

		Game.profile.userGiftCodeContents.add(content);
	}

	/**
	 * Counts every copy across both the equipped list and the inventory.
	 */
	public static int countEquipments(String equipmentId) {
		Profile p = Game.profile;
		return countInLists(equipmentId, new ArrayList[] { p.equipments,
				p.inventory });
	}

	/**
	 * Counts elements equal to id over all given lists, so duplicates within a list are each
	 * counted.
	 */
	private static int countInLists(String id, ArrayList<String>[] lists) {
		int count = 0;
		for (int j = 0, m = lists.length; j < m; j++) {
			ArrayList<String> list = lists[j];
			for (int i = 0, n = list.size(); i < n; i++) {
				if (list.get(i).equals(id)) {
					count++;
				}
			}
		}
		return count;
	}

	public static int countUnits(String unitId) {
		Profile p = Game.profile;
		return countInLists(unitId, new ArrayList[] { p.units, p.army });
	}

	/**
	 * Counts five fixed equipment ids across the equipped list, inventory, the teams of the five
	 * nw cities and the first three endless team slots. The result array follows the order ew069,
	 * ee069, ewa069, ea069, ew070.
	 */
	public static int[] countTeamEquipments() {
		int ew069 = 0;
		int ee069 = 0;
		int ewa069 = 0;
		int ea069 = 0;
		int ew070 = 0;

		// count from invetory
		for (int i = 0; i < Game.profile.equipments.size(); i++) {
			if (Game.profile.equipments.get(i)
					.equals("ew069")) {
				ew069++;
				continue;
			}
			if (Game.profile.equipments.get(i)
					.equals("ee069")) {
				ee069++;
				continue;
			}
			if (Game.profile.equipments.get(i)
					.equals("ewa069")) {
				ewa069++;
				continue;
			}
			if (Game.profile.equipments.get(i)
					.equals("ea069")) {
				ea069++;
				continue;
			}
			if (Game.profile.equipments.get(i)
					.equals("ew070")) {
				ew070++;
				continue;
			}
		}

		for (int i = 0; i < Game.profile.inventory.size(); i++) {
			if (Game.profile.inventory.get(i)
					.equals("ew069")) {
				ew069++;
				continue;
			}
			if (Game.profile.inventory.get(i)
					.equals("ee069")) {
				ee069++;
				continue;
			}
			if (Game.profile.inventory.get(i)
					.equals("ewa069")) {
				ewa069++;
				continue;
			}
			if (Game.profile.inventory.get(i)
					.equals("ea069")) {
				ea069++;
				continue;
			}
			if (Game.profile.inventory.get(i)
					.equals("ew070")) {
				ew070++;
				continue;
			}
		}

		// from nw
		for (int k = 0; k < 5; k++) {
			NwUserData.NwCity city = Game.profile.nwData.GetCityByIndex(k);
			if (city != null) {
				for (int i = 0; i < city.team.size(); i++) {
					NwUserData.NwHero hero = city.team.get(i);
					if (hero != null) {
						for (int y = 0; y < hero.getEquipment().size(); y++) {
							String equipment = hero.getEquipment().get(
									y);
							if (equipment.equals("ew069")) {
								ew069++;
								continue;
							}
							if (equipment.equals("ee069")) {
								ee069++;
								continue;
							}
							if (equipment.equals("ewa069")) {
								ewa069++;
								continue;
							}
							if (equipment.equals("ea069")) {
								ea069++;
								continue;
							}
							if (equipment.equals("ew070")) {
								ew070++;
								continue;
							}
						}

					}
				}
			}
		}

		// ewt
		EndlessTeamVSUserData etvs = Game.profile.endlessTeamVsUserData;
		// Reads slots 0 to 2 directly, so MyTeam must hold at least three entries; null slots and
		// null equipment lists are skipped.
		for (int i = 0; i < 3; i++) {
			if (etvs.MyTeam.get(i) != null) {
				ArrayList<String> equipments = etvs.MyTeam.get(i).Equipments;
				if (equipments != null)
					for (int k = 0; k < equipments.size(); k++) {
						String equipment = equipments.get(k);
						if (equipment.equals("ew069")) {
							ew069++;
							continue;
						}
						if (equipment.equals("ee069")) {
							ee069++;
							continue;
						}
						if (equipment.equals("ewa069")) {
							ewa069++;
							continue;
						}
						if (equipment.equals("ea069")) {
							ea069++;
							continue;
						}
						if (equipment.equals("ew070")) {
							ew070++;
							continue;
						}
					}
			}
		}

		return new int[] { ew069, ee069, ewa069, ea069, ew070 };
	}

	/**
	 * receivedFirstData works as a stage counter: at 0 the starting kit is granted and the stage
	 * moves to 1; at 1 the starting cosmetic counts are applied and it moves to 2. A fresh profile
	 * passes both stages in one call, and repeated calls grant nothing more.
	 */
	public static void initFirstData() {
		Profile pd = Game.profile;
		ConstantsData cd = Game.dynamicData.constants;

		if (pd.receivedFirstData.reveal() == 0) {
			pd.gold.add(cd.firstGold + Game.sessionApi.goldBonusAtFirst);

			pd.gems.add(cd.firstGems + Game.sessionApi.gemsBonusAtFirst);

			pd.tickets.add(cd.firstTickets);

			pd.setUnitSlots(cd.firstUnitSlots);

			pd.setEquipmentSlots(cd.firstEquipmentSlots);

			// The first configured hero becomes primary and the rest join the roster, so firstHero
			// must have at least one entry.
			pd.hero = cd.firstHero[0];

			for (int i = 1, n = cd.firstHero.length; i < n; i++) {
				pd.heroes.add(cd.firstHero[i]);
			}
			if (GameConfig.skipIntro) {
				pd.heroes.add("h077");
				pd.heroes.add("h068");
				pd.heroes.add("h069");
				pd.heroes.add("h070");
				pd.heroes.add("h071");
				pd.heroes.add("b008");
			}
			for (int i = 0, n = cd.firstUnits.length; i < n; i++) {
				pd.units.add(cd.firstUnits[i]);
			}

			for (int i = 0, n = cd.firstEquipments.length; i < n; i++) {
				pd.equipments.add(cd.firstEquipments[i]);
			}

			pd.upgradeData.putAllUpgrades(cd.firstUpgradeMap);

			pd.rating.store(cd.firstMatchMakingRating);

			pd.receivedFirstData.store(1);
			pd.skipFirstHeroSelection = false;
			// The hashes are rebuilt after gold, gems, tickets and heroes were changed directly
			// above.
			pd.makeHashGold();
			pd.makeHashGems();
			pd.makeHashTickets();
			pd.makeHashHeroesList();
		}

		if (pd.receivedFirstData.reveal() == 1) {
			for (Map.Entry<String, Integer> costEntry : cd.firstCosmeticUseCountMap.entrySet()) {
				String id = costEntry.getKey();
				int times = costEntry.getValue();
				pd.increaseCosmeticUseCount(id, times);
			}
			pd.receivedFirstData.store(2);
		}

		// Runs on every call, whatever the stage.
		pd.fillAllEquipementToMap_before();
	}

	/**
	 * Includes owned items; grantScaledRewards uses the strict variant instead.
	 */
	public static ArrayList<DynamicIndex.CommonEntry> collectRewards(
			Reward rewardItem) {
		return collectRewardItems(rewardItem, false);
	}

	public static ArrayList<DynamicIndex.CommonEntry> collectRewardsStrict(
			Reward rewardItem) {
		return collectRewardItems(rewardItem, true);
	}

	/**
	 * Searches the roster only, not the primary hero, returning the first available id or null.
	 */
	public static String findFirstAvailableHero() {
		ArrayList<String> heroes = Game.profile.heroes;
		for (int i = 0, n = heroes.size(); i < n; i++) {
			String heroId = heroes.get(i);
			if (isHeroAvailable(heroId)) {
				return heroId;
			}
		}
		return null;
	}

	/**
	 * Truncates elapsed milliseconds to whole days by dividing by 86,400,000; for example 36 hours
	 * gives 1.
	 */
	public static int daysSinceCreated() {
		long currTime = System.currentTimeMillis();
		long createdTime = Game.profile.getProfileCreatedTime();
		long diff = currTime - createdTime;
		return (int) (diff / (1000 * 60 * 60 * 24));
	}

	/**
	 * Whole 365-day years by integer division, so 730 days gives 2 and 364 days gives 0.
	 */
	public static int yearsSinceCreated() {
		return daysSinceCreated() / 365;
	}
}
