/*
 * Rolls equipment drops for campaign and boss levels, keeps per-item miss counts so an item can be
 * forced to drop, lists a level's missions and builds the conditions shown for a mission
 * objective. Both roll methods filter the drops by their visibility conditions, shuffle them when
 * only one may drop, and roll each against its percent. They grant and log the chosen items
 * through RewardUtils only after selection ends. Mission listing reads completion from the
 * profile's per-campaign user data and checks unlock conditions for missions not yet completed.
 * fillMissionCriteria writes one Condition per objective, in a fixed order, into a list that can
 * be reused across calls; when a BattleContext is given it also sets passed and progress text.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails.CampaignMission;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails.CampaignObjective;
import com.talvovex.slark.dynamic.DynamicIndex.Drop;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.ConditionChecker.Condition;
import com.talvovex.slark.ingame.ConditionChecker.Condition.ConditionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CampaignDropHelper {
	private CampaignDropHelper() {}

	/**
	 * Shared by both roll methods.
	 */
	private static final Random RANDOM = new Random();
	
	/**
	 * Rolls each visible drop on its own. nextInt(100) yields 0..99, so a percent of 30 passes on
	 * 30 of the 100 values, 0 never passes and 100 or more always passes. With dropAtMostOne, the
	 * first passing entry in shuffled order is the only drop, and later entries are not rolled.
	 */
	public static ArrayList<Equipment> rollCampaignDrops(BossLevelDetails d) {
		// One shared generator, so calls in the same millisecond still roll independent sequences. The
		// shuffle below does not use r.
		Random r = RANDOM;
		ArrayList<Equipment> result = new ArrayList<Equipment>();
		// A fresh list, so the shuffle below never reorders the level's own drops array.
		ArrayList<Drop> availableDrops = filterAvailableDrops(d.drops);

		// Random order when at most one item may drop
		if (d.dropAtMostOne) {
			Collections.shuffle(availableDrops);
		}

		for (int i = 0, n = availableDrops.size(); i < n; i++) {
			Drop drop = availableDrops.get(i);
			CheckHashUtils.verifyReversed(drop.equipment, drop.equipmentKey);
			boolean dropPass = r.nextInt(100) < drop.percent;

			if (dropPass) {
				Equipment itemDrop = Game.dynamicData.getEquipment(drop.equipment);
				result.add(itemDrop);

				// Only one item, we need to stop here
				if (d.dropAtMostOne) break;
			}
		}
		
		// Items are granted only after selection ends, so the granted items match the returned
		// list; the source tag is "campdrop".
		for (int i = 0, n = result.size(); i < n; i++) {
			RewardUtils.addEquipmentItem(result.get(i).lid);
			RewardUtils.logEquipmentSource(result.get(i).lid, "campdrop");
		}
		
		return result;
	}

	/**
	 * Rolls the drops and counts misses per item in the user data, so an item
	 * drops for sure once its miss limit is reached.
	 */
	public static ArrayList<Equipment> rollDropsWithMisses(CampaignLevelDetails level, CampaignLevelUserData userData) {
		// dropMissMap holds, per equipment id, a count of misses while the value is zero or more.
		// Once the item drops, it holds -1 or less, and each later drop lowers it by one.
		Random r = RANDOM;
		
		ArrayList<Equipment> result = new ArrayList<Equipment>();
		
		ArrayList<Drop> availableDrops = filterAvailableDrops(level.drops);

		// Random order when at most one item may drop
		if (level.dropAtMostOne) {
			Collections.shuffle(availableDrops);
		}

		for (int i = 0, n = availableDrops.size(); i < n; i++) {
			Drop drop = availableDrops.get(i);
			CheckHashUtils.verifyReversed(drop.equipment, drop.equipmentKey);
			
			boolean dropThisTime = r.nextInt(100) < drop.percent;
			
			// A missing entry counts as zero misses.
			Integer missValue = userData.dropMissMap.get(drop.equipment);
			
			int missCount = missValue != null ? missValue.intValue() : 0;
			if (!dropThisTime) {
				// A negative count means the item has already dropped once
				if (missCount >= 0) {
					// Example with firstDropMaxMissCount 3: misses store 1 and then 2; a third
					// miss stores 3, which reaches the limit and forces the drop.
					missCount ++;
					userData.dropMissMap.put(drop.equipment, missCount);
				}
				// A negative count is never incremented, so it never reaches a positive limit;
				// after the first drop the item relies on its percent alone.
				if (drop.firstDropMaxMissCount > 0) {
					if (missCount >= drop.firstDropMaxMissCount) {
						dropThisTime = true;
					}
				}
			}

			if (dropThisTime) {
				CheckHashUtils.verifyReversed(drop.equipment, drop.equipmentKey);
				Equipment itemDrop = Game.dynamicData.getEquipment(drop.equipment);
				result.add(itemDrop);
				// Mark as dropped so misses are no longer counted
				missCount = Math.min(-1, missCount - 1);
				userData.dropMissMap.put(drop.equipment, missCount);
				// Entries after the break are neither rolled nor have their miss count changed.
				if (level.dropAtMostOne) break;
			}
		}
		
		// Granted after selection, as in rollCampaignDrops, but logged with source tag "drop".
		for (int i = 0, n = result.size(); i < n; i++) {
			RewardUtils.addEquipmentItem(result.get(i).lid);
			RewardUtils.logEquipmentSource(result.get(i).lid, "drop");
		}
		
		return result;
	}
	
	/**
	 * Walks level.missions in order. Completed missions go to completedMissions only when that
	 * list is non-null. Incomplete missions go to incompleteMissions only if conditionToSee
	 * passes, so a hidden incomplete mission lands in neither list.
	 */
	private static void collectMissions(CampaignLevelDetails level,
			String campaignId,
			ArrayList<CampaignMission> incompleteMissions,
			ArrayList<CampaignMission> completedMissions) {
		CampaignLevelUserData userData = Game.profile
				.getCampaignUserData(campaignId);

		for (CampaignMission mission : level.missions) {

			if (userData.isMissionCompleted(mission.mid)) {

				if (completedMissions != null) {
					completedMissions.add(mission);
				}

			} else { // Not completed
				boolean conditionIsSatisfied = GameDataUtils
						.checkUnlockConditions(mission.conditionToSee);

				if (conditionIsSatisfied) {
					incompleteMissions.add(mission);
				}
			}
		}
	}
	
	/**
	 * Returns false as soon as a mission from the visible-incomplete list is still not completed
	 * in the user data. Missions hidden by conditionToSee are never in that list, so they do not
	 * block a true result.
	 */
	public static boolean isAllMissionsCompleted(CampaignLevel level) {
		CampaignLevelUserData userData = Game.profile
				.getCampaignUserData(level.lid);

		ArrayList<CampaignMission> inCompleteMissions = getUncompletedMissions(
				level.getDetails(), level.lid);

		for (int i = 0, n = inCompleteMissions.size(); i < n; i++) {
			if (!userData.isMissionCompleted(inCompleteMissions
					.get(i).mid)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Keeps the drops whose conditionToSee passes, in input order.
	 */
	public static ArrayList<Drop> filterAvailableDrops(Drop[] drops) {
		ArrayList<Drop> result = new ArrayList<Drop>();

		for (Drop drop : drops) {
			boolean conditionIsSatisfied = GameDataUtils
					.checkUnlockConditions(drop.conditionToSee);
			
			if (conditionIsSatisfied) result.add(drop);
		}

		return result;
	}

	public static ArrayList<CampaignMission> getUncompletedMissions(
			CampaignLevelDetails level, String campaignId) {
		ArrayList<CampaignMission> incompleteMissions = new ArrayList<CampaignMission>();
		collectMissions(level, campaignId, incompleteMissions, null);

		return incompleteMissions;
	}

	/**
	 * The result lists visible incomplete missions first, then the completed ones, each group in
	 * level order.
	 */
	public static ArrayList<CampaignMission> getAllMissions(CampaignLevelDetails level,
			String campaignId) {

		ArrayList<CampaignMission> incompleteMissions = new ArrayList<CampaignMission>();
		ArrayList<CampaignMission> completedMissions = new ArrayList<CampaignMission>();

		collectMissions(level, campaignId, incompleteMissions,
				completedMissions);

		incompleteMissions.addAll(completedMissions);

		return incompleteMissions;
	}

	/**
	 * Builds the conditions with no battle context, so each one shows only its target text and
	 * passed is left unset.
	 */
	public static ArrayList<Condition> buildMissionCriteria(
			CampaignMission m) {
		return fillMissionCriteria(null, m, null);
	}

	/**
	 * i counts the conditions written so far, and each present objective fills the next slot
	 * through getOrCreateCriteria. The order is: hero, hero health, units killed, units generated,
	 * battle end time, the four flags, and win/lose. Passing the same list again reuses its
	 * Condition objects in place.
	 */
	public static ArrayList<Condition> fillMissionCriteria(
			ArrayList<Condition> conditions, CampaignMission mission,
			BattleContext bc) {
		CampaignObjective mObjective = mission.objective;

		if (conditions == null) {
			conditions = new ArrayList<Condition>();
		}

		Condition condition;
		int i = 0;
		if (mObjective.useHero != null) {
			String heroFamilyId = Game.dynamicData.getHero(mObjective.useHero).name;
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.UseHero;
			condition.heroId = mObjective.useHero;
			if (bc != null) {
				condition.passed = GameDataUtils.isSameHeroFamily(bc.pick.hero,
						condition.heroId);
			}
			condition.text = Game.tModel
					.use_hero_tmp(heroFamilyId);
			condition.details = Game.tModel
					.use_hero_details_tmp(heroFamilyId);
		}

		if (mObjective.heroRemainHpPercent != null) {
			// The objective value is a minimum remaining percentage. With bc, 45 remaining against
			// a target of 40 passes.
			int maxHeroHealth = mObjective.heroRemainHpPercent.reveal();
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.HeroHealth;
			if (bc != null) {
				int heroHealthRemain = (int) bc.hp.reveal();
				condition.text = Game.tModel.a_splash_b_percent_tmp(heroHealthRemain, maxHeroHealth);
				condition.details = Game.tModel.hero_health_remain_details2_tmp(
						heroHealthRemain, maxHeroHealth);
				condition.passed = heroHealthRemain >= maxHeroHealth;
			} else {
				condition.text = Game.tModel
						.a_percent_tmp(maxHeroHealth);
				condition.details = Game.tModel
						.hero_health_remain_details_tmp(maxHeroHealth);
			}
		}

		if (mObjective.unitsKilled != null) {

			int killUnitsTarget = mObjective.unitsKilled.reveal();
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.UnitsKilled;
			if (bc != null) {
				int killUnitsCount = bc.reasonKills.reveal();
				condition.text = Game.tModel.a_splash_b_units_tmp(
						killUnitsCount, killUnitsTarget);
				condition.details = Game.tModel
						.kill_units_details2_tmp(killUnitsCount,
								killUnitsTarget);
				// Example: 12 kills against a target of 10 passes; 9 does not.
				condition.passed = killUnitsCount >= killUnitsTarget;
			} else {
				condition.text = Game.tModel.a_units_tmp(killUnitsTarget);
				condition.details = Game.tModel
						.kill_units_details_tmp(killUnitsTarget);
			}
		}

		if (mObjective.unitsGenerated != null) {
			int generateUnitsTarget = mObjective.unitsGenerated.reveal();
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.UnitsGenerated;
			if (bc != null) {
				int generateUnitsCount = bc.reasonLosses.reveal();
				condition.text = Game.tModel.a_splash_b_units_tmp(
						generateUnitsCount, generateUnitsTarget);
				condition.details = Game.tModel
						.generate_units_details2_tmp(
								generateUnitsCount, generateUnitsTarget);
				condition.passed = generateUnitsCount >= generateUnitsTarget;
			} else {
				condition.text = Game.tModel.a_units_tmp(generateUnitsTarget);
				condition.details = Game.tModel
						.generate_units_details_tmp(generateUnitsTarget);
			}
		}

		// If both end-time objectives are set, only the "before" one becomes a condition.
		if (mObjective.battleEndBeforeSeconds != null) {
			int endBeforeTime = mObjective.battleEndBeforeSeconds.reveal();
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.BattleEndBefore;
			if (bc != null) {
				int battleEndTime = (int) bc.rage.reveal();
				condition.text = Game.tModel.a_splash_b_seconds_tmp(
						battleEndTime, endBeforeTime);
				condition.details = Game.tModel
						.end_battle_before_details2_tmp(
								battleEndTime, endBeforeTime);
				// Strictly less: ending at 120 against a limit of 120 fails, while the "after"
				// branch below accepts equality.
				condition.passed = battleEndTime < endBeforeTime;
			} else {
				condition.text = Game.tModel.a_seconds_tmp(endBeforeTime);
				condition.details = Game.tModel
						.end_battle_before_details_tmp(endBeforeTime);
			}
		} else if (mObjective.battleEndAfterSeconds != null) {
			int endAfterTime = mObjective.battleEndAfterSeconds.reveal();
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.BattleEndAfter;
			if (bc != null) {
				int battleEndTime = (int) bc.rage.reveal();
				condition.text = Game.tModel.a_splash_b_seconds_tmp(
						battleEndTime, endAfterTime);
				condition.details = Game.tModel
						.end_battle_after_details2_tmp(
								battleEndTime, endAfterTime);
				condition.passed = battleEndTime >= endAfterTime;
			} else {
				condition.text = Game.tModel.a_seconds_tmp(endAfterTime);
				condition.details = Game.tModel
						.end_battle_after_details_tmp(endAfterTime);
			}
		}

		// A null flag means the objective is absent.
		if (mObjective.notUseConsumableEquipment == Boolean.TRUE) {
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.NotUseConsumableEquipment;
			condition.text = Game.tModel.not_consume;
			condition.details = Game.tModel.not_consume_details;
			if (bc != null) {
				// Passes only when billBoard is empty.
				condition.passed = bc.billBoard.size() == 0;
			}
		}
		if (mObjective.notCarryEquipment == Boolean.TRUE) {
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.NotCarryEquipment;
			condition.text = Game.tModel.not_carry;
			condition.details = Game.tModel.not_carry_details;
			if (bc != null) {
				// Passes only when the picked equipment array is empty.
				condition.passed = bc.pick.equipments.length == 0;
			}
		}
		if (mObjective.notGenerateUnit == Boolean.TRUE) {
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.NotGenerateUnit;
			condition.text = Game.tModel.not_generate;
			if (bc != null) {
				int generateUnitsCount = bc.reasonLosses.reveal();
				condition.details = Game.tModel
						.not_generate_details_tmp(generateUnitsCount);
				// Passes only when reasonLosses reveals to exactly 0.
				condition.passed = generateUnitsCount == 0;
			} else {
				condition.details = Game.tModel.not_generate_details;
			}
		}
		if (mObjective.onlyNormalAttack == Boolean.TRUE) {
			condition = getOrCreateCriteria(conditions, i++);
			condition.type = ConditionType.OnlyNormalAttack;
			condition.text = Game.tModel.only_normal_attack;
			condition.details = Game.tModel.only_normal_attack_details;
			if (bc != null) {
				condition.passed = true;
				// Starts at index 1, so spawnMasteryLevels[0] is not checked. Any later entry
				// above 0 fails the condition.
				for (int j = 1, m = bc.spawnMasteryLevels.length; j < m; j++) {
					if (bc.spawnMasteryLevels[j] > 0) {
						condition.passed = false;
					}
				}
			}
		}

		if (mObjective.win != null) {
			// A win objective adds a row only when no other condition was written. A lose
			// objective always adds one.
			if (i == 0 || !mObjective.win) {
				condition = getOrCreateCriteria(conditions, i++);
				condition.type = ConditionType.WinLose;
				if (bc != null) {
					// XOR is false when both sides match, so passed is true exactly when
					// bc.finished equals the win objective.
					condition.passed = !(bc.finished ^ mObjective.win);
				}
				condition.text = mObjective.win ? Game.tModel.just_win
						: Game.tModel.lose;
				condition.details = mObjective.win ? Game.tModel.just_win_details
						: Game.tModel.lose_details;
			}
		}

		// Drop entries left over from a reused list
		while (conditions.size() > i) {
			conditions.remove(conditions.size() - 1);
		}

		return conditions;
	}

	/**
	 * Slots must be filled in sequence. An index inside the list reuses that entry, an index equal
	 * to the size appends a new one, and anything larger throws. fillMissionCriteria advances one
	 * slot at a time from 0, so it never reaches the throw.
	 */
	private static Condition getOrCreateCriteria(ArrayList<Condition> criteria,
			int i) {
		if (i < criteria.size()) {
			return criteria.get(i);
		} else if (i == criteria.size()) {
			Condition c = new Condition();
			criteria.add(c);
			return c;
		} else {
			throw new RuntimeException("index too large");
		}
	}

	/**
	 * True when the id maps to a non-null entry in campaignLevelsById.
	 */
	public static boolean hasCampaignData(String campaignId) {
		return Game.dynamicData.campaignLevelsById.get(campaignId) != null;
	}
}
