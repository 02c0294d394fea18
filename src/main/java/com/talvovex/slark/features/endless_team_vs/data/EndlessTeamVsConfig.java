/*
 * Turns the mode's parsed text into ready-to-use settings. It resolves texture pointers for the
 * sky and backgrounds and wraps every numeric setting in a SecureInt, SecureLong or SecureFloat
 * holder. Construction cascades: the top constructor builds the boss section, and each section
 * builds its own button. The campaign section also reads every difficulty from its own JSON file
 * through the resolver and Json, then builds that difficulty's fixed and random rewards.
 * CampaignConfig and DifficultyConfig are inner rather than static classes, so they can only be
 * created through an enclosing EndlessTeamVsConfig instance.
 */
package com.talvovex.slark.features.endless_team_vs.data;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.LevelInGameDetailsText;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVsText;

import java.util.ArrayList;

/**
 * Configuration of the endless team-vs mode, built from its text data.
 */
public class EndlessTeamVsConfig {

    public final ResourcePointer skyImage;
    public final ResourcePointer[] backgroundImages;
    public final BossChallengeConfig bossChallenge;
    public final CampaignConfig campaign;

    public EndlessTeamVsConfig(EndlessTeamVsText text, FileHandleResolver handleResolver, Json json) {
        skyImage = DynamicIndex.getTexture(text.sky);
        // Builds one pointer per background name, kept in the same order as the text array. An
        // empty array gives an empty result.
        backgroundImages = new ResourcePointer[text.backgrounds.length];
        for (int i = 0; i < text.backgrounds.length; i++) {
            backgroundImages[i] = DynamicIndex.getTexture(text.backgrounds[i]);
        }
        this.bossChallenge = new BossChallengeConfig(text.boss_challenge);
        this.campaign = new CampaignConfig(text.campaign, handleResolver, json);
    }

    /**
     * Copies position, split and name exactly as given. The boxed x and y stay null when the text
     * leaves them out.
     */
    public static class ButtonConfig {
        public Float x;
        public Float y;
        public final ResourcePointer spriteSheet;
        public Integer[] split;
        public String name;

        public ButtonConfig(EndlessTeamVsText.ButtonDetails text) {
            this.x = text.x;
            this.y = text.y;
            // getTexture is only called when a sprite sheet is named, so a button without one ends
            // with a null spriteSheet.
            if (text.sprite_sheet != null) {
                this.spriteSheet = DynamicIndex.getTexture(text.sprite_sheet);
            } else {
                this.spriteSheet = null;
            }
            this.split = text.split;
            this.name = text.name;
        }
    }

    /**
     * Each value is read from the text once and held in a secure wrapper. Health is a long, the
     * intervals and the duration are floats, and the increments are ints.
     */
    public static class BossChallengeConfig {
        public final ButtonConfig button;
        public final String bossLevelId;
        public final SecureLong health;
        public final SecureFloat doubleDamageInterval;
        public final SecureFloat doubleArmorInterval;
        public final SecureFloat increaseDamageInterval;
        public final SecureInt increaseDamage;
        public final SecureFloat increaseArmorInterval;
        public final SecureInt increaseArmor;
        public final SecureFloat battleDuration;

        public BossChallengeConfig(EndlessTeamVsText.BossChallengeText text) {
            this.button = new ButtonConfig(text.button);
            this.bossLevelId = text.boss_level_lid;
            this.health = new SecureLong(text.health);
            this.doubleDamageInterval = new SecureFloat(text.double_damage_interval);
            this.doubleArmorInterval = new SecureFloat(text.double_armor_interval);
            this.increaseDamageInterval = new SecureFloat(text.increase_damage_interval);
            this.increaseDamage = new SecureInt(text.increase_damage);
            this.increaseArmorInterval = new SecureFloat(text.increase_armor_interval);
            this.increaseArmor = new SecureInt(text.increase_armor);
            this.battleDuration = new SecureFloat(text.battle_duration);
        }
    }

    /**
     * Creating this needs an enclosing EndlessTeamVsConfig, which the top constructor supplies.
     */
    public class CampaignConfig {
        public final ButtonConfig button;
        public final DifficultyConfig[] difficulties;
        public final SecureInt levelsPerDifficulty;

        public CampaignConfig(EndlessTeamVsText.CampaignText campaignText, FileHandleResolver handleResolver, Json json) {
            this.button = new ButtonConfig(campaignText.button);
            this.levelsPerDifficulty = new SecureInt(campaignText.levels_per_difficulty);
            // The array length follows the number of file entries listed in the campaign text.
            this.difficulties = new DifficultyConfig[campaignText.difficulties.length];
            for (int i = 0; i < this.difficulties.length; i++) {
                // Each entry is a path that handleResolver resolves and Json parses into a
                // Difficulty. The files are read eagerly during construction, one per entry, in
                // list order.
                EndlessTeamVsText.Difficulty diffText = json.fromJson(EndlessTeamVsText.Difficulty.class, handleResolver.resolve(campaignText.difficulties[i]));
                this.difficulties[i] = new DifficultyConfig(diffText);
            }
        }
    }

    /**
     * Holds the enemy settings and rewards for one difficulty, built from a single parsed
     * difficulty file.
     */
    public class DifficultyConfig {
        public final SecureInt enemyHeroBorder;
        public final SecureInt enemyHeroLevel;
        public final SecureInt enemyNumEquips;
        public final SecureInt enemyEquipBorder;
        public final DynamicIndex.Reward fixedRewards;
        public final RandomRewardConfig randomRewards;
        public final LevelInGameDetailsText level;

        public DifficultyConfig(EndlessTeamVsText.Difficulty text) {
            this.enemyHeroBorder = new SecureInt(text.enemy_hero_border);
            this.enemyHeroLevel = new SecureInt(text.enemy_hero_level);
            this.enemyNumEquips = new SecureInt(text.enemy_num_equips);
            this.enemyEquipBorder = new SecureInt(text.enemy_equip_border);
            // Keeps the level text object itself; only the numeric fields are wrapped.
            this.level = text.level;
            this.fixedRewards = new DynamicIndex.Reward(text.fixed_rewards);
            this.randomRewards = new RandomRewardConfig(text.random_rewards);
        }
    }

    /**
     * Pairs a reward amount with the pool of equipment ids it may draw from.
     */
    public static class RandomRewardConfig {
        public final SecureInt amount;
        public final ArrayList<String> equipmentsPool;

        public RandomRewardConfig(EndlessTeamVsText.RandomRewardText rewardText) {
            this.amount = new SecureInt(rewardText.amount);
            this.equipmentsPool = new ArrayList<String>();
            // Copies the ids in their original order and keeps duplicates. An empty array gives an
            // empty pool, and a null array throws NullPointerException at its length.
            for (int i = 0; i < rewardText.equipments_pool.length; i++) {
                this.equipmentsPool.add(rewardText.equipments_pool[i]);
            }
        }
    }

}
