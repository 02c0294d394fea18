package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AcademyText.AcademyTabText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.AttackDefendText;
import com.talvovex.slark.dynamic.model.AttackDefendText.AdAttackShopText;
import com.talvovex.slark.dynamic.model.AttackDefendText.AdRegionText;
import com.talvovex.slark.dynamic.model.AttackDefendText.AdShopText;
import com.talvovex.slark.dynamic.model.AttackDefendText.MaxPointGainByPlaceText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText.CampaignTalkText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.DropText;
import com.talvovex.slark.dynamic.model.IslandFarmRobText;
import com.talvovex.slark.dynamic.model.IslandText;
import com.talvovex.slark.dynamic.model.IslandText.IslandDetailsText;
import com.talvovex.slark.dynamic.model.IslandText.IslandEnhanceLevelText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.NationWarText;
import com.talvovex.slark.dynamic.model.NationWarText.NationWarCityText;
import com.talvovex.slark.dynamic.model.NationWarText.NwGuardianText;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Game data built from the parsed JSON text models. Each nested class copies one model into final
 * fields, and some load extra models from separate files through the given resolver.
 */
public class DynamicIndex {

    public final HashMap<String, Hero> heroesById;
    public final ArrayList<Hero> heroes2;

    public final HashMap<Integer, Lazy<String>> stringsById;

    public final HashMap<String, UnitData> unitsById;
    public final ArrayList<UnitData> units;

    public final HashMap<Integer, Lazy<String>> bossTalks;

    public final HashMap<String, Equipment> effectsById;
    public final ArrayList<Equipment> effects;

    public final ConstantsData constants;
    public final HashMap<String, LevelBackground> backgroundsById;

    public final HomeButtonsIndex homeButtons;

    public final ArrayList<CampaignLevel> campaignLevels;
    public final HashMap<String, CampaignLevel> campaignLevelsById;

    public final HashMap<String, BossLevel> bossLevelsById;
    public final ArrayList<OnlineLevel> levelList;
    
    public final JsonPathResolver levels;
    
    public final AcademyTabs academy;
    public final HashMap<String, IslandEntry> campaignsByName;
    public final Shop shop;
    public final SpecialOfferShop bossConfig;
    public final IapAds iapAds;
    public final CrossPromotion crossPromotion;
    public final Conquer conquer;
    public final DailyRewards dailyRewards;
    public final DailyQuest dailyQuest;
    public final GachaCollection grandArenaCollection;

    /* ============================ NATION WAR ======================================= */
    public static class NationWar {

        public final NationWarCity[] cities;
        public final AttackDefend.MaxPointGain[] maxPointGainByPlace;
        public final ResourcePointer[] backgrounds;
        public final NwGuardian[] guardians;
        public final boolean allowGuardianInAttackMode;
        public final boolean[] allowGuardianCities;

        /**
         * background, cities and guardians in the text are required. A null array throws
         * NullPointerException at its length.
         */
        public NationWar(FileHandleResolver resolver, Json json,
                NationWarText text) {
            // The background order from the text is kept, so index i here matches entry i there.
            this.backgrounds = new ResourcePointer[text.background.length];
            for (int i = 0, n = backgrounds.length; i < n; i++) {
                this.backgrounds[i] = loadCharacter(text.background[i]);
            }

            this.cities = new NationWarCity[text.cities.length];
            for (int i = 0, n = cities.length; i < n; i++) {
                this.cities[i] = new NationWarCity(text.cities[i]);
            }

            // max_point_gain_by_places is optional. When it is absent the field is null rather
            // than an empty array, so readers must check for null.
            if (text.max_point_gain_by_places != null) {
                this.maxPointGainByPlace = new AttackDefend.MaxPointGain[text.max_point_gain_by_places.length];
                for (int i = 0; i < maxPointGainByPlace.length; i++) {
                    maxPointGainByPlace[i] = new AttackDefend.MaxPointGain(
                            text.max_point_gain_by_places[i]);
                }
            } else {
                this.maxPointGainByPlace = null;
            }

            this.guardians = new NwGuardian[text.guardians.length];
            for (int i = 0; i < guardians.length; i++) {
                guardians[i] = new NwGuardian(text.guardians[i]);
            }

            this.allowGuardianInAttackMode = text.allow_guardian_in_attack_mode;

            // Sized by the number of cities, not by the text array. A missing or shorter text
            // array leaves the remaining cities false, and extra text entries are ignored.
            // Example: 5 cities with [true, false] gives [true, false, false, false, false].
            this.allowGuardianCities = new boolean[cities.length];
            for (int i = 0; i < allowGuardianCities.length; i++) {
                if (text.allow_guardian_cities != null
                        && i < text.allow_guardian_cities.length) {
                    this.allowGuardianCities[i] = text.allow_guardian_cities[i];
                } else {
                    this.allowGuardianCities[i] = false;
                }
            }
        }

