/*
 * Generates and persists endless campaign levels per region. Region state lives in
 * Game.profile.endlessCampaignData, keyed by the region number as a string, and
 * getOrCreateRegionData creates it on demand. getCurrentLevelData reuses the stored level or calls
 * generateLevelData, which draws enemies and rewards from shuffled pools chosen by the stage's
 * difficulty config. buildCampaignLevelDetails turns stored level data into a level description.
 * advanceProgress and resetRegionProgress move the region's progress and its boss flag. Whenever
 * region data is created, regenerated or advanced, Game.profileStore.save is called.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.EndlessCampaignUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.EndlessCampaignConfig;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.ingame.model.AiType;

import java.util.HashMap;
import java.util.Random;

public class EndlessCampaignManager {

  static Random random = new Random();

  /**
   * Each stored hero becomes an AI hero at fixed AI level 5, offensive, with no spawn offset. The
   * upgrades map holds each hero and unit id with its stored level, so a unit id repeated in Units
   * keeps only its last level.
   */
  public static DynamicIndex.CampaignLevelInGame buildCampaignLevelDetails(
          EndlessCampaignUserData.EndlessCampaignRegionUserData regionData, int region) {
    EndlessCampaignUserData.EndlessCampaignLevelData levelData = regionData.LevelData;
    CampaignLevelInGameDetailsText details = new CampaignLevelInGameDetailsText();
    details.heroes = new AiHeroText[levelData.Heroes.length];

    details.upgrades = new HashMap<String, Integer>();
    for (int i=0; i<levelData.Heroes.length; i++) {
      AiHeroText aiHeroText = new AiHeroText();
      aiHeroText.hero = levelData.Heroes[i];
      aiHeroText.ai_level = 5;
      aiHeroText.ai_type = AiType.Offensive;
      aiHeroText.spawn_delta_x = 0f;

      details.heroes[i] = aiHeroText;
      // HeroesLevel must be at least as long as Heroes, since it is read at the same index.
      details.upgrades.put(aiHeroText.hero, levelData.HeroesLevel[i]);
    }

    details.equipments = levelData.Equipments;

    details.waves = new UnitWaveText[levelData.Units.length];


    for (int i=0; i<levelData.Units.length; i++) {
      UnitWaveText unitWaveText = new UnitWaveText();
      unitWaveText.units = new String[]{ levelData.Units[i] };
      // Each unit gets its own wave, 3 seconds apart starting at 3: index 0 at 3, index 2 at 9.
      // Every wave loops each 5 seconds.
      unitWaveText.time = 3f + 3*(i);
      unitWaveText.loop_time = 5f;

      details.waves[i] = unitWaveText;
      // For boss data Units is empty, so this loop never reads UnitsLevel, which generateLevelData
      // leaves unset for bosses.
      details.upgrades.put(levelData.Units[i], levelData.UnitsLevel[i]);
    }

    // Visuals come from the difficulty matching the region's current progress rather than
    // levelData.Level. Boss levels take the bossLevel set.
    EndlessCampaignConfig.Difficulty stageConfig = findStageConfig(region, regionData.GetCurrentProgress());

    // visuals
    details.background = levelData.IsBoss ? stageConfig.bossLevel.background : stageConfig.level.background;
    details.music = levelData.IsBoss ? stageConfig.bossLevel.music : stageConfig.level.music;
    details.structure = levelData.IsBoss ? stageConfig.bossLevel.structure : stageConfig.level.structure;

    new DynamicIndex.CampaignLevelInGame(details);
    return new DynamicIndex.CampaignLevelInGame(details);
  }

  public static EndlessCampaignUserData.EndlessCampaignLevelData generateLevelData(int region, int stage) {
    EndlessCampaignUserData.EndlessCampaignLevelData generatedLevel = new EndlessCampaignUserData.EndlessCampaignLevelData();

    // The region data is fetched, and created if missing, only to read ShouldFightBoss. Whether
    // the level is a boss therefore follows the region's flag, not the stage argument.
    EndlessCampaignUserData.EndlessCampaignRegionUserData regionData = getOrCreateRegionData(region);

    EndlessCampaignConfig.Difficulty stageConfig = findStageConfig(region, stage);
    // Each pool is the dynamic data list at the stage config's border level, shuffled; next()
    // supplies the draws below.
    Lazy<String> heroPool = Game.dynamicData.heroIdsByBorderLevel.get(stageConfig.enemyHeroBorder.reveal()).shuffle();
    Lazy<String> itemPool = Game.dynamicData.equipmentIdsByBorderLevel.get(stageConfig.enemyEquipBorder.reveal()).shuffle();
    Lazy<String> unitPool = Game.dynamicData.unitIdsByBorderLevel.get(stageConfig.enemyUnitBorder.reveal()).shuffle();

    // Boss levels use the configured boss heroes, all at enemyBossLevel, with no equipment and no
    // units.
    if (regionData.ShouldFightBoss) {
      generatedLevel.IsBoss = true;

      generatedLevel.Heroes = stageConfig.enemyBossHeroes;
      generatedLevel.Equipments = new String[]{};
      generatedLevel.Units = new String[] {};
      generatedLevel.HeroesLevel = new int[generatedLevel.Heroes.length];
      for (int i=0; i<stageConfig.enemyBossHeroes.length; i++)
        generatedLevel.HeroesLevel[i] = stageConfig.enemyBossLevel.reveal();

    } else {
      generatedLevel.IsBoss = false;

      // generate random level content
      int heroCount = stageConfig.enemyNumHeroes.reveal();
      int itemCount = stageConfig.enemyNumEquips.reveal();
      int unitCount = stageConfig.enemyNumUnit.reveal();

      generatedLevel.Heroes = new String[heroCount];
      generatedLevel.HeroesLevel = new int[heroCount];
      for (int i = 0; i < heroCount; i++) {
        generatedLevel.Heroes[i] = heroPool.next();
        generatedLevel.HeroesLevel[i] = stageConfig.enemyHeroLevel.reveal();
      }

      generatedLevel.Equipments = new String[itemCount];
      for (int i = 0; i < itemCount; i++)
        generatedLevel.Equipments[i] = itemPool.next();

      generatedLevel.Units = new String[unitCount];
      generatedLevel.UnitsLevel = new int[unitCount];
      for (int i = 0; i < unitCount; i++) {
        generatedLevel.Units[i] = unitPool.next();
        generatedLevel.UnitsLevel[i] = stageConfig.enemyUnitLevel.reveal();

        AppLog.debug("unit: "+generatedLevel.Units[i]);
      }
    }

    // reward
    {
      RewardText rewardDetailsinGame = new RewardText();
      // A null fixed equipment list counts as zero guaranteed items.
      int guaranteed = stageConfig.fixedRewards.equipments != null ? stageConfig.fixedRewards.equipments.length : 0;
      Lazy<String> poll = new Lazy<>(stageConfig.randomRewards.equipmentsPool).shuffle();
      // The array holds the random draws first, then the fixed rewards. With an amount of 2 and 3
      // fixed items, the draws fill slots 0-1 and the fixed items fill slots 2-4.
      rewardDetailsinGame.equipments = new String[guaranteed+stageConfig.randomRewards.amount.reveal()];
      for (int i=0; i<stageConfig.randomRewards.amount.reveal(); i++) {
        rewardDetailsinGame.equipments[i] = poll.next();
      }
      for (int i=0; i<guaranteed; i++) {
        rewardDetailsinGame.equipments[i+stageConfig.randomRewards.amount.reveal()]
          = stageConfig.fixedRewards.equipments[i];
      }

      rewardDetailsinGame.gold = stageConfig.fixedRewards.gold.reveal();
      rewardDetailsinGame.gems = stageConfig.fixedRewards.gems.reveal();
      rewardDetailsinGame.tickets = stageConfig.fixedRewards.tickets.reveal();

      generatedLevel.Rewards = rewardDetailsinGame;
    }

    return generatedLevel;
  }

  public static EndlessCampaignUserData.EndlessCampaignLevelData getCurrentLevelData(int region) {
    // does it exist yet?

    EndlessCampaignUserData.EndlessCampaignRegionUserData regionData = getOrCreateRegionData(region);

    EndlessCampaignUserData.EndlessCampaignLevelData currentLevel = regionData.LevelData;
    // The level is regenerated when none is stored, when its Level differs from current progress,
    // or on every call while a boss fight is pending. The new level is tagged with the progress
    // and saved.
    if (currentLevel == null || currentLevel.Level != regionData.GetCurrentProgress().intValue() || regionData.ShouldFightBoss) {
      // generate a levelData
      currentLevel = generateLevelData(region, regionData.GetCurrentProgress());
      regionData.LevelData = currentLevel;
      currentLevel.Level = regionData.GetCurrentProgress();
      Game.profileStore.save();
    }
    // makeHashReward runs on every call, including for reused levels.
    regionData.LevelData.makeHashReward();
    return regionData.LevelData;
  }

  public static EndlessCampaignUserData.EndlessCampaignRegionUserData getOrCreateRegionData(int region) {
    if (Game.profile.endlessCampaignData == null) {
      Game.profile.endlessCampaignData = new EndlessCampaignUserData();
      Game.profileStore.save();
    }

    // Keys are the decimal string of the region, so region 2 is stored under "2". Each creation is
    // saved immediately.
    if (!Game.profile.endlessCampaignData.regionsMap.containsKey(Integer.toString(region))) {
      Game.profile.endlessCampaignData.regionsMap.put(Integer.toString(region),
              new EndlessCampaignUserData.EndlessCampaignRegionUserData());
      Game.profileStore.save();
    }
    return Game.profile.endlessCampaignData.regionsMap.get(Integer.toString(region));
  }

  public static void advanceProgress(int region) {
    EndlessCampaignUserData.EndlessCampaignRegionUserData regionData = getOrCreateRegionData(region);

    // levelsPerDifficulty must be non-zero here and in findStageConfig, since it is used as a
    // divisor.
    int currentProgress = regionData.GetCurrentProgress();
    boolean isFightingBoss = regionData.ShouldFightBoss;

    EndlessCampaignConfig.Region regionConfig = Game.dynamicData.endlessCampaigns.regionsById.get(region);

    // A boss win increments stored progress and clears the flag.
    if (isFightingBoss) {
      regionData.SetCurrentProgress(regionData.GetCurrentProgress()+1);
      regionData.ShouldFightBoss = false;

    } else {
      currentProgress++;
      int progressUntilBoss = regionConfig.levelsPerDifficulty.reveal();
      // Otherwise the next value is tested. When it is a multiple of levelsPerDifficulty, only the
      // boss flag is set and progress stays. With 5 levels per difficulty, winning at progress 4
      // sets the flag and keeps 4, and the following boss win moves progress to 5.
      if (currentProgress % progressUntilBoss == 0) {
        regionData.ShouldFightBoss = true;
      } else {
        regionData.SetCurrentProgress(regionData.GetCurrentProgress()+1);
        regionData.ShouldFightBoss = false;
      }
    }

    Game.profileStore.save();
  }

  public static void resetRegionProgress(int region) {
    EndlessCampaignUserData.EndlessCampaignRegionUserData regionData = getOrCreateRegionData(region);

    regionData.ResetProgress();
    // The new level is generated right away for the reset progress. generateLevelData reads
    // ShouldFightBoss, so whatever ResetProgress leaves in that flag decides whether it is a boss
    // level.
    regionData.LevelData = generateLevelData(region, regionData.GetCurrentProgress());

    Game.profileStore.save();
  }

  private static EndlessCampaignConfig.Difficulty findStageConfig(int region, int progress) {
    EndlessCampaignConfig.Region regionConfig = Game.dynamicData.endlessCampaigns.regionsById.get(region);
    // The index is progress divided by levelsPerDifficulty, capped at the last entry. With 5 per
    // difficulty and 3 difficulties, progress 0-4 maps to 0, 5-9 to 1, and 10 or more to 2.
    int difficultyIndex = Math.min(progress / regionConfig.levelsPerDifficulty.reveal(), regionConfig.difficulties.size()-1);
    return regionConfig.difficulties.get(difficultyIndex);
  }
}
