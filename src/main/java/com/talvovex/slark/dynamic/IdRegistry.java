/*
 * Checks that every lid referenced by the loaded dynamic data names a defined hero, unit or
 * equipment. registerAll first adds all hero, unit and equipment lids to one shared set, rejecting
 * duplicates, and marks each type as created. It then walks hero skills, campaign mission rewards,
 * combinations, the shop and the campaign in-game levels, calling validateId on each reference.
 * validateId throws on the first unknown id. The registry is a lazily created singleton that
 * registerAll discards in its finally block.
 */
package com.talvovex.slark.dynamic;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;

import java.util.ArrayList;
import java.util.HashSet;

public class IdRegistry {

	/**
	 * Skill is never stored: addId ignores it, and validation only checks that the skill lid
	 * contains its hero lid.
	 */
	public static enum IdType {
		Hero, Unit, Skill, Equip
	}

	private static IdRegistry instance;

	// ----------------------------------------------------------------------------------------------------------
	// After initializing, reset to null

	static void reset() {
		// The next getInstance call then builds a fresh registry with an empty set and all created
		// flags false.
		instance = null;
	}

	/**
	 * Creates the registry on first use and returns the same object until reset is called.
	 */
	public static IdRegistry getInstance() {
		if (instance == null) {
			instance = new IdRegistry();
		}
		return instance;
	}

	/**
	 * All three id types must be added and marked created before any validation runs, because
	 * validation throws for a type not yet marked. The instance is reset even if any check throws.
	 */
	static public void registerAll(DynamicIndex index) {
		// The register methods below call getInstance() rather than using this. That works because
		// the singleton stays the same object until the finally block resets it. Any failing check
		// ends the run with its exception.
		try {

		// IdRegistry initialize
		// Heroes id
		for (DynamicIndex.Hero h : index.heroList) {
			getInstance().addId(h.lid, IdType.Hero);
		}
		getInstance().markCreated(IdType.Hero);

		// Units id
		for (DynamicIndex.UnitData u : index.units) {
			getInstance().addId(u.lid, IdType.Unit);
		}
		getInstance().markCreated(IdType.Unit);

		// Equip id
		for (DynamicIndex.Equipment e : index.equipments) {
			getInstance().addId(e.lid, IdType.Equip);
		}
		getInstance().markCreated(IdType.Equip);

		// Register skill id
		getInstance().registerHeroSkillIds(index.heroList);

		// Validate campaign reward ids
		getInstance().registerEquipIds(index.campaignLevels);

		// Register item ids
		getInstance().registerItemIds(index.combinations);

		// Register shop ids
		getInstance().registerBossIds(index.shop);

		// Register resource ids
		getInstance().registerResourceIds(index.campaignLevels);

		} finally {
		IdRegistry.reset();
		}
	}
	
	/**
	 * Throws if the id is not registered for the given type
	 */
	private void validateId(IdType type, String id) {
		validateIdWithSuffix(type, id, "");
	}
	
	/**
	 * For Skill, the only rule is that id contains suffix, and the set is not consulted: hero lid
	 * h1 accepts skill lid h1_fire and rejects fire. Other types first need their created flag, or
	 * an IllegalArgumentException is thrown. They then need membership in the single shared set,
	 * so the type does not restrict which kind of lid passes: a unit lid satisfies a Hero check.
	 */
	private void validateIdWithSuffix(IdType type, String id, String suffix) {
		if (type == IdType.Skill) {
			if (!id.contains(suffix))
				throw new RuntimeException("Illegal skill id " + id);
		} else {
			switch (type) {
			case Hero:
				if (!heroCreated)
					throw new IllegalArgumentException("Hero hasnt created yet");
				break;
			case Unit:
				if (!unitCreated)
					throw new IllegalArgumentException("Unit hasnt created yet");
				break;
			case Equip:
				if (!equipCreated)
					throw new IllegalArgumentException("Equip hasnt created yet");
				break;
			default:
				break;
			}
			if (!ids.contains(id)) {
				AppLog.debug("Not exist id :" , id);
				throw new RuntimeException("ID doesnt exist " + id);
			}
		}
	}

	/**
	 * Skill lids are ignored. Because all types share one set, this throws when a hero and an
	 * equipment use the same lid, and also when a lid repeats within one type.
	 */
	public void addId(String id, IdType type) {
		if (type != IdType.Skill) {
			if (ids.contains(id)) {
				throw new IllegalArgumentException("Lid already existed");
			}
			ids.add(id);
		}
	}

	public boolean isEquipCreated() {
		return this.equipCreated;
	}

	public boolean isHeroCreated() {
		return this.heroCreated;
	}

	public boolean isUnitCreated() {
		return this.unitCreated;
	}