        public static class NwGuardian {
            public final String lid;
            public final float uiScale;
            public final boolean isHero;
            public final float uiDeltaX;
            public final float uiDeltaY;
            public final SimpleSecureInt point;
            public final AiType aiType;

            public NwGuardian(NwGuardianText text) {
                this.lid = text.lid;
                this.uiScale = text.ui_scale;
                this.isHero = text.is_hero;
                this.uiDeltaX = text.ui_delta_x;
                this.uiDeltaY = text.ui_delta_y;
                // point is kept wrapped in SimpleSecureInt. The remaining guardian fields are
                // copied as they are.
                this.point = new SimpleSecureInt(text.point);
                this.aiType = text.ai_type;
            }
        }

        public static class NationWarCity {
            public final int id;
            public final String baseName;
            public final String name;
            public final boolean open;
            
            public final ResourcePointer spriteSheet;
            public final int[] split;
            
            public final int[] floorClosed;
            public final float floorClosedTime;
            public final boolean floorClosedLoop;
            
            public final int[] floorOpen;
            public final float floorOpenTime;
            public final boolean floorOpenLoop;
            
            public final int[] floorPressed;
            public final float floorPressedTime;
            public final boolean floorPressedLoop;
            
            public final float posX, posY;
            public final float nameDy;
            public final float firstPlaceDx;
            public final float firstPlaceDy;

            public NationWarCity(NationWarCityText text) {
                this.id = text.id;
                this.baseName = text.base_name;
                this.name = text.name;
                this.open = text.open;
                
                this.spriteSheet = loadCharacter(text.sprite_sheet);
                this.split = text.split;
                
                // frame indices are shifted down by one in place
                this.floorClosed = text.floor_closed;
                // A stored value of 1 becomes 0. Because the text model's array is changed itself,
                // building a second city from the same text object would shift it again. Unlike
                // AdShop's normal and pressed, these three arrays must be non-null or this loop
                // throws NullPointerException.
                for (int i = 0; i < floorClosed.length; i++) {
                    floorClosed[i] = floorClosed[i] - 1;
                }
                this.floorClosedTime = text.floor_closed_time;
                this.floorClosedLoop = text.floor_closed_loop;

                this.floorOpen = text.floor_open;
                for (int i = 0; i < floorOpen.length; i++) {
                    floorOpen[i] = floorOpen[i] - 1;
                }
                this.floorOpenTime = text.floor_open_time;
                this.floorOpenLoop = text.floor_open_loop;

                this.floorPressed = text.floor_pressed;
                for (int i = 0; i < floorPressed.length; i++) {
                    floorPressed[i] = floorPressed[i] - 1;
                }
                this.floorPressedTime = text.floor_pressed_time;
                this.floorPressedLoop = text.floor_pressed_loop;
                
                this.posX = text.x;
                this.posY = text.y;
                this.nameDy = text.name_dy;

                this.firstPlaceDx = text.first_place_dx;
                this.firstPlaceDy = text.first_place_dy;
            }
        }
    }

    /* ============================ ATTACK DEFEND ======================================= */
    public static class AttackDefend {
        public final int attacksPerDay;
        public final SimpleSecureInt battleDuration;
        public final SimpleSecureInt maxBoostDuration;

