package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.BossPartyText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.GachaCollectionText;
import com.talvovex.slark.dynamic.model.GachaText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.RewardByPointText;
import com.talvovex.slark.dynamic.model.SuperBossesText;
import com.talvovex.slark.dynamic.model.WeeklyDungeonText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;

// Game data built from the dynamic configuration texts.
public class DynamicIndex {
    public final ConstantsData constants;
    public final DynamicConfig config;
    public final FarmRobSettings farmRobSettings;
    public final HashMap<String, Hero> heroesById;
    public final ArrayList<Hero> heroes;
    public final HashMap<Integer, Lazy<String>> heroLidsByIndex;
    public final HashMap<String, UnitData> unitsById;
    public final ArrayList<UnitData> units;
    public final HashMap<Integer, Lazy<String>> unitLidsByIndex;
    public final HashMap<String, Equipment> equipmentsById;
    public final ArrayList<Equipment> equipments;
    public final HashMap<String, LevelBackground> levelBackgrounds;
    public final HashMap<String, CampaignLevel> campaignLevelsById;
    public final ArrayList<OnlineLevel> onlineLevels;
    public final AcademyTabs academy;
    public final HomeButtonsIndex homeButtonsIndex;
    public final HashMap<String, IslandEntry> islandEntries;
    public final Shop shop;
    public final CashShop cashShop;
    public final SpecialOfferShop specialOfferShop;
    public final IapAds iapAds;
    public final CrossPromotion crossPromotion;
    public final Conquer conquer;
    public final DailyRewards dailyRewards;
    public final DailyQuest dailyQuest;
    public final DynamicData dynamicData;

    public static class AcademyTabs {

        public static class AcademyTab {

            public final String name;
            public final String[] inCampaignLevels;
            public final boolean openAtFirst;
            public final String[] list;
            /**
             * payment and haveOneItems are not final and may be changed after construction, unlike
             * the other tab fields.
             */
            public int payment;
            public String[] haveOneItems;

            public AcademyTab(AcademyText.AcademyTabText t) {
                this.name = localize(t.name);
                this.inCampaignLevels = localizeAll(t.in_campaign_levels_to_see);
                this.openAtFirst = t.open_at_first;
                this.list = localizeAll(t.list);
                this.payment = t.payment;
                this.haveOneItems = localizeAll(t.have_one_items);
            }

        }

        public final AcademyTab[] tabs;
        public AcademyTabs(AcademyText t) {
            // The tab order matches the order in the text.
            this.tabs = new AcademyTab[t.tabs.length];
            for (int i = 0, len = this.tabs.length; i < len; i++) {
                this.tabs[i] = new AcademyTab(t.tabs[i]);
            }
        }
    }

    public static class BossLevel extends LevelBase {
        public final BossLevelDetails details;
        public BossLevel(FileHandleResolver resolver, Json json, LevelText t) {
            super(t, new ResourcePointer(CampaignLevelInGame.class, t.ingame_details, false));
            // The details file is resolved and parsed with libgdx Json inside the constructor. A
            // missing or malformed file makes the level fail to build.
            this.details = new BossLevelDetails(json,
                    json.fromJson(BossLevelDetailsText.class, resolver.resolve(t.details)));
        }
    }

    public static class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;
        public final boolean dropAtMostOne;
        public final Drop[] drops;

