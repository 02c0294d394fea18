/*
 * Builds and persists the endless team-vs state kept in Game.profile.endlessTeamVsUserData, using
 * the difficulty table in Game.dynamicData.endlessTeamVs. getOrRefreshLevelData reuses the stored
 * level data while its Level matches current progress. Otherwise it calls generateLevelData to
 * roll three enemies and a reward, then saves the profile. advanceProgress and resetProgress
 * change progress and save, so the next getOrRefreshLevelData call rolls a fresh level. Every
 * difficulty lookup goes through getLevelConfig, which clamps to the last configured difficulty.
 * buildBossDetails turns a campaign level's in-game data plus the boss scaling config into a
 * server boss details object.
 */
package com.talvovex.slark.features.endless_team_vs;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsBattle;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EndlessTeamVsHelper {

    static Random random = new Random();

    /**
     * Needs at least three members, and each member needs a hero that is not blank after trimming.
     * A list with more than three members passes when every hero is set; one member with "  " as
     * hero fails.
     */
    public static boolean isTeamReady() {
        EndlessTeamVSUserData data = Game.profile.endlessTeamVsUserData;
        if (data.MyTeam.size() < 3) return false;
        for (EndlessTeamVSUserData.TeamMember who : data.MyTeam) {
            if (who.Hero == null) return false;
            if (who.Hero.trim().equals("")) return false;
        }
        return true;
    }

    public static EndlessTeamVsBattle createLevelView(EndlessTeamVSUserData data) {
        EndlessTeamVSUserData.EndlessTeamVSLevelData levelData = data.LevelData;
        // The config comes from current progress, not from levelData.Level, so a stale LevelData
        // is shown with the current difficulty's level.
        EndlessTeamVsConfig.DifficultyConfig progressConfig = getLevelConfig(data.GetCurrentProgress());
        return new EndlessTeamVsBattle(progressConfig.level, levelData);
    }

    public static EndlessTeamVSUserData.EndlessTeamVSLevelData generateLevelData(int level) {
        EndlessTeamVSUserData.EndlessTeamVSLevelData data = new EndlessTeamVSUserData.EndlessTeamVSLevelData();
        EndlessTeamVsConfig.DifficultyConfig progressConfig = getLevelConfig(level);

        Lazy<String> aiHeroPicker = Game.dynamicData.heroIdsByBorderLevel.get(progressConfig.enemyHeroBorder.reveal()).shuffle();
        Lazy<String> aiEquipmentPicker = Game.dynamicData.equipmentIdsByBorderLevel.get(progressConfig.enemyEquipBorder.reveal()).shuffle();
        int numEquipment = progressConfig.enemyNumEquips.reveal();

        data.EnemyTeam = new ArrayList<>();
        // Always builds exactly three enemies. Each enemy draws numEquipment ids from one shared
        // picker, so with enemyNumEquips 2 the equipment picker is asked six times.
        for (int i = 0; i < 3; i++) {
            String hero = aiHeroPicker.next();
            ArrayList<String> equipments = new ArrayList<>();
            for (int j = 0; j < numEquipment; j++) {
                equipments.add(aiEquipmentPicker.next());
            }
            data.EnemyTeam.add(new EndlessTeamVSUserData.TeamMember(hero, equipments));
        }
        data.TeamLevel = new SecureInt(progressConfig.enemyHeroLevel.reveal());
        RewardText rt = new RewardText();
        // Missing fixed equipment is counted as zero, so the reward array then holds only the
        // random picks.
        int allEquipments = progressConfig.fixedRewards.equipments == null ? 0 : progressConfig.fixedRewards.equipments.length;

        Lazy<String> equipmentPicker = new Lazy<>(progressConfig.randomRewards.equipmentsPool).shuffle();
        // Random picks fill the front of the array and fixed ones follow. With amount 2 and three
        // fixed items the length is 5: random at 0 and 1, fixed at 2, 3 and 4.
        rt.equipments = new String[progressConfig.randomRewards.amount.reveal() + allEquipments];
        for (int i = 0; i < progressConfig.randomRewards.amount.reveal(); i++) {
            rt.equipments[i] = equipmentPicker.next();
        }
        for (int i = 0; i < allEquipments; i++) {
            rt.equipments[progressConfig.randomRewards.amount.reveal() + i] = progressConfig.fixedRewards.equipments[i];
        }

        rt.gold = progressConfig.fixedRewards.gold.reveal();
        rt.gems = progressConfig.fixedRewards.gems.reveal();
        rt.tickets = progressConfig.fixedRewards.tickets.reveal();
        data.Reward = rt;
        return data;
    }

    /**
     * Regenerates when no level data exists or its Level differs from current progress.
     * generateLevelData does not set Level itself, so it is stored here; the next call compares it
     * to progress to decide whether the data can be reused.
     */
    public static EndlessTeamVSUserData.EndlessTeamVSLevelData getOrRefreshLevelData() {
        EndlessTeamVSUserData data = Game.profile.endlessTeamVsUserData;
        if (data.LevelData == null || data.LevelData.Level.reveal() != data.GetCurrentProgress()) {
            data.LevelData = generateLevelData(data.GetCurrentProgress());
            data.LevelData.Level.store(data.GetCurrentProgress());
            Game.profileStore.save();
        }
        // Runs on every call, including when the stored data is reused unchanged.
        data.LevelData.makeHashAll();
        return data.LevelData;
    }

    /**
     * Moves progress up by one and saves. The stored LevelData no longer matches, so the next
     * getOrRefreshLevelData call builds the next level.
     */
    public static void advanceProgress() {
        EndlessTeamVSUserData data = Game.profile.endlessTeamVsUserData;
        data.SetProgress(data.GetCurrentProgress() + 1);
        Game.profileStore.save();
    }

    public static void resetProgress() {
        Game.profile.endlessTeamVsUserData.ResetProgress();
        Game.profileStore.save();
    }

    /**
     * Only heroes[0] of the level is used. That hero's id and each of its skill ids get upgrade
     * value 100.
     */
    public static ServerBossHttp.ServerBossInGameDetailsHttp buildBossDetails(DynamicIndex.CampaignLevelInGame ingameData) {
        EndlessTeamVsConfig.BossChallengeConfig config = Game.dynamicData.endlessTeamVs.bossChallenge;
        ServerBossHttp.ServerBossInGameDetailsHttp result = new ServerBossHttp.ServerBossInGameDetailsHttp();

        result.double_armor_interval = config.doubleArmorInterval.reveal();
        result.double_damage_interval = config.doubleDamageInterval.reveal();
        result.increase_armor = config.increaseArmor.reveal();
        result.increase_armor_interval = config.increaseArmorInterval.reveal();
        result.increase_damage = config.increaseDamage.reveal();
        result.increase_damage_interval = config.increaseDamageInterval.reveal();

        DynamicIndex.Hero hero = Game.dynamicData.getHero(ingameData.heroes[0].hero);
        result.upgrades = new HashMap<String, Integer>();
        result.hero = new AiHeroText();
        result.hero.hero = hero.lid;
        result.hero.ai_level = ingameData.heroes[0].aiLevel;
        result.hero.ai_type = ingameData.heroes[0].aiType;
        // Multiplying by 1f yields a float value.
        result.hero.spawn_delta_x = ingameData.heroes[0].spawnDeltaX * 1f;
        result.upgrades.put(result.hero.hero, 100);
        for (int i = 0; i < hero.loadDetails().skills.length; i++) {
            String upName = hero.loadDetails().skills[i].lid;
            result.upgrades.put(upName, 100);
        }

        // Copies the ids into a new array, so later writes to result.equipments do not touch
        // ingameData.equipments.
        result.equipments = new String[ingameData.equipments.length];
        for (int i = 0; i < ingameData.equipments.length; i++) {
            result.equipments[i] = ingameData.equipments[i];
        }

        result.waves = new UnitWaveText[ingameData.waves.length];
        for (int i = 0; i < ingameData.waves.length; i++) {
            UnitWaveText waveText = new UnitWaveText();
            waveText.units = ingameData.waves[i].units;
            waveText.time = ingameData.waves[i].time;
            waveText.loop_time = ingameData.waves[i].loopTime;
            result.waves[i] = waveText;
        }
        return result;
    }

    /**
     * Levels past the table reuse the last difficulty: with 10 entries, level 15 becomes index 9.
     * Negative levels are not clamped.
     */
    private static EndlessTeamVsConfig.DifficultyConfig getLevelConfig(int level) {
        level = Math.min(level, Game.dynamicData.endlessTeamVs.campaign.difficulties.length - 1);
        return Game.dynamicData.endlessTeamVs.campaign.difficulties[level];
    }


}