        public final float[] reviveDefenderHeroMaxDelays;
        public final float[] reviveDefenderHeroMinDelays;

        public final RewardByPoint[] rewardFirstReachPlaces;
        public final MaxPointGain[] maxPointGainByPlace;
        public final SimpleSecureInt[] oneMoreAttackGemsPrices;
        public final Reward attackWinReward;
        public final ResourcePointer[] sky;
        public final ResourcePointer[] background;
        public final ResourcePointer island;
        public final AdRegion[] regions;
        public final AdShop shop;
        public final AdAttackShop attackShop;
        public final TowerEntry tower;

        /**
         * Builds every attack/defend setting eagerly. The shop file, and the attack shop and tower
         * when present, are read during construction.
         */
        public AttackDefend(FileHandleResolver resolver, Json json,
                AttackDefendText text) {
            this.attacksPerDay = text.attacks_per_day;
            this.battleDuration = new SimpleSecureInt(text.battle_duration);
            // max_boost_duration is optional, so the field is null when it is absent.
            // battle_duration is always wrapped.
            this.maxBoostDuration = text.max_boost_duration != null ? new SimpleSecureInt(text.max_boost_duration) : null;

            this.reviveDefenderHeroMaxDelays = text.revive_defender_hero_max_delays;
            this.reviveDefenderHeroMinDelays = text.revive_defender_hero_min_delays;


            // The two revive-delay arrays must both be null, or both be non-null with equal
            // length. For example, 3 max delays with 2 min delays throws, as does a max array with
            // a null min array. Two nulls pass.
            if ((reviveDefenderHeroMinDelays != null || reviveDefenderHeroMaxDelays != null)
                    && (reviveDefenderHeroMaxDelays == null || reviveDefenderHeroMinDelays == null)
                    || (reviveDefenderHeroMaxDelays != null
                    && reviveDefenderHeroMinDelays != null
                    && reviveDefenderHeroMaxDelays.length != reviveDefenderHeroMinDelays.length
            )) {
                throw new RuntimeException("revive defender hero max and min delays must be same size or both null");
            }

            // tower and attack_shop are optional and give null when absent. attack_shop names a
            // separate JSON file that is resolved and parsed here.
            this.tower = text.tower != null ? new TowerEntry(resolver, json, text.tower) : null;

            this.attackShop = text.attack_shop != null ? new AdAttackShop(json
                    .fromJson(AdAttackShopText.class,
                            resolver.resolve(text.attack_shop))) : null;

            // one_more_attack_gems_prices, reward_first_reach_places, sky, background and regions
            // are required. A null array throws NullPointerException at its length.
            this.oneMoreAttackGemsPrices = new SimpleSecureInt[text.one_more_attack_gems_prices.length];
            for (int i = 0, n = oneMoreAttackGemsPrices.length; i < n; i++) {
                this.oneMoreAttackGemsPrices[i] = new SimpleSecureInt(text.one_more_attack_gems_prices[i]);
            }

            this.attackWinReward = new Reward(text.attack_win_reward);

            this.rewardFirstReachPlaces = new RewardByPoint[text.reward_first_reach_places.length];
            for (int i = 0, n = rewardFirstReachPlaces.length; i < n; i++) {
                this.rewardFirstReachPlaces[i] = new RewardByPoint(
                        text.reward_first_reach_places[i]);
            }

            this.sky = new ResourcePointer[text.sky.length];
            for (int i = 0, n = sky.length; i < n; i++) {
                this.sky[i] = loadCharacter(text.sky[i]);
            }

            this.background = new ResourcePointer[text.background.length];
            for (int i = 0, n = background.length; i < n; i++) {
                this.background[i] = loadCharacter(text.background[i]);
            }

            // The island sprite is loaded only when island2024 is present and non-empty. Otherwise
            // the field is null.
            this.island = (text.island2024 != null && !text.island2024.isEmpty()) ? loadCharacter(text.island2024) : null;

            this.regions = new AdRegion[text.regions.length];
            for (int i = 0, n = regions.length; i < n; i++) {
                this.regions[i] = new AdRegion(text.regions[i]);
            }

            // shop is required. Its path is resolved and the file parsed into an AdShopText before
            // conversion.
            this.shop = new AdShop(json.fromJson(AdShopText.class,
                    resolver.resolve(text.shop)));

            // Optional, as in NationWar. A missing list leaves the field null.
            if (text.max_point_gain_by_places != null) {
                this.maxPointGainByPlace = new MaxPointGain[text.max_point_gain_by_places.length];
                for (int i = 0; i < maxPointGainByPlace.length; i++) {
                    maxPointGainByPlace[i] = new MaxPointGain(
                            text.max_point_gain_by_places[i]);
                }
            } else {
                this.maxPointGainByPlace = null;
            }
        }

