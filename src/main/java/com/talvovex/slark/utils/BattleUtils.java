/*
 * Turns hero, tower, unit and equipment stats into power and damage figures, and routes the player
 * into battle, pick and campaign map scenes. Stats are read through Game.dynamicData and summed
 * with level increments from UpgradeCalculator. calcEffectiveHealth then reduces them to one
 * number, and computeTeamPower scales the hero part by hero count. The scene helpers build a
 * PickData from Game.profile with buildPickData and pass it, with UpgradeData, to the scene
 * manager. Campaign lookups that find no map fall back to the map at DEFAULT_LEVEL_INDEX, and
 * every map opening goes through enterLevel, which applies the unlock check.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap.BossPlace;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.SuperBosses.SuperBoss;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.TowerDetails;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.model.PlayerInfoNCmd;
import com.talvovex.slark.scenes.BossBattleScene;
import com.talvovex.slark.scenes.BossLevelStartScene;
import com.talvovex.slark.scenes.CampaignBattleScene;
import com.talvovex.slark.scenes.CampaignMapScene2;
import com.talvovex.slark.scenes.LevelDetailScene;
import com.talvovex.slark.scenes.SuperBossChooseScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BattleUtils {
	
	/**
	 * Position in campaignMapList of the fallback map used by the open* helpers and by enterLevel;
	 * those fallbacks need the list to hold at least three maps.
	 */
	private static final int DEFAULT_LEVEL_INDEX = 2;
	
	/**
	 * Cached benchmark result; it stays null until getSpeedScore first runs, after which the loop
	 * is not run again.
	 */
	public static Integer speedScore;
	
	private BattleUtils() {
	}

    /**
     * Uses pushScene here, whereas the battle and map helpers below call gotoScene.
     */
    public static void openBattleScene(CampaignMap campaign, String targetLevel) {
        Game.sceneManager.pushScene(new LevelDetailScene(campaign, targetLevel));
    }
    
    /**
     * With zero tower power, combinePower returns inMainTeamPower unchanged.
     */
    private static int calcPowerWithUnits(int inMainTeamPower, ArrayList<Integer> all) {
        return combinePower(inMainTeamPower, all, 0);
    }
    
    /**
     * Adds the tower power, rounded with MathUtils.round, to the hero-side power; the sort still
     * reorders the caller's list in place.
     */
    private static int combinePower(int inMainTeamPower, ArrayList<Integer> all, int towerPower) {
    	// the unit powers are only sorted, they do not change the result
    	if (all != null && all.size() > 0) {
    		Collections.sort(all);
    		int lastIndex = all.size() - 1;
    	}

    	return inMainTeamPower + MathUtils.round(towerPower * 1f);
    }
    
    /**
     * heroLevel and towerLevel are 1-based, so each is reduced by one before it indexes the level
     * increments.
     */
    public static int computeStagePower(String heroName, int heroLevel, int towerLevel, int timeRemain) {
        // hero power
        int heroHealth = 0;
        int heroArmor = 0;
        if (heroName != null) {
            HeroDetails hero =  Game.dynamicData.getHero(heroName).loadDetails();
            
            long hp = hero.health.reveal() + UpgradeCalculator.getLevelIntValue(hero.incLevels, heroLevel - 1, "health");
            int ar = hero.armor.reveal() + UpgradeCalculator.getLevelIntValue(hero.incLevels, heroLevel - 1, "armor");
            
            heroHealth += hp;
    		heroArmor += ar;
        }
        
        // tower power
        int towerHealth = 0;
        int towerArmor = 0;
        TowerDetails tower = Game.dynamicData.attackDefend.tower.getDetails();

        int boost_duration = tower.boostDuration.reveal() + UpgradeCalculator.getLevelIntValue(tower.incLevels, towerLevel - 1, "boost_duration");
        // x is the share of the boost still left; for example, timeRemain 30 and a total
        // boost_duration of 60 give x = 0.5.
        float x = (float)timeRemain / (float)boost_duration;
        
    	towerHealth += tower.health.reveal() + UpgradeCalculator.getLevelIntValue(tower.incLevels, towerLevel - 1, "health");
        // Tower armor gains boostArmor scaled by x and rounded up, so boostArmor 10 with x = 0.5
        // adds 5.
        towerArmor += tower.armor.reveal() + UpgradeCalculator.getLevelIntValue(tower.incLevels, towerLevel - 1, "armor") + MathUtils.ceil(tower.boostArmor.reveal() * x);
        
        // Both sides are reduced to effective health and summed; passing null skips the unit list.
        return combinePower(calcEffectiveHealth(heroHealth, heroArmor), null, calcEffectiveHealth(towerHealth, towerArmor));
    }
    
    /**
     * Hero health and armor are summed with level increments from upgradeData. The sums become one
     * effective-health figure, which is split evenly across the heroes before the multi-hero
     * factor is applied.
     */
    public static int computeTeamPower(Hero[] heroes, UpgradeData upgradeData, Equipment[] equipments, UnitData[] units) {
    	// Calc main team power : heroes + items
    	int inMainTeamHealth = 0;
    	int inMainTeamArmor = 0;
        for (Hero heroData : heroes) {
            HeroDetails hero = heroData.loadDetails();
            
            // The value from getLevelIndexOf goes straight to getLevelIntValue, whereas
            // computeStagePower subtracts one from its level arguments.
            int level = upgradeData.getLevelIndexOf(heroData.lid);
            
            long hp = hero.health.reveal() + UpgradeCalculator.getLevelIntValue(hero.incLevels, level, "health");
            int ar = hero.armor.reveal() + UpgradeCalculator.getLevelIntValue(hero.incLevels, level, "armor");
            
        	inMainTeamHealth += hp;
    		inMainTeamArmor += ar;
    		
    		// Equipment bonuses are added inside the hero loop, so they count once per hero: with
    		// two heroes, a +50 hero_health item adds 100.
    		if (equipments != null) {
            	inMainTeamHealth += UpgradeCalculator.sumModifierIntValues(equipments, "hero_health");
            	inMainTeamArmor += UpgradeCalculator.sumModifierIntValues(equipments, "hero_armor");    
            }
        }
        
        // Calc windows power : all items
        ArrayList<Integer> windowPowers = null;
        if (units != null) {
        	windowPowers = new ArrayList<Integer>();
        	for (UnitData unitData : units) {
        		
        		// Null slots and portable units are skipped and add no entry to windowPowers.
        		if (unitData == null) continue;
        		if (unitData.portable) continue;
        		
        		UnitDetails unit = unitData.getDetails();
        		
                int level = upgradeData.getLevelIndexOf(unitData.lid);
                
                int hp = unit.health.reveal() + UpgradeCalculator.getLevelIntValue(unit.incLevels, level, "health");
                int ar = unit.armor.reveal() + UpgradeCalculator.getLevelIntValue(unit.incLevels, level, "health");
                
                hp += 0;
                ar += 0;
                
                if (equipments != null) {
                	hp += UpgradeCalculator.sumModifierIntValues(equipments, "unit_health");
                	ar += UpgradeCalculator.sumModifierIntValues(equipments, "unit_armor");    
                }
        		
        		windowPowers.add(Integer.valueOf(calcEffectiveHealth(hp, ar)));
        	}
        }
        
        // Calc total power
        int heroCount = heroes.length;
        
        int dp = 0;
        // Worked example: effective health 600 with three heroes gives dpp = 200, and a factor of
        // 0.5 gives dp = 200 + 2 × 200 × 0.5 = 400. A single hero keeps the full figure.
        float dpp = (float)calcEffectiveHealth(inMainTeamHealth, inMainTeamArmor) / (float)heroCount;
        if (heroCount > 1) {
            dp = (int) (dpp + (heroCount - 1) * dpp * Game.dynamicData.constants.campaignAutoFightMultipleHeroesFactor);
        } else {
            dp = (int) dpp;
        }
        return calcPowerWithUnits(dp, windowPowers);
    }
    
    /**
     * Wraps a plain name-to-level map in UpgradeData so that callers holding only a map can reuse
     * computeTeamPower.
     */
    public static int computeTeamPowerFromMap(Hero[] heroes, HashMap<String, Integer> upgradeDataMap, Equipment[] equipments, UnitData[] units) {
    	return computeTeamPower(heroes, new UpgradeData(upgradeDataMap), equipments, units);
    }
    
    /**
     * Power of the profile's current setup: the one selected hero plus its equipment and units,
     * levelled by the profile's own upgrade data.
     */
    public static int computeProfilePower() {
    	DynamicIndex si = Game.dynamicData;
    	Profile p = Game.profile;
    	Hero[] selectedHeroes = new Hero[] { si.getHero(p.hero) };
    	Equipment[] equipments = GameDataUtils.toItemArrayChecked(p.equipments);
        UnitData[] units = GameDataUtils.toUnitArrayFromStrings(p.units);
        return computeTeamPower(selectedHeroes, p.upgradeData, equipments, units);
    }
	
	/**
	 * Health counts at one twelfth and each armor point as 16, so health 1200 with armor 5 gives
	 * 100 + 80 = 180.
	 */
	private static int calcEffectiveHealth(int health, int armor) {
    	return Math.round(health / 12f + armor * 16f);
    }
	
	/**
	 * Times a fixed nested loop once and caches the result. The inner loop stops when j reaches i,
	 * so it runs about two million steps. The score is 100 minus the elapsed milliseconds, floored
	 * at 0, so faster devices score higher.
	 */
	public static int getSpeedScore() {
		if (speedScore == null) { 
			long startTime = System.currentTimeMillis();
			for (int i = 0; i < 2000; i++) {
				for (int j = 0; j < 2000; j++) {
					if (i == j) break;
				}
			}
			speedScore = (int)(100f - (System.currentTimeMillis() - startTime));
			if (speedScore < 0) speedScore = 0;
		}
		return speedScore;
	}
    
    /**
     * Only skills with positive base damage count. Each adds its levelled damage plus the whole
     * equipment skill_damage bonus, so the bonus is counted once per damaging skill. Without
     * upgradeData, every skill is taken at level index 0.
     */
    public static int computeSkillDamage(Hero hero, UpgradeData upgradeData, Equipment[] equipments) {
    	Skill[] skills = hero.loadDetails().skills;
    	
    	int skillDamage = 0;
    	
    	int skillDamageBonus = UpgradeCalculator.sumModifierIntValues(equipments, "skill_damage");
    	
    	for (Skill skillJunction : skills
				) {
            Skill2 skill = skillJunction.details;
            
            if (skill.damage.reveal() > 0) {
        		int level = 0;
        		if (upgradeData != null) {
        			level = upgradeData.getLevelIndexOf(skillJunction.lid);
        		} 
        		skillDamage += skill.damage.reveal() + UpgradeCalculator.getLevelIntValue(skill.levelIncrements, level, "damage");
        		skillDamage += skillDamageBonus;
            	
            }
    	}
    	
    	return MathUtils.round(1f * skillDamage);
    }
    
    /**
     * Equipment names are converted only when they are given; a null list passes null on to
     * computeSkillDamage.
     */
    public static int computeStageDamage(String heroName, UpgradeData upgradeData, String[] equipments) {
    	Hero hero = Game.dynamicData.getHero(heroName);
    	Equipment[] equipmentArr = null;
    	if (equipments != null) {
    		equipmentArr = GameDataUtils.toItemArray(equipments);
        }
        return computeSkillDamage(hero, upgradeData, equipmentArr);
    }
    
    /**
     * Builds a small UpgradeData holding only the selected hero, its "!2" to "!4" keyed entries
     * and the selected units, each stored as its index plus one. Keys missing from the source are
     * left out.
     */
    private static UpgradeData buildUpgradeData(String selectedHero, ArrayList<String> selectedUnits, UpgradeData upgradeData) {
        String selectedHero2 = selectedHero + "!2"; // TODO Magic string
        String selectedHero3 = selectedHero + "!3"; // TODO Magic string
        String selectedHero4 = selectedHero + "!4"; // TODO Magic string
    	Integer levelHero = upgradeData.getLevelIndexOf(selectedHero) + 1;
        Integer levelHero2 = upgradeData.getLevelIndexOf(selectedHero2) + 1;
        Integer levelHero3 = upgradeData.getLevelIndexOf(selectedHero3) + 1;
        Integer levelHero4 = upgradeData.getLevelIndexOf(selectedHero4) + 1;
        
        HashMap<String,Integer> upgradeDataMap = new HashMap<String,Integer>();
        if (upgradeData.containt(selectedHero)) upgradeDataMap.put(selectedHero, levelHero);
        if (upgradeData.containt(selectedHero2)) upgradeDataMap.put(selectedHero2, levelHero2);
        if (upgradeData.containt(selectedHero3)) upgradeDataMap.put(selectedHero3, levelHero3);
        if (upgradeData.containt(selectedHero4)) upgradeDataMap.put(selectedHero4, levelHero4);
        
        for (int i = 0; i < selectedUnits.size(); i++) {
        	String unit = selectedUnits.get(i);
        	if (upgradeData.containt(unit)) {
        		upgradeDataMap.put(unit, upgradeData.getLevelIndexOf(unit) + 1);
        	}
        }
        
        return new UpgradeData(upgradeDataMap);
    }
    
    /**
     * Collects the profile's hero, equipment and units, each list reordered by its saved order,
     * plus the hero's cosmetic, into a PickData.
     */
    public static PickData buildPickData() {
    	Game.profile.checkMapBeforeSave();
    	
        // Pick : selected hero
        String hero = Game.profile.hero;
        // Pick : selected equipments
        String[] equipments = GameDataUtils.reorderStringsToArray(Game.profile.equipments, Game.profile.equipmentsOrder);
        // Pick : selected units
        String[] units = GameDataUtils.reorderStringsToArray(Game.profile.units, Game.profile.unitsOrder);
        
        String cosmetic = Game.profile.getCosmeticOfHero(hero);
        return new PickData(hero, equipments, units, cosmetic);
    }
    
    /**
     * Returns the first map whose levels contain the name, or null when none does.
     */
    public static CampaignMap findLevelByName(String name) {
        ArrayList<CampaignMap> mapList = Game.dynamicData.campaignMapList;
        int size = mapList.size();
        for (int i = 0 ; i < size; i++) {
            CampaignMap map = mapList.get(i);
            if (map.levels != null && map.levels.containsKey(name)) {
                return map;
            }
        }
        return null;
    }
    
    /**
     * Opens a boss battle on the left side with the profile's own pick and upgrades.
     */
    public static void openPickScene(String map, String level) {
        Side side = Side.Left;
        PickData pickData = buildPickData();
        UpgradeData upgradeData = Game.profile.upgradeData;
        Game.sceneManager.gotoScene(
            new BossBattleScene(
                    map,
                    level, 
                    side, 
                    pickData, 
                    upgradeData));
    }
    
    public static void startLevel(String level) {
        startLevelWithExtras(level, null, null);
    }
    
    public static void startLevelWithExtras(String level, String[] extraUnits, String[] extraItems) {
        
        Side side = Side.Left;
        
        CampaignLevelDetails levelData = Game.dynamicData.getCampaignLevel(level).getDetails();
        PickData pickData = buildPickData();
        UpgradeData upgradeData = Game.profile.upgradeData;

        // A level with forcePlayerPick replaces the player's pick and upgrades with the level's
        // fixed ones. extraUnits and extraItems are appended only in that case and are otherwise
        // ignored. forcePick is also passed on to the scene.
        boolean forcePick = levelData.forcePlayerPick != null;
        if (forcePick) {
            pickData = levelData.forcePlayerPick.clone();
            upgradeData = new UpgradeData(levelData.forcePlayerUpgrades);
            
            // add extra units & items
            if (extraUnits != null && extraUnits.length > 0) {
            	ArrayList<String> newUnits = new ArrayList<String>();
            	Collections.addAll(newUnits, pickData.units);
            	Collections.addAll(newUnits, extraUnits);
            	// toArray reuses pickData.units only if it is big enough; once extras are added,
            	// it returns a new, longer array.
            	pickData.units = newUnits.toArray(pickData.units);
            }
            
            if (extraItems != null && extraItems.length > 0) {
            	ArrayList<String> newItems = new ArrayList<String>();
            	Collections.addAll(newItems, pickData.equipments);
            	Collections.addAll(newItems, extraItems);
            	pickData.equipments = newItems.toArray(pickData.equipments);
            }
        }
        Game.sceneManager.gotoScene(
           new CampaignBattleScene(
                    level, 
                    side, 
                    pickData, 
                    upgradeData,
                    forcePick));
    }
    
    /**
     * Reopens the extended map recorded by enterLevel. newestCampaign = true means a locked map
     * falls back to the default map instead of showing a toast.
     */
    public static void resumeLastCampaign() {
    	openLevel(Game.profile.lastCampaignExtendedMap, true);
    }
    
    private static void enterLevel(CampaignMap map, String levelKey, boolean newestCampaign) {
    	// Opens the map when its unlock conditions hold or GameConfig bypasses them, and records
    	// extended maps in lastCampaignExtendedMap for resumeLastCampaign.
    	if (GameConfig.ignoreMapUnlockConditions || GameDataUtils.checkUnlockConditions(map.conditionToOpen)) {
    		if (map.extended) Game.profile.lastCampaignExtendedMap = map.levelId;
    		Game.sceneManager.gotoScene(new CampaignMapScene2(map, levelKey));
        } else {
        	// For a locked map, the newest-campaign path opens the default map with no level
        	// selected and without checking that map's own conditions. Other paths stay on the
        	// current scene and show a toast naming the unmet condition.
        	if (newestCampaign) {
        		// Fall back to the default map
        		CampaignMap lastCampaignMap = Game.dynamicData.campaignMapList.get(DEFAULT_LEVEL_INDEX);
        		if (lastCampaignMap.extended) Game.profile.lastCampaignExtendedMap = lastCampaignMap.levelId;
        		Game.sceneManager.gotoScene(new CampaignMapScene2(lastCampaignMap, null));
        	} else {
        		Toast2.showToast(Game.tModel.do_to_open_campaign_map_tmp(GameDataUtils.describeCondition(map.conditionToOpen)));
        	}
        }
    }
    
    public static void openLevelById(String mapId) {
    	openLevel(mapId, false);
    }

    /**
     * An unknown mapId falls back to the default map.
     */
    public static void openLevel(String mapId, boolean newestCampaign) {
        DynamicIndex si = Game.dynamicData;
        CampaignMap map = si.getCampaignMap(mapId);
        if (map == null) {
            map = si.campaignMapList.get(DEFAULT_LEVEL_INDEX);
        }
        enterLevel(map, null, newestCampaign);
    }
    
    /**
     * Searches every map's boss places for one whose levels include item. The break leaves only
     * the inner loop, so when several maps match, the last one scanned wins.
     */
    public static void openLevelByItem(String item) {
        CampaignMap map = null;
        DynamicIndex si = Game.dynamicData;
        String levelKey = null;
        int size = si.campaignMapList.size();
        for (int i = 0; i < size; i++) {
            CampaignMap m = si.campaignMapList.get(i);
            int bossCount = m.bossPlaces.length;
            for (int j = 0; j < bossCount; j++) {
            	BossPlace bossPlace = m.bossPlaces[j];
            	if (GameDataUtils.containsString(item, bossPlace.levels)) {
            		map = m;
            		levelKey = bossPlace.lid;
            		break;
            	}
            }
        }
        // With no campaign match, a super boss level opens the super boss chooser instead;
        // anything else opens the default map with no level key.
        if (map == null) {
        	SuperBoss[] bosses = si.superBosses.bosses;
        	for (SuperBoss boss : bosses) {
        		if (boss.bossLevel.equals(item)) {
        			Game.sceneManager.gotoScene(new SuperBossChooseScene());
        			return;
        		}
        	}
        	map = Game.dynamicData.campaignMapList.get(DEFAULT_LEVEL_INDEX);
        }
        enterLevel(map, levelKey, false);
    }
    
    /**
     * Unlike openLevelByItem, this stops at the first map that contains the key. If none does, the
     * default map is opened but levelKey is still passed on.
     */
    public static void openLevelByKey(String levelKey) {
        CampaignMap map = null;
        DynamicIndex si = Game.dynamicData;
        int size = si.campaignMapList.size();
        for (int i = 0; i < size; i++) {
            CampaignMap m = si.campaignMapList.get(i);
            if (m.levels != null && m.levels.containsKey(levelKey)) {
                map = m;
                break;
            }
        }
        
        if (map == null) {
            map = si.campaignMapList.get(DEFAULT_LEVEL_INDEX);
        }
        enterLevel(map, levelKey, false);
    }
    
    /**
     * Same fallback as openLevelByKey, using findLevelByName for the search.
     */
    public static void openLevelByName(String name) {
        CampaignMap map = findLevelByName(name);
        if (map == null) {
        	map = Game.dynamicData.campaignMapList.get(DEFAULT_LEVEL_INDEX);
        }
        enterLevel(map, name, false);
    }

    /**
     * Pushes the start scene rather than replacing the current one, as openBattleScene does.
     */
    public static void openLevelWithExtra(CampaignMap map, String level, String extra) {
        Game.sceneManager.pushScene(new BossLevelStartScene(map, level, extra));
    }
    
    /**
     * Prints getSpeedScore, running the benchmark first if it has not run yet.
     */
    public static void printSpeedScore(String[] args) {
    	System.out.println(BattleUtils.getSpeedScore());
    }
    
    /**
     * Does nothing while offline. Otherwise it sends identity, pick, a trimmed UpgradeData,
     * profile power as defense, rating and latency in one TCP command.
     */
    public static void sendPlayerInfo() {
    	if (Game.network.isConnected()) {
        	Profile profile = Game.profile;
    		PlayerInfoNCmd cmd = new PlayerInfoNCmd();
    		cmd.userId = profile.getUserId();
    		cmd.userName = profile.getUserName();
    		cmd.pickData = BattleUtils.buildPickData();
    		cmd.upgradeData = BattleUtils.buildUpgradeData(Game.profile.hero, Game.profile.units, profile.upgradeData);
    		cmd.defense = BattleUtils.computeProfilePower(); 
    		cmd.mmRating = profile.rating.reveal();
    		cmd.ping = Game.network.getLatency();
    		Game.network.sendTCP(cmd);
    	}
    }
}
