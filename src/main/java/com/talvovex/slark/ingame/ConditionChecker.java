/*
 * Checks a campaign mission's objective against the shared BattleContext.
 * CampaignDropHelper.fillMissionCriteria fills the Condition list from the config and the battle
 * state. isSatisfied keeps the list that call returns, while refreshConditions and getConditions
 * keep working on the list already held.
 */
package com.talvovex.slark.ingame;

import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.utils.CampaignDropHelper;

import java.util.ArrayList;

public class ConditionChecker {

	public static class Condition {

		public static enum ConditionType {

			WinLose, UseHero, HeroHealth, UnitsKilled, UnitsGenerated, BattleEndBefore, BattleEndAfter,

			NotUseConsumableEquipment,
			NotCarryEquipment,
			NotGenerateUnit,
			OnlyNormalAttack


		}

		public ConditionType type;

		public String text;
		public boolean passed = false;

		public String details;
		public String heroId;

	}

	public final DynamicIndex.CampaignLevelDetails.CampaignMission config;
	public final DynamicIndex.CampaignLevelDetails.CampaignObjective requirement;
	protected final BattleContext battle;

	private ArrayList<Condition> conditions;

	public ConditionChecker(DynamicIndex.CampaignLevelDetails.CampaignMission config, BattleContext battle) {
		this.config = config;
		this.requirement = config.objective;
		this.battle = battle;
		this.conditions = new ArrayList<>();
	}

	public ArrayList<Condition> getConditions() {
		refreshConditions();
		return conditions;
	}

	/**
	 * Returns true only when the objective defines win, battle.finished equals it and every
	 * condition has passed. An empty list passes when the win flag matches; a null win always
	 * returns false.
	 */
	public boolean isSatisfied() {
		conditions = CampaignDropHelper.fillMissionCriteria(conditions, config, battle);
		if (requirement.win != null && battle.finished == requirement.win) {
			int set = conditions.size();
			for (int i = 0; i < set; i++) {
				if (!conditions.get(i).passed) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void refreshConditions() {
		CampaignDropHelper.fillMissionCriteria(conditions, config, battle);
	}
}