        public static class AdRegion {
            public final int id;
            public final String name;
            public final ResourcePointer icon;
            public final boolean open;
            public final String closedReason;
            public final Condition conditionToJoin;
            
            public final ResourcePointer spriteSheet;
            public final int[] split;
            
            public final int[] floorClosed;
            public final float floorClosedTime;
            public final boolean floorClosedLoop;
            
            public final int[] floorOpen;
            public final float floorOpenTime;
            public final boolean floorOpenLoop;
            
            public final int[] floorPressed;
            public final float floorPressedTime;
            public final boolean floorPressedLoop;

            public final float posX, posY;
            public final float nameDy;
            public final float firstPlaceDx;
            public final float firstPlaceDy;
            
            public final SecureInt highestHeroBorderLevel;
            public final SecureInt lowestHeroBorderLevel;
            public final SecureInt pvMaxHero;

            public AdRegion(AdRegionText text) {
                this.id = text.id;
                this.name = localize(text.name);
                this.icon = loadCharacter(text.icon);
                this.open = text.open;
                this.closedReason = localize(text.closed_reason);
                
                this.conditionToJoin = text.condition_to_join != null ? new Condition(
                        text.condition_to_join) : null;

                this.spriteSheet = loadCharacter(text.sprite_sheet);
                this.split = text.split;
                
                // frame indices are shifted down by one in place
                this.floorClosed = text.floor_closed;
                // Same in-place shift as in NationWarCity, so a value of 1 becomes 0.
                // floor_closed, floor_open and floor_pressed must be non-null here.
                for (int i = 0; i < floorClosed.length; i++) {
                    floorClosed[i] = floorClosed[i] - 1;
                }
                this.floorClosedTime = text.floor_closed_time;
                this.floorClosedLoop = text.floor_closed_loop;

                this.floorOpen = text.floor_open;
                for (int i = 0; i < floorOpen.length; i++) {
                    floorOpen[i] = floorOpen[i] - 1;
                }
                this.floorOpenTime = text.floor_open_time;
                this.floorOpenLoop = text.floor_open_loop;

                this.floorPressed = text.floor_pressed;
                for (int i = 0; i < floorPressed.length; i++) {
                    floorPressed[i] = floorPressed[i] - 1;
                }
                this.floorPressedTime = text.floor_pressed_time;
                this.floorPressedLoop = text.floor_pressed_loop;
                
                this.posX = text.x;
                this.posY = text.y;
                this.nameDy = text.name_dy;

                this.firstPlaceDx = text.first_place_dx;
                this.firstPlaceDy = text.first_place_dy;

                // The three border and limit values are wrapped in SecureInt, while other counts
                // in this class stay plain ints.
                this.highestHeroBorderLevel = new SecureInt(text.highest_hero_border_level);
                this.lowestHeroBorderLevel = new SecureInt(text.lowest_hero_border_level);
                this.pvMaxHero = new SecureInt(text.pv_max_hero);
            }
        }

        public static class AdShop {
            public final int amount;
            public final SimpleSecureInt autoRefreshInterval;
            public final SimpleSecureInt[] refreshGemsPrices;

