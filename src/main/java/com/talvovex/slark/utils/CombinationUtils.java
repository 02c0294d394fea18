/*
 * Works out how far the player's owned equipment, units and heroes go toward each configured
 * combination, and performs a combination by checking the requirements, taking the components out
 * of the profile and adding the result. The three static pools are filled from the profile by
 * preparePools and emptied by clearPools, and updateCombinationProgress reads them, so callers
 * must fill them first. combine runs its server condition, component counts, integrity and level
 * checks before it changes the profile. Other methods filter the combinations the academy lists,
 * build per-component display data, walk hero upgrade chains and decide whether an academy tab is
 * open.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AcademyTabs;
import com.talvovex.slark.dynamic.DynamicIndex.Combination;
import com.talvovex.slark.dynamic.DynamicIndex.Combination.CombinationComponent;
import com.talvovex.slark.dynamic.DynamicIndex.CombinationInfo;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.ArrayList;
import java.util.Map;

public class CombinationUtils {

	/**
	 * Snapshots of owned item ids, shared by every method in this class between preparePools and
	 * clearPools; a copy appears once per copy owned, so counting equal entries gives the owned
	 * amount.
	 */
	private static ArrayList<String> equipmentPool;
	private static ArrayList<String> unitPool;
	private static ArrayList<String> heroPool;
	
	private CombinationUtils() {
	}

	/**
	 * Update progress for all combinations
	 */
	public static void updateAllCombinations() {
		// Filled once and reused for every combination, so the profile lists are copied only once
		// per full update.
		preparePools();
		ArrayList<CombinationInfo> combinations = Game.dynamicData.combinations;
		for (int i = 0, size = combinations.size(); i < size; i++) {
			updateCombinationProgress(combinations.get(i).ensureLoaded());
		}
		// Drops the snapshots so later code cannot read stale ownership data.
		clearPools();
	}

	/**
	 * <p>
	 * Set currentAmount for each component and hashHolder for combination.
	 * <p>
	 * Caller should prepare the equipment, unit and hero pools
	 */
	public static void updateCombinationProgress(Combination c) {
		// Required total adds each component's full amount, while the current total adds the owned
		// count capped at that amount.
		SecureInt totalRequiredAmount = new SecureInt(0);
		SecureInt totalCurrentAmount = new SecureInt(0);
		for (CombinationComponent cc : c.components) {
			int amount = cc.amount.reveal();
			SecureInt currentAmount = new SecureInt(0);
			totalRequiredAmount.add(amount);
			ArrayList<String> source = null; 
			switch (cc.kind) {
			case Equipment: source = equipmentPool; break;
			case Unit: source = unitPool; break;
			case Hero: source = heroPool; break;
			}
			
			for (int i = 0, size = source.size(); i < size; i++) {
				if (cc.component.equals(source.get(i))) {
					currentAmount.add(1);
				}
			}
			// Capping keeps surplus from counting toward other components: needing 2 of A and 3 of
			// B while owning 5 A and 1 B gives 2 + 1 = 3, not 6.
			totalCurrentAmount.add(currentAmount.reveal() < amount ? currentAmount.reveal() : amount);
			// The stored per-component count is uncapped (5 in that example); the label and colour
			// methods cap or compare it themselves.
			cc.currentAmount.store(currentAmount.reveal());
		}
		// Progress is a fraction from 0 to 1, so the example above stores 3 / 5 = 0.6 and exactly
		// 1 means every component is met; with no components or all amounts zero the division is
		// 0f/0 and gives NaN.
		c.hashHolder.store(1f * totalCurrentAmount.reveal() / totalRequiredAmount.reveal());
	}

	private static void clearPools() {
		equipmentPool = null;
		unitPool = null;
		heroPool = null;
	}

	/**
	 * Passes no choices for "any" hero slots, so such a component resolves to a null id, counts
	 * zero and makes the result false.
	 */
	public static boolean canCombine(CombinationInfo ci) {
		return combine(ci, null);
	}
	
	/**
	 * <p>
	 * Do combine
	 * 
	 * @return true if success, false if failed.
	 */
	public static boolean combine(CombinationInfo ci, String[] anyHeroes) {
		// Declare variables
		Combination c = ci.ensureLoaded();

		// The server-side condition is checked first; a non-null message means it failed, and it
		// is shown to the player before anything else runs.
		if (c.httpCondition != null) {
			String httpMessage = GameServerApi.validateResponse(c.httpCondition);
			if (httpMessage != null) {
				Toast2.showToast(httpMessage);
				return false;
			}
		}

		preparePools();
		CombinationComponent[] components = c.components;
		Profile profile = Game.profile;

		// Check for requirements
		boolean heroCombination = (c.resultKind == ItemKind.Hero);
		String logStr = "";
		// Starts high so the first component's count from getCount, which the code treats as a
		// level, always replaces it; afterwards it holds the lowest component level.
		int smallestPlayerLevel = 1000;
		ArrayList<String> dependentUnits = new ArrayList<String>();
		for (int i = 0, l = components.length; i < l; i++) {
			CombinationComponent cc = components[i];
			int compCount = 0;
			switch (cc.kind) {
			case Equipment:
				compCount = GameDataUtils.countOccurrences(cc.component, equipmentPool);
				int equipmentLevel = Game.dynamicData.getEquipment(cc.component).getCount();
				if (equipmentLevel < smallestPlayerLevel) {
					smallestPlayerLevel = equipmentLevel;
				}
				// Component ids and amounts are appended with no separator; the string is only
				// used in the source log for results at level 7 or above.
				logStr += cc.component + "." + cc.amount.reveal();
				break;
			case Unit:
				compCount = GameDataUtils.countOccurrences(cc.component, unitPool);
				dependentUnits.add(cc.component);
				int unitLevel = Game.dynamicData.getUnit(cc.component).getCount();
				if (unitLevel < smallestPlayerLevel) {
					smallestPlayerLevel = unitLevel;
				}
				logStr += cc.component + "." + cc.amount.reveal();
				break;
			case Hero:
				// An "any" slot takes the player's choice at the same index as the component, and
				// stays null when no choice was given for that index.
				String hid = cc.component.equals("any")
						? (anyHeroes != null && i < anyHeroes.length ? anyHeroes[i] : null)
						: cc.component;
				if (hid != null) {
					int heroLevel = Game.dynamicData.getHero(hid).getCount();
					if (heroLevel < smallestPlayerLevel) {
						smallestPlayerLevel = heroLevel;
					}
					// A hero below the component's required border level counts as zero owned,
					// however many copies the pool holds.
					compCount = (heroLevel >= cc.requiredBorderLevel.reveal() ? GameDataUtils.countOccurrences(hid, heroPool) : 0);
					
					// Collect dependencies
					dependentUnits.add(hid);
					DynamicIndex.HeroDetails heroDetail = Game.dynamicData.getHero(hid).loadDetails();
					for (int ii = 0, sizei = heroDetail.skills.length; ii < sizei; ii++) {
						if (!dependentUnits.contains(heroDetail.skills[ii])) {
							dependentUnits.add(heroDetail.skills[ii].lid);
						}
					}
				}
				logStr += hid + "." + cc.amount.reveal();
				break;
			}
			// A non-positive required amount is rejected rather than treated as already met.
			if (cc.amount.reveal() <= 0) {
				Toast2.showToast(Game.tModel.not_enough_heroes);
				return false;
			}
			// Only hero shortfalls show a message; missing equipment or units fail silently.
			if (compCount < cc.amount.reveal()) {
				if (cc.kind == ItemKind.Hero) {
					Toast2.showToast(Game.tModel.not_enough_heroes);
				}
				return false;
			}
		}
		
		// Verify the hash of combination
		c.verifyHash();

		// Check tampering of combination
		c.applyComponents();
		// Runs after applyComponents and before any profile change, so a failed check never leaves
		// a half-applied combination.
		c.checkTampering(ci.lid);
		
		// Detect cheating by comparing levels
		int resultItemLevel = 1000;
		// Stays at 1000 for any other result kind, which is always more than 2 above the smallest
		// level and so makes the check below exit.
		switch (c.resultKind) {
			case Equipment: resultItemLevel = Game.dynamicData.getEquipment(c.result).getCount(); break;
			case Unit: resultItemLevel = Game.dynamicData.getUnit(c.result).getCount(); break;
			case Hero: resultItemLevel = Game.dynamicData.getHero(c.result).getCount(); break;
		}
		// Ends the process when the result is more than two levels above the weakest component:
		// with a smallest level of 3, a result at level 6 exits (6 - 2 = 4 > 3), while a result at
		// level 5 continues.
		if (resultItemLevel - 2 > smallestPlayerLevel) {
			System.exit(0);
		}
		
		// Need to verify the heroes list before applying changes
		profile.checkHashHeroesList();
		
		// After the combination progress is fine, we will start removing the resources from the player profile
		// Also, we will remove the taken equipment and units from the map
		for (int i = 0, l = components.length; i < l; i++) {
			CombinationComponent cc = components[i];
			boolean status = true;
			switch (cc.kind) {
			case Equipment:
				// Copies are taken from the inventory first and only then from equipped items;
				// units likewise come from the army before the units list.
				status = removeComponents(cc.component, cc.amount.reveal(), profile.inventory, profile.equipments);
				if (status) {
					Game.profile.removeSomeEquipementFromMap_before(cc.amount.reveal(), cc.component);
				}
				break;
			case Unit:
				status = removeComponents(cc.component, cc.amount.reveal(), profile.army, profile.units);
				if (status) {
					Game.profile.removeSomeEquipementFromMap_before(cc.amount.reveal(), cc.component);
				}
				break;
			case Hero:
				// With a hero result, the currently selected hero was counted in the pool through
				// profile.hero, so it is cleared and one fewer copy is taken from the heroes list.
				String hid = cc.component.equals("any") ? anyHeroes[i] : cc.component;
				int amount2remove = cc.amount.reveal();
				if (heroCombination) {
					// The selected hero counts as one of the heroes to remove
					if (hid.equals(profile.hero)) {
						profile.hero = null;
						amount2remove--;
					}								
				}
				else {
					RewardUtils.removeHero(hid);
				}
				
				status = removeComponents(hid, amount2remove, profile.heroes);
				break;
			}
			if (!status) {
				// The counts were checked above, so this only fires when the profile lists no
				// longer match the pools they were copied from.
				throw new RuntimeException("Combine a combination error, remove component in player profile failed");
			}
		}
		// Rehashed right after the heroes list changes, before the result and upgrade steps change
		// the profile further.
		profile.makeHashHeroesList();

		// Add result to profile
		String resultKey = c.result;
		// A hero result becomes the selected hero when none is selected (for example after the
		// selected one was used up above); otherwise it goes into the heroes list and is logged.
		switch (c.resultKind) {
		case Equipment:
			RewardUtils.addEquipmentItem(resultKey);
			if (resultItemLevel >= 7) {
				RewardUtils.logEquipmentSource(resultKey, "combined" + logStr);				
			}
			else {
				RewardUtils.logEquipmentSource(resultKey, "combined");
			}
			break;
		case Unit:
			RewardUtils.addUnitItem(resultKey);
			break;
		case Hero:
			if (profile.hero == null) {
				profile.hero = resultKey;
			}
			else {
				RewardUtils.addHeroItem(resultKey);
				if (resultItemLevel >= 7) {
					RewardUtils.logHeroItemSource(resultKey, "combined" + logStr);
				}
				else {
					RewardUtils.logHeroItemSource(resultKey, "combined");
				}
			}
			break;
		}
		
		// Process upgrade data
		UpgradeData uData = profile.upgradeData;
		// Map values are 1-based levels while getLevelIndexOf returns a 0-based index: a forced
		// level of 3 against a current index of 1 gives 2 > 1 and stores 3, and the level is never
		// lowered.
		if (c.resultForceLevelMap != null) {
			for (Map.Entry<String, Integer> entry : c.resultForceLevelMap.entrySet()) {
				int curLevel = uData.getLevelIndexOf(entry.getKey());
				int newLevel = entry.getValue() - 1;
				if (newLevel > curLevel) {
					uData.putUpgrade(entry.getKey(), newLevel + 1);
				}
			}
		}
		if (c.moveLevelMap != null) {
			for (Map.Entry<String, String> entry : c.moveLevelMap.entrySet()) {
				int curLevel = uData.getLevelIndexOf(entry.getKey());
				// Below the start level the target resets to index 0; otherwise it keeps a
				// fraction of the source index, e.g. index 4 with start level 3 and ratio 0.5
				// gives floor(2.0) = 2, stored as level 3.
				int newLevel = (curLevel + 1 < c.startLevelToUseMoveLevelRatio ? 0 : MathUtils.floor(curLevel * c.moveLevelRatio));
				uData.putUpgrade(entry.getValue(), newLevel + 1);
			}
		}
		// Runs after the move step, so source levels are read before the upgrades of consumed
		// components and their hero skills are removed.
		for (int i = 0, size = dependentUnits.size(); i < size; i++) {
			uData.removeUpgrade(dependentUnits.get(i));
		}

		// Only add to notified combination list if it is not added yet
		if (!profile.combinationsNotified.contains(ci.lid)) {
			profile.combinationsNotified.add(ci.lid);
		}
		
		// Update hashes
		profile.makeHashHeroesList();
		// Reached only on success; the earlier false returns do not clear the pools.
		clearPools();

		return true;
	}

	/**
	 * Each call rebuilds all three pools from the current profile.
	 */
	public static void preparePools() {
		fillHeroPool();
		fillUnitPool();
		fillEquipmentPool();
	}

	private static void fillEquipmentPool() {
		equipmentPool = new ArrayList<String>();
		// Equipped items and inventory are pooled together, so either location counts toward a
		// component.
		equipmentPool.addAll(Game.profile.equipments);
		equipmentPool.addAll(Game.profile.inventory);
	}

	private static void fillHeroPool() {
		heroPool = new ArrayList<String>();
		// The selected hero is added ahead of the heroes list, so it counts as one owned copy even
		// though it is not stored in that list.
		heroPool.add(Game.profile.hero);
		heroPool.addAll(Game.profile.heroes);
	}

	private static void fillUnitPool() {
		unitPool = new ArrayList<String>();
		unitPool.addAll(Game.profile.units);
		unitPool.addAll(Game.profile.army);
	}

	/**
	 * Takes copies from each list in the order given until the amount is used up; with 3 needed,
	 * one copy in the first list and four in the second, it removes 1 and then 2 and returns true.
	 * It returns true only when exactly the amount was removed, so 0 succeeds without touching the
	 * lists.
	 */
	private static boolean removeComponents(String key, int amount, ArrayList<String>... poolsToTake) {
		// Remove from pools
		boolean status = false;
		for (ArrayList<String> pool : poolsToTake) {
			while (amount > 0) {
				if (pool.remove(key)) {
					amount--;
				} else {
					break;
				}
			}
		}
		if (amount == 0) {
			status = true;
		}
		return status;
	}

	public static int[] getComponentNeeds(Combination c) {
		CombinationComponent[] components = c.components;
		// One extra slot is left at 0 at the end; each component slot holds the missing count but
		// never less than 1, so needing 3 while owning 5 gives 1.
		int needs[] = new int[components.length + 1];
		for (int i = 0; i < components.length; i++) {
			CombinationComponent component = components[i];
			needs[i] = Math.max(component.amount.reveal() - component.currentAmount.reveal(), 1);
		}
		needs[needs.length - 1] = 0;
		return needs;
	}

	/**
	 * <p>
	 * Returns a list of CombinationInfo that will be selectable in academy
	 */
	public static ArrayList<CombinationInfo> getCombinableItems() {
		ArrayList<CombinationInfo> originalCombinations = Game.dynamicData.combinations;
		// Rebuilt on every call; selectedState on each entry is reset here and set again only for
		// hero results that qualify.
		ArrayList<CombinationInfo> filteredCombinations = new ArrayList<CombinationInfo>(originalCombinations.size());
		for (int i = 0, size = originalCombinations.size(); i < size; i++) {
			// A hero result is only available if it is higher than the matching hero;
			// the matching hero is remembered as selected state when it is not available
			CombinationInfo combinationInfo = originalCombinations.get(i);
			Combination combination = combinationInfo.ensureLoaded();
			String result = combination.result;
			boolean isAvailable = true;
			combinationInfo.selectedState = null;
			switch (combination.resultKind) {
			case Unit:
				// Unit results are listed only while ownsUnit returns false for them.
				isAvailable = !RewardUtils.ownsUnit(result);
				break;
			case Hero:
				String matchedResult = RewardUtils.findMatchingHero(result);
				if (matchedResult != null) {
					if (GameDataUtils.compareHeroVariants(result, matchedResult) > 0) {
						if (!RewardUtils.isHeroAvailable(matchedResult)) {
							combinationInfo.selectedState = matchedResult;
						}
					} else {
						isAvailable = false;
					}
				}
				break;
			}
			if (isAvailable) {
				if (combination.conditionToUse == null || GameDataUtils.checkUnlockConditions(combination.conditionToUse)) {
					filteredCombinations.add(combinationInfo);
				}
			}
		}
		return filteredCombinations;
	}

	public static String getCombinationName(CombinationInfo c) {
		// A configured title wins; otherwise the result item's name is looked up by kind, and
		// other kinds give "error name".
		if (c.title != null) {
			return c.title;
		} else {
			Combination cf = c.ensureLoaded();
			ItemKind kind = cf.resultKind;
			String result = cf.result;
			switch (kind) {
			case Equipment:
				return Game.dynamicData.getEquipment(result).name;
			case Unit:
				return Game.dynamicData.getUnit(result).name;
			case Hero:
				return Game.dynamicData.getHero(result).name;
			}
			return "error name";
		}
	}

	/**
	 * Refreshes every combination's progress first, then counts entries on open academy tabs that
	 * are fully met (progress exactly 1) and also pass the academy filter.
	 */
	public static int countCombinableCombinations() {
		updateAllCombinations();
		DynamicIndex d = Game.dynamicData;
		AcademyTabs academyTabs = d.academy;
		ArrayList<CombinationInfo> combinables = getCombinableItems();
		int count = 0;
		for (int i = 0, l = academyTabs.tabs.length; i < l; i++) {
			DynamicIndex.AcademyTabs.AcademyTab tab = academyTabs.tabs[i];
			if (!isCampaignAvailable(tab)) {
				continue;
			}
			for (int j = 0, l2 = tab.list.length; j < l2; j++) {
				CombinationInfo combinationInfo = d.getCombination(tab.list[j]);
				Combination combinationDetail = combinationInfo.ensureLoaded();
				if (combinationDetail.hashHolder.reveal() == 1) {
					if (combinables.contains(combinationInfo)) {
						count++;
					}
				}
			}
		}
		return count;
	}

	public static CommonEntry[] getComponentUnits(Combination c) {
		CommonEntry[] result = new CommonEntry[c.components.length];
		for (int i = 0; i < result.length; i++) {
			CombinationComponent cc = c.components[i];
			result[i] = toComponentUnit(cc);
		}
		return result;
	}
	
	public static String[] getComponentLabels(Combination c) {
		String[] result = new String[c.components.length];
		for (int i = 0; i < result.length; i++) {
			CombinationComponent cc = c.components[i];
			// The shown owned count is capped at the required amount, so surplus copies never
			// display as more than needed.
			result[i] = Game.tModel.a_splash_b_tmp(Math.min(cc.currentAmount.reveal(), cc.amount.reveal()), cc.amount.reveal());
		}
		return result;
	}
	
	public static Color[] getComponentColors(Combination c) {
		Color[] result = new Color[c.components.length];
		for (int i = 0; i < result.length; i++) {
			CombinationComponent cc = c.components[i];
			// Green once the uncapped owned count reaches the required amount, red otherwise.
			result[i] = (cc.currentAmount.reveal() < cc.amount.reveal() ? Color.RED : Color.GREEN);
		}
		return result;		
	}
	
	public static CommonEntry toComponentUnit(CombinationComponent cc) {
		return GameDataUtils.findItemByKind(cc.kind, cc.component);
	}
	
	/**
	 * Climbs parent links until none remains and returns the last hero reached; returns the
	 * starting hero when it has no parent, and null when getHero gives null for the id.
	 */
	public static Hero getRootHero(String hid) {
		Hero h = Game.dynamicData.getHero(hid);
		Hero result = h;
		while (h != null) {
			Hero parent = findParentHero(h.lid);  
			result = h;
			h = parent;
		}
		return result;
	}
	
	/**
	 * Returns the first hero-result combination in the list whose result is in the same family, is
	 * a higher variant than hid, and uses hid as a hero component; null if none matches.
	 */
	public static Hero findParentHero(String hid) {
		ArrayList<CombinationInfo> combinations = Game.dynamicData.combinations;
		for (int i = 0, isize = combinations.size(); i < isize; i++) {
			Combination combination = combinations.get(i).ensureLoaded();
			if (combination.resultKind != ItemKind.Hero) {
				continue;
			}
			if (!GameDataUtils.isSameHeroFamily(hid, combination.result)) {
				continue;
			}
			if (GameDataUtils.compareHeroVariants(hid, combination.result) >= 0) {
				continue;
			}
			for (int j = 0, jsize = combination.components.length; j < jsize; j++) {
				CombinationComponent component = combination.components[j];
				if (component.kind == ItemKind.Hero 
						&& component.component.equals(hid)) {
					return Game.dynamicData.getHero(combination.result);
				}
			}
		}
		return null;
	}

	public static boolean isCampaignAvailable(DynamicIndex.AcademyTabs.AcademyTab tab) {
		Profile profile = Game.profile;
		// Enough order total unlocks a paid tab outright; a paid tab without enough total still
		// falls through to the level checks.
		if (tab.payment > 0) {
			int needed = tab.payment;
			int total = profile.totalOfOrder();
			if (total >= needed) {
				return true;
			}
		}
		if (tab.inCampaignLevels != null && tab.inCampaignLevels.length > 0) {
			boolean result = false;
			// Levels are read as pairs of opening level and closing level: a pair opens the tab
			// when the opening level is unlocked and the closing level is missing, null or not yet
			// won. A tab with no levels listed is always open.
			for (int i = 0, l = tab.inCampaignLevels.length; i < l; i += 2) {
				if (profile.getCampaignUserData(tab.inCampaignLevels[i]).unlocked) {
					if (i + 1 >= l || tab.inCampaignLevels[i + 1] == null) {
						result = true;
						break;
					}
					if (!profile.getCampaignUserData(tab.inCampaignLevels[i + 1]).win) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
		return true;
	}

}