        public BossLevelDetails(Json json, BossLevelDetailsText t) {
            this.description = new LevelDescription(t.description);
            this.reward = new Reward(t.reward);
            this.dropAtMostOne = t.drop_at_most_one;
            // An absent drops list stays null rather than becoming empty, so readers must
            // null-check drops.
            this.drops = t.drops != null ? new Drop[t.drops.length] : null;
            if (this.drops != null) {
                for (int i = 0, len = this.drops.length; i < len; i++) {
                    this.drops[i] = new Drop(t.drops[i]);
                }
            }
        }
    }

    public static class AiHero {
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText t) {
            // Ids are interned so equal ids share one String instance. A null hero throws here.
            this.hero = t.hero.intern();
            this.aiType = t.ai_type;
            this.aiLevel = t.ai_level;
            this.spawnDeltaX = t.spawn_delta_x;
        }
    }

    public static class CampaignTalk {
        public final String who;
        public final int side;
        public final String say;
        public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText t) {
            this.who = t.who.intern();
            this.side = t.side;
            this.say = localize(t.say);
        }
    }

    public static class RewardByPoint {
        public final SimpleSecureInt abovePoints;
        public final Reward reward;

        public RewardByPoint(RewardByPointText t) {
            this.abovePoints = new SimpleSecureInt(t.above_points);
            this.reward = new Reward(t.reward);
        }
    }

    public static class CommonEntry {
        public final String lid;
        public final String name;
        public final ResourcePointer icon;

        public CommonEntry(CommonText t) {
            // Every CommonText field is optional, and each one stays null when absent.
            this.lid = t.lid != null ? t.lid.intern() : null;
            this.name = t.name != null ? localize(t.name) : null;
            this.icon = t.icon != null ? loadCharacter(t.icon) : null;
        }
    }

    public static class BossParty {

        public static class BossLevelExtra {
            public final String level;
            public final SimpleSecureInt winPoints;
            public final int suggestedAmountOfHeroes;
            public final int suggestedHeroBorderLevel;

            public BossLevelExtra(BossPartyText.BossPartyLevelExtraText t) {
                this.level = t.level.intern();
                if (!GameConfig.isPreloadOn) {
                    this.winPoints = new SimpleSecureInt(t.win_points);
                } else {
                    // With GameConfig.isPreloadOn the configured win points are multiplied by 20,
                    // so a win_points of 5 is stored as 100. Without the flag the value is kept as
                    // configured.
                    this.winPoints = new SimpleSecureInt(t.win_points * 20);
                }
                this.suggestedAmountOfHeroes = t.suggested_amount_of_heroes;
                this.suggestedHeroBorderLevel = t.suggested_hero_border_level;
            }
        }

        public static class KeysPack {
            public final String pack;
            public final String name;
            public final SimpleSecureFloat cash;
            public final SimpleSecureInt value;

            public KeysPack(BossPartyText.BossPartyMoreKeysPacksText t) {
                this.pack = t.pack.intern();
                this.name = localize(t.name);
                this.cash = new SimpleSecureFloat(t.cash);
                this.value = new SimpleSecureInt(t.value);
            }
        }

        /**
         * This takes the same text type as KeysPack and adds no fields. It exists as a separate
         * type.
         */
        public static class QuickPassPack extends KeysPack {
            public QuickPassPack(BossPartyText.BossPartyMoreKeysPacksText t) {
                super(t);
            }
        }

        /**
         * This passes the boss party text straight to the RewardByPoint constructor, so the boss
         * text type must remain a RewardByPointText.
         */
        public static class BossRewardByPoint extends RewardByPoint {
            public final String id;

            public BossRewardByPoint(BossPartyText.BossPartyRewardByPointText t) {
                super(t);
                this.id = t.id.intern();
            }
        }

        public final BossLevelExtra[] levels;
        public final SimpleSecureInt[] regenKeys;
        public final SimpleSecureInt loseCooldown;
        public final KeysPack[] keysPacks;
        public final QuickPassPack[] quickPassPacks;
        public final BossRewardByPoint[][] additionalRewardByPoints;
        public final HeroesShop heroesShop ;

        public BossParty(BossPartyText t, FileHandleResolver resolver, Json json) {
            // levels, keys_packs and quick_pass_packs are required arrays, and a null one throws
            // here.
            this.levels = new BossLevelExtra[t.levels.length];
            for (int i = 0, len = this.levels.length; i < len; i++) {
                this.levels[i] = new BossLevelExtra(t.levels[i]);
            }
            // regenKeys holds one entry per element of keys_regen_each_x_hours, in the same order.
            this.regenKeys = new SimpleSecureInt[t.keys_regen_each_x_hours.length];
            for (int i = 0, len = this.regenKeys.length; i < len; i++) {
                this.regenKeys[i] = new SimpleSecureInt(t.keys_regen_each_x_hours[i]);
            }
            this.loseCooldown = new SimpleSecureInt(t.lose_cooldown);
            this.keysPacks = new KeysPack[t.keys_packs.length];
            for (int i = 0, len = this.keysPacks.length; i < len; i++) {
                this.keysPacks[i] = new KeysPack(t.keys_packs[i]);
            }
            this.quickPassPacks = new QuickPassPack[t.quick_pass_packs.length];
            for (int i = 0, len = this.quickPassPacks.length; i < len; i++) {
                this.quickPassPacks[i] = new QuickPassPack(t.quick_pass_packs[i]);
            }
            // Index 0 holds the base reward list, the rest the additional lists.
            this.additionalRewardByPoints = new BossRewardByPoint[(t.additional_reward_by_points_lists != null ? t.additional_reward_by_points_lists.length : 0) + 1][];
            for (int i = 0, len = this.additionalRewardByPoints.length; i < len; i++) {
                // Slot 0 always reads reward_by_points, which must be non-null. When
                // additional_reward_by_points_lists is null the outer array has length 1, so i - 1
                // never indexes the null list.
                BossPartyText.BossPartyRewardByPointText[] ts = (i == 0 ? t.reward_by_points : t.additional_reward_by_points_lists[i - 1]);
                this.additionalRewardByPoints[i] = new BossRewardByPoint[ts.length];
                for (int j = 0, len2 = this.additionalRewardByPoints[i].length; j < len2; j++) {
                    this.additionalRewardByPoints[i][j] = new BossRewardByPoint(ts[j]);
                }
            }
            // The heroes shop is read from a separate file resolved by name. It is parsed last,
            // after every array above is filled.
            BossPartyText.BossPartyHeroesShopText text = json.fromJson(BossPartyText.BossPartyHeroesShopText.class,
                    resolver.resolve(t.boss_party_heroes_shop));
            this.heroesShop = new HeroesShop(text);
        }

        /**
         * This is a linear scan that returns the first pack whose id matches. It returns null when
         * none matches, including for a null argument.
         */
        public KeysPack findKeysPack(String pack) {
            for (int i = 0, len = this.keysPacks.length; i < len; i++) {
                if (this.keysPacks[i].pack.equals(pack)) {
                    return this.keysPacks[i];
                }
            }
            return null;
        }

        public static class HeroesShop {
            public static class HeroesShopItem {
                public final String lid;
                public final String hero;
                public final SecureFloat cash;

                public HeroesShopItem(BossPartyText.BossPartyHeroesShopText.BossPartyHeroesShopItemText t) {
                    this.lid = t.lid;
                    this.hero = t.hero;
                    this.cash = new SecureFloat(t.cash);
                }
            }

            public final SecureInt totalOrderIds;
            public HeroesShopItem[] items;
            public HashMap<String, HeroesShopItem> itemsById;

            public HeroesShop(BossPartyText.BossPartyHeroesShopText t) {
                // The count of order ids to show is taken as configured, with no check against the
                // item count.
                this.totalOrderIds = new SecureInt(t.total_order_ids_to_show);
                this.items = new HeroesShopItem[t.list.length];
                this.itemsById = new HashMap<String, HeroesShopItem>();
                for (int i = 0; i < t.list.length; i++) {
                    this.items[i] = new HeroesShopItem(t.list[i]);
                    // itemsById is keyed by the raw lid, which is not interned. With a duplicate
                    // lid the later item wins in the map, while both stay in items.
                    this.itemsById.put(this.items[i].lid, this.items[i]);
                }
            }
        }
    }

    public static class WeeklyDungeon {
        public final String useCampaignMap;
        public final boolean enable;

        public WeeklyDungeon(WeeklyDungeonText t) {
            this.useCampaignMap = t.use_campaign_map.intern();
            this.enable = t.enable;
        }
    }

    public static class SuperBosses {
        public static class SuperBoss {
            public final String lid;
            public final boolean enable;
            public final Condition fightCondition;
            public final String bossLevel;
            public final boolean[] openDaysOfWeek;
            public final TimeRange[] openTimeRanges;
            public final ResourcePointer chooserBackground;
            public final int chooserBackgroundBorderX;
            public final int chooserBackgroundBorderY;
            public final ResourcePointer background;
            public final ResourcePointer effect;
            public final ResourcePointer fightNormal;
            public final ResourcePointer fightDown;
            public final ResourcePointer fightDisable;
            public final boolean useCustomUiPosition;
            public final SecureInt maxAttemptsPerDay;

            public SuperBoss(FileHandleResolver resolver, Json json, SuperBossesText.SuperBossText t) {
                this.lid = t.lid.intern();
                this.enable = t.enable;
                // A null fight_condition leaves fightCondition null. Only lid, boss_level,
                // open_days_of_week, open_time_ranges and chooser_background are required.
                this.fightCondition = t.fight_condition != null ? new Condition(t.fight_condition) : null;
                this.bossLevel = t.boss_level.intern();
                this.openDaysOfWeek = t.open_days_of_week;
                // Exactly seven entries are required, one per day of the week, or the boss fails
                // to load. A null array throws before this check. The array is shared with the
                // text object, not copied.
                if (this.openDaysOfWeek.length != 7) {
                    throw new RuntimeException("Open days in week must have 7 elements");
                }
                this.openTimeRanges = new TimeRange[t.open_time_ranges.length];
                for (int i = 0, len = this.openTimeRanges.length; i < len; i++) {
                    this.openTimeRanges[i] = new TimeRange(t.open_time_ranges[i]);
                }
                this.chooserBackground = loadCharacter(t.chooser_background);
                this.chooserBackgroundBorderX = t.chooser_background_border_x;
                this.chooserBackgroundBorderY = t.chooser_background_border_y;
                this.background = t.background != null ? loadCharacter(t.background) : null;
                this.effect = t.effect != null ? loadEffect(t.effect) : null;
                this.fightNormal = t.fight_normal != null ? loadCharacter(t.fight_normal) : null;
                this.fightDown = t.fight_down != null ? loadCharacter(t.fight_down) : null;
                this.fightDisable = t.fight_down != null ? loadCharacter(t.fight_disable) : null;
                this.useCustomUiPosition = t.use_custom_ui_position;
                this.maxAttemptsPerDay = new SecureInt(t.max_attempts_per_day);
            }
        }

        public final SuperBoss[] bosses;
        public final ResourcePointer comingSoonBackground;

        public SuperBosses(FileHandleResolver resolver, Json json, SuperBossesText t) {
            this.bosses = new SuperBoss[t.bosses.length];
            for (int i = 0, len = this.bosses.length; i < len; i++) {
                this.bosses[i] = new SuperBoss(resolver, json, t.bosses[i]);
            }
            // The coming soon background is optional and stays null when absent.
            this.comingSoonBackground = t.coming_soon_background != null ? loadCharacter(t.coming_soon_background) : null;
        }
    }

    public static class GachaCollection {
        public static class GachaCollectionStack implements Comparable<GachaCollectionStack> {
            public final int index;
            public final String lid;
            public final String hero;
            public final String unit;
            public final String equipment;
            public final String requireHero;
            public final String requireUnit;
            public final SecureInt requireUnitAmount;
            public final String requireEquipment;
            public final SecureInt requireEquipmentAmount;

            public final String[] requireEquipments;
            public final SecureInt[] requireEquipmentsAmounts;
            public final PriceData price;

            public float sortWeight;

            public final String heroKey;
            public final String equipmentKey;
            public final String unitKey;
            public final String requireHeroKey;
            public final String requireEquipmentKey;
            public final String requireUnitKey;
            public final String[] requireEquipmentsKeys;

            public GachaCollectionStack(int index, GachaCollectionText.GachaStackText t) {
                this.index = index;
                this.lid = t.lid.intern();
                this.hero = t.hero != null ? t.hero.intern() : null;
                this.unit = t.unit != null ? t.unit.intern() : null;
                this.equipment = t.equipment != null ? t.equipment.intern() : null;
                this.requireHero = t.require_hero != null ? t.require_hero.intern() : null;
                this.requireUnit = t.require_unit != null ? t.require_unit.intern() : null;
                // require_unit_amount is a nullable box. It is defaulted before unboxing so an
                // absent value does not throw.
                this.requireUnitAmount = new SecureInt(t.require_unit_amount != null ?
                        t.require_unit_amount : 0);
                // A missing require_unit_amount becomes 0, so naming a required unit without a
                // positive amount fails the whole load. An amount without a unit is accepted and
                // simply kept.
                if (this.requireUnit != null && this.requireUnitAmount.reveal() <= 0) {
                    throw new RuntimeException("Require unit but have no amount");
                }
                this.requireEquipment = t.require_equipment != null ? t.require_equipment.intern() : null;
                this.requireEquipmentAmount = new SecureInt(t.require_equipment_amount != null ?
                        t.require_equipment_amount : 0);
                // This follows the same rule as the unit check. A required equipment needs a
                // positive amount, or construction throws.
                if (this.requireEquipment != null && this.requireEquipmentAmount.reveal() <= 0) {
                    throw new RuntimeException("Require equipment but have no amount");
                }
                // The required-equipment list is optional. When absent, both arrays are null
                // together, never just one of them.
                if (t.require_equipments != null) {
                    this.requireEquipments = new String[t.require_equipments.length];
                    this.requireEquipmentsAmounts = new SecureInt[t.require_equipments.length];
                    for (int i = 0, len = this.requireEquipments.length; i < len; i++) {
                        this.requireEquipments[i] = t.require_equipments[i].intern();
                        // require_equipments_amount is read by position. It must be non-null and
                        // at least as long as require_equipments, or this throws. Extra amounts
                        // are ignored.
                        this.requireEquipmentsAmounts[i] = new SecureInt(t.require_equipments_amount[i]);
                    }
                } else {
                    this.requireEquipments = null;
                    this.requireEquipmentsAmounts = null;
                }
                // Price is optional for a stack.
                this.price = t.price != null ? new PriceData(t.price) : null;
                // sortWeight is the only mutable sort key. Until it is set, every stack weighs 0
                // and compareTo falls back to index order.
                this.sortWeight = 0;

                // These keys are derived once from the interned ids. Null ids are passed through
                // as they are, so the optional fields above need no extra check here.
                this.heroKey = CheckHashUtils.reverse3(this.hero);
                this.equipmentKey = CheckHashUtils.reverse3(this.equipment);
                this.unitKey = CheckHashUtils.reverse3(this.unit);
                this.requireHeroKey = CheckHashUtils.reverse3(this.requireHero);
                this.requireEquipmentKey = CheckHashUtils.reverse3(this.requireEquipment);
                this.requireUnitKey = CheckHashUtils.reverse3(this.requireUnit);
                this.requireEquipmentsKeys = CheckHashUtils.reverseAll(this.requireEquipments);
            }

            @Override
            public int compareTo(GachaCollectionStack o) {
                // Sorts by descending sortWeight, and equal weights put the higher index first.
                // Weights 2.0 at index 3 and 2.0 at index 7 give 7 before 3. Float.compare keeps
                // the order total even for NaN weights. Indices are array positions, so the
                // subtraction cannot overflow.
                int c = Float.compare(o.sortWeight, this.sortWeight);
                if (c == 0) c = o.index - this.index;
                return c;
            }
        }

        public static class GachaCollectionTab {
            public final String name;
            public final Condition conditionToSee;
            public final String[] list;
            public GachaCollectionTab(GachaCollectionText.GachaCollectionTabText t) {
                this.name = localize(t.name);
                // A missing condition_to_see leaves conditionToSee null.
                this.conditionToSee = t.condition_to_see != null ? new Condition(t.condition_to_see) : null;
                this.list = localizeAll(t.list);
            }

        }

        public final GachaCollectionStack[] all;
        public final HashMap<String, GachaCollectionStack> byId;

        public final GachaCollectionTab[] tabs;
        public GachaCollection(GachaCollectionText t) {
            this.all = new GachaCollectionStack[t.all.length];
            this.byId = new HashMap<String, GachaCollectionStack>();
            for (int i = 0, len = this.all.length; i < len; i++) {
                this.all[i] = new GachaCollectionStack(i, t.all[i]);
                // With a duplicate lid, byId keeps the later stack, but all still holds both.
                this.byId.put(this.all[i].lid, this.all[i]);
            }
            this.tabs = new GachaCollectionTab[t.tabs.length];
            for (int i = 0, len = this.tabs.length; i < len; i++) {
                this.tabs[i] = new GachaCollectionTab(t.tabs[i]);
            }
        }

        /**
         * This returns null for an unknown lid. For duplicate lids it returns the later stack.
         */
        public GachaCollectionStack findStack(String lid) {
            return this.byId.get(lid);
        }
    }

    public static class Gacha {

        public static class GachaPack {
            public final String pid;
            public final String name;
            public final String description;
            public final int quantity;
            public final int minItemWeight;
            public final int firstOpenGoodItems;
            public final int goodItemMinWeight;
            public final int ensureGoodItems;
            public final int badOpenCountToGetGoodItem;
            public final int freeOpenInterval;
            public final boolean freeOpenAtFirstTime;
            public final int maxFreeOpenPerDay;
            public final PriceData price;
            public final PriceData fastPrice;
            public final int multipleTimes;

            public GachaPack(GachaText.GachaPackText t) {
                this.pid = t.pid.intern();
                this.name = localize(t.name);
                this.description = localize(t.description);
                this.quantity = t.quantity;
                this.minItemWeight = t.min_item_weight;
                this.firstOpenGoodItems = t.first_open_good_items;
                this.goodItemMinWeight = t.good_item_min_weight;
                this.ensureGoodItems = t.ensure_good_items;
                this.badOpenCountToGetGoodItem = t.bad_open_count_to_get_good_item;
                this.freeOpenInterval = t.free_open_interval;
                this.freeOpenAtFirstTime = t.free_open_at_first_time;
                this.maxFreeOpenPerDay = t.max_free_open_per_day;
                this.price = new PriceData(t.price);
                // price is required for every pack, while fast_price is optional and stays null
                // when absent.
                this.fastPrice = t.fast_price != null ? new PriceData(t.fast_price) : null;
                this.multipleTimes = t.multiple_times;
            }
        }

        public static class GachaItem {
            public final String hero;
            public final String unit;
            public final String equipment;
            public final int weight;
            public final int minPackQuantityToGet;

            public GachaItem(GachaText.GachaItemText t) {
                this.hero = t.hero != null ? t.hero.intern() : null;
                this.unit = t.unit != null ? t.unit.intern() : null;
                this.equipment = t.equipment != null ? t.equipment.intern() : null;
                this.weight = t.weight;
                this.minPackQuantityToGet = t.min_pack_quantity_to_get;
            }
        }

        public static class GachaRange {

            public final String lid;
            public final String name;
            public final String description;
            public final Condition conditionToSee;
            public final GachaPack[] packs;
            public final GachaItem[] items;
            public final int tierCount;

            public GachaRange(GachaText.GachaRangeText t) {
                this.lid = t.lid.intern();
                this.name = localize(t.name);
                this.description = localize(t.description);
                // A missing condition_to_see leaves conditionToSee null.
                this.conditionToSee = t.condition_to_see != null ? new Condition(t.condition_to_see) : null;
                this.packs = new GachaPack[t.packs.length];
                for (int i = 0, len = this.packs.length; i < len; i++) {
                    this.packs[i] = new GachaPack(t.packs[i]);
                }
                this.items = new GachaItem[t.items.length];
                int maxWeight = 0;
                // Items are built in file order while the largest weight is tracked in the same
                // pass.
                for (int i = 0, len = this.items.length; i < len; i++) {
                    // Weights are not validated, so zero or negative weights are kept on the item.
                    this.items[i] = new GachaItem(t.items[i]);
                    if (this.items[i].weight > maxWeight) maxWeight = this.items[i].weight;
                }
                // Weights count as tiers from 0 up to the largest weight, so weights {0, 2, 3}
                // give tierCount 4. maxWeight starts at 0, so an empty item list or all negative
                // weights still gives 1.
                this.tierCount = maxWeight + 1;
            }

        }

        public final GachaRange[] ranges;

        public Gacha(GachaText t) {
            this.ranges = new GachaRange[t.ranges.length];
            for (int i = 0, len = this.ranges.length; i < len; i++) {
                this.ranges[i] = new GachaRange(t.ranges[i]);
            }
        }

        /**
         * This is a linear scan over ranges that returns the first match, or null when no lid
         * matches.
         */
        public GachaRange findRange(String lid) {
            for (int i = 0, len = this.ranges.length; i < len; i++) {
                if (this.ranges[i].lid.equals(lid)) {
                    return this.ranges[i];
                }
            }
            return null;
        }
    }

}