            public final SimpleSecureFloat priceRatio;
            public final String[] heroes;
            public final String[] units;
            public final String[] equipments;
            
            public final String[] rareEquipments;
            public final int amountRareEquipmentsToShow;
            public final boolean showRareEquipsIfOwned;

            public final ResourcePointer spriteSheet;
            public final int[] split;
            
            public final int[] normal;
            public final float normalTime;
            public final boolean normalLoop;
            
            public final int[] pressed;
            public final float pressedTime;
            public final boolean pressedLoop;

            public final float posX, posY;
            public final float nameDy;

            public AdShop(AdShopText text) {
                this.amount = text.amount;
                this.autoRefreshInterval = new SimpleSecureInt(text.auto_refresh_interval);

                // refresh_gems_prices is required. Entry i stays at index i after wrapping.
                this.refreshGemsPrices = new SimpleSecureInt[text.refresh_gems_prices.length];
                for (int i = 0, n = refreshGemsPrices.length; i < n; i++) {
                    this.refreshGemsPrices[i] = new SimpleSecureInt(text.refresh_gems_prices[i]);
                }

                // Here the price ratio is a SimpleSecureFloat. AdAttackShop keeps its own
                // priceRatio as a plain float.
                this.priceRatio = new SimpleSecureFloat(text.price_ratio);
                this.heroes = localizeAll(text.heroes);
                this.units = localizeAll(text.units);
                this.equipments = localizeAll(text.equipments);

                this.rareEquipments = localizeAll(text.rare_equipments);
                this.amountRareEquipmentsToShow = text.amount_rare_equipments_to_show;
                this.showRareEquipsIfOwned = text.show_rare_equips_if_owned;

                this.spriteSheet = loadCharacter(text.sprite_sheet);
                this.split = text.split;
                
                // frame indices are shifted down by one in place
                this.normal = text.normal;
                // normal and pressed are optional. A null array stays null and is not shifted.
                if (normal != null) {
                    for (int i = 0, n = normal.length; i < n; i++) {
                        normal[i] = normal[i] - 1;
                    }
                }
                this.normalTime = text.normal_time;
                this.normalLoop = text.normal_loop;
                
                this.pressed = text.pressed;
                if (pressed != null) {
                    for (int i = 0, n = pressed.length; i < n; i++) {
                        pressed[i] = pressed[i] - 1;
                    }
                }
                this.pressedTime = text.pressed_time;
                this.pressedLoop = text.pressed_loop;
                
                this.posX = text.x;
                this.posY = text.y;
                this.nameDy = text.name_dy;
            }
        }
        
        public static class AdAttackShop {
            public final int amount;
            public final int maxSlots;
            public final SimpleSecureInt autoRefreshInterval;
            public final SimpleSecureInt[] refreshGemsPrices;
            public final float priceRatio;
            public final String[] units;
            public final String[] equipments;

            public AdAttackShop(AdAttackShopText text) {
                this.amount = text.amount;
                this.maxSlots = text.max_slots;
                this.autoRefreshInterval = new SimpleSecureInt(text.auto_refresh_interval);
                // refresh_gems_prices is required here too, and its order is kept.
                this.refreshGemsPrices = new SimpleSecureInt[text.refresh_gems_prices.length];
                for (int i = 0, n = refreshGemsPrices.length; i < n; i++) {
                    this.refreshGemsPrices[i] = new SimpleSecureInt(text.refresh_gems_prices[i]);
                }
                
                this.priceRatio = text.price_ratio;
                this.units = localizeAll(text.units);
                this.equipments = localizeAll(text.equipments);
            }
        }

        public static class MaxPointGain {
            public final Integer[] rankRange;
            public final Integer point;

            public MaxPointGain(MaxPointGainByPlaceText text) {
                // A null text gives both fields null. A non-null text must have a non-null
                // rank_range, and its ints are boxed into a new Integer array. point may still be
                // null when the text's value is null.
                if (text != null) {
                    this.rankRange = new Integer[text.rank_range.length];
                    for (int i = 0; i < rankRange.length; i++) {
                        this.rankRange[i] = text.rank_range[i];
                    }

                    this.point = text.point;
                } else {
                    this.rankRange = null;
                    this.point = null;
                }
            }
        }

    }