	/**
	 * Skill has no flag, so marking it changes nothing.
	 */
	public void markCreated(IdType type) {
		switch (type) {
		case Hero:
			this.heroCreated = true;
			break;
		case Unit:
			this.unitCreated = true;
			break;
		case Equip:
			this.equipCreated = true;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the hero, unit and equipment lids of every mission reward. Null reward arrays are
	 * skipped, but missions and each reward must be present.
	 */
	public void registerEquipIds(ArrayList<DynamicIndex.CampaignLevel> campaignLevels) {
		for (DynamicIndex.CampaignLevel cLevel : campaignLevels) {
			DynamicIndex.CampaignLevelDetails gLevel = cLevel.getDetails();
			for (int i = 0; i < gLevel.missions.length; i++) {
				DynamicIndex.CampaignLevelDetails.CampaignMission mis = gLevel.missions[i];

				// Heroes
				if (mis.reward.heroes != null) {
					for (int j = 0; j < mis.reward.heroes.length; ++j) {
						String id = mis.reward.heroes[j];
						getInstance().validateId(IdType.Hero, id);
					}
				}
				
				// Units
				if (mis.reward.units != null) {
					for (int j = 0; j < mis.reward.units.length; ++j) {
						String id = mis.reward.units[j];
						getInstance().validateId(IdType.Unit, id);
					}
				}
				
				if (mis.reward.equipments != null) {
					for (int j = 0; j < mis.reward.equipments.length; ++j) {
						String id = mis.reward.equipments[j];
						getInstance().validateId(IdType.Equip, id);

					}
				}

			}
		}
	}

	public void registerItemIds(ArrayList<DynamicIndex.CombinationInfo> allCombinations) {
		for (DynamicIndex.CombinationInfo cInfo : allCombinations) {
			DynamicIndex.Combination comb = cInfo.ensureLoaded();

			// result lid
			String id = comb.result;
			// Result kinds other than Hero, Equipment and Unit are not checked.
			switch (comb.resultKind) {
			case Hero:
				getInstance().validateId(IdType.Hero, id);
				break;
			case Equipment:
				getInstance().validateId(IdType.Equip, id);
				break;
			case Unit:
				getInstance().validateId(IdType.Unit, id);
				break;
			default:
				break;
			}
			
			// components lid
			for (int i = 0; i < comb.components.length; i++) {
				DynamicIndex.Combination.CombinationComponent combPart = comb.components[i];
				// Starts as Hero, so any component kind other than Equipment or Unit is checked as
				// a hero lid.
				IdType type = IdType.Hero;
				switch (combPart.kind) {
				case Equipment:
					type = IdType.Equip;
					break;
				case Unit:
					type = IdType.Unit;
					break;
				default:
					break;
				}
				getInstance().validateId(type, combPart.component);
			}
		}
	}

	/**
	 * The hero lid is checked before its details are loaded. Each skill lid must then contain that
	 * hero lid.
	 */
	public void registerHeroSkillIds(ArrayList<DynamicIndex.Hero> heroes) {
		for (DynamicIndex.Hero h : heroes) {

			// hero lid
			getInstance().validateId(IdType.Hero, h.lid);

			DynamicIndex.HeroDetails details = h.loadDetails();
			for (int j = 0; j < details.skills.length; j++) {

				// skill lid
				getInstance().validateIdWithSuffix(IdType.Skill, details.skills[j].lid, h.lid);
			}

		}
	}

	public void registerResourceIds(ArrayList<DynamicIndex.CampaignLevel> campaignLevels) {
		// Loads all in-game detail pointers as one batch and blocks until they are ready. It then
		// casts each to CampaignLevelInGame and checks the AI hero lids and the wave unit lids.
		ArrayList<ResourcePointer> pointers = new ArrayList<ResourcePointer>();
		for (DynamicIndex.CampaignLevel cLevel : campaignLevels) {
			pointers.add(cLevel.ingameDetails);
		}
		ResourceBag resourceBag = Game.sharedResources.batchFrom(pointers);
		try {
		resourceBag.waitUntilLoaded();

		for (DynamicIndex.CampaignLevel cLevel : campaignLevels) {
			DynamicIndex.CampaignLevelInGame level = (DynamicIndex.CampaignLevelInGame) resourceBag.getResource(cLevel.ingameDetails);

			// aiHeroes - resource lid
			for (int j = 0; j < level.heroes.length; j++) {
				DynamicIndex.AiHero ai = level.heroes[j];
				getInstance().validateId(IdType.Hero, ai.hero);
			}

			// unitWaves - resource lid
			for (int j = 0; j < level.waves.length; j++) {
				DynamicIndex.UnitWave unitWave = level.waves[j];
				for (String u : unitWave.units)
					validateId(IdType.Unit, u);
			}
		}
		} finally {
			// Runs even when a check throws, so the batch is disposed on every path.
			resourceBag.dispose();
		}
	}

	/**
	 * Unlike the mission reward arrays, none of the shop arrays is null-checked here. Each must be
	 * present, though it may be empty.
	 */
	public void registerBossIds(DynamicIndex.Shop shop) {
		for (int i = 0; i < shop.heroes.length; i++) {
			DynamicIndex.Shop.ShopItem shopItem = shop.heroes[i];
			getInstance().validateId(IdType.Hero, shopItem.item);
		}

		for (int i = 0; i < shop.units.length; i++) {
			DynamicIndex.Shop.ShopItem shopItem = shop.units[i];
			getInstance().validateId(IdType.Unit, shopItem.item);

		}

		for (int i = 0; i < shop.equipments.length; i++) {
			DynamicIndex.Shop.ShopItem shopItem = shop.equipments[i];
			getInstance().validateId(IdType.Equip, shopItem.item);
		}

		for (int i = 0; i < shop.combos.length; i++) {
			DynamicIndex.Shop.ShopCombo shopCombo = shop.combos[i];

			for (int j = 0; j < shopCombo.heroes.length; j++) {
				String r = shopCombo.heroes[j];
				getInstance().validateId(IdType.Hero, r);
			}
			for (int j = 0; j < shopCombo.units.length; j++) {
				String r = shopCombo.units[j];
				getInstance().validateId(IdType.Unit, r);
			}
			for (int j = 0; j < shopCombo.equipments.length; j++) {
				String r = shopCombo.equipments[j];
				getInstance().validateId(IdType.Equip, r);
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	private IdRegistry() {
	}

	// ID
	private HashSet<String> ids = new HashSet<String>();
	// Track of id created or not
	private boolean heroCreated = false;
	private boolean unitCreated = false;
	private boolean equipCreated = false;

}