    /**
     * Copies the island farm and rob tuning values. Construction stops the process when the
     * per-farm arrays disagree in length.
     */
    public static class IslandFarmRobSettings {
        public final float winRatioWhenBalance;
        public final float differentWinRatio;
        public final float maxWinPercent;
        public final float minWinPercent;
        public final int minBattleDuration;
        public final int maxBattleDuration;
        public final int xForRewardEachXWin;
        public final int[] farmDurations;
        public final float goldMultiplierForFarmerHero;
        public final int[] robsEachFarm;
        public final int[]  maxNormalRobsEachFarm;
        public final int playersEachFindToRob;
        public final float robGoldRatio;
        public final float chanceToRobGems;
        public final float robGemsRatio;
        public final float chanceToRobTickets;
        public final float robTicketsRatio;
        public final float chanceToRobEquipments;
        public final int robMaxEquipments;
        public final float chanceToRobUnits;
        public final int robMaxUnits;
        public final float robWinRatioWhenBalance;
        public final float robDifferentWinRatio ;
        public final float robDecreaseWinPercentEachNonNormalRob;
        public final float robMinWinPercent;
        public final float robMaxWinPercent;

        public IslandFarmRobSettings(IslandFarmRobText text) {
            this.winRatioWhenBalance = text.win_ratio_when_balance;
            this.differentWinRatio = text.different_win_ratio;
            this.maxWinPercent = text.max_win_percent;
            this.minWinPercent = text.min_win_percent;
            this.minBattleDuration = text.min_battle_duration;
            this.maxBattleDuration = text.max_battle_duration;
            this.xForRewardEachXWin = text.x_for_reward_each_x_win;
            this.farmDurations = text.farm_durations;
            this.goldMultiplierForFarmerHero = text.gold_multipler_for_farmer_hero_from_final_reward;

            this.robsEachFarm = text.robs_each_farm;
            this.maxNormalRobsEachFarm = text.max_normal_robs_each_farm;

            // the per-farm arrays must all have the same length, otherwise the game quits
            if (robsEachFarm.length != farmDurations.length ||
                    maxNormalRobsEachFarm.length != robsEachFarm.length) {
                System.out.println("examplestudio DynamicIndex ============================== ");
                System.exit(0);
            }

            this.playersEachFindToRob = text.players_each_find_to_rob;
            this.robGoldRatio = text.rob_gold_ratio_from_remain_reward;

            this.chanceToRobGems = text.chance_to_rob_gems;
            this.robGemsRatio = text.rob_gems_ratio_from_remain_reward;

            this.chanceToRobTickets = text.chance_to_rob_tickets;
            this.robTicketsRatio = text.rob_tickets_ratio_from_remain_reward;

            this.chanceToRobEquipments = text.chance_to_rob_equipments;
            this.robMaxEquipments = text.rob_max_equipments;

            this.chanceToRobUnits = text.chance_to_rob_units;
            this.robMaxUnits = text.rob_max_units;

            this.robWinRatioWhenBalance = text.rob_win_ratio_when_balance;
            this.robDifferentWinRatio = text.rob_different_win_ratio;
            this.robDecreaseWinPercentEachNonNormalRob = text.rob_decrease_win_percent_each_non_normal_rob;
            this.robMinWinPercent = text.rob_min_win_percent;
            this.robMaxWinPercent = text.rob_max_win_percent;
        }
    }

    /**
     * Island entry whose number is taken from its lid and whose details come from a separate JSON
     * file.
     */
    public static class IslandEntry extends CommonEntry {
        public final int islandNumber;
        public final IslandDetails details;

        public IslandEntry(FileHandleResolver resolver, Json json, IslandText text) {
            super(text);

            {
                // the island number is the three digits starting at the first '0' of the lid
                int start = this.lid.indexOf('0');
                // Worked example: for a lid of "island012", indexOf('0') is 6, so substring(6, 9)
                // gives "012" and islandNumber is 12. A lid with no '0' makes start -1 and
                // substring throws. Fewer than three characters from that point also throws, and
                // non-digits there make parseInt throw NumberFormatException. A null lid fails at
                // indexOf.
                int end = start + 3;
                this.islandNumber = Integer.parseInt(this.lid.substring(start,
                        end));
            }

            // Parsed after islandNumber is set, so a malformed lid throws before the details file
            // is read.
            this.details = new IslandDetails(json.fromJson(
                    IslandDetailsText.class,
                    resolver.resolve(text.details)));
        }

        public static class IslandEnhanceLevel {
            public final float percent;
            public final int ticketPerHour;

            public IslandEnhanceLevel(IslandEnhanceLevelText text) {
                this.percent = text.percent;
                this.ticketPerHour = text.ticket_per_hour;
            }
        }

        public static class IslandDetails {
            public final int defense;
            public final Reward rewardEachXWin;
            public final Reward reward;
            public final Drop[] drops;
            public final IslandEnhanceLevel[] productivityEnhanceLevels;
            public final IslandEnhanceLevel[] invisibilityEnhanceLevels;
            public final PriceData[] pricesToFindPlayersToRob;

            public IslandDetails(IslandDetailsText text) {
                this.defense = text.defense;
                this.rewardEachXWin = new Reward(text.reward_each_x_win);
                this.reward = new Reward(text.reward);
                // Both a null and an empty drops list give a null field here, never an empty
                // array.
                if (text.drops != null && text.drops.length > 0) {
                    this.drops = new Drop[text.drops.length];
                    for (int i = 0, n = drops.length; i < n; i++) {
                        this.drops[i] = new Drop(text.drops[i]);
                    }
                } else {
                    this.drops = null;
                }

                // productivity_enhance_levels, invisibility_enhance_levels and
                // prices_to_find_players_to_rob are required. Their order is kept, so entry i is
                // level i.
                this.productivityEnhanceLevels = new IslandEnhanceLevel[text.productivity_enhance_levels.length];
                for (int i = 0, n = productivityEnhanceLevels.length; i < n; i++) {
                    this.productivityEnhanceLevels[i] = new IslandEnhanceLevel(text.productivity_enhance_levels[i]);
                }
                this.invisibilityEnhanceLevels = new IslandEnhanceLevel[text.invisibility_enhance_levels.length];
                for (int i = 0, n = invisibilityEnhanceLevels.length; i < n; i++) {
                    this.invisibilityEnhanceLevels[i] = new IslandEnhanceLevel(text.invisibility_enhance_levels[i]);
                }

                this.pricesToFindPlayersToRob = new PriceData[text.prices_to_find_players_to_rob.length];
                for (int i = 0, n = pricesToFindPlayersToRob.length; i < n; i++) {
                    this.pricesToFindPlayersToRob[i] = new PriceData(text.prices_to_find_players_to_rob[i]);
                }
            }
        }
    }

    /**
     * Shared lid, name and icon fields for entries built from a CommonText.
     */
    public static class CommonEntry {
        public final String lid;
        public final String name;
        public final ResourcePointer icon;

        public CommonEntry(CommonText text) {
            // Each field is null when its source value is absent. lid is interned, so equal lids
            // share one String instance.
            this.lid = text.lid != null ? text.lid.intern() : null;
            this.name = text.name != null ? localize(text.name) : null;
            this.icon = text.icon != null ? loadCharacter(text.icon) : null;
        }
    }

    /**
     * Reward granted for a rank range, with the range taken from identity and the reward from the
     * text.
     */
    public static class RewardByPoint {
        public final int[] rankRange;
        public final Reward reward;

        public RewardByPoint(RewardByRankText text) {
            // Whatever identity returns is cast to int[]. Any other type throws
            // ClassCastException.
            this.rankRange = (int[]) DynamicIndex.identity(text.rank_range);
            this.reward = new Reward(text.reward);
        }
    }

    public static class BossLevel extends LevelBase {

        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver resolver, Json json,
                LevelText text) {
            // The in-game details are not parsed here. Only a pointer to the ingame_details path,
            // typed as RandomRewardSnapshot, is stored.
            super(text, new ResourcePointer(RandomRewardSnapshot.class,
                    text.ingame_details, false));

            // The detail file named by text.details is resolved and parsed while the boss level is
            // being constructed.
            this.details = new BossLevelDetails(json, json.fromJson(
                    BossLevelDetailsText.class,
                    resolver.resolve(text.details)));
        }
    }

    public static class LevelBase {
        public final String lid;
        public final String name;

        public final ResourcePointer ingameDetails;

        public LevelBase(LevelText text, ResourcePointer ingameDetails) {
            // Unlike CommonEntry, lid and name are required here. A null lid throws at intern().
            this.lid = text.lid.intern();
            this.name = localize(text.name);
            this.ingameDetails = ingameDetails;
        }
    }

    public static class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;
        public final Drop[] drops;
        public final boolean dropAtMostOne;

        public BossLevelDetails(Json json, BossLevelDetailsText text) {
            this.description = new LevelDescription(text.description);
            this.reward = new Reward(text.reward);
            this.dropAtMostOne = text.drop_at_most_one;
            // Unlike IslandDetails, an empty drops list gives an empty array. Only a missing list
            // gives null.
            this.drops = text.drops != null ? new Drop[text.drops.length]
                    : null;

            if (drops != null) {
                for (int i = 0, n = drops.length; i < n; i++) {
                    this.drops[i] = new Drop(text.drops[i]);
                }
            }
        }
    }

    public static class AiHero {
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText text) {
            // hero is required. A null throws at intern().
            this.hero = text.hero.intern();
            this.aiType = text.ai_type;
            this.aiLevel = text.ai_level;
            this.spawnDeltaX = text.spawn_delta_x;
        }
    }

    public static class CampaignTalk {
        public final String who;
        public final int side;
        public final String say;

        public CampaignTalk(CampaignTalkText text) {
            // who is required for intern(). say is passed to localize like the other display
            // strings.
            this.who = text.who.intern();
            this.side = text.side;
            this.say = localize(text.say);
        }
    }

    public static class Drop {
        public final String equipment;
        public final float percent;
        public final int firstDropMaxMissCount;
        public final Condition conditionToSee;
        public final String equipmentKey;

        public Drop(DropText text) {
            // equipment is required. A null throws at intern().
            this.equipment = text.equipment.intern();
            this.percent = text.percent;
            this.firstDropMaxMissCount = text.first_drop_max_miss_count;
            // conditionToSee is null when the text has no condition, as is conditionToJoin in
            // AdRegion.
            this.conditionToSee = text.condition_to_see != null ? new Condition(
                    text.condition_to_see) : null;
            // Derived once, at construction, from the interned equipment id.
            this.equipmentKey = CheckHashUtils.reverse3(equipment);
        }
    }

    public static class AcademyTabs {
        public final AcademyTab[] tabs;

        public AcademyTabs(AcademyText text) {
            // Tabs keep the order of the text, so index i matches text.tabs[i].
            this.tabs = new AcademyTab[text.tabs.length];
            for (int i = 0, n = tabs.length; i < n; i++) {
                this.tabs[i] = new AcademyTab(text.tabs[i]);
            }
        }

        public static class AcademyTab {
            public final String name;
            public final String[] inCampaignLevels;
            public final boolean openAtFirst;
            public final String[] list;
            /**
             * Unlike the other fields, payment and haveOneItems are not final and can be
             * reassigned after construction.
             */
            public int payment;
            public String[] haveOneItems;

            public AcademyTab(AcademyTabText text) {
                this.name = localize(text.name);
                this.inCampaignLevels = localizeAll(text.in_campaign_levels_to_see);
                this.openAtFirst = text.open_at_first;
                this.list = localizeAll(text.list);

                this.payment = text.payment;
                this.haveOneItems = localizeAll(text.have_one_items);
            }
        }
    }
}
